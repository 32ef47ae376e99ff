package com.prinenor.indeemo.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.util.ResizeTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A fragment showing a single zoomable image of the gallery carousel.
 */
public class GalleryCarouselFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    public static final String ARG_PATH = "path";
    public static final String ARG_WIDTH = "width";
    public static final String ARG_HEIGHT = "height";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * The fragment's path to the image file, which is set to the argument value for {@link #ARG_PATH}.
     */
    private String mPath;

    private PhotoViewAttacher photoViewAttacher;

    private int width;
    private int height;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static GalleryCarouselFragment create(int pageNumber, String path, int width, int height) {

        GalleryCarouselFragment fragment = new GalleryCarouselFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        args.putString("path", path);
        args.putInt("width", width);
        args.putInt("height", height);

        fragment.setArguments(args);
        return fragment;
    }


    public GalleryCarouselFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt("page");
        mPath = getArguments().getString("path");
        width = getArguments().getInt(ARG_WIDTH);
        height = getArguments().getInt(ARG_HEIGHT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_item, container, false);
        ImageView imageView = rootView.findViewById(R.id.image);
        //load full image from file
        Picasso.get()
                .load("file://" + mPath)
                .transform(new ResizeTransformation(width, height))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (photoViewAttacher != null) {
                            photoViewAttacher.update();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        photoViewAttacher = new PhotoViewAttacher(imageView);
        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
