/*
 * Binds a list of AlbumDisplayItem objects into album_card rows of a RecyclerView owned by an
 * AlbumActivity. onCreateViewHolder inflates the card and caches its image, name and edit views in
 * an AlbumViewHolder. onBindViewHolder fills those views for one position and wires two clicks:
 * the image opens AlbumFeedActivity with the album id and name as extras, and the edit button
 * calls the activity's showEditAlbum. The list is kept by reference, not copied, so the adapter
 * shows whatever the activity later puts in it.
 */
package com.prinenor.indeemo.adapters;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.AlbumActivity;
import com.prinenor.indeemo.activity.AlbumFeedActivity;
import com.prinenor.indeemo.models.AlbumDisplayItem;
import com.prinenor.indeemo.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private static final String TAG = "GalleryAdapter";
    private List<AlbumDisplayItem> albumList;
    private AlbumActivity activity;

    public AlbumAdapter(List<AlbumDisplayItem> albumList, AlbumActivity activity) {
        super();
        this.albumList = albumList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder albumViewHolder, final int i) {
        final AlbumDisplayItem item = albumList.get(i);

        albumViewHolder.vName.setText(item.getName());

        // Holders are reused, so the previous row's bitmap is cleared first; without this an old
        // album cover could stay visible until the new load finishes.
        albumViewHolder.vImage.setImageBitmap(null);
        albumViewHolder.vImage.setTag(item.getUrl());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AlbumFeedActivity.class);
                intent.putExtra("albumId", item.getAlbumId());
                intent.putExtra("albumName", item.getName());
                activity.startActivity(intent);
            }
        };

        // Cancels any load still pending on this recycled ImageView, so a slow request for an
        // earlier position cannot land on this row after the new one.
        Picasso.get().cancelRequest(albumViewHolder.vImage);

        // A null or empty URL gets the brown placeholder instead of a network load; otherwise the
        // stored link is passed through Utils.convertAmazonLink before Picasso fetches it.
        if (StringUtils.isNotEmpty(item.getUrl())) {
            Picasso.get().load(Utils.convertAmazonLink(item.getUrl())).fit().centerCrop().into(albumViewHolder.vImage);
        } else {
            Picasso.get().load(R.drawable.ic_brown_placeholder).fit().centerCrop().into(albumViewHolder.vImage);
        }

        albumViewHolder.vImage.setOnClickListener(clickListener);

        albumViewHolder.vEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showEditAlbum(item.getAlbumId());
            }
        });
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.album_card, viewGroup, false);

        return new AlbumViewHolder(itemView);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        protected ImageView vImage;
        protected TextView vName;
        protected ImageButton vEdit;

        public AlbumViewHolder(View v) {
            super(v);
            vImage =  v.findViewById(R.id.image);
            vName = v.findViewById(R.id.name);
            vEdit = v.findViewById(R.id.edit);
        }
    }
}
