/*
 * Tests the shake screen, always opened from the instrument list's drum row as a user would. It
 * checks the service intent the screen sends and the service stop when the screen stops. It also
 * checks the change and back actions, and the error dialog shown when there is no accelerometer.
 * The permission flow uses request code 2 and runs only on some launches, depending on the stored
 * play count. The vibration and sensitivity dialogs must apply their settings by restarting the
 * service on OK only. addAccelerometer and openDrum are shared with ShakeShakeServiceTest.
 */
package icy.shakeshake;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static icy.shakeshake.StartTest.PERMISSIONS;
import static icy.shakeshake.StartTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import icy.shakeshake.settings.SettingsLauncher;

@RunWith(RobolectricTestRunner.class)
public class ShakeShakeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds a shadow accelerometer only if none is registered, so calling it more than once in a
     * test does not add duplicates.
     */
    static void addAccelerometer() {
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
    }

    /** Opens ShakeShake from the instrument list's 架子鼓 row, on a phone with an accelerometer. */
    static ActivityController<ShakeShake> openDrum() {
        addAccelerometer();
        // drumIntent goes through Start and InstrumentList, so this builds the screen with the
        // exact extras a tap on the drum row sends.
        return Robolectric.buildActivity(ShakeShake.class, InstrumentListTest.drumIntent()).setup();
    }

    @Test
    public void shakeScreenStartsAndStopsTheService() {
        ActivityController<ShakeShake> controller = openDrum();
        ShakeShake shake = controller.get();
        assertEquals("架子鼓", ((TextView) shake.findViewById(R.id.shakeshake_instruname)).getText().toString());
        // The first service intent is the one sent while the screen sets up; the values checked
        // below are the screen's defaults.
        Intent service = shadowOf(shake).getNextStartedService();
        assertEquals(ShakeShakeService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("soundType", -1));
        // The default threshold is 1.1, which corresponds to the sensitivity bar's full position
        // of 100 checked in sensitivityDialogSetsThresholdFromTheBar.
        assertEquals(1.1, service.getDoubleExtra("forceThresh", -1), 1e-9);
        assertFalse(service.getBooleanExtra("isPause", true));
        assertFalse(service.getBooleanExtra("isVibration", true));

        // The flash on each shake broadcast: ShakeShakeServiceTest.shakePeakPlaysNoteAndFlashesShakeScreen.

        controller.pause().stop();
        // Stopping the screen stops the service it started, so no sound plays once the screen
        // leaves.
        assertEquals(ShakeShakeService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changeGoesBackToListAndBackKeyCloses() {
        ShakeShake shake = openDrum().get();
        // The change button starts the list again and finishes this screen, so the two screens do
        // not stack.
        shake.findViewById(R.id.shakeshake_bt_change).performClick();
        assertEquals(InstrumentList.class.getName(), shadowOf(shake).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shake.isFinishing());

        shake = openDrum().get();
        shake.onBackPressed();
        assertTrue(shake.isFinishing());
    }

    @Test
    public void withoutAccelerometerTheErrorDialogClosesTheScreen() {
        // Built without addAccelerometer, so the phone reports no accelerometer and the screen
        // shows the error dialog.
        ShakeShake shake = Robolectric.buildActivity(ShakeShake.class, InstrumentListTest.drumIntent()).setup().get();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("加速度感应器"));
        // The screen stays open until the dialog's button is pressed.
        assertFalse(shake.isFinishing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shake.isFinishing());
    }

    @Test
    public void permissionFlowRunsOnEverySecondLaunch() {
        // The first open runs no permission flow; the second requests with code 2.
        ShakeShake shake = openDrum().get();
        assertNull(shadowOf(shake).getLastRequestedPermission());
        shake = openDrum().get();
        assertEquals(2, shadowOf(shake).getLastRequestedPermission().requestCode);

        // Both denied gives the SD card warning. Storage denied with its rationale flag set gives
        // the lag warning.
        shake.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(StartTest.SD_CARD, ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shake.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(StartTest.LAG, ShadowToast.getTextOfLatestToast());
        shake.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Both granted adds no toast, so the count stays at the two warnings above.
        assertEquals(2, ShadowToast.shownToastCount());

        // Bumping the play count between opens makes the next open one that runs the flow. Because
        // the storage rationale flag is now set, it shows the dialog instead of requesting
        // directly.
        SettingsLauncher.incrementPlayTimes(app);
        shake = openDrum().get();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(shake).getLastRequestedPermission().requestCode);
        SettingsLauncher.incrementPlayTimes(app);
        shake = openDrum().get();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(shake).getLastRequestedPermission());
        // Declining the dialog adds one more warning toast, for three in total.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void vibrationDialogAppliesOnOkOnly() {
        ShakeShake shake = openDrum().get();
        // Drains the intent sent at startup, so a null below means the dialog itself started
        // nothing.
        shadowOf(shake).getNextStartedService();
        shadowOf(shake).clickMenuItem(3);
        shake.vibrationToggle.setChecked(true);
        // Cancelling starts no service, but the checkbox keeps its checked state. Pressing OK on
        // the reopened dialog therefore sends isVibration true.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(shake).getNextStartedService());

        shadowOf(shake).clickMenuItem(3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(shake).getNextStartedService().getBooleanExtra("isVibration", false));
    }

    @Test
    public void sensitivityDialogSetsThresholdFromTheBar() {
        ShakeShake shake = openDrum().get();
        shadowOf(shake).getNextStartedService();
        shadowOf(shake).clickMenuItem(4);
        // The bar opens at 100, which matches the default threshold of 1.1.
        assertEquals(100, shake.thresholdBar.getProgress());
        shake.thresholdBar.setProgress(20);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel moves the bar back to 100 and starts no service.
        assertEquals(100, shake.thresholdBar.getProgress());
        assertNull(shadowOf(shake).getNextStartedService());

        shadowOf(shake).clickMenuItem(4);
        shake.thresholdBar.setProgress(60);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // OK with the bar at 60 restarts the service with a threshold of 3.1, compared with 1.1 at
        // 100.
        assertEquals(3.1, shadowOf(shake).getNextStartedService().getDoubleExtra("forceThresh", -1), 1e-9);

        // Menu item 6 opens the help dialog with the screen's help text.
        shadowOf(shake).clickMenuItem(6);
        assertEquals(shake.getString(R.string.shakeshake_dialog_help_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
