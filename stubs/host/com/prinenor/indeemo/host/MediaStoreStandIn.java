/*
 * Stand-in for the device's MediaStore (the system's media provider, authority "media"), which
 * Robolectric does not have: the photos and videos on the device's shared storage, one row each,
 * with the columns a gallery and CameraX read and write. Installed by AppHost and the tests, never
 * by the app. Not part of the app.
 */
package com.prinenor.indeemo.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A media provider over an in-memory table of images and videos, their files under the device's
 * external storage (RELATIVE_PATH/DISPLAY_NAME, so the bucket is the file's folder), on a storage
 * with room. Queries take a selection and sort order, or a query Bundle (sort and group columns, as
 * the platform's provider takes them from Android 11 on). Inserting makes a row, opening it reads
 * or writes its file, pending rows stay out of queries, deleting a row deletes its file. A test
 * puts a photo or video on the device with add; a video's length and size come from its file
 * (CodecStandIn reads it, as the platform's metadata reader does).
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO = 4;
    private static final int FILES = 5;
    private static final int FILE = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        URIS.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE);
        URIS.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        URIS.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO);
        URIS.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        URIS.addURI(MediaStore.AUTHORITY, "*/file/#", FILE);
    }

    private SQLiteDatabase db;

    /**
     * The device's media provider under the platform's authority (empty when new; the one this
     * run has, when there is one), on a storage with 32 GB free.
     */
    public static MediaStoreStandIn install() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (ContentProviderClient client = resolver.acquireContentProviderClient(MediaStore.AUTHORITY)) {
            if (client != null && client.getLocalContentProvider() instanceof MediaStoreStandIn) {
                return (MediaStoreStandIn) client.getLocalContentProvider();
            }
        }
        ShadowStatFs.registerStats("/", 16 << 20, 8 << 20, 8 << 20);
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0, _size INTEGER, duration INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER)");
        return true;
    }

    /**
     * Puts a photo or video (by its name's type) on the device: the file into the bucket (folder)
     * of that name under DCIM on shared storage, with its row. Returns the file.
     */
    public File add(String bucket, String name, InputStream content) throws IOException {
        String mime = URLConnection.guessContentTypeFromName(name);
        boolean video = mime.startsWith("video/");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + bucket);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File file = new File(path(uri));
        Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (video) {
            CodecStandIn.Mp4 mp4 = CodecStandIn.Mp4.read(file);
            ContentValues size = new ContentValues();
            size.put(MediaStore.MediaColumns.DURATION, mp4.durationUs / 1000);
            size.put(MediaStore.MediaColumns.WIDTH, mp4.width());
            size.put(MediaStore.MediaColumns.HEIGHT, mp4.height());
            update(uri, size, null, null);
        }
        return file;
    }

    /** The media type a URI addresses (1 image, 3 video), or 0 for any file. */
    private static int mediaType(int match) {
        return match == IMAGES || match == IMAGE ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : match == VIDEOS || match == VIDEO ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
    }

    /** The rows a URI addresses, as an SQL condition around the caller's. */
    private static String where(Uri uri, int match, String selection) {
        StringBuilder where = new StringBuilder(selection == null || selection.isEmpty() ? "1" : "(" + selection + ")");
        if (mediaType(match) != 0) {
            where.append(" AND media_type = ").append(mediaType(match));
        }
        if (match == IMAGE || match == VIDEO || match == FILE) {
            where.append(" AND _id = ").append(ContentUris.parseId(uri));
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return visible(uri, projection, selection, selectionArgs, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        if (queryArgs == null) {
            return visible(uri, projection, null, null, null, null);
        }
        String[] group = queryArgs.getStringArray(ContentResolver.QUERY_ARG_GROUP_COLUMNS);
        String[] sort = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        String order = sort == null ? queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER) : String.join(", ", sort)
                + (queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : "");
        return visible(uri, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                group == null ? null : String.join(", ", group), order);
    }

    /** The visible (not pending) rows the URI and selection address, grouped and sorted. */
    private Cursor visible(Uri uri, String[] projection, String selection, String[] selectionArgs, String group,
                         String sortOrder) {
        int match = URIS.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String visible = where(uri, match, selection) + " AND is_pending = 0";
        return builder.query(db, projection, visible, selectionArgs, group, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        int match = URIS.match(uri);
        if (match != IMAGES && match != VIDEOS && match != FILES) {
            return null;
        }
        ContentValues values = new ContentValues(given);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (folder == null) {
                folder = match == IMAGES ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name == null ? "media" : name).getPath());
        }
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(match));
        long id = db.insert("files", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URIS.match(uri);
        return match == UriMatcher.NO_MATCH ? 0 : db.update("files", values, where(uri, match, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URIS.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        String where = where(uri, match, selection);
        try (Cursor rows = db.query("files", new String[] {"_data"}, where, selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", where, selectionArgs);
    }

    /** The file of the row the URI names, or null. */
    private String path(Uri uri) {
        try (Cursor row = db.query("files", new String[] {"_data"}, where(uri, URIS.match(uri), null), null, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = path(uri);
        if (path == null) {
            throw new FileNotFoundException("No media at " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        int match = URIS.match(uri);
        return match == IMAGE ? "image/*" : match == VIDEO ? "video/*" : null;
    }
}
