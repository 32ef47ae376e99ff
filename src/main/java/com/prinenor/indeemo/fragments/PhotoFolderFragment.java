/*
 * Supplies the image side of the folder list: it queries the external images table, groups rows by
 * album id, names each folder after its album and uses an image file path as the cover of each
 * folder and of the all-images item.
 */
package com.prinenor.indeemo.fragments;

import android.net.Uri;
import android.provider.MediaStore;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.gallery.PhotoActionItem;
import com.prinenor.indeemo.models.MediaBucket;

import java.util.List;

public class PhotoFolderFragment extends DeviceFolderFragment {
    @Override
    public FolderListActionItem createActionBucket() {
        // Returns null without a camera, though the base class asks for this item only when a
        // camera is present.
        return this.hasCamera()? new PhotoActionItem() : null;
    }

    public PhotoFolderFragment() {
        // Required empty public constructor
    }

    @Override
    public Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getProjectionBucket() {
        // The base class finds these columns by name, so their order is free, but none may be
        // dropped.
        return new String[]{getMediaBucketId(), getMediaDisplayName(), getMediaDateTaken(), getMediaData()};
    }

    @Override
    protected MediaBucket createAllMediaBucket(String url) {
        return new MediaBucket("", getActivity().getString(R.string.lab_all_images), url);
    }

    @Override
    protected void addAdditionalBuckets(List<FolderListItem> list) {
    }

    @Override
    public String getMediaBucketId() {
        return MediaStore.Images.Media.BUCKET_ID;
    }

    @Override
    public String getMediaData() {
        return MediaStore.Images.Media.DATA;
    }

    @Override
    public String getMediaDateTaken() {
        return MediaStore.Images.Media.DATE_TAKEN;
    }

    @Override
    public String getMediaDisplayName() {
        return MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
    }

    /**
     * False turns off the cache and compression file checks, so every image row is accepted.
     */
    @Override
    protected boolean isWorkingWithVideos() {
        return false;
    }
}
