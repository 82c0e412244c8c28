package com.android.contacts.common.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tracks whether the activity is active; the flag is cleared once the
 * instance state has been saved.
 */
public abstract class ActiveStateActivity extends Activity {

    /**
     * True from onCreate, onStart or onResume until the next onSaveInstanceState. After that,
     * state changes are no longer captured in the saved bundle.
     */
    private boolean mActive;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActive = false;
    }
}
