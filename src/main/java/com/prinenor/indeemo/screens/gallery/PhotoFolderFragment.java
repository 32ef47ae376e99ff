/*
 * Supplies the image settings for DeviceFolderFragment. It queries external images by bucket id,
 * bucket name, date taken and file path, and builds a photo action item and an all-images bucket.
 * isWorkingWithVideos is false, so the cache-file checks drop no rows here.
 */
package com.prinenor.indeemo.screens.gallery;

import android.net.Uri;
import android.provider.MediaStore;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.gallery.PhotoActionItem;
import com.prinenor.indeemo.models.MediaBucket;

import java.util.List;

public class PhotoFolderFragment extends DeviceFolderFragment{

    @Override
    public String getMediaData() {
        return MediaStore.Images.ImageColumns.DATA;
    }

    @Override
    public String getMediaDisplayName() {
        return MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    }

    @Override
    public Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getProjectionBucket() {
        // Each column that loadGalleryList looks up by name is listed here; a column left out
        // would not be found in the cursor.
        return new String[] { getMediaBucketId(), getMediaDisplayName(), getMediaDateTaken(), getMediaData()};
    }

    @Override
    public String getMediaDateTaken() {
        return MediaStore.Images.ImageColumns.DATE_TAKEN;
    }

    @Override
    public String getMediaBucketId() {
        return MediaStore.Images.ImageColumns.BUCKET_ID;
    }

    @Override
    public FolderListActionItem createActionBucket() {
        // Without a camera there is no action item.
        if (hasCamera()){
            // loadGalleryList calls hasCamera() before it calls this, so the null is never
            // returned to it.
            return new PhotoActionItem();
        }
        return null;
    }

    @Override
    protected MediaBucket createAllMediaBucket(String data) {
        // Receives the path of the first accepted row, the newest image, as its third argument,
        // and takes its label from the app's string resources.
        return new MediaBucket("", TweekabooApp.getInstance().getString(R.string.lab_all_images), data);
    }

    @Override
    protected void addAdditionalBuckets(List<FolderListItem> buckets) {
    }

    @Override
    protected boolean isWorkingWithVideos() {
        return false;
    }
}
