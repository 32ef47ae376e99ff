package com.prinenor.indeemo.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared across the app. Locale.US keeps the digits and month names the server
 * writes and reads whatever the device locale. SimpleDateFormat is not thread-safe, and the sync
 * threads and the screens use these at once, so each one formats and parses under its own lock.
 */
public class Constants {

    /**
     * Entry dates (entry.date) and locally added comment dates, as stored in the database and
     * sent to the server; the same pattern the API client's Gson uses, e.g. "2024-03-01 14:05:09".
     */
    public static final SimpleDateFormat TWEEKABOO_DB_DATE_FORMAT =
            shared("yyyy-MM-dd HH:mm:ss");

    /**
     * Comment dates (comment.added) as the server sends them; the same pattern as
     * TWEEKABOO_DB_DATE_FORMAT, so comments added on the device parse alike.
     */
    public static final SimpleDateFormat INDEEMO_DB_DATE_FORMAT =
            shared("yyyy-MM-dd HH:mm:ss");

    /**
     * Dates shown under pictures in the gallery and the grid, e.g. "01 Mar 2024".
     */
    public static final SimpleDateFormat IMAGE_DISPLAY_DATE_FORMAT =
            shared("dd MMM yyy");

    /**
     * The modified time of a Dropbox entry, e.g. "Fri, 01 Mar 2024 14:05:09 +0000".
     */
    public static final SimpleDateFormat DROPBOX_DATE_FORMAT =
            shared("EEE, dd MMM yyyy HH:mm:ss Z");

    private static SimpleDateFormat shared(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US) {
            @Override
            public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                return super.format(date, toAppendTo, pos);
            }

            @Override
            public synchronized Date parse(String text, ParsePosition pos) {
                return super.parse(text, pos);
            }
        };
    }
}
