/*
 * Shows the licence text from a string resource in a scrolling text view built in code, with no
 * layout file.
 */
package com.garrobex.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrobex.contacts.R;

/**
 * Lists the licences of the open-source libraries the app ships.
 */
public class OpenSourceLicensesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText(R.string.open_source_licenses_text);
        // 16 dp converted to pixels and truncated by the cast. Density 2.0 gives 32 px, and 1.33
        // gives 21.28, which becomes 21.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
