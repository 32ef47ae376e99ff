/*
 * Shows one card per Child in a RecyclerView hosted by ChildrenActivity, reusing the album_card
 * layout. Binding sets the first name and loads the child's photo with Picasso. The edit button
 * and the image share one click listener that tells them apart by view id: edit starts
 * ProfileActivity for a result, and the image starts ChildFeedActivity. The children list is kept
 * by reference, not copied.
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
import com.prinenor.indeemo.activity.ChildFeedActivity;
import com.prinenor.indeemo.activity.ChildrenActivity;
import com.prinenor.indeemo.activity.ProfileActivity;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

    private static final String TAG = "ChildAdapter";
    private List<Child> children;
    private ChildrenActivity activity;

    SimpleDateFormat displayDate = new SimpleDateFormat("MMM dd, yyy");
    SimpleDateFormat fromDate = Constants.TWEEKABOO_DB_DATE_FORMAT;

    public ChildAdapter(List<Child> childList, ChildrenActivity activity) {
        super();
        this.children = childList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    @Override
    public void onBindViewHolder(final ChildViewHolder childViewHolder, final int i) {
        final Child child = children.get(i);
        childViewHolder.vName.setText(child.firstName);

        // Resets the recycled image to the default profile icon before any load, so the previous
        // child's picture is not left showing.
        childViewHolder.vImage.setImageResource(R.drawable.ic_profile_default);

        // child.photo must not be null, since length() is called on it; an empty string takes the
        // placeholder branch instead.
        if (child.photo.length() > 0) {
            childViewHolder.vImage.setTag(child.photo);

            final String url = Utils.convertAmazonLink(child.photo);
            // Stops any earlier request on this reused view so it cannot overwrite the new child's
            // photo.
            Picasso.get().cancelRequest(childViewHolder.vImage);
            // Try the HD photo first and fall back to the regular one on failure
            Picasso.get().load(Utils.getLinkToHDPhoto(url)).placeholder(R.drawable.ic_brown_placeholder).error(R.drawable.ic_brown_placeholder).into(childViewHolder.vImage, new Callback() {
                @Override
                public void onSuccess() {
                    return;
                }

                // If the HD link fails, the plain converted URL is loaded into the same view; that
                // second load has its own error drawable and no further fallback.
                @Override
                public void onError(Exception e) {
                    Picasso.get().load(url).placeholder(R.drawable.ic_brown_placeholder).error(R.drawable.ic_brown_placeholder).into(childViewHolder.vImage);
                }
            });
        }
        else {
            Picasso.get().load(R.drawable.ic_brown_placeholder).fit().centerCrop().into(childViewHolder.vImage);
        }

        // A click whose view id is R.id.edit goes to the profile screen. Any other click, here the
        // image, opens the feed with the child's id and first name.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.edit) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("childId", child.id);
                    // The result comes back to the activity's onActivityResult under request code
                    // 2; the return keeps an edit click from also opening the feed.
                    activity.startActivityForResult(intent, 2);
                    return;
                }

                Intent intent = new Intent(activity, ChildFeedActivity.class);
                intent.putExtra("childId", child.id);
                intent.putExtra("childName", child.firstName);
                activity.startActivity(intent);
            }
        };
        childViewHolder.vEdit.setOnClickListener(click);
        childViewHolder.vImage.setOnClickListener(click);
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.album_card, viewGroup, false);

        return new ChildViewHolder(itemView);
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vImage;
        protected TextView vName;
        protected ImageButton vEdit;

        public ChildViewHolder(View v) {
            super(v);
            vImage =  v.findViewById(R.id.image);
            vName = v.findViewById(R.id.name);
            vEdit = v.findViewById(R.id.edit);
        }
    }
}
