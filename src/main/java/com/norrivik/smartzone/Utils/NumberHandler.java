package com.norrivik.smartzone.Utils;

/**
 * Number helpers: digit normalisation for typed text and rounding for shown distances.
 */
public class NumberHandler {

    /**
     * Replaces Arabic-Indic digits (U+0660..U+0669, as typed on an Arabic keyboard) and Eastern
     * Arabic-Indic digits (U+06F0..U+06F9, Persian/Urdu keyboards) with ASCII 0-9, and the Arabic
     * decimal separator (U+066B) with '.'. Everything else is kept, so "٠٩١٢ab" gives "0912ab".
     * Null stays null.
     */
    public static String arabicToDecimal(String number) {
        if (number == null)
            return null;
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch >= '\u0660' && ch <= '\u0669')
                ch -= '\u0660' - '0';
            else if (ch >= '\u06f0' && ch <= '\u06f9')
                ch -= '\u06f0' - '0';
            else if (ch == '\u066b')
                ch = '.';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Rounds to two decimal places, half up: 2.345 km is shown as 2.35.
     */
    public static double roundDouble(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
