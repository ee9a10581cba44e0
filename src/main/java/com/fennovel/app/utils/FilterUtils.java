package com.fennovel.app.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters that drop the typed or pasted characters a field does not take.
 */
public class FilterUtils {

    /**
     * Latin letters and Chinese characters (names).
     */
    public static InputFilter alpWordFilter = new CharFilter() {
        @Override
        boolean accept(char c) {
            return isLetter(c) || (c >= '\u4e00' && c <= '\u9fa5');
        }
    };

    /**
     * Digits only (phone numbers).
     */
    public static InputFilter numFilter = new CharFilter() {
        @Override
        boolean accept(char c) {
            return c >= '0' && c <= '9';
        }
    };

    /**
     * Digits and Latin letters (ID card and policy numbers).
     */
    public static InputFilter numAlpFilter = new CharFilter() {
        @Override
        boolean accept(char c) {
            return isLetter(c) || (c >= '0' && c <= '9');
        }
    };

    /**
     * This accepts ASCII only. Character.isLetter would also let accented letters and other
     * scripts through.
     */
    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private abstract static class CharFilter implements InputFilter {
        abstract boolean accept(char c);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            boolean changed = false;
            // Works char by char, so both halves of a surrogate pair, such as an emoji, are
            // rejected. The rebuilt string carries none of the source's spans.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (accept(c)) {
                    sb.append(c);
                } else {
                    changed = true;
                }
            }
            // null keeps the input as typed.
            return changed ? sb.toString() : null;
        }
    }
}
