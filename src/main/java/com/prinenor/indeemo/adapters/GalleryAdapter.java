/*
 * Shows a list of gallery items as selectable thumbnail cells and reports each tap back to the
 * hosting GalleryActivity. onBindViewHolder clears the recycled image, then, by item type, binds
 * the label, click listener and checkbox through prepareGalleryItemToShow and loads either a video
 * frame or a photo. The items' selected flags are the shared state: a tap flips the checkbox,
 * writes the flag to the item, rebinds every cell, then calls the activity's addToURLS and save in
 * that order.
 */
package com.prinenor.indeemo.adapters;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.GalleryActivity;
import com.prinenor.indeemo.fragments.GalleryViewFragment;
import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.gallery.SelectableGalleryItem;
import com.prinenor.indeemo.gallery.VideoGalleryItem;
import com.prinenor.indeemo.widgets.SquareRelativeLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * The list passed in is held as given, so item count and binding follow whatever the caller's
     * list holds, and adapter positions index straight into it.
     */
    private List<ChildGalleryItem> galleryList;
    private GalleryActivity activity;
    public GalleryViewFragment fragment;

    public GalleryAdapter(List<ChildGalleryItem> galleryList, GalleryActivity activity, GalleryViewFragment fragment) {
        this.galleryList = galleryList;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int i) {
        ChildGalleryItem galleryItem = galleryList.get(i);

        // Clears the previous item's picture on a recycled holder, so a cell whose item has no
        // location, or whose load is still pending, does not show a stale thumbnail.
        galleryViewHolder.vImage.setImageBitmap(null);

        // Each branch casts to the subclass matching the reported type; a type other than VIDEO or
        // IMAGE gets only the cleared image.
        switch (galleryItem.getGalleryItemType()){
            case VIDEO:
                VideoGalleryItem videoGalleryItem = (VideoGalleryItem) galleryItem;
                prepareGalleryItemToShow(galleryViewHolder, videoGalleryItem);
                // For videos the checkbox is synced here, before the thumbnail, whether or not a
                // location is set.
                galleryViewHolder.vCheckbox.setChecked(videoGalleryItem.isSelected());
                showVideoThumbnail(galleryViewHolder, videoGalleryItem);
                break;
            case IMAGE:
                ImageGalleryItem imageGalleryItem = (ImageGalleryItem) galleryItem;
                prepareGalleryItemToShow(galleryViewHolder, imageGalleryItem);
                showPhotoThumbnail(galleryViewHolder, imageGalleryItem);
                break;
        }
    }

    /**
     * Decodes a mini-size frame from the local video path synchronously inside the bind; a null
     * location leaves the image cleared, and a null bitmap from ThumbnailUtils likewise shows
     * nothing.
     */
    public void showVideoThumbnail(GalleryViewHolder galleryViewHolder, VideoGalleryItem galleryItem){
        if(galleryItem.getLocation() != null) {
            Bitmap b = ThumbnailUtils
                    .createVideoThumbnail(galleryItem.getLocation(), MediaStore.Video.Thumbnails.MINI_KIND);

            galleryViewHolder.vImage.setImageBitmap(b);
        }
    }

    public void showPhotoThumbnail(GalleryViewHolder galleryViewHolder, ImageGalleryItem galleryItem){
        if(galleryItem.getLocation() != null) {
            String uriStr = galleryItem.getLocation().startsWith("http") ? galleryItem.getLocation() : ("file://" + galleryItem.getLocation());

            Picasso.get().load(uriStr).fit().centerCrop().into(galleryViewHolder.vImage);

            // The checkbox is written only when it differs from the item's flag, and for images
            // this sync runs only when a location is present.
            if (galleryViewHolder.vCheckbox.isChecked() != galleryItem.isSelected()) {
                galleryViewHolder.vCheckbox.setChecked(galleryItem.isSelected());
            }
        }
    }

    /**
     * Rebinding replaces the holder's listener, so a tap always acts on the item last bound to
     * that cell.
     */
    public void prepareGalleryItemToShow(GalleryViewHolder galleryViewHolder, SelectableGalleryItem galleryItem){
        galleryViewHolder.vDate.setText(galleryItem.getLabel());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryViewHolder.vCheckbox.setChecked(!galleryViewHolder.vCheckbox.isChecked());
                // The item's flag is read back from the checkbox after the toggle, so the two stay
                // equal; notifyDataSetChanged then rebinds all cells from those flags before the
                // activity is told.
                galleryItem.setSelected(galleryViewHolder.vCheckbox.isChecked());

                notifyDataSetChanged();

                activity.addToURLS(galleryItem);

                activity.save();
            }
        };

        galleryViewHolder.vHolder.setOnClickListener(listener);

        galleryViewHolder.vCheckbox.setVisibility(View.VISIBLE);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item,
                parent, false);

        return new GalleryViewHolder(view);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vImage;
        protected CheckBox vCheckbox;
        protected SquareRelativeLayout vHolder;
        protected TextView vDate;

        public GalleryViewHolder(View v) {
            super(v);
            vImage =  v.findViewById(R.id.imgThumb);
            vCheckbox = v.findViewById(R.id.chkImage);
            vHolder = v.findViewById(R.id.imgHolder);
            vDate = v.findViewById(R.id.momentDate);
        }
    }
}
