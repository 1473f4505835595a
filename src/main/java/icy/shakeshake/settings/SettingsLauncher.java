/*
 * Tracks how many times the app has run and played, as counters in the private "setting"
 * preferences, and opens a vendor-specific permission screen. openPermissionSettings registers the
 * context with AppContextHolder and picks an Intent from the ROM type reported by RomChecker,
 * reading the MIUI version through getprop. It then starts that Intent and falls back to the
 * general settings screen when the start throws. Its result is true when a vendor-specific branch
 * was started, and false for the default branch or the fallback.
 */
package icy.shakeshake.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SettingsLauncher {
    /**
     * Returns 0 when the counter was never written, which is what isFirstRun tests.
     */
    public static int getRunTimes(Context context) {
        // "setting" is the file that incrementRunTimes and incrementPlayTimes also write.
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("runTimes", 0);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
     * context, not from an Activity.
     */
    public static Intent getSettingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * For pkgName "icy.shakeshake" the data URI is package:icy.shakeshake, the scheme the
     * app-details screen expects.
     */
    public static Intent getAppDetailsIntent(String pkgName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + pkgName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null
     * when the command fails with IOException or prints nothing. Callers compare the result with
     * strings such as V6.
     */
    private static String getMiuiVersion() {
        String propName = "ro.miui.ui.version.name";

        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Also becomes true again after incrementRunTimes wraps the counter back to 0.
     */
    public static boolean isFirstRun(Context context) {
        return getRunTimes(context) == 0;
    }

    public static void incrementRunTimes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt("runTimes", 0);
        // Wraps instead of overflowing: from 2147483637 (Integer.MAX_VALUE - 10) upward, the next
        // call stores 0; below that, the count rises by one.
        if (times < Integer.MAX_VALUE - 10) {
            times++;
        } else {
            times = 0;
        }
        // commit writes synchronously; its success flag is not checked.
        sharedPreferences.edit().putInt("runTimes", times).commit();
    }

    public static int getPlayTimes(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("playTimes", 0);
    }

    /**
     * Uses the same wrap-to-zero scheme as incrementRunTimes, on the separate playTimes key.
     */
    public static void incrementPlayTimes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt("playTimes", 0);
        if (times < Integer.MAX_VALUE - 10) {
            times++;
        } else {
            times = 0;
        }
        sharedPreferences.edit().putInt("playTimes", times).commit();
    }

    public static boolean openPermissionSettings(Context context) {
        // Must come first: every startActivity call goes through getContext, which throws when
        // nothing is attached.
        AppContextHolder.attach(context);

        boolean needRestart = false;
        // Branches that only set a component or action reuse this intent and keep its NEW_TASK
        // flag. Branches that call getAppDetailsIntent replace it with an intent that sets the
        // same flag.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = AppContextHolder.getPackageName();

        RomChecker.RomType style = RomChecker.getRomType();
        switch (style) {
            case SamSung:
                intent = getAppDetailsIntent(packageName);
                needRestart = true;
                break;
            case MIUI:
                // A null or unknown version falls to the app-details branch, because equals on a
                // literal returns false for null.
                String version = getMiuiVersion();
                if ("V6".equals(version) || "V7".equals(version)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", packageName);
                    needRestart = true;
                } else if ("V8".equals(version) || "V9".equals(version)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", packageName);
                    needRestart = true;
                } else {
                    needRestart = true;
                    intent = getAppDetailsIntent(packageName);
                }
                break;
            case LG:
                needRestart = true;
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("packageName", packageName);
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
                intent.setComponent(comp);
                break;
            case Sony:
                needRestart = true;
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                break;
            case EMUI:
                needRestart = true;
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            case Flyme:
                needRestart = true;
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", packageName);
                break;
            case ColorOS:
                needRestart = true;
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
                break;
            case SmartisanOS:
                intent = getAppDetailsIntent(packageName);
                needRestart = true;
                break;
            case EUI:
                needRestart = true;
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
                break;
            // This is the only path that returns false without an exception; it opens the general
            // settings screen.
            default:
                needRestart = false;
                intent.setAction(Settings.ACTION_SETTINGS);
        }
        // If the chosen component is absent, the start throws. The fallback call sits outside this
        // try, so a failure there propagates to the caller.
        try {
            AppContextHolder.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppContextHolder.startActivity(getSettingsIntent());
            needRestart = false;
        }
        return needRestart;
    }
}
