package com.prinenor.indeemo.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared across the app. Locale.US keeps the digits and month names the server
 * writes and reads whatever the device locale. SimpleDateFormat is not thread-safe, so these
 * shared instances are meant for the main thread.
 */
public class Constants {

    /**
     * Entry dates (entry.date) and locally added comment dates, as stored in the database and
     * sent to the server; the same pattern the API client's Gson uses, e.g. "2024-03-01 14:05:09".
     */
    public static final SimpleDateFormat TWEEKABOO_DB_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Comment dates (comment.added) as the server sends them; the same pattern as
     * TWEEKABOO_DB_DATE_FORMAT, so comments added on the device parse alike.
     */
    public static final SimpleDateFormat INDEEMO_DB_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Dates shown under pictures in the gallery and the grid, e.g. "01 Mar 2024".
     */
    public static final SimpleDateFormat IMAGE_DISPLAY_DATE_FORMAT =
            new SimpleDateFormat("dd MMM yyy", Locale.US);

    /**
     * The modified time of a Dropbox entry, e.g. "Fri, 01 Mar 2024 14:05:09 +0000".
     */
    public static final SimpleDateFormat DROPBOX_DATE_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
}
