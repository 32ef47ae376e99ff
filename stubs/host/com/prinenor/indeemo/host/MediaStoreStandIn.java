package com.prinenor.indeemo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks:
 * image and video rows in an in-memory table, their files under the device's external storage
 * (RELATIVE_PATH/DISPLAY_NAME, so the bucket is the file's folder), on a storage with room. Inserting makes a row,
 * opening it reads or writes its file, pending rows stay out of queries, deleting a row deletes
 * its file.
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
     * Registers the provider with the host's content resolver. The storage has 32 GB free, and
     * an external volume (where apps get their external files and media folders).
     */
    public static void install() {
        ShadowStatFs.registerStats("/", 16 << 20, 8 << 20, 8 << 20);
        if (RuntimeEnvironment.getApplication().getExternalMediaDirs().length == 0) {
            ShadowEnvironment.addExternalDir("storage");
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info);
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

    /** The media type a URI addresses (1 image, 3 video), or 0 for any file. */
    private static int mediaType(int match) {
        return match == IMAGES || match == IMAGE ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : match == VIDEOS || match == VIDEO ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
    }

    /** The rows a URI addresses, as an SQL condition with its arguments appended to the caller's. */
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
        int match = URIS.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String visible = where(uri, match, selection) + " AND is_pending = 0";
        return builder.query(db, projection, visible, selectionArgs, null, null, sortOrder);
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

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = URIS.match(uri);
        String path = null;
        try (Cursor row = db.query("files", new String[] {"_data"}, where(uri, match, null), null, null, null, null)) {
            if (row.moveToFirst()) {
                path = row.getString(0);
            }
        }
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
