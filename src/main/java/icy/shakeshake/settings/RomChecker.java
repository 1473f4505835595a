/*
 * Classifies the device's vendor ROM by comparing fixed lowercase vendor names, ignoring case,
 * with both Build.MANUFACTURER and Build.BRAND. getRomType tests the names in a fixed order and
 * returns the first match, or Other when none match.
 */
package icy.shakeshake.settings;

import android.os.Build;

/**
 * Tells the vendor ROM from the device's manufacturer and brand, so that openPermissionSettings can
 * pick that ROM's permission screen.
 */
public class RomChecker {
    public enum RomType {
        SamSung, MIUI, LG, Sony, EMUI, Flyme, ColorOS, SmartisanOS, EUI, Other
    }

    public static RomType getRomType() {
        if (madeBy("samsung")) {
            return RomType.SamSung;
        } else if (madeBy("xiaomi")) {
            return RomType.MIUI;
        } else if (madeBy("lge")) {
            return RomType.LG;
        } else if (madeBy("sony")) {
            return RomType.Sony;
        } else if (madeBy("huawei", "honor")) {
            return RomType.EMUI;
        } else if (madeBy("meizu")) {
            return RomType.Flyme;
        } else if (madeBy("oppo")) {
            return RomType.ColorOS;
        } else if (madeBy("smartisan")) {
            return RomType.SmartisanOS;
        } else if (madeBy("letv", "leeco")) {
            return RomType.EUI;
        }
        return RomType.Other;
    }

    /**
     * Returns true as soon as any given name equals either build field, ignoring case. Called with
     * no names, it returns false.
     */
    private static boolean madeBy(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
