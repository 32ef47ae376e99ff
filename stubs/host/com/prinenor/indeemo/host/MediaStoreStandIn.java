/*
 * Stand-in for the device's MediaStore (the system's media provider, authority "media"), which
 * Robolectric does not have: the photos and videos on the device's shared storage, one row each in
 * the images or video table, with the columns a gallery reads. Installed by the tests, never by
 * the app. Not part of the app.
 */
package com.prinenor.indeemo.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A media provider over an in-memory database: queries by selection and sort order, or by a query
 * Bundle (sort and group columns, as the platform's provider takes them from Android 11 on). A
 * video added here also tells the platform's metadata reader its length and size, read from the
 * file, as a device's does.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase database;

    /** The device's media provider, empty, under the platform's authority. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            database.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
        }
        return true;
    }

    /**
     * Puts a photo or video (by its name's type) on the device: the file into the bucket (folder)
     * of that name on shared storage, its row into the images or video table. Returns the file.
     */
    public File add(String bucket, String name, InputStream content) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bucket);
        folder.mkdirs();
        File file = new File(folder, name);
        Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String mime = URLConnection.guessContentTypeFromName(name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase().hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        if (mime.startsWith("video/")) {
            try (IsoFile mp4 = new IsoFile(file.getPath())) {
                MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
                long duration = header.getDuration() * 1000 / header.getTimescale();
                TrackHeaderBox track = mp4.getMovieBox().getBoxes(TrackBox.class).get(0).getTrackHeaderBox();
                row.put(MediaStore.MediaColumns.DURATION, duration);
                row.put(MediaStore.MediaColumns.WIDTH, (int) track.getWidth());
                row.put(MediaStore.MediaColumns.HEIGHT, (int) track.getHeight());
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf((int) track.getWidth()));
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf((int) track.getHeight()));
            }
        }
        database.insert(mime.startsWith("video/") ? "video" : "images", null, row);
        return file;
    }

    /** content://media/external/images/media or .../video/media: the table is the segment before the last. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(uri.getPathSegments().size() - 2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        String[] group = queryArgs.getStringArray(ContentResolver.QUERY_ARG_GROUP_COLUMNS);
        String[] sort = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        String order = sort == null ? null : String.join(", ", sort)
                + (queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : "");
        return database.query(table(uri), projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                group == null ? null : String.join(", ", group), null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Only the host adds media here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Only the host adds media here");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Only the host adds media here");
    }
}
