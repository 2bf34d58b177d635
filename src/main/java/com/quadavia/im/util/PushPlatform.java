package com.quadavia.im.util;

import android.os.Build;

import java.util.Locale;

/**
 * Which push channel this device gets its pushes from, told by the maker of the device: the
 * maker's own push service (Huawei and Honor; or Xiaomi, OPPO, vivo and Meizu), or JPush on every
 * other device. A maker's push hands the fields as plain extras of the opened intent, JPush as a
 * JSON string.
 */
public class PushPlatform {

    private static final String[] VENDOR_MAKERS = {"huawei", "honor"};
    private static final String[] OTHER_VENDOR_MAKERS = {"xiaomi", "redmi", "oppo", "vivo", "meizu"};

    /**
     * True on Huawei and Honor devices.
     */
    public static boolean isVendorPush() {
        return isMaker(VENDOR_MAKERS);
    }

    /**
     * True on Xiaomi (Redmi), OPPO, vivo and Meizu devices.
     */
    public static boolean isOtherVendorPush() {
        return isMaker(OTHER_VENDOR_MAKERS);
    }

    private static boolean isMaker(String[] makers) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : makers) {
            if (maker.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
