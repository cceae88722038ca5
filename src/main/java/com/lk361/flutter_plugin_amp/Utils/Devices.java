/*
 * Tells which maker a phone comes from by matching fixed names against its Build manufacturer and
 * brand. Each check is a thin call to one shared matcher.
 */
package com.lk361.flutter_plugin_amp.Utils;

import android.os.Build;

/**
 * The phone maker, from the device's Build fields, to choose its autostart and battery pages.
 */
public class Devices {

    private static boolean is(String... names) {
        for (String name : names) {
            // Either field may match, and case is ignored, so a phone whose brand is "Honor"
            // counts as Huawei even if its manufacturer is different.
            if (Build.MANUFACTURER.equalsIgnoreCase(name) || Build.BRAND.equalsIgnoreCase(name)) {
                return true;
            }
        }
        // No names given, or none matching, gives false.
        return false;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOPPO() {
        return is("oppo");
    }

    public static boolean isVIVO() {
        return is("vivo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isLeTV() {
        return is("letv", "leeco");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }

    public static boolean isZTE() {
        return is("zte");
    }

    public static boolean isLENOVO() {
        return is("lenovo");
    }

    public static boolean isNUBIA() {
        return is("nubia");
    }
}
