/*
 * Checks the update check that starts with the owner's and the technician's main activity. The
 * check first asks for write access to storage, and the answer decides the path. answerStorage
 * waits for the permission request the activity issued and feeds back a result as the system
 * would. When access is granted, a notice with the server's release notes appears; its confirm
 * button downloads the package into the app's external files directory, and an install intent
 * follows. When access is denied, a dialog offers the application-details settings page.
 */
package com.sybetec.android.bswashcar.app.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybetec.android.bswashcar.R;
import com.sybetec.android.bswashcar.TestBackend;
import com.sybetec.android.bswashcar.app.Main.UI.TechMainActivity;
import com.sybetec.android.bswashcar.app.Main.UI.UserMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** J8: a server version other than the app's asks for storage, then offers, downloads and installs the update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Before
    public void setUp() {
        TestBackend.server();
        // Sets the version the check reports, which the dialog title shows as 2.0.0; tearDown
        // clears it so no other test sees it.
        System.setProperty("bswashcar.version", "2.0.0");
    }

    @After
    public void tearDown() {
        System.clearProperty("bswashcar.version");
    }

    /** Waits for the storage request and answers it as the system's permission screen would. */
    private void answerStorage(Activity home, int result) {
        // Peeks, without taking, until the activity started for a result is the permission
        // request.
        TestBackend.waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null && shadowOf(home)
                .peekNextStartedActivityForResult().intent.hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The answer carries the same permission name with one result code, the shape Android uses
        // for permission results.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivering this as the request's result makes the activity receive the permission
        // outcome.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedDownloadsAndInstallsDeniedOffersSettings() throws Exception {
        TestBackend.owner("13900000081", true);
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        answerStorage(home, PackageManager.PERMISSION_GRANTED);
        // The dialog counts only once it carries the release notes, as earlier dialogs may be
        // showing.
        TestBackend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "修复已知问题，提升稳定性".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0.0", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] install = new Intent[1];
        // Each poll takes the next started activity, so intents other than the install view are
        // skipped.
        TestBackend.waitUntil(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("bswashcar.apk", install[0].getData().getLastPathSegment());
        File apk = new File(home.getExternalFilesDir(null), "bswashcar.apk");
        // The file content is what the server served as the update package.
        assertEquals("bswashcar update package 1.0.0\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        TestBackend.login(TestBackend.TECH_PHONE);
        TechMainActivity tech = Robolectric.buildActivity(TechMainActivity.class).setup().get();
        answerStorage(tech, PackageManager.PERMISSION_DENIED);
        // The denied path's dialog is the one that has the alert_left button.
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_left) != null);
        Dialog settings = ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) settings.findViewById(R.id.alert_content)).getChildAt(0);
        assertEquals("请打开相应权限", text.getText().toString());
        settings.findViewById(R.id.alert_left).performClick();
        Intent open = shadowOf(tech).getNextStartedActivity();
        // The left button opens this app's settings page, where the permission can be granted by
        // hand.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", open.getAction());
        assertEquals("package:" + tech.getPackageName(), open.getDataString());
    }
}
