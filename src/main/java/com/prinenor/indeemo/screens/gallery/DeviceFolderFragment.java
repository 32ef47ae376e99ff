/*
 * Shows the device's media folders as a grid, one cell per folder, filled from a MediaStore query.
 * Subclasses supply the content URI and column names and build the action, all-media and
 * per-folder buckets, while loadGalleryList runs the query and turns rows into the list.
 * loadFolders, called from onStart, needs recyclerview from onViewCreated; it queries on a new
 * thread and installs a FolderAdapter on the main activity's UI thread. refreshFolders repeats the
 * query and only replaces an adapter that already exists.
 */
package com.prinenor.indeemo.screens.gallery;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.adapters.FolderAdapter;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.interfaces.FolderAdapterSource;
import com.prinenor.indeemo.models.MediaBucket;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.Utils;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceFolderFragment extends Fragment {
    /**
     * Latest list handed to an adapter; it is assigned only inside the UI-thread callbacks, after
     * a background load.
     */
    private List<FolderListItem> buckets = new ArrayList<>();
    protected RecyclerView recyclerview;

    public abstract String[] getProjectionBucket();
    public abstract FolderListActionItem createActionBucket();
    protected abstract MediaBucket createAllMediaBucket(String data);
    protected abstract String getMediaDisplayName();
    protected abstract String getMediaDateTaken();
    protected abstract Uri getMediaUri();
    protected abstract String getMediaData();

    /**
     * When true, loadGalleryList keeps a row only if its file passes the cache and compression
     * checks.
     */
    protected abstract boolean isWorkingWithVideos();
    protected abstract String getMediaBucketId();

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener extends FolderAdapterSource{
        void onFragmentInteraction(String uri);
    }

    public void setupInteractionListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    /**
     * Passes the row's path as the bucket's third argument; VideoFolderFragment overrides this to
     * pass a thumbnail instead.
     */
    protected MediaBucket createFolderBucket(String displayName, String data, String bucketId){
        return new MediaBucket(bucketId, displayName, data);
    }

    /**
     * Runs on a background thread. The first element is whatever createActionBucket() returns,
     * when the device has a camera.
     */
    private List<FolderListItem> loadGalleryList(){
        List<FolderListItem> buckets = new ArrayList<>();
        ArrayList<String> seenNames = new ArrayList<>();
        Cursor cursor = null;

        String[] projection = getProjectionBucket();
        Uri uri = getMediaUri();

        // From Android 11 the provider groups rows by bucket display name; older releases return
        // every row and rely on seenNames below to fold them into folders. Both sort by date
        // taken, newest first, so each folder's first accepted row is its newest item.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final CancellationSignal cancellationSignal = new CancellationSignal();
            Bundle bundle = new Bundle();
            bundle.putStringArray(android.content.ContentResolver.QUERY_ARG_GROUP_COLUMNS, new String[] { MediaStore.MediaColumns.BUCKET_DISPLAY_NAME });
            bundle.putStringArray(android.content.ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] { MediaStore.Images.Media.DATE_TAKEN });
            bundle.putInt(android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION, android.content.ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            cursor = TweekabooApp.getInstance().getContentResolver().query(uri,
                    projection,
                    bundle,
                    cancellationSignal);

        } else {
            String selection = "";
            String[] selectionArgs = null;

            String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            cursor = TweekabooApp.getInstance().getContentResolver().query(uri,
                    projection,
                    selection,
                    selectionArgs,
                    orderBy);
        }

        if (hasCamera()) buckets.add(createActionBucket());

        if (cursor != null && cursor.moveToFirst()) {
            int colName = cursor.getColumnIndex(getMediaDisplayName());
            int colPath = cursor.getColumnIndex(getMediaData());
            int colBucketId = cursor.getColumnIndex(getMediaBucketId());

            MediaBucket allMediaBucket = null;

            // A continue inside this do-while jumps to the moveToNext() test, so skipped rows
            // still advance the cursor.
            do {
                String name = cursor.getString(colName);
                String path = cursor.getString(colPath);
                String bucketId = cursor.getString(colBucketId);

                boolean isVideo;

                // seenNames lists the display names already taken, so each name yields one folder.
                // The first accepted row supplies that folder's path. Rows with a null path are
                // skipped.
                if (path == null || seenNames.contains(name)) continue;
                try {
                    // Only for videos: a row is dropped unless its path is an existing cache file
                    // that FileUtils does not report as compressed; a throw from either check also
                    // drops it.
                    if (isWorkingWithVideos()) {
                        if (!FileUtils.isExistingCacheFile(path)) {continue;}
                        // working with VIDEOS
                        isVideo = FileUtils.isCompressedVideo(path);
                        if (isVideo) continue;
                    }
                }   catch (Exception ignored){
                    continue;
                }

                // save all media field
                if (allMediaBucket == null) {
                    // The first accepted row builds the all-media entry from its path, the newest
                    // accepted item; extras from addAdditionalBuckets follow it and come before
                    // every folder.
                    allMediaBucket = createAllMediaBucket(path);

                    FolderListItem folderAllMediaBucket = new FolderListItem(allMediaBucket, path);
                    buckets.add(folderAllMediaBucket);

                    addAdditionalBuckets(buckets);
                }

                // Example: rows Camera/a.jpg, Camera/b.jpg, Screens/c.jpg in that order give
                // all-media from a.jpg, a Camera folder from a.jpg and a Screens folder from
                // c.jpg; b.jpg is skipped by seenNames.
                MediaBucket bucket = createFolderBucket(name, path, bucketId);
                FolderListItem folder = new FolderListItem(bucket, path);
                seenNames.add(name);
                // The last earlier entry with the same bucket id decides: if there is one and this
                // row's path lies under the cache directory, the new folder is left out. With no
                // matching id, or a path outside the cache directory, the folder is added. A throw
                // inside the loop leaves the flag as it was.
                boolean is_in_cached = false;
                try {
                    for (FolderListItem folderListItem : buckets) {
                        if (folderListItem.getMediaBucket() != null &&
                                bucketId.equals(folderListItem.getMediaBucket().getId())) {
                            is_in_cached = false;
                            if (path.contains(FileUtils.getCacheDirectoryPath())) {
                                is_in_cached = true;
                            }
                        }
                    }
                } catch (Exception e){

                }
                if (!is_in_cached) buckets.add(folder);
            } while (cursor.moveToNext());
        }

        // Closed after the loop; an empty cursor yields only the action item, and only when there
        // is a camera.
        if (cursor != null) cursor.close();
        return buckets;
    }

    /**
     * Builds the list off the main thread. It swaps the field and, when an adapter is already
     * set, installs a new FolderAdapter with newBuckets.
     */
    public void refreshFolders(){
        new Thread(() -> {

            List<FolderListItem> newBuckets = loadGalleryList();

            // The list is built off the main thread and applied on the main activity's UI thread,
            // so buckets and the RecyclerView change only there.
            TweekabooApp.getInstance().getMainActivity().runOnUiThread(() -> {
                buckets = newBuckets;
                // Before any adapter is installed only the field changes; loadFolders reloads the
                // list itself when it builds the first adapter.
                if(recyclerview == null || recyclerview.getAdapter() == null) return;
                recyclerview.setAdapter(new FolderAdapter(buckets, mListener));
            });
        }).start();
    }

    public void loadFolders(){
        // Needs recyclerview from onViewCreated; onStart, which calls this, runs after that in the
        // fragment lifecycle.
        recyclerview.setHasFixedSize(false);
        GridLayoutManager mLayoutManager
                = new GridLayoutManager(getActivity(), Utils.getGalleryImageColumnsNumber(getActivity()));
        recyclerview.setLayoutManager(mLayoutManager);

        // The progress bar is looked up in the host activity's layout, not this fragment's; when
        // it is absent, loading proceeds without it.
        ProgressBarIndeterminate indeterminate = requireActivity().findViewById(R.id.progressBarIndeterminate);
        if (indeterminate != null) {
            indeterminate.setVisibility(View.VISIBLE);
        }

        new Thread(() -> {

            List<FolderListItem> newBuckets = loadGalleryList();

            TweekabooApp.getInstance().getMainActivity().runOnUiThread(() -> {
                if (indeterminate != null) {
                    indeterminate.setVisibility(View.GONE);
                }
                buckets = newBuckets;
                FolderAdapter adapter = new FolderAdapter(buckets, mListener);
                recyclerview.setAdapter(adapter);

            });
        }).start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_folder,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v,savedInstanceState);
        recyclerview = v.findViewById(R.id.folderView);
    }

    @Override
    public void onStart() {
        super.onStart();


        // Reloads on every start, so returning to the screen picks up new media.
        loadFolders();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters created after detaching get a null listener.
        mListener = null;
    }

    /**
     * Called once, right after the all-media entry is added, with the list being built; the
     * default adds nothing.
     */
    protected void addAdditionalBuckets(List<FolderListItem> buckets){

    }

    boolean hasCamera(){
        return TweekabooApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
