package com.fennovel.app.utils;

import com.fennovel.app.entitys.Device;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders devices by name alphabetically, Chinese characters by the first letter of their pinyin,
 * so "Apple", "爱车" and "北京" sort as A, A, B. Names that start with any other character (digits,
 * symbols) come after Z. Within one letter, Latin comes before Chinese, then the Chinese collation
 * (pinyin) decides.
 */
public class HanziComparator implements Comparator<Device> {

    /**
     * The first character of each pinyin initial in the Chinese collation: 阿 starts A, 芭 B...
     * (no pinyin starts with I, U or V).
     */
    private static final String BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Each letter pairs with the BOUNDS character at the same index. Both hold 23 entries and must
     * change together.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * '[' comes right after 'Z', so names starting with other characters sort after every letter.
     */
    private static final char OTHER = 'Z' + 1;

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(Device d1, Device d2) {
        String n1 = name(d1);
        String n2 = name(d2);
        int length = Math.min(n1.length(), n2.length());
        for (int i = 0; i < length; i++) {
            char c1 = n1.charAt(i);
            char c2 = n2.charAt(i);
            if (c1 == c2) {
                continue;
            }
            int result = Character.compare(initial(c1), initial(c2));
            if (result != 0) {
                return result;
            }
            // Boolean.compare puts false first, so within one letter a Latin character sorts
            // before a Chinese one.
            result = Boolean.compare(isHan(c1), isHan(c2));
            if (result != 0) {
                return result;
            }
            result = collator.compare(String.valueOf(c1), String.valueOf(c2));
            if (result != 0) {
                return result;
            }
            // This is the last resort, so two different characters never compare equal, even when
            // the collator ranks them the same.
            result = Character.compare(c1, c2);
            if (result != 0) {
                return result;
            }
        }
        // All shared positions match, so the shorter name sorts first. A null device or name
        // counts as "" and sorts before all others.
        return Integer.compare(n1.length(), n2.length());
    }

    private static String name(Device device) {
        String name = device == null ? null : device.getDeviceName();
        return name == null ? "" : name;
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * The sort letter of a character: a Latin letter itself in upper case, a Chinese character the
     * initial of its pinyin, anything else OTHER.
     */
    char initial(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        if (!isHan(c)) {
            return OTHER;
        }
        String s = String.valueOf(c);
        // Scans from Z down and takes the first bound the character is not below. i > 0 stops
        // before 阿, so anything ranked below 芭 gets 'A'.
        for (int i = BOUNDS.length() - 1; i > 0; i--) {
            if (collator.compare(s, String.valueOf(BOUNDS.charAt(i))) >= 0) {
                return LETTERS.charAt(i);
            }
        }
        return 'A';
    }
}
