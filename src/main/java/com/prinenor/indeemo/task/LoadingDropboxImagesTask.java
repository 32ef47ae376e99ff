/*
 * Lists one Dropbox folder in the background and turns its entries into gallery items. Each file
 * gets a 320x240 JPEG thumbnail downloaded into a local directory, unless one is already there. It
 * becomes an image item that points at that local file, is labelled with its modification date and
 * is keyed by its Dropbox path. Subfolders become folder items carrying their path, parent and
 * name. Any error is logged and the items gathered so far are returned, so callers get a possibly
 * partial or empty list instead of an exception.
 */
package com.prinenor.indeemo.task;

import android.os.AsyncTask;
import android.util.Log;

import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.FolderGalleryItem;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.Dropbox;
import com.prinenor.indeemo.util.FileUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadingDropboxImagesTask extends AsyncTask<String, Void, List<ChildGalleryItem>> {

    private final String TAG = getClass().getSimpleName();
    private int fileLimit = 0;

    private DropboxAPI<AndroidAuthSession> dbApi = Dropbox.getDropboxApi();

    @Override
    protected List<ChildGalleryItem> doInBackground(String... params) {
        List<ChildGalleryItem> items = new ArrayList<ChildGalleryItem>();
        try {
            fileLimit = 0;
            // With no argument the root folder "/" is listed; the true flag asks for the folder's
            // children, which are then read from contents.
            DropboxAPI.Entry existingEntries = dbApi.metadata(params.length == 0 ? "/" : params[0], fileLimit, null,
                    true, null);
            for (DropboxAPI.Entry entry : existingEntries.contents) {
                if (!entry.isDir) {
                    // Skips the download when a thumbnail for this path is already stored, so
                    // repeated listings only fetch files not seen before.
                    if (!FileUtils.isFileExists(FileUtils.getDropboxImageDirectoryPath(), entry.path)) {
                        File file = FileUtils.createDropboxThumbnailFile(entry.path);
                        FileOutputStream fout = new FileOutputStream(file);
                        boolean downloaded = false;
                        try {
                            dbApi.getThumbnail(entry.path, fout, DropboxAPI.ThumbSize.BESTFIT_320x240,
                                    DropboxAPI.ThumbFormat.JPEG, null);
                            downloaded = true;
                        } finally {
                            // A failed download removes the new file, so the existence check above
                            // will not treat a partial thumbnail as present next time.
                            if (!downloaded) {
                                file.delete();
                            }
                            fout.close();
                        }
                    }
                    File file = FileUtils.createDropboxThumbnailFile(entry.path);
                    ImageGalleryItem item = new ImageGalleryItem(false, "file:" + file);
                    // Dropbox's modified timestamp is parsed and reformatted for display. A parse
                    // failure aborts the rest of the listing through the catch below.
                    item.setLabel(Constants.IMAGE_DISPLAY_DATE_FORMAT.format(Constants.DROPBOX_DATE_FORMAT
                            .parse(entry.modified)));
                    // The Dropbox path identifies the remote file the item was built from.
                    item.setImportId(entry.path);
                    items.add(item);
                } else {
                    FolderGalleryItem item = new FolderGalleryItem();
                    item.setPath(entry.path);
                    item.setParent(entry.parentPath());
                    item.setLabel(entry.fileName());
                    items.add(item);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Dropbox error", ex);
        }
        return items;
    }
}
