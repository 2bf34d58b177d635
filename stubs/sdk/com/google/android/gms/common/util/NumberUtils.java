/* Stand-in for the unserved library Google Play services basement (class
 * com.google.android.gms.common.util.NumberUtils): number checks on strings. */
package com.google.android.gms.common.util;

public class NumberUtils {

    /** True when the string is non-empty and made only of the digits 0-9. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
