/*
 * Binds a list of folder tiles to a RecyclerView, drawing each item as either a media album or an
 * action tile. Items carrying a MediaBucket show a thumbnail and name, and a tap asks
 * FolderAdapterSource to load that bucket by display name. Other items show a drawable icon, and a
 * tap on a photo or video item asks the same source to start a capture. The list passed in is kept
 * by reference, so the caller's later changes show up once the adapter is notified.
 */
package com.prinenor.indeemo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.gallery.FolderListActionItem;
import com.prinenor.indeemo.gallery.FolderListItem;
import com.prinenor.indeemo.gallery.PhotoActionItem;
import com.prinenor.indeemo.gallery.VideoActionItem;
import com.prinenor.indeemo.interfaces.FolderAdapterSource;
import com.prinenor.indeemo.models.MediaBucket;
import com.prinenor.indeemo.util.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private List<FolderListItem> folderList;
    private FolderAdapterSource folderAdapterSource;

    public FolderAdapter(List<FolderListItem> folderListItems, FolderAdapterSource folderAdapterSource) {
        this.folderList = folderListItems;
        this.folderAdapterSource = folderAdapterSource;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int i) {
        final FolderListItem ci = folderList.get(i);
        // Views are recycled, so label and name visibility are reset before each bind.
        holder.vLabel.setVisibility(View.GONE);
        holder.vName.setVisibility(View.VISIBLE);
        if (ci.getMediaBucket() != null) {
            final MediaBucket mb = ci.getMediaBucket();
            holder.vName.setText(mb.getDisplayName());
            // Clears the recycled bitmap first so a tile never shows the previous item's picture
            // while the new one loads.
            holder.vImage.setImageBitmap(null);
            holder.vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (StringUtils.isNotEmpty(ci.getFilePath())) {
                ImageLoader.requestThumnailImage(TweekabooApp.getInstance().getMainActivity(), "file://" + ci.getFilePath()).fitCenter().centerCrop().into(holder.vImage);
            } else {
                holder.vImage.setImageBitmap(mb.getThumbnail());
            }

            holder.vHolder.setContentDescription(mb.getDisplayName() + ", Album");

            holder.vHolder.setOnClickListener(view -> {
                // A tap does nothing when there is no source or the bucket has no display name.
                if (folderAdapterSource != null && mb.getDisplayName() != null) {
                    folderAdapterSource.loadBucket(mb.getDisplayName());
                }
            });
        } else {
            holder.vImage.setImageBitmap(null);
            // Action icons are drawable resources drawn centered and unscaled rather than cropped
            // like album thumbnails.
            holder.vImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.vImage.setImageResource(ci.getThumbnail());

            if (ci instanceof PhotoActionItem) {
                holder.vHolder.setContentDescription("Take a photo, button");
            } else if (ci instanceof VideoActionItem) {
                holder.vHolder.setContentDescription("Take a video, button");
            }

            holder.vHolder.setOnClickListener(view -> {
                // Only photo and video items react to a tap; other action items do nothing.
                if (ci instanceof PhotoActionItem) {
                    folderAdapterSource.dispatchTakePictureIntent();
                } else if (ci instanceof VideoActionItem) {
                    folderAdapterSource.dispatchTakeVideoIntent();
                }
            });

            // Label action items hide the name view and show their label string in its place.
            if (ci instanceof FolderListActionItem) {
                holder.vName.setVisibility(View.GONE);
                holder.vLabel.setVisibility(View.VISIBLE);
                FolderListActionItem lai = (FolderListActionItem) ci;
                holder.vLabel.setText(TweekabooApp.getContext().getString(lai.getLabelResource()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_thumb, viewGroup, false);
        return new FolderViewHolder(itemView);
    }

    /**
     * Caches the four child views of the folder_thumb layout so bind does not look them up again.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView vImage;
        TextView vName;
        TextView vLabel;
        LinearLayout vHolder;

        FolderViewHolder(View itemView) {
            super(itemView);
            vImage = itemView.findViewById(R.id.imgThumb);
            vName = itemView.findViewById(R.id.folderName);
            vLabel = itemView.findViewById(R.id.folderLabel);
            vHolder = itemView.findViewById(R.id.imgHolder);
        }
    }

}
