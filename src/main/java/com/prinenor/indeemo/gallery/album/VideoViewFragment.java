/*
 * Points the base gallery at external MediaStore videos. The DATA column supplies the file path,
 * which the adapter uses for the duration label and for thumbnails made in the background. Items
 * are ordered by _ID and filtered by bucket display name, and the unfiltered view is titled with
 * the all-videos label.
 */
package com.prinenor.indeemo.gallery.album;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;

/**
 * Fragment to show videos from specific bucket
 */

public class VideoViewFragment extends GalleryViewFragment {

    /**
     * The bucket is stored in the arguments for onCreate to read; null shows all videos.
     */
    public static VideoViewFragment newInstance(String mBucket) {
        VideoViewFragment fragment = new VideoViewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_BUCKET, mBucket);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected Uri getMediaContentUri() {
        // Queries videos on the external volume only.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getMediaBucketId() {
        return MediaStore.Video.Media.BUCKET_ID;
    }

    @Override
    protected String getMediaDisplayName() {
        // The bucket filter matches this display name with LIKE.
        return MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String getMediaThumbnail() {
        return MediaStore.Video.Media.DATA;
    }

    @Override
    protected String getMediaData() {
        // This file path feeds both VideoUtils for the duration and ThumbnailUtils for the frame.
        return MediaStore.Video.Media.DATA;
    }

    @Override
    protected String getMediaId() {
        return MediaStore.Video.Media._ID;
    }

    @Override
    protected String getAllMediaTitle() {
        return TweekabooApp.getContext().getString(R.string.lab_all_videos);
    }

    @Override
    protected boolean isWorkingWithVideos() {
        // True makes the adapter use its VIDEO branch.
        return true;
    }
}
