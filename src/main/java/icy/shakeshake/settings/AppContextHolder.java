/*
 * Keeps the application Context in a static field so that code without its own Context can start
 * activities. attach, which is reachable only from this package, must run before getContext or
 * startActivity; otherwise they throw.
 */
package icy.shakeshake.settings;

import android.content.Context;
import android.content.Intent;

public class AppContextHolder  {
    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("must call attach first.");
        }
        return context;
    }

    static void attach(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static void startActivity(Intent intentOpenSettings) {
        getContext().startActivity(intentOpenSettings);
    }

    public static String getPackageName() {
        return "icy.shakeshake";
    }
}
