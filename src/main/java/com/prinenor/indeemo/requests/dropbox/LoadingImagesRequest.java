/*
 * Turns a list of Dropbox entries into gallery items, keeping the input order. For each file, a
 * 320x240 JPEG thumbnail is downloaded once into the local Dropbox image directory, then exposed
 * as an image item labelled with the file's modified date. Each folder becomes a folder item
 * holding its path, parent and name, and no download happens for it.
 */
package com.prinenor.indeemo.requests.dropbox;

import com.prinenor.indeemo.adapters.GalleryAdapter;
import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.FolderGalleryItem;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.Dropbox;
import com.prinenor.indeemo.util.FileUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadingImagesRequest extends SpiceRequest<List> {

    /**
     * The Dropbox API is fetched when the request object is created, not when it runs.
     */
    private DropboxAPI<AndroidAuthSession> dbApi = Dropbox.getDropboxApi();

    private List<DropboxAPI.Entry> entries;

    private GalleryAdapter galleryAdapter;

    public LoadingImagesRequest(List<DropboxAPI.Entry> entries) {
        super(List.class);
        this.entries = entries;
    }

    public LoadingImagesRequest(List<DropboxAPI.Entry> entries, GalleryAdapter galleryAdapter) {
        super(List.class);
        this.entries = entries;
        this.galleryAdapter = galleryAdapter;
    }


    @Override
    public List<ChildGalleryItem> loadDataFromNetwork() throws Exception {
        List<ChildGalleryItem> galleryItems = new ArrayList<>();
        for (DropboxAPI.Entry entry : entries) {
            if (!entry.isDir) {
                // A thumbnail that is already cached is reused, so repeat loads download only new
                // files.
                if (!FileUtils.isFileExists(FileUtils.getDropboxImageDirectoryPath(), entry.path)) {
                    File thumbFile = FileUtils.createDropboxThumbnailFile(entry.path);
                    FileOutputStream fos = new FileOutputStream(thumbFile);
                    // If getThumbnail throws, the stream is still closed and the partial file is
                    // deleted, so a later run does not treat it as cached. The exception still
                    // fails the request.
                    boolean downloaded = false;
                    try {
                        dbApi.getThumbnail(entry.path, fos, DropboxAPI.ThumbSize.BESTFIT_320x240, DropboxAPI.ThumbFormat.JPEG, null);
                        downloaded = true;
                    } finally {
                        try {
                            fos.close();
                        } finally {
                            if (!downloaded) {
                                thumbFile.delete();
                            }
                        }
                    }
                }
                // Gets the thumbnail's File again, for both freshly downloaded and cached
                // thumbnails.
                File thumbFile = FileUtils.createDropboxThumbnailFile(entry.path);
                // The "file:" prefix gives the image item a local file URI string.
                ImageGalleryItem imageGalleryItem = new ImageGalleryItem(false, "file:" + thumbFile);
                // entry.modified is parsed with the Dropbox date format and reformatted for
                // display. A value that does not parse throws and fails the whole request.
                imageGalleryItem.setLabel(Constants.IMAGE_DISPLAY_DATE_FORMAT.format(Constants.DROPBOX_DATE_FORMAT.parse(entry.modified)));
                // The Dropbox path is kept as the import id so the full file can be found again.
                imageGalleryItem.setImportId(entry.path);
                galleryItems.add(imageGalleryItem);
            } else {
                FolderGalleryItem folderGalleryItem = new FolderGalleryItem();
                folderGalleryItem.setPath(entry.path);
                // The parent path lets the gallery navigate back up from this folder.
                folderGalleryItem.setParent(entry.parentPath());
                folderGalleryItem.setLabel(entry.fileName());
                galleryItems.add(folderGalleryItem);
            }
        }

        return galleryItems;
    }
}
