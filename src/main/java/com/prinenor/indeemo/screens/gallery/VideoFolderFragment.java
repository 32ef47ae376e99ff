/*
 * Lists video folders from MediaStore, with video thumbnails as the folder images. It redeclares
 * buckets, recyclerview and mListener, which hides the parent's fields. It overrides loadFolders
 * to run its own loadVideoGalleryList, which keeps non-blurred cached files and blurred files
 * outside the cache. The inherited refreshFolders still runs the parent's loadGalleryList with the
 * parent's fields.
 */
package com.prinenor.indeemo.screens.gallery;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.adapters.FolderAdapter;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.gallery.VideoActionItem;
import com.prinenor.indeemo.models.MediaBucket;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.Utils;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderFragment extends DeviceFolderFragment {
    @Override
    protected MediaBucket createAllMediaBucket(String data) {
        // Builds the all-videos entry from a mini thumbnail of the first accepted video rather
        // than from its path; decoding that thumbnail reads the file on the loading thread.
        return new MediaBucket("", TweekabooApp.getInstance().getString(R.string.lab_all_videos),
                ThumbnailUtils.createVideoThumbnail(data, MediaStore.Video.Thumbnails.MINI_KIND));
    }

    public String getMediaBucketId() {
        return MediaStore.Video.VideoColumns.BUCKET_ID;
    }

    public String getMediaData() {
        return MediaStore.Video.VideoColumns.DATA;
    }

    public String getMediaDateTaken() {
        return MediaStore.Video.VideoColumns.DATE_TAKEN;
    }

    public String getMediaDisplayName() {
        return MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME;
    }

    public String getThumb() {
        return "mini_thumb_magic";
    }

    public Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Same four columns as the photo projection, in the video namespace; loadVideoGalleryList
     * reads three of them by name.
     */
    public String[] getAllVideosBucket() {
        return new String[]{getMediaBucketId(), getMediaDisplayName(), getMediaDateTaken(), getMediaData()};
    }

    private List<FolderListItem> buckets = new ArrayList<>();

    protected RecyclerView recyclerview;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // super.onViewCreated already fills the parent's recyclerview; this fills the field
        // declared here, which loadFolders below uses.
        recyclerview = v.findViewById((R.id.folderView));
    }

    private List<FolderListItem> loadVideoGalleryList(){
        List<FolderListItem> buckets = new ArrayList<>();
        ArrayList<String> seenNames = new ArrayList<>();

        // The action item is added before the query runs, unlike in the parent, but the resulting
        // list order is the same.
        if (hasCamera()) buckets.add(createActionBucket());

        String[] projection = getProjectionBucket();
        Uri uri = getMediaUri();

        Cursor cursor = null;
        // Same query as the parent: grouped by bucket name in the provider from Android 11, and
        // sorted newest first by date taken, so each folder's first accepted row is its newest
        // video.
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
            String selection ="";
            String[] selectionArgs = null;

            String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
            cursor = TweekabooApp.getInstance().getContentResolver().query(uri,
                    projection, selection,
                    selectionArgs,
                    orderBy);
        }

        if (cursor != null && cursor.moveToFirst()) {
            int colName = cursor.getColumnIndex(getMediaDisplayName());
            int colPath = cursor.getColumnIndex(getMediaData());
            int colBucketId = cursor.getColumnIndex(getMediaBucketId());

            MediaBucket allMediaBucket = null;

            do {
                String name = cursor.getString(colName);
                String path = cursor.getString(colPath);
                String bucketId = cursor.getString(colBucketId);

                // seenNames keeps one folder per display name; continue goes to moveToNext(), so
                // skipped rows still advance the cursor.
                if (path == null || seenNames.contains(name)) continue;
                try {
                    // keep only non-blurred cache files and blurred non-cache files
                    if (!FileUtils.isExistingCacheFile(path) ^ path.contains("blurred")) {
                        // Worked cases: a cached path without "blurred" gives false XOR false and
                        // is kept; a cached path with it gives false XOR true and is skipped; a
                        // non-cache path with it gives true XOR true and is kept. A throw from the
                        // check also skips the row.
                        continue;
                    }
                } catch (Exception ignored){
                    continue;
                }

                // save all media field
                if (allMediaBucket == null) {
                    // Only the first accepted row makes the all-videos entry; any items from
                    // addAdditionalBuckets go right after it.
                    allMediaBucket = createAllMediaBucket(path);

                    FolderListItem folderAllMediaBucket = new FolderListItem(allMediaBucket, path);
                    buckets.add(folderAllMediaBucket);

                    addAdditionalBuckets(buckets);
                }

                MediaBucket bucket = createFolderBucket(name, path, bucketId);
                FolderListItem folder = new FolderListItem(bucket, path);
                seenNames.add(name);
                // As in the parent: when earlier entries have this bucket id, the last of them
                // decides, and a path under the cache directory keeps the new folder out;
                // otherwise the folder is added.
                boolean is_in_cached = false;
                try {
                    for (FolderListItem folderListItem : buckets) {
                        if (folderListItem.getMediaBucket() != null &&
                                bucketId.equals(folderListItem.getMediaBucket().getId())) {
                            is_in_cached = false;
                            if (path.contains(FileUtils.getCacheDirectoryPath()))
                                is_in_cached = true;
                        }
                    }
                } catch (Exception e){

                }
                if (!is_in_cached) buckets.add(folder);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return buckets;
    }

    @Override
    protected MediaBucket createFolderBucket(String displayName, String data, String bucketId){
        // The third argument is a mini thumbnail decoded from the folder's newest accepted video,
        // made once per folder on the loading thread.
        return new MediaBucket(bucketId, displayName,
                android.media.ThumbnailUtils.createVideoThumbnail(data, MediaStore.Video.Thumbnails.MINI_KIND));
    }

    @Override
    public String[] getProjectionBucket() {
        return getAllVideosBucket();
    }

    @Override
    public FolderListActionItem createActionBucket() {
        if (hasCamera()){
            return new VideoActionItem();
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadFolders();
    }

    /**
     * Separate from the parent's private listener; only this one reaches the adapters built in
     * loadFolders below.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void setupInteractionListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    @Override
    protected boolean isWorkingWithVideos() {
        return true;
    }

    public void loadFolders() {
        recyclerview.setHasFixedSize(false);
        GridLayoutManager mLayoutManager = new GridLayoutManager(requireActivity(), Utils.getGalleryImageColumnsNumber(requireActivity()));
        recyclerview.setLayoutManager(mLayoutManager);

        ProgressBarIndeterminate progress = TweekabooApp.getInstance().getMainActivity().findViewById(R.id.progressBarIndeterminate);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<FolderListItem> newBuckets = loadVideoGalleryList();

            // The UI update is posted only while the fragment has an activity; a load that
            // finishes after detaching leaves the grid and progress bar as they were.
            if (getActivity() != null)
            TweekabooApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null)
                        progress.setVisibility(View.GONE);

                    buckets = newBuckets;
                    FolderAdapter adapter = new FolderAdapter(buckets, mListener);
                    recyclerview.setAdapter(adapter);
                }
            });
        }).start();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    boolean hasCamera() {
        return TweekabooApp.getInstance().getMainActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
