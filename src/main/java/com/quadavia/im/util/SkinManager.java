package com.quadavia.im.util;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 皮肤（主题色）管理
 * <p>
 * The app has two skins: {@code skins.get(0)} for single users (pink) and {@code skins.get(1)}
 * for the others (blue). The chosen skin is kept in the preferences; until one is applied the
 * single skin is used. Applying a skin changes what later reads return; views already coloured
 * keep their colour.
 */
public class SkinManager {
    private static final String KEY_SKIN = "app_skin";

    public static final List<Skin> skins = Collections.unmodifiableList(Arrays.asList(
            new Skin(0xFFE8546B, 0xFFB83A4E, 0xFFF27C8F, 0xFFE8546B),
            new Skin(0xFF3A7BD5, 0xFF2A5FA8, 0xFF5C9DE8, 0xFF3A7BD5)));

    /** The current skin. */
    public static Skin getInstance(Context context) {
        int index = PreferenceUtil.getInt(context, KEY_SKIN, 0);
        if (index < 0 || index >= skins.size()) {
            index = 0;
        }
        return skins.get(index);
    }

    public static Skin get(Context context) {
        return getInstance(context);
    }

    /** The current skin's gradient, for title bars. */
    public static ThemeColors getColors(Context context) {
        Skin skin = getInstance(context);
        return new ThemeColors(skin.gradientStart, skin.gradientEnd);
    }

    /** Makes skin the current one; a skin not in {@link #skins} is ignored. */
    public static void applySkin(Context context, Skin skin) {
        int index = skins.indexOf(skin);
        if (index >= 0) {
            PreferenceUtil.putInt(context, KEY_SKIN, index);
        }
    }

    public static class Skin {
        private final int primaryColor;
        private final int accentColor;
        private final int gradientStart;
        private final int gradientEnd;

        Skin(int primaryColor, int accentColor, int gradientStart, int gradientEnd) {
            this.primaryColor = primaryColor;
            this.accentColor = accentColor;
            this.gradientStart = gradientStart;
            this.gradientEnd = gradientEnd;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        /** Same as the primary colour. */
        public int getThemeColor() {
            return primaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }

    public static class ThemeColors {
        private final int startColor;
        private final int endColor;

        public ThemeColors(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getEndColor() {
            return endColor;
        }
    }
}
