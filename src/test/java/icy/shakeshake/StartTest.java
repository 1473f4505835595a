/*
 * Tests the launcher screen Start and holds the constants and helpers the other screen tests
 * share. These are the permission order, the two warning texts, launch and clickDialogButton. The
 * tests check the first layout, the banner when permissions are already granted, and the handling
 * of results for request code 3 only. They also check the rationale dialog's two buttons and the
 * four menu actions: help, about, share chooser and feedback mail.
 */
package icy.shakeshake;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Order matters: tests pass grant arrays by index, with storage first and phone state second.
     */
    static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
    /**
     * Must match the toast text the screens show word for word, since the tests compare whole
     * strings.
     */
    static final String LAG = "有可能造成演奏卡顿";
    static final String SD_CARD = "不能访问SD卡，有可能造成演奏卡顿，您可以在设置里打开权限";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER intent. */
    static Start launch() {
        // Resolving the launch intent through the package manager checks that the manifest really
        // declares Start as the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("icy.shakeshake");
        assertEquals(Start.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Start.class, launch).setup().get();
    }

    /** Presses a button of the latest dialog, v7 or framework. */
    static void clickDialogButton(int which) {
        // Handles both dialog classes. Any other Dialog subclass would fail the cast to the
        // framework AlertDialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        // Idling runs anything the button click posted to the main looper, such as a permission
        // request or a toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensStartScreen() {
        Start start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_bt_new).getVisibility());
        // The settings link stays hidden until a permission has been denied.
        assertEquals(View.GONE, start.findViewById(R.id.tvt_setting).getVisibility());
        // Its menu opens from the action bar's overflow.
        assertTrue(start.getActionBar().isShowing());
    }

    @Test
    public void grantedPermissionsAddTheBanner() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Start start = launch();
        // With both permissions already granted, Start requests nothing and adds the banner during
        // setup.
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertEquals(1, ((ViewGroup) start.findViewById(R.id.adLayout)).getChildCount());
    }

    @Test
    public void permissionResultsWarnOrAddTheBanner() {
        Start start = launch();
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(3, request.requestCode);

        // Both denied shows the SD card warning and reveals the settings link.
        start.onRequestPermissionsResult(3, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(SD_CARD, ShadowToast.getTextOfLatestToast());
        View settings = start.findViewById(R.id.tvt_setting);
        assertEquals(View.VISIBLE, settings.getVisibility());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        // Phone state denied with its rationale flag set gives the lag warning instead.
        start.onRequestPermissionsResult(3, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(LAG, ShadowToast.getTextOfLatestToast());
        // A cancelled request comes back empty: not granted.
        start.onRequestPermissionsResult(3, PERMISSIONS, new int[0]);
        // Three toasts so far: the SD card warning, the lag warning, and one for the empty result.
        assertEquals(3, ShadowToast.shownToastCount());
        ViewGroup adLayout = start.findViewById(R.id.adLayout);
        assertEquals(0, adLayout.getChildCount());

        // A result with code 0, the list's code, is ignored by Start, so no banner appears even
        // though both permissions are granted.
        start.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(0, adLayout.getChildCount());
        start.onRequestPermissionsResult(3, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(1, adLayout.getChildCount());

        // The settings link opens general settings on a device of no known ROM.
        settings.performClick();
        // Robolectric's default build fields match no known vendor name, so the ROM is Other and
        // the link falls back to the general settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogAsksAgainOrWarns() {
        // Setting the flag before launch makes Start show its rationale dialog instead of
        // requesting right away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Start start = launch();
        assertNull(shadowOf(start).getLastRequestedPermission());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // OK on the dialog makes the deferred request with code 3.
        assertEquals(3, shadowOf(start).getLastRequestedPermission().requestCode);

        start = launch();
        // Declining requests nothing, shows the lag warning and reveals the settings link.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertEquals(LAG, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tvt_setting).getVisibility());
    }

    @Test
    public void menuOpensHelpAboutShareAndFeedback() {
        Start start = launch();
        // The menu is filled by calling onCreateOptionsMenu directly, since items are found by the
        // ids 1 to 4.
        RoboMenu menu = new RoboMenu(start);
        start.onCreateOptionsMenu(menu);
        assertEquals("帮助", menu.findItem(1).getTitle().toString());
        assertEquals("反馈", menu.findItem(4).getTitle().toString());

        shadowOf(start).clickMenuItem(1);
        assertEquals(start.getString(R.string.start_dialog_help_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(start).clickMenuItem(2);
        assertEquals(start.getString(R.string.start_dialog_about_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Share goes through a chooser wrapping a plain-text ACTION_SEND whose text names the app.
        shadowOf(start).clickMenuItem(3);
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).contains("音乐摇一摇"));

        // Feedback sends a SENDTO mail intent with a fixed address and subject.
        shadowOf(start).clickMenuItem(4);
        Intent mail = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("建议：音乐摇一摇(ShakeShake)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
