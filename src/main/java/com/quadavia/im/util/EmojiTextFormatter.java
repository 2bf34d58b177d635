package com.quadavia.im.util;

import android.text.SpannableString;

/**
 * Chat text as it is shown in rows and message lists. The app bundles no emoji images, so the
 * text comes back unchanged (null as ""), ready to take spans.
 */
public class EmojiTextFormatter {

    /**
     * small asks for the small emoji size of list rows; it has no effect while no emoji images
     * are bundled.
     */
    public static CharSequence format(String text, boolean small) {
        return new SpannableString(text == null ? "" : text);
    }
}
