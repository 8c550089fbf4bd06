package com.norrivik.smartzone.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the date and time strings of the API and of the pickers.
 *
 * The API sends dates as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" and times as "HH:mm" (or
 * "HH:mm:ss"), and takes the same forms back. The pickers build unpadded strings such as
 * "2026-1-5 9:7". All parsing is lenient about missing zero padding and ignores what follows the
 * pattern (seconds), and every string is formatted with Locale.ENGLISH, so digits are ASCII and
 * AM/PM stay "AM"/"PM" in Arabic too: what a field shows can be parsed back on save and sent to
 * the API. Times are read in GMT+4 (Oman), the zone the screens take "now" from.
 */
public class DateHandler {

    private static final TimeZone APP_TIME_ZONE = TimeZone.getTimeZone("GMT+4");

    private static Date parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(APP_TIME_ZONE);
        return format.parse(NumberHandler.arabicToDecimal(text.trim()));
    }

    private static String format(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(APP_TIME_ZONE);
        return format.format(date);
    }

    /**
     * Re-formats a date to "yyyy-MM-dd": "2026-1-5" gives "2026-01-05" (sent to the API, shown as
     * a birthdate), "2026-12-17 14:30:00" gives "2026-12-17" (a chat's date). Text that is not a
     * date is returned unchanged.
     */
    public static String FormatDate(String date) {
        if (date == null)
            return null;
        try {
            return format(parse(date, "yyyy-MM-dd"), "yyyy-MM-dd");
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A picked date and 24-hour time, "2026-1-5 21:7", as the field text "2026-01-05 09:07 PM"
     * ("yyyy-MM-dd hh:mm aa"), which FormatDate4 parses back on save. Text that is not such a date
     * is returned unchanged.
     */
    public static String FormatDate2(String dateTime) {
        if (dateTime == null)
            return null;
        try {
            return format(parse(dateTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd hh:mm aa");
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * Parses date (a String, or its toString()) with inputFormat and writes it with outputFormat,
     * e.g. ("2026-12-17", "yyyy-MM-dd", "dd MMM yyyy") gives "17 Dec 2026" and ("14:30", "HH:mm",
     * "hh:mm aa") gives "02:30 PM". A Date is formatted directly. Null gives "", and text that
     * does not match inputFormat is returned as it is.
     */
    public static String FormatDate4(Object date, String inputFormat, String outputFormat) {
        if (date == null)
            return "";
        if (date instanceof Date)
            return format((Date) date, outputFormat);
        String text = date.toString();
        try {
            return format(parse(text, inputFormat), outputFormat);
        } catch (ParseException e) {
            return text;
        }
    }

    /**
     * A 24-hour time, "9:5", "21:30" or the API's "21:30:00", as the 12-hour field text
     * "09:05 AM" / "09:30 PM" (the pickers are 12-hour). FormatTime3 turns it back.
     */
    public static String FormatTime(String time) {
        if (time == null)
            return null;
        try {
            return format(parse(time, "HH:mm"), "hh:mm aa");
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A picked 24-hour time, "9:5", padded for the API: "09:05".
     */
    public static String FormatTime2(String time) {
        if (time == null)
            return null;
        try {
            return format(parse(time, "HH:mm"), "HH:mm");
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * The 12-hour field text, "09:30 PM", back to the API's 24-hour "21:30".
     */
    public static String FormatTime3(String time) {
        if (time == null)
            return null;
        try {
            return format(parse(time, "hh:mm aa"), "HH:mm");
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * The moment a day "yyyy-MM-dd" is over (its last millisecond, in GMT+4), so a date counts as
     * past only from the next day on: today's date is never before "now" (BottomProfileFragment
     * rejects today as a birthdate). Empty or unparsable text gives 0.
     */
    public static long GetDateOnlyLong(String date) {
        if (date == null || date.trim().isEmpty())
            return 0;
        try {
            return parse(date, "yyyy-MM-dd").getTime() + 24L * 60 * 60 * 1000 - 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm" (seconds, if any, ignored) in GMT+4 as epoch milliseconds, comparable
     * with GetDateTimeNowLong. Unparsable text gives 0.
     */
    public static long GetDateTimeLong(String dateTime) {
        if (dateTime == null)
            return 0;
        try {
            return parse(dateTime, "yyyy-MM-dd HH:mm").getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The current moment in epoch milliseconds.
     */
    public static long GetDateTimeNowLong() {
        return System.currentTimeMillis();
    }
}
