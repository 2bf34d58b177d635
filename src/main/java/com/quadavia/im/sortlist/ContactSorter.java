package com.quadavia.im.sortlist;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Files items under the first letter of their name ("A" to "Z", "#" for anything else) and sorts
 * them by that letter, with "#" last. A Latin first character gives its own letter; a common
 * Chinese character (GB2312 level 1, which is ordered by pinyin) gives the initial of its pinyin.
 */
public class ContactSorter {

    public static final String OTHER_LETTER = "#";

    /**
     * Gives the name an item is filed by.
     */
    public interface NameGetter<T> {
        String getName(T item);
    }

    /** First GB2312 code of each pinyin initial; the last entry closes level 1. */
    private static final int[] GB_BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] GB_LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * Returns the items as sorted entries. existMap is filled with each letter that occurs and the
     * position of its first entry in the returned list.
     */
    public static <T> List<SortEntry<T>> sort(List<T> items, Map<String, Integer> existMap, NameGetter<T> nameGetter) {
        List<SortEntry<T>> entries = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                String name = item == null ? null : nameGetter.getName(item);
                entries.add(new SortEntry<>(firstLetter(name), item));
            }
        }
        Collections.sort(entries, new Comparator<SortEntry<T>>() {
            @Override
            public int compare(SortEntry<T> a, SortEntry<T> b) {
                boolean aOther = OTHER_LETTER.equals(a.getFirstLetter());
                boolean bOther = OTHER_LETTER.equals(b.getFirstLetter());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.getFirstLetter().compareTo(b.getFirstLetter());
            }
        });
        if (existMap != null) {
            for (int i = 0; i < entries.size(); i++) {
                String letter = entries.get(i).getFirstLetter();
                if (!existMap.containsKey(letter)) {
                    existMap.put(letter, i);
                }
            }
        }
        return entries;
    }

    /**
     * The letter a name is filed under.
     */
    public static String firstLetter(String name) {
        if (name == null) {
            return OTHER_LETTER;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return OTHER_LETTER;
        }
        char c = trimmed.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.ENGLISH);
        }
        char initial = pinyinInitial(c);
        return initial == 0 ? OTHER_LETTER : String.valueOf(initial);
    }

    private static char pinyinInitial(char c) {
        if (c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < GB_BOUNDS[0] || code >= GB_BOUNDS[GB_BOUNDS.length - 1]) {
            return 0;
        }
        for (int i = GB_LETTERS.length - 1; i >= 0; i--) {
            if (code >= GB_BOUNDS[i]) {
                return GB_LETTERS[i];
            }
        }
        return 0;
    }
}
