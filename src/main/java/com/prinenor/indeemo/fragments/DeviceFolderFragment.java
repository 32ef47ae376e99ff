/*
 * Builds the grid of media folders for a gallery screen by querying the media provider once per
 * load and turning each album row into a FolderListItem. loadFolders, run from onStart, sets up
 * the grid and adapter over the shared buckets list. refreshFolders reloads that same list in
 * place and only notifies the adapter, so loadFolders must have run first. Subclasses choose
 * images or videos by supplying the content URI, the column names, the camera action item and the
 * all-media item. onViewCreated must run before either load, since it finds the RecyclerView both
 * of them use.
 */
package com.prinenor.indeemo.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.GalleryActivity;
import com.prinenor.indeemo.adapters.FolderAdapter;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.models.MediaBucket;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceFolderFragment extends Fragment {
    /**
     * Backing list of the FolderAdapter; it is cleared and refilled in place and never replaced,
     * so the adapter always sees the current items.
     */
    private List<FolderListItem> buckets = new ArrayList();
    private OnFragmentInteractionListener mListener;

    protected RecyclerView recyclerview;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String bucket);
    }

    /**
     * Returns a fresh list instead of filling buckets directly, and callers copy it into buckets.
     * Rows arrive newest first, so the first accepted row supplies the cover of the all-media
     * item.
     */
    private List<FolderListItem> loadGalleryList() {
        List<FolderListItem> list = new ArrayList();
        String[] projection = getProjectionBucket();
        Uri uri = getMediaUri();
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor;
        // From Android R on, the media provider refuses SQL slipped into the selection: the
        // grouping per bucket and the newest-first sort go in a query Bundle there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_GROUP_COLUMNS, new String[]{getMediaBucketId()});
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{getMediaDateTaken()});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            cursor = contentResolver.query(uri, projection, queryArgs, null);
        } else {
            // The selection closes the WHERE clause early so the media provider groups rows per bucket
            cursor = contentResolver.query(uri, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
        }
        // The action item comes first, when the device has a camera.
        if (hasCamera()) list.add(createActionBucket());
        // The finally block closes the cursor even when a row throws; an empty cursor yields only
        // the action item, if the device has a camera.
        try {
        if (cursor.moveToFirst()) {
            // Columns are looked up by name, so the subclass projection must contain the display
            // name, data and bucket id columns.
            int indexOfDisplayName = cursor.getColumnIndex(getMediaDisplayName());
            int indexOfData = cursor.getColumnIndex(getMediaData());
            int indexOfBucket = cursor.getColumnIndex(getMediaBucketId());
            FolderListItem addedAllMediaItem = null;
            do {
                String displayName = cursor.getString(indexOfDisplayName);
                String path = cursor.getString(indexOfData);
                String bucketId = cursor.getString(indexOfBucket);
                if (isAcceptedPath(path)) {
                    // Both loaders empty buckets before this runs, so the all-media item is made
                    // once, from the first accepted row. Example: rows A (rejected), B and C give
                    // the action item, then all-media with B's path, then any extra items, then
                    // the folders for B and C.
                    if (addedAllMediaItem == null && buckets.size() == 0) {
                        MediaBucket allMediaBucket = createAllMediaBucket(path);
                        FolderListItem allMediaItem = new FolderListItem(allMediaBucket, path);

                        list.add(allMediaItem);
                        // Extra items land right after the all-media item and ahead of every
                        // folder item.
                        addAdditionalBuckets(list);
                        addedAllMediaItem = allMediaItem;
                    }
                    FolderListItem folderItem = new FolderListItem(createFolderBucket(displayName, path, bucketId), path);
                    boolean alreadyListed = false;
                    // A row is skipped only when an item with the same bucket id is already listed
                    // and its path lies in the cache directory; otherwise a second item for that
                    // bucket is added. Null entries and items without a bucket are passed over.
                    for (FolderListItem listedItem : list) {
                        if (listedItem != null && listedItem.getMediaBucket() != null && bucketId.equals(listedItem.getMediaBucket().getId())) {
                            if (isInCacheDirectory(path)) {
                                alreadyListed = true;
                            }
                        }
                    }
                    if (!alreadyListed) {
                        list.add(folderItem);
                    }
                }
            } while (cursor.moveToNext());
        }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * A row whose file checks fail is dropped.
     */
    private boolean isAcceptedPath(String path) {
        try {
            // Images pass without touching the file; through the short-circuit, the cache and
            // compression checks run only for videos.
            return isWorkingWithVideos() == false || FileUtils.isExistingCacheFile(path) && !FileUtils.isCompressedVideo(path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * False when the cache directory cannot be resolved.
     */
    private boolean isInCacheDirectory(String path) {
        try {
            // A plain substring test, so the cache directory path may appear anywhere in the file
            // path.
            return path.contains(FileUtils.getCacheDirectoryPath());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hook for subclasses, called at most once per load, right after the all-media item is added.
     */
    protected void addAdditionalBuckets(List<FolderListItem> list) {
    }

    /**
     * The row's file path serves as the folder cover; the video subclass substitutes a thumbnail
     * decoded from the video.
     */
    protected MediaBucket createFolderBucket(String title, String url, String id) {
        return new MediaBucket(id, title, url);
    }

    protected abstract MediaBucket createAllMediaBucket(String url);

    public void refreshFolders() {
        buckets.clear();
        buckets.addAll(loadGalleryList());
        // Reuses the adapter that loadFolders set; without that earlier call, getAdapter() returns
        // null.
        recyclerview.getAdapter().notifyDataSetChanged();
    }

    public void loadFolders() {
        recyclerview.setHasFixedSize(false);
        // The column count comes from Utils, the same source the media grid uses, so both grids
        // match.
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), Utils.getGalleryImageColumnsNumber(getActivity())));
        buckets.clear();
        buckets.addAll(loadGalleryList());
        // The adapter receives the host cast to GalleryActivity, so the host must be one.
        recyclerview.setAdapter(new FolderAdapter(buckets, (GalleryActivity) getActivity()));
    }

    public DeviceFolderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerview = view.findViewById(R.id.folderView);
        GalleryActivity activity = (GalleryActivity) getActivity();
        activity.getToolbar().setSubtitle(activity.getString(R.string.lab_albums));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Folders are reloaded on every start, so media added while the screen was away appears.
        loadFolders();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time.
            mListener = (OnFragmentInteractionListener) activity;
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
     * Decides whether the action item heads the folder list.
     */
    boolean hasCamera() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public abstract FolderListActionItem createActionBucket();

    /**
     * Column names used in the query, grouping and sort; they must belong to the table at
     * getMediaUri().
     */
    protected abstract String getMediaBucketId();

    protected abstract String getMediaData();

    protected abstract String getMediaDateTaken();

    protected abstract String getMediaDisplayName();

    protected abstract Uri getMediaUri();

    public abstract String[] getProjectionBucket();

    protected abstract boolean isWorkingWithVideos();
}
