// Stand-in for Capacitor's BridgeActivity: a plain Activity with no web view and no plugins,
// holding only what MainActivity calls or overrides.
package com.getcapacitor;

import android.app.Activity;

public class BridgeActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Capacitor's onResume makes no such call; this stub adds it.
        checkFilesystemPermission();
    }

    // The base has no check of its own.
    public boolean checkFilesystemPermission() {
        return true;
    }
}
