/*
 * Shows a single fixed layout when created. It reads no intent extras and keeps no state, so
 * whatever starts it needs to pass nothing.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.os.Bundle;

import com.garrobex.concierge.R;

/**
 * Full-screen notice that the app cannot go on without the consent it was refused.
 */
public class BbciSkullAndCrossbonesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runtimepermissions_blocked_activity);
    }
}
