/*
 * Renders moment entries as grid cells with a date, a picture or a text fallback, and opens the
 * detail screen on tap. onBindViewHolder reformats the stored date, then picks the picture source
 * in a fixed order: converted video keyframe, photo attachment, local photo URL, otherwise subject
 * and content as text. Items are Entry or PromotedEntry objects, and the tap listener sends the
 * matching id and a promoted flag to MomentDetailActivity, started through MainActivity for a
 * result with request code 3.
 */
package com.prinenor.indeemo.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.MomentDetailActivity;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.widgets.SquareRelativeLayout;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MomentGridViewAdapter extends RecyclerView.Adapter<MomentGridViewAdapter.MomentViewHolder> {
    private List<? extends AbstractEntry> momentList;
    private MainActivity activity;

    private static final String TAG = "MomentGridViewAdapter";
    /**
     * Intent extra key that carries whether the tapped item is a PromotedEntry.
     */
    public static final String EXTRA_IS_PROMO = "isPromo";

    /**
     * Both formats come from shared Constants: fromDate parses the stored entry date string, and
     * displayDate formats the parsed date for the cell.
     */
    SimpleDateFormat displayDate = Constants.IMAGE_DISPLAY_DATE_FORMAT;
    SimpleDateFormat fromDate = Constants.TWEEKABOO_DB_DATE_FORMAT;

    public MomentGridViewAdapter(List<? extends AbstractEntry> momentList, MainActivity activity) {
        this.momentList = momentList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return momentList.size();
    }

    @Override
    public void onBindViewHolder(MomentViewHolder momentViewHolder, int i) {
        final AbstractEntry moment = momentList.get(i);

        // Resets the recycled cell, with the image cleared and the text hidden, so that only the
        // branch chosen below decides what shows.
        momentViewHolder.vImage.setImageBitmap(null);
        momentViewHolder.vImage.setTag(moment.localPhotoUrl);
        momentViewHolder.vText.setVisibility(View.GONE);

        try {
            // Parses with the DB format and reformats for display; if parsing fails, the date text
            // is left unchanged for this bind.
            momentViewHolder.vDate.setText(displayDate.format(fromDate.parse(moment.date)));
        } catch (ParseException e) {

        }

        // A video with a null attachment skips this branch and the photo branch too, ending in the
        // local-photo or text case.
        if ("video".equals(moment.attachmentType)
                && moment.getAttachment() != null) {
            // Only a converted video has a keyframe to show; an unconverted one hides the image,
            // and with the text already hidden the cell shows only its date.
            if (moment.getAttachment().converted) {
                String imageUrl;
                imageUrl = moment.getAttachment().keyframeImageTimelineretina;
                momentViewHolder.vImage.setVisibility(View.VISIBLE);

                // The link passes through Utils.convertAmazonLink before loading, and the
                // placeholder drawable is shown both while loading and on failure.
                String uriStr = Utils.convertAmazonLink(imageUrl);
                // Cancelling first stops an earlier, still running load for this recycled view
                // from landing on the new item.
                Picasso.get().cancelRequest(momentViewHolder.vImage);
                Picasso.get().
                        load(uriStr).
                        placeholder(R.drawable.ic_timeline_placeholder).
                        error(R.drawable.ic_timeline_placeholder).
                        fit().centerCrop().into(momentViewHolder.vImage);
            } else {
                momentViewHolder.vImage.setVisibility(View.GONE);
            }
        } else if ("photo".equals(moment.attachmentType)
                && moment.getAttachment() != null
                && !StringUtils.isEmpty(moment.getAttachment().fullviewretina)) {
            String imageUrl;
            // The branch requires a non-empty fullviewretina, but the picture loaded is the
            // timelineretina image.
            imageUrl = moment.getAttachment().timelineretina;
            momentViewHolder.vImage.setVisibility(View.VISIBLE);

            String uriStr = Utils.convertAmazonLink(imageUrl);
            Picasso.get().cancelRequest(momentViewHolder.vImage);
            Picasso.get().load(uriStr).
                    placeholder(R.drawable.ic_timeline_placeholder).
                    error(R.drawable.ic_timeline_placeholder).
                    fit().centerCrop().into(momentViewHolder.vImage);
        } else if (!StringUtils.isEmpty(moment.localPhotoUrl)) {
            // Reached when no attachment image applies but a local photo URL is set; it goes
            // through the same link conversion and cancel-then-load steps.
            momentViewHolder.vImage.setVisibility(View.VISIBLE);

            String uriStr = Utils.convertAmazonLink(moment.localPhotoUrl);
            Picasso.get().cancelRequest(momentViewHolder.vImage);
            Picasso.get().load(uriStr).
                    placeholder(R.drawable.ic_timeline_placeholder).
                    error(R.drawable.ic_timeline_placeholder).
                    fit().centerCrop().into(momentViewHolder.vImage);
        } else {
            momentViewHolder.vImage.setVisibility(View.GONE);

            String subject = moment.subject;
            // The text fallback joins subject and content with " - ", e.g. subject "Park" and
            // content "Sunny day" give "Park - Sunny day"; null or empty content leaves the
            // subject alone.
            if (moment.content != null && moment.content.length() > 0) {
                subject += " - " + moment.content;
            }

            momentViewHolder.vText.setEllipsize(TextUtils.TruncateAt.END);
            momentViewHolder.vText.setText(subject);
            momentViewHolder.vText.setVisibility(View.VISIBLE);
        }

        if (!(moment instanceof Entry) || !moment.isNew() && moment.syncStatus == 1
                || !StringUtils.isEmpty(moment.errorCode)) {
            moment.isNew();
        }

        View.OnClickListener listener = new View.OnClickListener() {
            // The Intent is built once per bind and reused for every tap on this cell; putExtra
            // overwrites the same keys each time.
            Intent moreIntent = new Intent(activity, MomentDetailActivity.class);

            @Override
            public void onClick(View v) {
                if (moment instanceof Entry) {
                    moreIntent.putExtra("entryId", moment.localId);
                } else {
                    // Any item that is not an Entry is cast to PromotedEntry, so the list must
                    // hold only those two kinds or a tap throws ClassCastException.
                    moreIntent.putExtra("entryId", ((PromotedEntry) moment).promoted_entry_id);
                }
                moreIntent.putExtra(EXTRA_IS_PROMO, moment instanceof PromotedEntry);

                // Request code 3 identifies this launch when its result returns to MainActivity.
                activity.startActivityForResult(moreIntent, 3);
            }
        };
        momentViewHolder.vHolder.setOnClickListener(listener);
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item, parent, false);

        return new MomentViewHolder(view);
    }

    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        private ImageView vImage;
        private SquareRelativeLayout vHolder;
        private TextView vText;
        private TextView vDate;

        private MomentViewHolder(View v) {
            super(v);
            vImage = v.findViewById(R.id.imgThumb);
            vHolder = v.findViewById(R.id.imgHolder);
            vText = v.findViewById(R.id.noteText);
            vDate = v.findViewById(R.id.momentDate);
        }
    }

}
