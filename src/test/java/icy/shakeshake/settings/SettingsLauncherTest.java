/*
 * Runs SettingsLauncher under Robolectric. Each check fakes the device manufacturer or brand,
 * calls openPermissionSettings on the application and reads back the single intent that call
 * starts. True means a vendor or app details screen opened; false means only general settings did.
 * The run and play counters kept in the "setting" preferences are also checked, including how they
 * wrap near Integer.MAX_VALUE.
 */
package icy.shakeshake.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest intent started on the application, or null when none is queued.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void romPicksItsPermissionScreen() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(SettingsLauncher.openPermissionSettings(app));
        // No MIUI version can be read here, so the app details screen opens.
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:icy.shakeshake", details.getDataString());

        // Huawei gets its system manager screen, which is told the app through the packageName
        // extra.
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(SettingsLauncher.openPermissionSettings(app));
        Intent emui = nextStarted();
        assertEquals("com.huawei.systemmanager", emui.getComponent().getPackageName());
        assertEquals("icy.shakeshake", emui.getStringExtra("packageName"));

        // Samsung and Smartisan open the app details screen alone, one screen per tap.
        ShadowBuild.setManufacturer("samsung");
        assertTrue(SettingsLauncher.openPermissionSettings(app));
        assertEquals("package:icy.shakeshake", nextStarted().getDataString());
        assertNull(nextStarted());
        ShadowBuild.setManufacturer("smartisan");
        assertTrue(SettingsLauncher.openPermissionSettings(app));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        assertNull(nextStarted());

        // With neither manufacturer nor brand recognised, the call returns false and starts
        // general settings. NEW_TASK is required because an application context is not an
        // activity.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setBrand("Acme");
        assertFalse(SettingsLauncher.openPermissionSettings(app));
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void vendorScreenThatCannotStartFallsBackToSettings() {
        // Intents with no resolving activity now fail to start, and only the general Settings
        // intent is given one, so no vendor screen can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settingsApp);

        // Meizu is recognised from the brand; its screen fails to start, so the call falls back
        // and returns false.
        ShadowBuild.setBrand("Meizu");
        assertFalse(SettingsLauncher.openPermissionSettings(app));
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void countersCountPersistAndWrap() {
        // isFirstRun follows runTimes: it is true before any increment and false once the count is
        // 1.
        assertTrue(SettingsLauncher.isFirstRun(app));
        SettingsLauncher.incrementRunTimes(app);
        SettingsLauncher.incrementPlayTimes(app);
        SettingsLauncher.incrementPlayTimes(app);
        assertFalse(SettingsLauncher.isFirstRun(app));
        assertEquals(1, app.getSharedPreferences("setting", 0).getInt("runTimes", -1));
        assertEquals(2, SettingsLauncher.getPlayTimes(app));

        // One increment from Integer.MAX_VALUE - 10 resets a counter to 0. So runTimes wraps at
        // once and counts as a first run again, while playTimes first climbs to MAX_VALUE - 10 and
        // wraps on the next call.
        app.getSharedPreferences("setting", 0).edit()
                .putInt("runTimes", Integer.MAX_VALUE - 10)
                .putInt("playTimes", Integer.MAX_VALUE - 11)
                .commit();
        SettingsLauncher.incrementRunTimes(app);
        assertTrue(SettingsLauncher.isFirstRun(app));
        SettingsLauncher.incrementPlayTimes(app);
        assertEquals(Integer.MAX_VALUE - 10, SettingsLauncher.getPlayTimes(app));
        SettingsLauncher.incrementPlayTimes(app);
        assertEquals(0, SettingsLauncher.getPlayTimes(app));
    }
}
