package com.prinenor.indeemo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.Utils;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GalleryViewFragment.OnGalleryInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PhotoViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotoViewFragment extends GalleryViewFragment {

    private final String tag = getClass().getSimpleName();

    public PhotoViewFragment() {
        // Required empty public constructor
    }

    /**
     * The bucket name travels in the arguments so it survives recreation. onCreate reads it into
     * mBucket.
     */
    public static PhotoViewFragment newInstance(String bucket) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUCKET, bucket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setToolbarTitle() {
        // Calls length() directly, so mBucket must be non-null, i.e. the fragment must be created
        // through newInstance with a bucket.
        if (this.mBucket.length() > 0) {
            setToolbarTitleFromLocalMedia();
        } else {
            this.toolbar.setSubtitle(getAllMediaTitle());
        }
    }

    @Override
    protected Uri getMediaContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getAllMediaTitle() {
        return this.activity.getString(R.string.lab_all_images);
    }

    @Override
    protected ImageGalleryItem getImageGalleryItem(boolean isSelected, String url) {
        return new ImageGalleryItem(isSelected, url);
    }

    @Override
    protected String getMediaCaption(String path) {
        Date exifDate = Utils.getDateFromExif(path);
        return (exifDate != null) ?  Constants.IMAGE_DISPLAY_DATE_FORMAT.format(exifDate) : null;
    }


    @Override
    protected String getMediaData() {
        return MediaStore.Images.Media.DATA;
    }

    @Override
    protected String getMediaDisplayName() {
        return MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
    }

    @Override
    protected String getMediaId() {
        return MediaStore.Images.Media._ID;
    }

    @Override
    protected String getMediaBucketId() {
        return MediaStore.Images.Media.BUCKET_ID;
    }

    @Override
    protected String getMediaThumbnail() {
        // The thumbnail column is the file path itself, so the selection match and the EXIF
        // caption both work on the image path.
        return MediaStore.Images.Media.DATA;
    }

    @Override
    protected boolean isWorkingWithVideos() {
        return false;
    }
}
