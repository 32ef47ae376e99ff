/*
 * A base fragment that shows local images or videos from MediaStore in a grid, either all of them
 * or only those of one bucket display name passed in the arguments. Subclasses supply the content
 * URI, the column names, the "all" title and the item type. onViewCreated sets up the grid, starts
 * a background query and sets the toolbar title, and onStart queries again. Each query hands its
 * cursor to the UI thread, which closes the earlier cursor and attaches a new GalleryAdapter.
 * onStop closes the current cursor.
 */
package com.prinenor.indeemo.gallery.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.GalleryItemType;
import com.prinenor.indeemo.interfaces.GalleryItemsSaver;
import com.prinenor.indeemo.util.Utils;

import org.apache.commons.lang3.StringUtils;

public abstract class GalleryViewFragment extends Fragment {
    private final String tag = this.getClass().getSimpleName();

    protected static final String ARG_BUCKET = "";

    /**
     * The bucket name to filter on. When it is null or empty, or equal to the all-images or
     * all-videos label, every item is loaded.
     */
    protected String mBucket;

    /**
     * The cursor of the latest query. It is replaced only on the UI thread, is read by the
     * adapter, and is closed in onStop or by the next load.
     */
    public Cursor mediaCursor;
    private RecyclerView recyclerView;

    protected GalleryAdapter galleryAdapter;
    protected GridLayoutManager gridLayoutManager;

    /**
     * Each new adapter gets this value when it is created, so a saver set later reaches only
     * adapters made after that.
     */
    private GalleryItemsSaver galleryItemsSaver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, mBucket stays null and the whole library is loaded.
        if (getArguments() != null) {
            mBucket = getArguments().getString(ARG_BUCKET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_view, container, false);
    }

    protected void setToolbarTitleFromLocalMedia() {
        if (mBucket != null) {
            TweekabooApp.getInstance().getMainActivity().getSupportActionBar().setTitle(mBucket);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run first, because the query's UI-thread callback sets the adapter on
        // recyclerView.
        initUI(view);
        loadGallery();
        setToolbarTitle();
    }

    public void initUI(View fragmentView) {
        recyclerView = fragmentView.findViewById(R.id.galleryView);
        recyclerView.setHasFixedSize(true);
        // The column count comes from Utils, measured against the hosting activity.
        int colNum = Utils.getGalleryImageColumnsNumber(getActivity());
        gridLayoutManager = new GridLayoutManager(TweekabooApp.getInstance().getMainActivity(), colNum);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Set title of Toolbar
     */
    protected void setToolbarTitle() {
        // A null or empty bucket shows the subclass's "all" label; a bucket equal to that label
        // shows the same text through the first branch.
        if (StringUtils.isNotEmpty(mBucket)) {
            setToolbarTitleFromLocalMedia();
        } else {
            TweekabooApp.getInstance().getMainActivity().getSupportActionBar().setTitle(getAllMediaTitle());
        }
    }

    /**
     * Method to load Gallery
     */
    protected void loadGallery() {
        // The ContentResolver query runs off the main thread. Each call starts its own thread, so
        // when two loads overlap, the cursor whose UI callback runs last is the one kept.
        new Thread(() -> {
            getMediaUrls();
        }).start();
    }

    public void setGalleryItemsSaver(GalleryItemsSaver gImageItemsSaver) {
        this.galleryItemsSaver = gImageItemsSaver;
    }

    /**
     * Set Gallery Adapter
     */
    protected void setGalleryAdapter() {
        // The type decides which branch onBindViewHolder takes for every cell.
        GalleryItemType type = GalleryItemType.IMAGE;
        if (isWorkingWithVideos()) {
            type = GalleryItemType.VIDEO;
        }
        // A new adapter is made for each load, so its cache of video thumbnails starts empty.
        galleryAdapter = new GalleryAdapter(mediaCursor, type, galleryItemsSaver, this);
        recyclerView.setAdapter(galleryAdapter);
    }

    public void getMediaUrls() {
        String[] columns = new String[]
                {
                        getMediaThumbnail(),
                        getMediaData(),
                        getMediaId(),
                        getMediaDisplayName(),
                        getMediaBucketId()
                };

        // Sorts by row ID, highest first.
        String orderBy = getMediaId() + " DESC";
        ContentResolver cr = TweekabooApp.getInstance().getMainActivity().getContentResolver();
        Uri uri = getMediaContentUri();
        // The bucket name is passed as a bound argument. LIKE still treats any % or _ in it as a
        // wildcard, and in SQLite it ignores ASCII case by default.
        String selection = getMediaDisplayName() + " LIKE ?";
        // For example, when mBucket equals the all-images label, the unfiltered query below runs.
        boolean isAllItems = (StringUtils.equals(mBucket, TweekabooApp.getContext().getString(R.string.lab_all_videos))) || (StringUtils.equals(mBucket, TweekabooApp.getContext().getString(R.string.lab_all_images)));
        Cursor cursor;
        if (StringUtils.isNotEmpty(mBucket) && !isAllItems) {
            String[] selectionArgs = new String[]
                    {
                            mBucket
                    };
            cursor = cr.query
                    (
                            uri,
                            columns,
                            selection,
                            selectionArgs,
                            orderBy
                    );
        } else {
            // ContentResolver.query may return null; getItemCount treats a null cursor as zero
            // rows.
            cursor = cr.query
                    (
                            uri,
                            columns,
                            null,
                            null,
                            orderBy
                    );
        }
        // The adapter is attached on the UI thread, since RecyclerView may only be touched there.
        // The cursor of an earlier load (onViewCreated's, when onStart loads again) is closed there.
        TweekabooApp.getInstance().getMainActivity().runOnUiThread(() -> {
            if (mediaCursor != null) mediaCursor.close();
            mediaCursor = cursor;
            setGalleryAdapter();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        loadGallery();
    }

    @Override
    public void onStop() {
        super.onStop();

        // After this the adapter sees a closed cursor and reports zero items. Setting the field to
        // null keeps the next load from closing the cursor a second time.
        if (mediaCursor != null) {
            mediaCursor.close();
            mediaCursor = null;
        }
    }

    protected abstract Uri getMediaContentUri();

    /**
     * The five column getters make up the projection in getMediaUrls, and getMediaDisplayName is
     * also the column that the bucket filter matches.
     */
    protected abstract String getMediaBucketId();

    protected abstract String getMediaDisplayName();

    protected abstract String getAllMediaTitle();

    protected abstract String getMediaThumbnail();

    protected abstract String getMediaData();

    protected abstract String getMediaId();

    protected String getMediaCaption(String imageUri) {
        return null;
    }

    /**
     * Chooses the VIDEO or IMAGE item type for the adapter.
     */
    protected abstract boolean isWorkingWithVideos();
}
