/*
 * Stand-in for the Dropbox Core API v1 Android SDK's com.dropbox.client2.DropboxAPI, which no
 * registry here serves. Written from the app's callers (util/Dropbox.java,
 * task/LoadingDropboxImagesTask.java, requests/dropbox/*): they list a folder with metadata(),
 * read each entry's path, isDir, modified, fileName() and parentPath(), and fetch JPEG
 * thumbnails with getThumbnail(). There is no network here, so the Dropbox account is a local
 * folder: the system property dropbox.root, or "dropbox" in the temporary directory. A Dropbox
 * path such as "/Photos/a.jpg" is that file under the folder.
 */
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Calls on the user's Dropbox through a session. */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    /** The date format of Entry.modified, e.g. "Fri, 01 Mar 2024 14:05:09 +0000". */
    private static final String MODIFIED_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private final SESS_T session;
    private final File root;

    public DropboxAPI(SESS_T session) {
        this.session = session;
        String rootPath = System.getProperty("dropbox.root");
        this.root = rootPath != null ? new File(rootPath)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox");
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * The entry at path. With list true a folder's entry also holds its contents, at most
     * fileLimit of them when fileLimit is positive. hash and rev (a cached listing and a file
     * revision) are not kept by the local account and are ignored.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = toFile(path);
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        Entry entry = toEntry(file, normalize(path));
        if (list && entry.isDir) {
            entry.contents = new ArrayList<>();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (fileLimit > 0 && entry.contents.size() >= fileLimit) {
                        break;
                    }
                    String childPath = (entry.path.endsWith("/") ? entry.path : entry.path + "/") + child.getName();
                    entry.contents.add(toEntry(child, childPath));
                }
            }
        }
        return entry;
    }

    /**
     * Writes a thumbnail of the picture at path to os: scaled down to fit size, keeping its
     * aspect ratio, and encoded in format. listener may be null.
     */
    public void getThumbnail(String path, OutputStream os, ThumbSize size, ThumbFormat format,
                             ProgressListener listener) throws DropboxException {
        File file = toFile(path);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new DropboxException("Not a picture: " + path);
        }
        float scale = Math.min(1f, Math.min((float) size.width / bitmap.getWidth(),
                (float) size.height / bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, os);
    }

    private File toFile(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("The Dropbox session is not linked");
        }
        return new File(root, normalize(path));
    }

    private static String normalize(String path) {
        return path == null || path.isEmpty() ? "/" : path;
    }

    private static Entry toEntry(File file, String path) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.modified = new SimpleDateFormat(MODIFIED_FORMAT, Locale.US).format(new Date(file.lastModified()));
        return entry;
    }

    /** A file or folder of the Dropbox. */
    public static class Entry {
        /** The Dropbox path, e.g. "/Photos/a.jpg". */
        public String path;
        public boolean isDir;
        /** When the entry last changed, in MODIFIED_FORMAT. */
        public String modified;
        /** A listed folder's entries; null unless the folder was listed. */
        public List<Entry> contents;

        /** The last segment of the path, e.g. "a.jpg". */
        public String fileName() {
            String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
            return trimmed.substring(trimmed.lastIndexOf('/') + 1);
        }

        /** The path of the folder holding this entry, ending in "/", e.g. "/Photos/". */
        public String parentPath() {
            String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
            return trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
        }
    }

    /** The box a thumbnail is scaled to fit. */
    public enum ThumbSize {
        BESTFIT_320x240(320, 240);

        final int width;
        final int height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The image format of a thumbnail. */
    public enum ThumbFormat {
        JPEG
    }
}
