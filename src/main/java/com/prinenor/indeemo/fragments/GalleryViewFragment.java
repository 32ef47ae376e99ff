/*
 * Shows the media of one album, or of all albums, as a selectable grid, and slides the toolbar out
 * of view while the user scrolls down. onCreate reads the album name from the arguments.
 * onViewCreated wires the grid and toolbar through initUI and sets the subtitle. onStart clears
 * localUrls, refills it from the media provider and installs a fresh adapter over it. activity and
 * toolbar are set in initUI, so every later step relies on the view having been created first.
 */
package com.prinenor.indeemo.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.GalleryActivity;
import com.prinenor.indeemo.adapters.GalleryAdapter;
import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.SelectableGalleryItem;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GalleryViewFragment.OnGalleryInteractionListener} interface
 * to handle interaction events.
 */

public abstract class GalleryViewFragment extends Fragment {

    protected static final String ARG_BUCKET = "";
    /**
     * Bucket (album) name filter, as the folder list hands it over. Null or empty means all media
     * of this type.
     */
    protected String mBucket;

    private final String tag = getClass().getSimpleName();
    /**
     * Host screen, assigned in initUI; it supplies the content resolver, the toolbar and the
     * currently chosen images.
     */
    protected GalleryActivity activity;
    protected Toolbar toolbar;
    protected GalleryAdapter galleryAdapter;
    protected GridLayoutManager gridLayoutManager;
    /**
     * Items shown by the adapter; only onStart clears it, so getMediaUrls appends to whatever is
     * already there.
     */
    public List<ChildGalleryItem> localUrls = new ArrayList();

    private RecyclerView recyclerView;

    /**
     * Kept so the listener from an earlier load can be removed before a new one is added.
     */
    private GalleryScrollListener galleryScrollListener;

    private OnGalleryInteractionListener mListener;

    public interface OnGalleryInteractionListener {
        void onGalleryInteraction(Uri uri);
    }

    public GalleryViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mBucket stays null, which the filter treats as all media.
        if (getArguments() != null) {
            mBucket = getArguments().getString(ARG_BUCKET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery_view, container, false);
    }

    protected abstract Uri getMediaContentUri();

    protected abstract String getMediaData();

    protected abstract String getMediaDisplayName();

    protected abstract String getMediaId();

    protected abstract String getMediaBucketId();

    protected abstract boolean isWorkingWithVideos();

    protected abstract String getMediaThumbnail();

    protected abstract String getAllMediaTitle();

    protected abstract SelectableGalleryItem getImageGalleryItem(boolean isSelected, String url);

    /**
     * Takes the display name from the first row of the album and shows it as the subtitle; if no
     * row matches, the subtitle is left as it was.
     */
    protected void setToolbarTitleFromLocalMedia() {
        String[] projection = new String[]{getMediaDisplayName()};
        Uri mediaContentUri = getMediaContentUri();
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = contentResolver.query(mediaContentUri, projection, getMediaDisplayName() + " = ?", new String[]{this.mBucket}, null);
        if (cursor.moveToFirst()) {
            String title = cursor.getString(cursor.getColumnIndex(getMediaDisplayName()));
            toolbar.setSubtitle(title);
        }
        cursor.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setToolbarTitle();
        activity.showRotatePhoneTip();
    }

    public void initUI(View view) {
        recyclerView = view.findViewById(R.id.galleryView);
        recyclerView.setHasFixedSize(true);
        // activity must be set before the title check below, because a subclass may read it in
        // getAllMediaTitle.
        this.activity = (GalleryActivity) getActivity();
        this.toolbar = this.activity.getToolbar();
        // The folder list's "all" album stands for no filter.
        if (getAllMediaTitle().equals(this.mBucket)) this.mBucket = "";
        this.gridLayoutManager = new GridLayoutManager(activity, Utils.getGalleryImageColumnsNumber(getActivity()));
        recyclerView.setLayoutManager(this.gridLayoutManager);
    }

    protected void setToolbarTitle() {
        // isNotEmpty treats null and empty alike, so an album name triggers a provider lookup and
        // anything else shows the all-media title.
        if (StringUtils.isNotEmpty(this.mBucket)) {
            setToolbarTitleFromLocalMedia();
        } else {
            this.toolbar.setSubtitle(getAllMediaTitle());
        }
    }

    protected void loadGallery() {
        getMediaUrls();
        setGalleryAdapter();
    }

    protected void setGalleryAdapter() {
        // Each load creates a new adapter, but over the same localUrls list.
        this.galleryAdapter = new GalleryAdapter(this.localUrls, this.activity, this);
        recyclerView.setAdapter(this.galleryAdapter);
        // Removing the earlier listener keeps a single listener from this fragment attached,
        // however often onStart reloads.
        if (this.galleryScrollListener != null) {
            recyclerView.removeOnScrollListener(this.galleryScrollListener);
        }
        this.galleryScrollListener = createGalleryScrollListener();
        recyclerView.addOnScrollListener(this.galleryScrollListener);
    }

    protected GalleryScrollListener createGalleryScrollListener() {
        return new GalleryScrollListener();
    }

    public void getMediaUrls() {
        int i = 0;
        String[] projection = new String[]{getMediaThumbnail(), getMediaData(), getMediaId(), getMediaDisplayName(), getMediaBucketId()};
        // Rows are sorted by media id, highest first.
        String sortOrder = getMediaId() + " DESC";
        ContentResolver contentResolver = this.activity.getContentResolver();
        Uri mediaContentUri = getMediaContentUri();
        Cursor cursor;
        // With an album name, only rows whose display-name column equals it are returned, so
        // albums that share a name are listed together.
        if (StringUtils.isNotEmpty(this.mBucket)) {
            cursor = contentResolver.query(mediaContentUri, projection, getMediaDisplayName() + " = ?", new String[]{this.mBucket}, sortOrder);
        } else {
            cursor = contentResolver.query(mediaContentUri, projection, null, null, sortOrder);
        }
        // A null cursor leaves localUrls untouched.
        if (cursor != null) {
            int count = cursor.getCount();
            String path;
            int columnIndex = cursor.getColumnIndex(getMediaData());
            while (i < count) {
                // Rows are read by position from 0 to count minus one, and the thumbnail column
                // index is looked up again for each row.
                cursor.moveToPosition(i);
                String thumbnail = cursor.getString(cursor.getColumnIndex(getMediaThumbnail()));
                path = cursor.getString(columnIndex);
                if (isAcceptedPath(path)) {
                    boolean selected = false;
                    // An item starts selected when its thumbnail value exactly equals any entry of
                    // the activity's current images.
                    for (String currentImage : this.activity.getCurrentImages()) {
                        if (currentImage.equals(thumbnail)) {
                            selected = true;
                        }
                    }
                    // The thumbnail value serves as the selection key, as the url the item
                    // displays and as the source of its caption.
                    SelectableGalleryItem imageGalleryItem = getImageGalleryItem(selected, thumbnail);
                    imageGalleryItem.setLabel(getMediaCaption(thumbnail));
                    this.localUrls.add(imageGalleryItem);
                }
                i++;
            }
            cursor.close();
        }
    }

    /**
     * Videos must be existing cache files that are not compressed; images always pass. A path
     * whose checks fail is dropped.
     */
    private boolean isAcceptedPath(String path) {
        try {
            return !isWorkingWithVideos() || FileUtils.isExistingCacheFile(path) && !FileUtils.isCompressedVideo(path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Items from the base class carry no caption; a subclass may return one.
     */
    protected String getMediaCaption(String fileName) {
        return null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clearing first stops items from an earlier start being listed twice.
        this.localUrls.clear();
        loadGallery();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnGalleryInteractionListener fails here, at attach
            // time.
            mListener = (OnGalleryInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Hides the toolbar when the list scrolls down and shows it again otherwise, running one
     * animation at a time.
     */
    class GalleryScrollListener extends RecyclerView.OnScrollListener {
        /**
         * True while a toolbar animation runs; scroll events that arrive meanwhile are ignored,
         * including the call to super.
         */
        boolean settling = false;

        GalleryScrollListener() {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!settling) {
                // Compares the list's y position with this scroll step. With getY() of 0, any dy
                // above 0 hides the toolbar and a zero or upward step shows it. With getY() of 56,
                // dy must exceed 56 to hide it.
                if (recyclerView.getY() < dy) {
                    // Moving the toolbar up by its bottom edge takes it fully out of view when it
                    // sits at the top of its parent.
                    toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator arg0) {
                            settling = true;
                        }

                        public void onAnimationRepeat(Animator arg0) {
                        }

                        public void onAnimationEnd(Animator arg0) {
                            settling = false;
                        }

                        public void onAnimationCancel(Animator arg0) {
                        }
                    }).start();
                } else {
                    // Translation 0 puts the toolbar back at its laid-out position.
                    toolbar.animate().translationY(0f).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator arg0) {
                            settling = true;
                        }

                        public void onAnimationRepeat(Animator arg0) {
                        }

                        public void onAnimationEnd(Animator arg0) {
                            settling = false;
                        }

                        public void onAnimationCancel(Animator arg0) {
                        }
                    }).start();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        }
    }
}
