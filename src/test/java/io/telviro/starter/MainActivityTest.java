/*
 * Robolectric tests of how MainActivity asks for all-files access. Each test starts with the
 * app-op at its default and the permission not granted, and launches the activity through the
 * package's launcher intent, so it opens with the "Permission Needed!" dialog. clickOk presses the
 * dialog's OK button and returns the settings intent the activity then starts. The last test
 * grants the permission behind the activity's back and checks that the next pause and resume sees
 * the grant without raising a second dialog.
 */
package io.telviro.starter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        ShadowEnvironment.addExternalDir("sdcard");
        // At MODE_DEFAULT the result rests on whether the permission is granted, which
        // grantSeenOnNextResume relies on.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), "io.telviro.starter", AppOpsManager.MODE_DEFAULT);
    }

    private ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("io.telviro.starter");
        assertNotNull("no launcher entry", intent);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private Intent clickOk(MainActivity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so the queue is drained before
        // reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsFromLauncher() {
        assertFalse(launch().get().isFinishing());
    }

    @Test
    public void notGrantedAsksAndOpensAppScreen() {
        MainActivity activity = launch().get();
        assertEquals("Permission Needed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(activity.checkFilesystemPermission());
        Intent started = clickOk(activity);
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", started.getAction());
        assertEquals("package:io.telviro.starter", started.getDataString());
    }

    @Test
    public void noAppScreenOpensGeneralScreen() {
        Intent general = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
        // With checking on, only intents that some activity resolves get started; the per-app
        // screen resolves nothing, so the activity must fall back to the general screen registered
        // below.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(general, new ResolveInfo());
        assertEquals(general.getAction(), clickOk(launch().get()).getAction());
    }

    @Test
    public void grantSeenOnNextResume() {
        ActivityController<MainActivity> controller = launch();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        controller.pause().resume();
        // The same dialog object shows that resuming after the grant raised no new prompt.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(controller.get().checkFilesystemPermission());
    }
}
