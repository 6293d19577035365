/*
 * Runs the app inside a Capacitor bridge activity and makes file-system use depend on Android's
 * all-files-access permission. When that permission is missing, the check shows a dialog whose OK
 * button sends the user to the system settings for granting it, and returns false straight away
 * without waiting for the user's choice.
 */
package io.telviro.starter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) { // Initialize this activity.
        super.onCreate(savedInstanceState);
    }

    // Check the application filesystem permission access.
    @Override
    public boolean checkFilesystemPermission() {
        if (!Environment.isExternalStorageManager()) { // Check if the user has enabled the permission.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Needed!")
                    .setMessage("The app requires the permission to access the file-system in order to open and read the eBooks. Without this permission you can't do anything with the app!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Try to get the permission to access all files of the device.
                                Uri uri = Uri.parse("package:io.telviro.starter");
                                // First tries the settings page for this one app, addressed by its
                                // package URI.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                                startActivity(intent);
                            } catch (Exception ex) {
                                // Try opening the settings.
                                Intent intent = new Intent();
                                // If that page cannot be started, falls back to the general
                                // all-files-access list, which needs no package URI.
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        }
                    })
                    .create();
            dialog.show();
            // Returns before the user answers, so a grant made in settings is only seen by a later
            // call.
            return false;
        }
        return true;
    }
}
