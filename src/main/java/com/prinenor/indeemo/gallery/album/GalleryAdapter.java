/*
 * Shows the rows of a MediaStore cursor as cells in a RecyclerView grid, one cell per row. For
 * each position the adapter moves the cursor to that row and reads the file path. It wraps the
 * path in an image or a video gallery item, according to the type fixed at construction, then sets
 * the cell's text and click handling and starts loading its thumbnail. Images are loaded through
 * ImageLoader. Video thumbnails are made on a background thread and kept in one LruCache, keyed by
 * file path and shared by all cells.
 */
package com.prinenor.indeemo.gallery.album;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.GalleryItemType;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.gallery.SelectableGalleryItem;
import com.prinenor.indeemo.gallery.VideoGalleryItem;
import com.prinenor.indeemo.interfaces.GalleryItemsSaver;
import com.prinenor.indeemo.util.ImageLoader;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.widgets.SquareRelativeLayout;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * Used only to reach the activity's UI thread when a video thumbnail has been made in the
     * background.
     */
    public GalleryViewFragment fragment;
    /**
     * The fragment owns this cursor and may close it at any time, so every read here must expect a
     * closed cursor.
     */
    private Cursor mediaCursor;
    private List<ChildGalleryItem> galleryList;
    private GalleryItemType galleryItemType;
    private GalleryItemsSaver galleryItemsSaver;
    /**
     * Holds video thumbnails keyed by file path, with a budget counted in bytes because of sizeOf
     * below.
     */
    private LruCache<String, Bitmap> lruCache;

    public GalleryAdapter(Cursor mediaCursor, GalleryItemType galleryItemType, GalleryItemsSaver galleryItemsSaver, GalleryViewFragment fragment) {
        this.mediaCursor = mediaCursor;
        this.galleryItemType = galleryItemType;
        this.galleryItemsSaver = galleryItemsSaver;
        this.fragment = fragment;
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // Gives one eighth of the heap limit in bytes; for example, a 256 MB heap limit gives
        // 33,554,432 bytes.
        final int cacheSize = (int) (maxMemory / 8);

        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures each entry in bytes so that it matches the byte budget above; for
                // example, a 320x240 ARGB_8888 bitmap counts as 307,200.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Before a cursor is set, or after onStop closes it, this returns 0, so RecyclerView asks
        // for no rows from a closed cursor.
        if (mediaCursor != null && !mediaCursor.isClosed()) {
            return mediaCursor.getCount();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Every column read below comes from the current row, so the cursor must be moved first.
        mediaCursor.moveToPosition(position);
        int dateColumn;
        int dataColumn;
        // Recycled cells still hold the picture of their last item; clearing it keeps that picture
        // from showing while the new thumbnail loads.
        holder.vImage.setImageBitmap(null);

        switch (galleryItemType) {
            case IMAGE:
                dateColumn = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                dataColumn = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The caption comes from the EXIF date of the file at this path, but
                // prepareGalleryItemToShow then replaces the cell text with the file name.
                String path = mediaCursor.getString(dataColumn);
                String caption = mediaCursor.getString(dateColumn);
                ImageGalleryItem imageGalleryItem = new ImageGalleryItem(false, path);
                imageGalleryItem.setLabel(getImageMediaCaption(caption));

                prepareGalleryItemToShow(holder, imageGalleryItem);
                showPhotoThumbnail(holder, imageGalleryItem);

                break;
            case VIDEO:
                // Only the path is read for videos; the cell text is set later from the video's
                // duration.
                dateColumn = mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String videoPath = mediaCursor.getString(dateColumn);
                VideoGalleryItem videoGalleryItem = new VideoGalleryItem(false, videoPath);

                prepareGalleryItemToShow(holder, videoGalleryItem);
                showVideoThumbnail(holder, videoGalleryItem);
        }
    }

    /**
     * Returns null when there is no entry for the path, which makes the caller decode one.
     */
    private Bitmap getVideoThumbFromCache(String location) {
        return lruCache.get(location);
    }

    /**
     * Receives the file path that onBindViewHolder read. Returns the EXIF date as day, short month
     * name and year, or null when Utils finds no date.
     */
    private String getImageMediaCaption(String imageUri) {
        Date date = Utils.getDateFromExif(imageUri);
        if (date != null)
            return DateFormat.format("dd MMM yyy", date).toString();
        else return null;
    }

    /**
     * Method to show video thumbnail.
     * If exceptions occurs we are just going to ignore them
     */
    public void showVideoThumbnail(GalleryViewHolder holder, VideoGalleryItem videoItem) {
            // Cells are recycled, so the view is tagged with the path it should show now; a
            // thumbnail that arrives late is shown only if the tag still matches.
            holder.vImage.setTag(R.id.imgThumb, videoItem.getLocation());
            if (videoItem.getLocation() != null) {

                Bitmap cachedThumbnail = getVideoThumbFromCache(videoItem.getLocation());
                // On a cache hit the thumbnail is shown at once, and no thread is started.
                if (cachedThumbnail != null) {
                    holder.vImage.setImageBitmap(cachedThumbnail);
                } else {
                    // On a miss a new thread is started for each bind, so the decode stays off the
                    // main thread.
                    new Thread(() -> {
                        try {
                            File video = new File(videoItem.getLocation());
                            // If the file is gone, nothing is posted and the cell stays blank from
                            // the clear in onBindViewHolder.
                            if (video.exists()) {
                                // This can return null when the video can't be decoded; the check
                                // on the UI thread below skips that case.
                                final Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoItem.getLocation(), MediaStore.Images.Thumbnails.MINI_KIND);

                                // The view may be changed only on the UI thread, so both the cache
                                // put and the view update are posted there.
                                fragment.requireActivity().runOnUiThread(() -> {
                                    String location = videoItem.getLocation();
                                    if (location != null && thumbBitmap != null) {
                                        lruCache.put(location, thumbBitmap);
                                        // Example: a cell bound to a.mp4 is recycled for b.mp4
                                        // before a.mp4's thumbnail is ready; that thumbnail is
                                        // cached, but the tag is now b.mp4, so it isn't shown.
                                        if (location.equals(holder.vImage.getTag(R.id.imgThumb))) {
                                            holder.vImage.setImageBitmap(thumbBitmap);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }, "Thumbnail Thread").start();
                }
            }
    }

    /**
     * Method to show image
     */
    public void showPhotoThumbnail(GalleryViewHolder holder, ImageGalleryItem imageItem) {
            if (imageItem.getLocation() != null) {
                String url = imageItem.getLocation();
                if (imageItem.getLocation().startsWith("http")) {
                    url = imageItem.getLocation();
                } else {
                    url = "file://" + imageItem.getLocation();
                }
                // ImageLoader does the loading into the view; for images this adapter keeps no
                // cache and sets no tag.
                ImageLoader.requestImage(TweekabooApp.getInstance().getMainActivity(), url)
                        .centerCrop().fitCenter()
                        .into(holder.vImage);
            }
    }

    public void prepareGalleryItemToShow(final GalleryViewHolder holder, final SelectableGalleryItem item) {
        // Both branches below replace this text, so what stays in the cell is the duration or the
        // file name.
        holder.vDate.setText(item.getLabel());

        // A new listener is made on each bind, bound to that bind's item; notifyDataSetChanged
        // rebinds every visible cell, and each rebind builds fresh items from the cursor.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setSelected(true);

                notifyDataSetChanged();
                galleryItemsSaver.addToURLS(item);
                galleryItemsSaver.save();
            }
        };

        holder.vHolder.setOnClickListener(clickListener);

        // A plain file path parses into a URI whose path is that same path; for example,
        // "/sdcard/DCIM/a.jpg" gives the last segment "a.jpg".
        Uri uri = Uri.parse(item.getLocation());

        if (item.getGalleryItemType() == GalleryItemType.VIDEO) {
            // Example: a result of 125 seconds gives "02:05". Minutes are not wrapped into hours,
            // so 3725 seconds gives "62:05".
            int seconds = (int) VideoUtils.msToSec(VideoUtils.getVideoDurationInMillisec(uri.getPath()));
            // Locale.US keeps the digits ASCII whatever the device locale is.
            String time = String.format(Locale.US, "%02d:%02d",
                    seconds / 60,
                    seconds % 60);
            holder.vDate.setText(time);
            // Screen readers get the same text that the cell shows.
            holder.vHolder.setContentDescription(time);
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            holder.vDate.setText(lastPathSegment);
            holder.vHolder.setContentDescription(lastPathSegment);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.gallery_item, parent, false);

        return new GalleryViewHolder(itemView);
    }

    /**
     * View Holder
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vImage;
        protected SquareRelativeLayout vHolder;
        protected TextView vDate;

        /**
         * The three child views are looked up once per created view and then reused on every bind
         * of this holder.
         */
        public GalleryViewHolder(View v) {
            super(v);
            vImage = v.findViewById(R.id.imgThumb);
            vHolder = v.findViewById(R.id.imgHolder);
            vDate = v.findViewById(R.id.momentDate);
        }
    }
}
