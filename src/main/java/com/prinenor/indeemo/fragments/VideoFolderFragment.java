/*
 * Supplies the video side of the folder list: it queries the external video table and covers the
 * all-videos item and each folder with a thumbnail decoded from a video file instead of its path.
 * Because isWorkingWithVideos returns true, only videos that pass the base class's cache and
 * compression checks are listed.
 */
package com.prinenor.indeemo.fragments;

import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.VideoActionItem;
import com.prinenor.indeemo.models.MediaBucket;

public class VideoFolderFragment extends DeviceFolderFragment {
    @Override
    public FolderListActionItem createActionBucket() {
        return this.hasCamera()? new VideoActionItem() : null;
    }

    public VideoFolderFragment() {
        // Required empty public constructor
    }


    @Override
    public Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getProjectionBucket() {
        return new String[]{getMediaBucketId(), getMediaDisplayName(), getMediaDateTaken(), getMediaData()};
    }

    @Override
    protected MediaBucket createAllMediaBucket(String url) {
        // The thumbnail is decoded from the newest accepted video; MINI_KIND asks for the small
        // size.
        return new MediaBucket("", getActivity().getString(R.string.lab_all_videos), ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND));
    }

    @Override
    protected MediaBucket createFolderBucket(String title, String url, String id) {
        // Decoding runs for every accepted row on the loading thread, including rows that are
        // later skipped as already listed.
        return new MediaBucket(id, title, ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND));
    }

    @Override
    public String getMediaBucketId() {
        return MediaStore.Video.Media.BUCKET_ID;
    }

    @Override
    public String getMediaData() {
        return MediaStore.Video.Media.DATA;
    }

    @Override
    public String getMediaDateTaken() {
        return MediaStore.Video.Media.DATE_TAKEN;
    }

    @Override
    public String getMediaDisplayName() {
        return MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected boolean isWorkingWithVideos() {
        return true;
    }
}
