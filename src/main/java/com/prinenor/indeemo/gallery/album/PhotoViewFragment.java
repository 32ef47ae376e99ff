/*
 * Points the base gallery at external MediaStore images. The images' DATA column gives both the
 * file path and the thumbnail source, _ID sets the order, and the bucket display name is used for
 * filtering. It titles the unfiltered view with the all-images label and reports that it doesn't
 * work with videos, so the adapter loads its cells through ImageLoader.
 */
package com.prinenor.indeemo.gallery.album;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.util.Utils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment to show photos from specific bucket
 */
public class PhotoViewFragment extends GalleryViewFragment {
    private final String tag = this.getClass().getSimpleName();

    /**
     * The bucket is stored in the arguments and read back in onCreate; passing null gives all
     * images.
     */
    public static PhotoViewFragment newInstance(String mBucket) {
        PhotoViewFragment fragment = new PhotoViewFragment();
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
    public void setToolbarTitle() {
        // A non-empty bucket name becomes the title; otherwise the all-images label is used.
        if (StringUtils.isNotEmpty(mBucket)) {
            setToolbarTitleFromLocalMedia();
        } else {
            TweekabooApp.getInstance().getMainActivity().getSupportActionBar().setTitle(getAllMediaTitle());
        }
    }

    @Override
    protected Uri getMediaContentUri() {
        // Queries images on the external volume only.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getMediaBucketId() {
        return MediaStore.Images.Media.BUCKET_ID;
    }

    @Override
    protected String getMediaDisplayName() {
        // Filtering matches this display name; BUCKET_ID is only fetched in the projection.
        return MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String getAllMediaTitle() {
        return TweekabooApp.getContext().getString(R.string.lab_all_images);
    }

    @Override
    protected String getMediaThumbnail() {
        // The thumbnail column is the same file path as the data column; the picture itself is
        // loaded through ImageLoader.
        return MediaStore.Images.Media.DATA;
    }

    @Override
    protected String getMediaData() {
        return MediaStore.Images.Media.DATA;
    }

    @Override
    protected String getMediaId() {
        return MediaStore.Images.Media._ID;
    }

    @Override
    protected String getMediaCaption(String imageUri) {
        // The parameter holds a file path; the result is null when Utils finds no EXIF date.
        Date date = Utils.getDateFromExif(imageUri);
        if (date != null)
            return DateFormat.format("dd MMM yyy", date).toString();
        else return null;
    }

    @Override
    protected boolean isWorkingWithVideos() {
        // False makes the adapter use the IMAGE branch.
        return false;
    }
}
