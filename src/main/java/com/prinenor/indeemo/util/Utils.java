package com.prinenor.indeemo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small stateless helpers used across the app: links, images, device facts and checks.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Images are decoded at most this many pixels wide and high, keeping their aspect ratio.
     */
    private static final int MAX_DECODED_IMAGE_SIZE = 1024;

    /**
     * JPEG quality used when a bitmap is encoded for upload.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Gallery grids show one column for each this many dp of screen width, and never fewer than
     * MIN_GALLERY_COLUMNS.
     */
    private static final int GALLERY_COLUMN_WIDTH_DP = 120;
    private static final int MIN_GALLERY_COLUMNS = 3;

    /**
     * Characters with a meaning of their own in a URL or a form body (RFC 3986 reserved
     * characters), apart from '+' and '%', which already carry form encoding.
     */
    private static final String HTTP_RESERVED_CHARS = "!*'();:@&=$,/?#[]";

    /**
     * The date format EXIF uses for the time a picture was taken, e.g. "2024:03:01 14:05:09".
     */
    private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

    /**
     * Links to the media storage (Amazon S3) may come as plain http, while the storage serves
     * them over https only, so the scheme is switched. Anything else, https links and relative
     * paths included, is returned as it is; null stays null.
     */
    public static String convertAmazonLink(String link) {
        if (link != null && link.startsWith("http://")) {
            return "https://" + link.substring("http://".length());
        }
        return link;
    }

    /**
     * The high-resolution version of a photo sits beside it with "_hd" before the extension:
     * ".../photo.jpg" gives ".../photo_hd.jpg". Callers fall back to the plain link when it
     * cannot be loaded.
     */
    public static String getLinkToHDPhoto(String link) {
        int lastSlash = link.lastIndexOf('/');
        int extension = link.lastIndexOf('.');
        if (extension > lastSlash) {
            return link.substring(0, extension) + "_hd" + link.substring(extension);
        }
        return link + "_hd";
    }

    /**
     * A fresh random id for a new entry. The server returns it with the entry, and it is how an
     * uploaded entry is matched with its local row.
     */
    public static String createUploadHash() {
        return UUID.randomUUID().toString();
    }

    /**
     * Decodes the image file at path, sampled down by a power of two until it fits in
     * MAX_DECODED_IMAGE_SIZE on both sides. Returns null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_DECODED_IMAGE_SIZE
                || options.outHeight / sampleSize > MAX_DECODED_IMAGE_SIZE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap as JPEG, in Base64 without line breaks. A null bitmap gives null.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The content of the file at path (a video, for example), in Base64 without line breaks.
     * Returns null when the file cannot be read.
     */
    public static String encodeToBase64(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading " + path, e);
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen width in dp.
     */
    public static int getDensityWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * How many columns a gallery grid gets on this screen: one for each GALLERY_COLUMN_WIDTH_DP,
     * at least MIN_GALLERY_COLUMNS.
     */
    public static int getGalleryImageColumnsNumber(Activity activity) {
        return Math.max(MIN_GALLERY_COLUMNS, getDensityWidth(activity) / GALLERY_COLUMN_WIDTH_DP);
    }

    /**
     * The app's version name, e.g. "0.3.113"; empty when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error reading the version name", e);
            return "";
        }
    }

    /**
     * The Android version, e.g. "10".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The API level of the Android build, e.g. "29".
     */
    public static String getBuildNumber() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Maker and model, then the screen as diagonal and resolution, e.g.
     * "Google Pixel 4 (6inch2280x1080)".
     */
    public static String getDeviceModel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        double widthInches = metrics.widthPixels / metrics.xdpi;
        double heightInches = metrics.heightPixels / metrics.ydpi;
        long diagonal = Math.round(Math.sqrt(widthInches * widthInches + heightInches * heightInches));
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + diagonal + "inch" + longSide + "x" + shortSide + ")";
    }

    /**
     * The time the picture at path was taken, from its EXIF data; null when the file has none or
     * cannot be read.
     */
    public static Date getDateFromExif(String path) {
        try {
            String dateTime = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime == null) {
                return null;
            }
            return new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).parse(dateTime);
        } catch (IOException | ParseException e) {
            Log.e(TAG, "Error reading the EXIF date of " + path, e);
            return null;
        }
    }

    /**
     * True when some installed activity can handle the intent, so starting it will not throw.
     */
    public static boolean isIntentCallable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Turns the web addresses and e-mail addresses in the view's text into clickable links.
     */
    public static void linkify(Context context, TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    /**
     * Percent-escapes the characters of value that would otherwise split or end a hand-built
     * form body or query, e.g. "a&b" gives "a%26b". '+' and '%' are left alone, because the
     * values passed in are already form-encoded, where they stand for a space and an escape.
     */
    public static String replaceHttpReservedChars(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (HTTP_RESERVED_CHARS.indexOf(c) >= 0) {
                result.append('%').append(String.format(Locale.US, "%02X", (int) c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
