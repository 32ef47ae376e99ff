/*
 * Supplies the video settings for the gallery screen by overriding the GalleryViewFragment hooks.
 * These give the external video content URI, the MediaStore video columns for row id, bucket id,
 * bucket name and file path, the "all videos" title, and a factory for VideoGalleryItem rows.
 */
package com.prinenor.indeemo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.gallery.VideoGalleryItem;

public class VideoViewFragment extends GalleryViewFragment {

    /**
     * The bucket goes into the arguments bundle rather than a field, so it is restored when
     * Android recreates the fragment.
     */
    public static VideoViewFragment newInstance(String bucket) {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putString("", bucket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected Uri getMediaContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getAllMediaTitle() {
        return activity.getString(R.string.lab_all_videos);
    }

    @Override
    protected VideoGalleryItem getImageGalleryItem(boolean isSelected, String url) {
        return new VideoGalleryItem(isSelected, url);
    }

    @Override
    protected boolean isWorkingWithVideos() {
        return true;
    }

    @Override
    protected String getMediaDisplayName() {
        return MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String getMediaId() {
        return MediaStore.Video.Media._ID;
    }

    @Override
    protected String getMediaBucketId() {
        return MediaStore.Video.Media.BUCKET_ID;
    }

    @Override
    protected String getMediaData() {
        return MediaStore.Video.Media.DATA;
    }

    /**
     * Uses the same DATA column as getMediaData, so each thumbnail comes from the video file path
     * itself.
     */
    @Override
    protected String getMediaThumbnail() {
        return MediaStore.Video.Media.DATA;
    }
}
