/*
 * Binds a list of timeline entries to card views in a RecyclerView, showing each entry's date, a
 * photo or video keyframe, subject text, up to three newest comments, an upload status, a rating
 * and an album tag. onBindViewHolder does the work for each position and resets whatever a reused
 * MomentViewHolder may still show from an earlier entry. Two pieces of holder state guard against
 * stale work: a UUID renewed on every bind, which is checked before a frame decoded in the
 * background is applied, and a progress subscription that is disposed on every rebind and in
 * onViewRecycled. Upload status is expressed as SyncingState objects whose five fields
 * applySyncingState copies onto the holder's views. Taps on a card go through one listener to the
 * fullscreen image screen, the video player, the details screen or a comment dialog on the hosting
 * MainActivity.
 */
package com.prinenor.indeemo.screens.main.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.FullscreenImageActivity;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.VideoTransformation;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.video.VideoPlayerActivity;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.ImageLoader;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.prinenor.indeemo.util.TemporaryThumbnailCache;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.widgets.DynamicHeightImageView;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter over a list it holds by reference and reads on every bind and count, so the list must
 * stay in step with the items RecyclerView has been told about.
 */
public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder> {

    private final String TAG = MomentAdapter.class.getSimpleName();
    /**
     * Host screen, used to load images, start screens, inflate comment rows, read strings and
     * colors, and handle navigation and comment posting.
     */
    private MainActivity activity;
    private List<? extends AbstractEntry> momentList;

    /**
     * displayDate and displayTime split one parsed instant into a day-month-year label and a time
     * label that starts with a middle-dot separator; fromDate parses the stored entry date. The
     * three-letter year pattern still prints the full year.
     */
    private SimpleDateFormat displayDate = new SimpleDateFormat("dd MMM yyy", Locale.US), displayTime = new SimpleDateFormat(" '\u00B7' HH:mm", Locale.US), fromDate = Constants.TWEEKABOO_DB_DATE_FORMAT;

    public MomentAdapter(List<? extends AbstractEntry> momentList, MainActivity activity) {
        this.momentList = momentList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every card comes from the same layout; view types are not used.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new MomentViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return momentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, int position) {
        // Each section below sets or clears its views on every bind, because the holder may still
        // show a different entry.
        AbstractEntry moment = momentList.get(position);

        // On a parse failure the raw stored string goes into the date view and the time view is
        // left unchanged. A null parse result leaves both views unchanged.
        try {
            Date jDate = fromDate.parse(moment.date);
            if (jDate != null) {
                String jDisplay = displayDate.format(jDate);
                holder.vDate.setText(jDisplay);
                holder.vTime.setText(displayTime.format(jDate));
            }
        } catch (ParseException e) {
            holder.vDate.setText(moment.date);
        }

        // Clears the previous entry's picture so it is not seen while the new image or keyframe
        // loads.
        holder.vImage.setImageBitmap(null);

        holder.vErrorMessage.setVisibility(View.GONE);

        // Reset to 200dp on each bind because the branch for entries without media lowers it to
        // 50dp.
        holder.vImageHolder.setMinimumHeight(Utils.dpToPx(activity, 200));

        if ("video".equals(moment.attachmentType) || "photo".equals(moment.attachmentType)) {
            holder.vImageHolder.setVisibility(View.VISIBLE);
        } else {
            holder.vImageHolder.setVisibility(View.GONE);
        }

        // A fresh UUID per bind lets late background work recognise that the holder has since been
        // bound to another entry.
        UUID uuid = UUID.randomUUID();

        holder.setUuid(uuid);

        if ("video".equals(moment.attachmentType)) {
            holder.vImage.setContentDescription("Video");
            if (moment.getAttachment() != null) {
                holder.vImage.setVisibility(View.VISIBLE);
                // Converted videos take their keyframe from the network; unconverted ones fall
                // back to a frame read from a local file.
                if (moment.getAttachment().converted) {
                    holder.vPlay.setVisibility(View.VISIBLE);

                    // get the current width at initialization time
                    long w = holder.itemView.getWidth();

                    holder.vImage.setScale(1f);

                    // localPhotoUrl is the preferred keyframe source. When it is exactly empty,
                    // the URL is built from the keyframe file name at a square size, so a card 720
                    // pixels wide asks for a 720x720 image.
                    String imageUrl = Utils.convertAmazonLink(moment.localPhotoUrl);

                    if (Objects.equals(moment.localPhotoUrl, "")) {
                        imageUrl = String.format("%s%s/%s", "https://img-cdn.example/", String.format(Locale.US, "%dx%d/files", w, w), moment.getAttachment().keyframeImageNormal);
                    }

                    // Fallback address handed to the loader with the primary URL, the path in
                    // base64String and the two placeholders.
                    final String errorPictureUrl = "https://web-client.example/" + Utils.convertAmazonLink(moment.localPhotoUrl);

                    // A blank URL skips the request entirely, leaving the cleared image and the
                    // play button.
                    if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(imageUrl.trim())) {
                        ImageLoader.requestImageWithErrorImageAndRetry(imageUrl, errorPictureUrl, moment.base64String, R.drawable.ic_timeline_placeholder_portrait, R.drawable.ic_timeline_placeholder_portrait, holder, 60, 0, uuid);
                    }
                } else {
                    // An entry that still has a pending transformation, stored as JSON, points its
                    // attachment at the input video while that file exists, then at the trimmed
                    // copy, before reading a frame.
                    if (moment instanceof Entry && ((Entry) moment).videoTransformation != null) {

                        Gson gson = new Gson();

                        VideoTransformation videoTransformation = gson.fromJson(((Entry) moment).videoTransformation, VideoTransformation.class);

                        if (videoTransformation.getInputVideoUri() != null && new File(videoTransformation.getInputVideoUri()).exists()) {
                            moment.getAttachment().normal = videoTransformation.getInputVideoUri();
                        } else if (videoTransformation.getInputVideoUri() != null && new File(VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri())).exists()) {
                            moment.getAttachment().normal = VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri());
                        } else {
                            // Neither file exists, so the image and play button are hidden and the
                            // error message is shown. A frame is still requested below from
                            // whatever the attachment already holds.
                            showVideoInProcessLabel(holder);
                        }

                        holder.vImage.setScale(1f);
                        holder.vPlay.setVisibility(View.VISIBLE);
                        showLocalVideoKeyframe(holder, moment.getAttachment().normal);

                    } else {
                        // Other unconverted videos read their keyframe from the path held in
                        // base64String.
                        holder.vImage.setScale(1f);
                        holder.vPlay.setVisibility(View.VISIBLE);
                        showLocalVideoKeyframe(holder, moment.base64String);
                    }
                }
            }
        } else if ("photo".equals(moment.attachmentType) && moment.getAttachment() != null && StringUtils.isNotEmpty(moment.getAttachment().normal) && StringUtils.isEmpty(moment.getAttachment().normal)) {

            holder.vImage.setContentDescription("Image");
            holder.vImage.setVisibility(View.VISIBLE);
            holder.vPlay.setVisibility(View.GONE);

            long w = holder.itemView.getWidth();

            float aspectRatio = (float) moment.getAttachment().keyframeImageSizeFullviewnormalHeight / moment.getAttachment().keyframeImageSizeFullviewnormalWidth;

            long h = (long) (w / aspectRatio);

            holder.vImage.setScale(aspectRatio);

            String imageUrl = moment.getAttachment().normal;

            String cachedImageUrl = TemporaryThumbnailCache.Companion.getInstance().getImageFileURLFor(imageUrl);

            if (cachedImageUrl == null) {
                cachedImageUrl = String.format("%s%s/%s", "https://img-cdn.example/", String.format(Locale.US, "%dx%d/files", w, h), imageUrl);
                cachedImageUrl = cachedImageUrl.replace("files/files", "files");
            }

            final String errorPictureUrl = "https://web-client.example/" + Utils.convertAmazonLink(moment.getAttachment().fullviewstandard);

            if (h > w) {

                if (StringUtils.isNotEmpty(cachedImageUrl) && StringUtils.isNotEmpty(cachedImageUrl.trim())) {
                    ImageLoader.requestImageWithErrorImage(activity, cachedImageUrl, errorPictureUrl).placeholder(R.drawable.ic_timeline_placeholder_portrait).fitCenter().error(R.drawable.ic_timeline_placeholder_portrait).into(holder.vImage);
                }
            } else {

                if (StringUtils.isNotEmpty(cachedImageUrl) && StringUtils.isNotEmpty(cachedImageUrl.trim())) {
                    ImageLoader.requestImageWithErrorImage(activity, cachedImageUrl, errorPictureUrl).placeholder(R.drawable.ic_timeline_placeholder_portrait).error(R.drawable.ic_timeline_placeholder_portrait).fitCenter().centerCrop().into(holder.vImage);
                }
            }

        } else if ("photo".equals(moment.attachmentType) && moment.getAttachment() != null && (StringUtils.isNotEmpty(moment.getAttachment().fullviewstandard) || StringUtils.isNotEmpty(moment.getAttachment().normal))) {
            holder.vImage.setContentDescription("Image");
            holder.vImage.setVisibility(View.VISIBLE);
            holder.vPlay.setVisibility(View.GONE);

            String imageUrl;
            float imageWidth, imageHeight;

            if (StringUtils.isNotEmpty(moment.getAttachment().normal)) {
                imageWidth = moment.getAttachment().keyframeImageSizeFullviewnormalWidth.intValue();
                imageHeight = moment.getAttachment().keyframeImageSizeFullviewnormalHeight.intValue();

                String normalUrl = moment.getAttachment().normal;

                String cachedImageUrl = TemporaryThumbnailCache.Companion.getInstance().getImageFileURLFor(normalUrl);

                // Cache miss: the sized URL is built from the stored dimensions. For a 3000x4000
                // image with normal "files/a.jpg" this gives base + "3000x4000/files/files/a.jpg",
                // and the replace collapses it to base + "3000x4000/files/a.jpg".
                if (cachedImageUrl == null) {
                    normalUrl = String.format("%s%s/%s", "https://img-cdn.example/", String.format(Locale.US, "%dx%d/files", (int) imageWidth, (int) imageHeight), normalUrl);
                    normalUrl = normalUrl.replace("files/files", "files");
                    imageUrl = normalUrl;
                } else {
                    imageUrl = cachedImageUrl;
                }
            } else {
                // The fullviewstandard link has no size segment; its own width and height are read
                // only to pick the scaling below.
                imageUrl = "https://web-client.example/" + Utils.convertAmazonLink(moment.getAttachment().fullviewstandard);
                imageWidth = moment.getAttachment().fullviewstandarWidth.intValue();
                imageHeight = moment.getAttachment().fullviewstandarHeight.intValue();
            }

            // Portrait images (height greater than width) are only fitted; other shapes get a
            // centre crop added after the fit.
            if (imageHeight > imageWidth) {
                if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(imageUrl.trim())) {
                    ImageLoader.requestImage(activity, imageUrl).placeholder(R.drawable.ic_timeline_placeholder_portrait).fitCenter().error(R.drawable.ic_timeline_placeholder_portrait).into(holder.vImage);
                }
            } else {

                if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(imageUrl.trim())) {
                    ImageLoader.requestImage(activity, imageUrl).placeholder(R.drawable.ic_timeline_placeholder_portrait).error(R.drawable.ic_timeline_placeholder_portrait).fitCenter().centerCrop().into(holder.vImage);
                }
            }

        } else if (!StringUtils.isEmpty(moment.localPhotoUrl)) {
            holder.vImage.setContentDescription("Image");
            holder.vImage.setVisibility(View.VISIBLE);
            holder.vPlay.setVisibility(View.GONE);

            if (moment.localPhotoUrl.startsWith("file:")) {
                ImageLoader.requestImage(activity, moment.localPhotoUrl).fitCenter().into(holder.vImage);
            } else {
                String imageUrl = Utils.convertAmazonLink(moment.localPhotoUrl);
                if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(imageUrl.trim())) {
                    ImageLoader.requestImage(activity, imageUrl).centerCrop().fitCenter().into(holder.vImage);
                }
            }
        } else {
            holder.vImage.setVisibility(View.GONE);
            holder.vPlay.setVisibility(View.GONE);
            holder.vImageHolder.setMinimumHeight(Utils.dpToPx(activity, 50));
        }

        // Content is only shown as a suffix of a non-empty subject, joined by " - "; an entry with
        // content but no subject hides the text view.
        if (StringUtils.isNotEmpty(moment.subject)) {
            holder.vSubject.setVisibility(View.VISIBLE);
            String subjectText = moment.subject;
            if (moment.content != null && moment.content.length() > 0) {
                subjectText += " - " + moment.content;
            }
            holder.vSubject.setText(subjectText);
            holder.vSubject.setEllipsize(TextUtils.TruncateAt.END);
            holder.vSubject.setMaxLines(10);
        } else {
            holder.vSubject.setVisibility(View.GONE);
        }

        try {
            // Old comment rows are removed first, otherwise a reused holder would stack rows from
            // every entry it has shown.
            holder.vComments.removeAllViews();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        if (moment instanceof Entry) {
            if (((Entry) moment).entryComments.size() > 0) {
                final ArrayList<Comment> commentsShown = new ArrayList<>();

                ArrayList<Comment> allComments = new ArrayList<>(((Entry) moment).getComments());

                // Sorts comments by updated time, oldest first, so that reading from the end
                // yields the newest.
                Collections.sort(allComments, (c1, c2) -> (int) (c1.updated - c2.updated));

                // Walks from the end and keeps only the first three it meets. With updated times
                // 10, 20, 30, 40, 50 the rows shown are 50, 40, 30 in that order.
                for (int i = 0; i < allComments.size(); i++) {
                    if (commentsShown.size() < 3) {
                        commentsShown.add(allComments.get(allComments.size() - 1 - i));
                    }
                }

                for (Comment c : commentsShown) {
                    // Inflated without a parent, so layout attributes on the row's root element
                    // are not applied when it is added to the comments container.
                    RelativeLayout commentView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.comment_item, null);
                    TextView profileName = commentView.findViewById(R.id.profileName);
                    TextView date = commentView.findViewById(R.id.date);
                    TextView time = commentView.findViewById(R.id.time);
                    TextView comment = commentView.findViewById(R.id.comment);

                    comment.setMaxLines(4);
                    comment.setEllipsize(TextUtils.TruncateAt.END);

                    // Label is the first name plus the surname's first letter when a surname
                    // exists; comments by the signed-in user, or with an added-by id of 0, show
                    // the localized "me" string instead.
                    String profileNameLabel = c.firstName;
                    if (!StringUtils.isEmpty(c.surname)) {
                        profileNameLabel += " " + c.surname.charAt(0);
                    }

                    long userId = TweekabooApp.getInstance().getSharedPreferencesManager().getUserId(TweekabooApp.getContext());
                    if (userId == c.addedBy || c.addedBy == 0) {
                        profileNameLabel = TweekabooApp.getContext().getString(R.string.me);
                    }

                    profileName.setText(profileNameLabel);

                    String d;
                    try {
                        // Date comes from the added string, while the time is taken from updated,
                        // read as seconds and scaled to milliseconds. If added fails to parse,
                        // neither the date nor the time is set on the row.
                        Date added = Constants.INDEEMO_DB_DATE_FORMAT.parse(c.added);
                        d = displayDate.format(added);
                        date.setText(d);

                        Date t = new Date(c.updated * 1000);
                        time.setText(displayTime.format(t));
                    } catch (ParseException e1) {
                        Log.e(TAG, e1.getLocalizedMessage(), e1);
                    }

                    comment.setText(c.comment);

                    holder.vComments.addView(commentView);
                }

                // A trailing "more comments" row appears only when there are more comments than
                // the three shown.
                if (((Entry) moment).getComments().size() > 3) {
                    RelativeLayout moreView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.more_comments, null);
                    holder.vComments.addView(moreView);
                }
            }
        }


        // A holder bound again stops following the progress of what it showed before.
        holder.dispose();
        // Set when the upload branch below runs, so the status branch after it does not overwrite
        // that state.
        boolean uploading = false;

        // Entries that are new or not marked synced, with no video error and no error code, count
        // as uploading only while isUploadInProgress reports true.
        if (moment instanceof Entry && (moment.isNew() || moment.syncStatus != 1) && !((Entry) moment).videoErrorStatus && StringUtils.isEmpty(moment.errorCode)) {
            if (((Entry) moment).isUploadInProgress()) {
                uploading = true;
                holder.vSyncingStatus.setTypeface(null, Typeface.BOLD);
                holder.vSyncingStatus.setTextColor(activity.getResources().getColor(R.color.progress_orange));
                holder.startUploadingStatusAnimation();
                // Video, photo and note entries each get their own uploading layout; only the
                // video one shows the progress bar and dark overlay.
                holder.applySyncingState(moment.isVideo() ? new VideoUploadingSyncingState() : (moment.isPhoto() ? new PhotoUploadingSyncingState() : new NoteSyncingState()));

                @StringRes int statusStringResId = getVideoStatus(((Entry) moment));
                String statusMessage = activity.getString(statusStringResId);
                // Live percentage updates replace the progress subscription of whatever the holder
                // showed before.
                holder.subscribeToProgressChanges(((Entry) moment).observeProgress());
                holder.vSyncingStatus.setText(statusMessage);

                holder.vUploadingCheckStatus.setVisibility(View.GONE);
            }
        }

        // Settled status for entries that are not uploading: uploaded, new entry marked failed
        // with status -4, or any other state, which is shown in red.
        if (moment instanceof Entry && !uploading) {
            int color;
            String statusMessage;

            Entry entry = (Entry) moment;
            int status = entry.videoStatus;
            // is uploaded
            boolean isUploaded = status == 0 && !moment.isNew();

            if (isUploaded) {
                holder.vSyncingStatus.setTypeface(null, Typeface.NORMAL);
                statusMessage = activity.getString(R.string.uploaded);
                color = activity.getResources().getColor(R.color.success_full);
                holder.applySyncingState(moment.isVideo() ? new VideoCompletedSyncingState() : (moment.isPhoto() ? new PhotoCompletedSyncingState() : new NoteSyncingState()));
                holder.vUploadingCheckStatus.setVisibility(View.VISIBLE);
            } else {
                if (moment.isNew() && status == -4) {
                    holder.vSyncingStatus.setTypeface(null, Typeface.NORMAL);
                    statusMessage = activity.getString(R.string.error_upload_failed);
                    // This case uses the success color and the completed layouts with the check
                    // icon, only the text changes to the failure message.
                    color = activity.getResources().getColor(R.color.success_full);
                    holder.applySyncingState(moment.isVideo() ? new VideoCompletedSyncingState() : (moment.isPhoto() ? new PhotoCompletedSyncingState() : new NoteSyncingState()));
                    holder.vUploadingCheckStatus.setVisibility(View.VISIBLE);

                } else {
                    holder.vSyncingStatus.setTypeface(null, Typeface.BOLD);
                    color = activity.getResources().getColor(R.color.error_red);
                    @StringRes int statusStringResId = getVideoStatus(entry);
                    statusMessage = activity.getString(statusStringResId);
                    // Failed videos keep their progress bar at the entry's last progress value.
                    holder.applySyncingState(moment.isVideo() ? new VideoFailedSyncingState(entry.getProgress()) : (moment.isPhoto() ? new PhotoFailedSyncingState() : new NoteSyncingState()));
                    holder.vUploadingCheckStatus.setVisibility(View.GONE);
                }

            }
            // Stops the blink left over from an uploading bind and restores full opacity before
            // the final text and color are set.
            holder.stopUploadingStatusAnimation();
            holder.vSyncingStatus.setTextColor(color);
            holder.vSyncingStatus.setText(statusMessage);
        } else if (!uploading) {
            holder.vSyncingStatus.setTextColor(activity.getResources().getColor(R.color.accent));
            holder.applySyncingState(new DefaultSyncingState());
            holder.vUploadingCheckStatus.setVisibility(View.GONE);
        }

        // Promoted moments (the older promoted timeline) have neither album nor rating.
        Entry entry = moment instanceof Entry ? (Entry) moment : null;

        // Only Entry instances are looked up in the album manager; the album decides both the
        // rating tool and the tag.
        Album album = entry == null ? null : TweekabooApp.getInstance().getAlbumManager().getAlbumFor(entry);

        // Rating is shown only when a rating id above zero is stored, the entry has a rating value
        // whose rating points back at this same entry, the album exists and its enable_rating flag
        // is absent or anything but "0".
        if (TweekabooApp.getInstance().getSharedPreferencesManager().getRatingId(TweekabooApp.getContext()) > 0 && entry != null && entry.entryRating != null && entry.entryRating.rating_value != null && entry.equals(entry.entryRating.entry) && album != null && (album.enable_rating == null || !album.enable_rating.equals("0"))) {

            holder.vRatingTool.setVisibility(View.VISIBLE);

            // Levels -2 to 2 are each passed unchanged to showRating, which picks the emoji for
            // that level.
            if (entry.entryRating.rating_level == -2) {
                holder.showRating(entry.entryRating.rating_level, entry.entryRating.rating_value);
            } else if (entry.entryRating.rating_level == -1) {
                holder.showRating(entry.entryRating.rating_level, entry.entryRating.rating_value);
            } else if (entry.entryRating.rating_level == 0) {
                holder.showRating(entry.entryRating.rating_level, entry.entryRating.rating_value);
            } else if (entry.entryRating.rating_level == 1) {
                holder.showRating(entry.entryRating.rating_level, entry.entryRating.rating_value);
            } else if (entry.entryRating.rating_level == 2) {
                holder.showRating(entry.entryRating.rating_level, entry.entryRating.rating_value);
            }
        } else {
            holder.hideRating();
        }

        // An empty tag is set explicitly so a reused holder does not keep the previous entry's
        // album name.
        if (album != null && !album.name.isEmpty()) {
            holder.showTag(album.name);
        } else {
            holder.showTag("");
        }

        // One listener for every tappable view, dispatched on the id of the tapped view. It
        // captures this bind's moment, so reattaching it on each bind keeps taps pointed at the
        // current entry.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.momentImage:

                    if ("photo".equals(moment.attachmentType)) {
                        Intent intent = new Intent(activity, FullscreenImageActivity.class);

                        String photoUrl;
                        String secondErrorURL;

                        if (moment.getAttachment() != null && moment.getAttachment().normal != null) {
                            // Fullscreen URL is sized to the screen width with height scaled by
                            // the image's height/width ratio: a 1080-pixel-wide screen and a
                            // 3000x4000 image give 1080 * 1.333 = 1440, so "1080x1440/files" plus
                            // the normal path.
                            long w = Resources.getSystem().getDisplayMetrics().widthPixels;
                            float aspectRatio = (float) moment.getAttachment().keyframeImageSizeFullviewnormalHeight / moment.getAttachment().keyframeImageSizeFullviewnormalWidth;
                            long h = (long) (w * aspectRatio);
                            photoUrl = String.format("%s%s/%s", "https://img-cdn.example/", String.format(Locale.US, "%dx%d/files", w, h), moment.getAttachment().normal);

                            // The second error URL is built from the local photo URL when one
                            // exists; otherwise it repeats the primary URL.
                            if (moment.localPhotoUrl != null) {
                                secondErrorURL = "https://web-client.example/" + Utils.convertAmazonLink(moment.localPhotoUrl);
                            } else {
                                secondErrorURL = photoUrl;
                            }
                        } else {
                            photoUrl = moment.localPhotoUrl;
                            secondErrorURL = photoUrl;
                        }


                        intent.putExtra("url", photoUrl);
                        intent.putExtra("secondErrorURL", secondErrorURL);
                        activity.startActivity(intent);
                    } else {
                        // A tap on the image of a non-photo entry plays the video, like the play
                        // button.
                        updateEntryAndPlayVideo(moment);
                    }
                    break;
                case R.id.subject:
                case R.id.comments:
                case R.id.buttonMore:
                    // Subject, comment list and "more" button all open the details screen for the
                    // entry's local id.
                    activity.navigateToMomentDetails(moment.localId);
                    break;
                case R.id.buttonComment:
                    // Opens a text input dialog; the posted text is handed with this entry to the
                    // activity's postComment.
                    MaterialDialogHelper.Companion.getInstance().showInputModalDialog(activity, activity.getString(R.string.hint_comment), activity.getString(R.string.button_post), activity.getString(R.string.button_cancel),
                            comment -> activity.postComment(moment, comment));
                    break;

                case R.id.playButton:
                    updateEntryAndPlayVideo(moment);
                    break;

                default:
                    Log.d(TAG, "ID: " + v.getId());
                    break;
            }
        };

        holder.vMore.setOnClickListener(listener);
        holder.vComment.setOnClickListener(listener);
        holder.vImage.setOnClickListener(listener);
        holder.vSubject.setOnClickListener(listener);
        holder.vComments.setOnClickListener(listener);
        holder.vPlay.setOnClickListener(listener);
    }

    @Override
    public void onViewRecycled(@NonNull MomentViewHolder holder) {
        super.onViewRecycled(holder);
        // Ends the progress subscription once the card is off screen so later updates no longer
        // reach a holder that may be rebound.
        holder.dispose();
    }

    /**
     * Chooses the status text in a fixed order: video error first, then in progress, then a new
     * entry with status -4, else the not-waiting text. So an entry with both an error flag and
     * inProgress shows the failure text.
     */
    @StringRes
    private int getVideoStatus(Entry entry) {
        if (entry.videoErrorStatus) {
            return getFailVideoStatus(entry);
        } else if (entry.inProgress) {
            return getProgressVideoStatus(entry);
        } else if (entry.isNew() && entry.videoStatus == -4) {
            return R.string.error_upload_failed;
        } else {
            return R.string.not_waiting_to_upload;
        }
    }

    @StringRes
    private int getProgressVideoStatus(Entry entry) {
        return R.string.not_uploading;
    }

    @StringRes
    private int getFailVideoStatus(Entry entry) {
        return R.string.error_upload_failed;
    }

    /**
     * Reads a frame from a local video off the main thread, then posts it to the UI thread through
     * the app's current main activity. The UUID captured at call time must still match the
     * holder's, otherwise the holder was rebound and the frame is dropped.
     */
    private void showLocalVideoKeyframe(MomentViewHolder holder, String videoPath) {
        final UUID bindUuid = holder.getUuid();
        new Thread(() -> {
            Bitmap frame = VideoUtils.getFrameAt(videoPath, 1);
            Activity mainActivity = TweekabooApp.getInstance().getMainActivity();
            // When no main activity is registered the decoded frame is discarded.
            if (mainActivity != null) {
                mainActivity.runOnUiThread(() -> {
                    if (frame != null && bindUuid.equals(holder.getUuid())) {
                        holder.vImage.setImageBitmap(frame);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces the media with the error message while the source video for a pending
     * transformation cannot be found.
     */
    private void showVideoInProcessLabel(MomentViewHolder holder) {
        holder.vImage.setVisibility(View.GONE);
        holder.vPlay.setVisibility(View.GONE);
        holder.vErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without an entry or attachment. A synced entry without a remote video URL plays
     * the local file at the path held in base64String, and only if that file exists; all other
     * entries play the remote video URL when it is not null.
     */
    private void updateEntryAndPlayVideo(AbstractEntry entry) {
        if (entry == null) {
            return;
        }

        if (entry.getAttachment() == null) {
            return;
        }

        String videoUrl = entry.getAttachment().video;
        if (1 == entry.syncStatus && StringUtils.isEmpty(videoUrl)) {
            if (StringUtils.isNotEmpty(entry.base64String) && new File(entry.base64String).exists()) {
                playVideo(entry.base64String);
            }
        } else {
            if (videoUrl != null) {
                playVideo(videoUrl);
            }
        }
    }

    private void playVideo(String videoUrl) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);

        File videoFile = null;

        if (videoUrl.startsWith("/")) {
            videoFile = new File(videoUrl);
            if (videoFile.length() == 0) {
                return;
            }

            videoUrl = "file://" + videoUrl;
        }

        if (videoUrl.startsWith("file://")) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Local files are shared with the player as a content URI from the app's FileProvider
            // authority, with read permission granted to the receiving app.
            intent.setDataAndType(FileProvider.getUriForFile(activity,
                    "com.prinenor.indeemo.provider",
                    videoFile),
                    "video/*");
        } else {
            // Relative paths get the base address plus "files/" in front, and a doubled segment is
            // collapsed: "files/v.mp4" becomes base + "files/files/v.mp4", then base +
            // "files/v.mp4".
            if (!videoUrl.startsWith("http")) {
                videoUrl = String.format("%s%s/%s", "https://web-client.example/", "files", videoUrl).replace("files/files/", "files/");
            }
            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        }
        // Starts the player only when some app can handle the intent; otherwise a short toast is
        // shown.
        if (Utils.isIntentCallable(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "No video player detected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the card's views plus three pieces of per-bind state: the UUID checked by background
     * frame loads, the blink animator for the status text and the current progress subscription.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        protected TextView vSubject;
        public DynamicHeightImageView vImage;
        private TextView vDate, vTime;
        private LinearLayout vComments;
        private TextView vComment;
        private TextView vMore;
        private ViewGroup vSyncing;
        private TextView vSyncingStatus;
        private ImageButton vPlay;
        private TextView vErrorMessage;
        private RelativeLayout vImageHolder;
        /**
         * Replaced on every bind; compared by showLocalVideoKeyframe before it applies a frame.
         */
        private UUID uuid;
        private TextView vSyncingPercentage;
        private ProgressBar vSyncingProgress;
        private View vOverlay;
        private LinearLayout vRatingTool;
        private TextView vRatingLevelText;
        private ImageView vRatingImageView;
        private TextView vTagText;
        private AnimatorSet uploadingBlinkAnimator;
        private ImageView vUploadingCheckStatus;
        /**
         * Subscription to the upload percentage; replaced by subscribeToProgressChanges and ended
         * by dispose.
         */
        private Disposable progressDisposable;

        private MomentViewHolder(View itemView) {
            super(itemView);
            vSubject = itemView.findViewById(R.id.subject);
            vImage = itemView.findViewById(R.id.momentImage);
            vDate = itemView.findViewById(R.id.date);
            vTime = itemView.findViewById(R.id.time);
            vComments = itemView.findViewById(R.id.comments);
            vComment = itemView.findViewById(R.id.buttonComment);
            vMore = itemView.findViewById(R.id.buttonMore);
            vSyncing = itemView.findViewById(R.id.syncing);
            vSyncingStatus = itemView.findViewById(R.id.syncingStatus);
            vUploadingCheckStatus = itemView.findViewById(R.id.uploading_check_status);
            vPlay = itemView.findViewById(R.id.playButton);
            vErrorMessage = itemView.findViewById(R.id.momentErrorMessage);
            vImageHolder = itemView.findViewById(R.id.imageHolder);
            vSyncingPercentage = itemView.findViewById(R.id.syncing_percentage);
            vSyncingProgress = itemView.findViewById(R.id.syncing_progress);
            vOverlay = itemView.findViewById(R.id.overlay);
            vRatingTool = itemView.findViewById(R.id.ratingTool);
            vRatingLevelText = itemView.findViewById(R.id.ratingText);
            vRatingImageView = itemView.findViewById(R.id.ratingImageView);
            vTagText = itemView.findViewById(R.id.tagTitle);
            // Starts the percentage display at zero before any state is applied.
            setSyncingPercentage(0);
            // The blink animation is loaded once per holder and aimed at the status text, so start
            // and stop only toggle it.
            uploadingBlinkAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(vSyncingStatus.getContext(),
                    R.animator.uploading_blink);
            uploadingBlinkAnimator.setTarget(vSyncingStatus);
            uuid = UUID.randomUUID();
        }

        public void setUuid(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }

        public void showTag(String text) {
            vTagText.setText(text);
        }

        /**
         * Sets the level text, then shows a matching emoji only when emojis are enabled in
         * preferences. Width is the truncated scaled density times 24, so a density of 2.75 gives
         * 2 * 24 = 48 pixels. Levels outside -2 to 2 keep the previous image.
         */
        public void showRating(int ratingLevel, String level) {
            vRatingLevelText.setText(level);

            if (TweekabooApp.getInstance().getSharedPreferencesManager().isEmojiEnabled(TweekabooApp.getInstance())) {
                ViewGroup.LayoutParams layoutParams = vRatingImageView.getLayoutParams();
                layoutParams.width = (int) TweekabooApp.getContext().getResources().getDisplayMetrics().scaledDensity * 24;
                vRatingImageView.setLayoutParams(layoutParams);
                vRatingImageView.setVisibility(View.VISIBLE);

                SharedPreferencesManager sharedPreferencesManager = TweekabooApp.getInstance().getSharedPreferencesManager();

                List<String> ratingLevels = new ArrayList<>();

                ratingLevels.add(sharedPreferencesManager.getRatingLowerLevel(TweekabooApp.getContext()));
                ratingLevels.add(sharedPreferencesManager.getRatingLowLevel(TweekabooApp.getContext()));
                ratingLevels.add(sharedPreferencesManager.getRatingMediumLevel(TweekabooApp.getContext()));
                ratingLevels.add(sharedPreferencesManager.getRatingHighLevel(TweekabooApp.getContext()));
                ratingLevels.add(sharedPreferencesManager.getRatingHigherLevel(TweekabooApp.getContext()));

                if (ratingLevel == -2) {
                    vRatingImageView.setImageResource(R.drawable.ic_emoji_angry);
                    vRatingImageView.setContentDescription("Emoji Angry Face");
                } else if (ratingLevel == -1) {
                    vRatingImageView.setImageResource(R.drawable.ic_emoji_sad);
                    vRatingImageView.setContentDescription("Emoji Frowning Face");
                } else if (ratingLevel == 0) {
                    vRatingImageView.setImageResource(R.drawable.ic_emoji_normal);
                    vRatingImageView.setContentDescription("Emoji Neutral Face");
                } else if (ratingLevel == 1) {
                    vRatingImageView.setImageResource(R.drawable.ic_emoji_good);
                    vRatingImageView.setContentDescription("Emoji Slightly Smiling Face");
                } else if (ratingLevel == 2) {
                    vRatingImageView.setImageResource(R.drawable.ic_emoji_happy);
                    vRatingImageView.setContentDescription("Emoji Grinning Face");
                }
            } else {
                vRatingImageView.setLeft(0);
                vRatingImageView.setMaxWidth(0);
                vRatingImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Also clears padding, text and image so a later showRating starts from an empty tool.
         */
        public void hideRating() {
            vRatingTool.setPadding(0, 0, 0, 0);
            vRatingTool.setVisibility(View.GONE);
            vRatingLevelText.setText("");
            vRatingImageView.setImageDrawable(null);
        }

        public void startUploadingStatusAnimation() {
            uploadingBlinkAnimator.start();
        }

        public void stopUploadingStatusAnimation() {
            // Resets the animated properties to their start values and forces full opacity, then
            // pauses, so the text is never left dimmed mid-blink.
            uploadingBlinkAnimator.setupStartValues();
            vSyncingStatus.setAlpha(1f);
            uploadingBlinkAnimator.pause();
        }

        /**
         * Disposes any earlier subscription first, so a holder follows at most one entry's
         * progress; every emitted value updates the bar and the label.
         */
        public void subscribeToProgressChanges(Observable<Integer> observable) {
            dispose();
            progressDisposable = observable.subscribe(this::setSyncingPercentage);
        }

        /**
         * Writes the value to the progress bar and formats it through the percents string resource
         * for the label.
         */
        private void setSyncingPercentage(int value) {
            vSyncingProgress.setProgress(value);
            final Resources resources = vSyncingPercentage.getResources();
            final String percentString = resources.getString(R.string.percents, value);
            vSyncingPercentage.setText(percentString);
        }

        /**
         * Copies the state's four visibilities onto the play button, progress group, overlay and
         * status text, and resolves the overlay color from its resource id. States that carry a
         * progress value also update the percentage display.
         */
        public void applySyncingState(SyncingState syncingState) {
            vPlay.setVisibility(syncingState.playButtonVisibility);
            vSyncing.setVisibility(syncingState.progressVisibility);
            vOverlay.setVisibility(syncingState.backgroundOverlayVisibility);
            vOverlay.setBackgroundColor(ContextCompat.getColor(vOverlay.getContext(), syncingState.backgroundOverlayColor));
            vSyncingStatus.setVisibility(syncingState.syncingStatusVisibility);
            if (syncingState instanceof PercentageProgressSyncingState) {
                final int progress = ((VideoFailedSyncingState) syncingState).progress;
                setSyncingPercentage(progress);
            }
        }

        /**
         * Safe to call repeatedly or before any subscription; an already disposed subscription is
         * left alone.
         */
        public void dispose() {
            if (progressDisposable != null && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }
        }
    }

    /**
     * Immutable bundle describing one upload display: visibility constants for the play button,
     * progress group, status text and overlay, plus a color resource id for the overlay.
     */
    abstract static class SyncingState {
        final int playButtonVisibility;
        final int progressVisibility;
        final int syncingStatusVisibility;
        final int backgroundOverlayVisibility;
        final int backgroundOverlayColor;

        SyncingState(
                int playButtonVisibility,
                int progressVisibility,
                int syncingStatusVisibility,
                int backgroundOverlayVisibility,
                int backgroundOverlayColor
        ) {
            this.playButtonVisibility = playButtonVisibility;
            this.progressVisibility = progressVisibility;
            this.syncingStatusVisibility = syncingStatusVisibility;
            this.backgroundOverlayVisibility = backgroundOverlayVisibility;
            this.backgroundOverlayColor = backgroundOverlayColor;
        }
    }

    /**
     * State that also carries a percentage for applySyncingState to show.
     */
    abstract static class PercentageProgressSyncingState extends SyncingState {
        final int progress;

        PercentageProgressSyncingState(
                int playButtonVisibility,
                int progressVisibility,
                int syncingStatusVisibility,
                int backgroundOverlayVisibility,
                int backgroundOverlayColor,
                int progress
        ) {
            super(playButtonVisibility, progressVisibility, syncingStatusVisibility, backgroundOverlayVisibility,
                    backgroundOverlayColor);
            this.progress = progress;
        }
    }

    /**
     * Video upload: play button hidden but keeping its space, progress and status shown over a
     * dark overlay.
     */
    private static final class VideoUploadingSyncingState extends SyncingState {
        VideoUploadingSyncingState() {
            super(
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    R.color.background_overlay_dark
            );
        }
    }

    /**
     * Photo upload: only the status text is shown; no progress bar and no overlay.
     */
    private static final class PhotoUploadingSyncingState extends SyncingState {
        PhotoUploadingSyncingState() {
            super(
                    View.INVISIBLE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    android.R.color.transparent
            );
        }
    }

    /**
     * Notes have no media, so only the status text is shown in every sync state.
     */
    private static final class NoteSyncingState extends SyncingState {
        NoteSyncingState() {
            super(
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    android.R.color.transparent
            );
        }
    }

    /**
     * Finished video: play button back, progress hidden but keeping its space, overlay present but
     * transparent.
     */
    private static final class VideoCompletedSyncingState extends SyncingState {
        VideoCompletedSyncingState() {
            super(
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    android.R.color.transparent
            );
        }
    }

    /**
     * Finished photo: same as a finished video but without the play button.
     */
    private static final class PhotoCompletedSyncingState extends SyncingState {
        PhotoCompletedSyncingState() {
            super(
                    View.GONE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    android.R.color.transparent
            );
        }
    }

    /**
     * Failed video: the same layout as uploading, with the last known progress value kept on the
     * bar.
     */
    private static final class VideoFailedSyncingState extends PercentageProgressSyncingState {
        VideoFailedSyncingState(int progress) {
            super(
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    R.color.background_overlay_dark,
                    progress
            );
        }
    }

    /**
     * Failed photo: play button and progress hidden but keeping their space, no overlay, status
     * text shown.
     */
    private static final class PhotoFailedSyncingState extends SyncingState {
        PhotoFailedSyncingState() {
            super(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.GONE,
                    android.R.color.transparent
            );
        }
    }

    /**
     * Used for entries that are not Entry instances: every sync-related view is removed from the
     * layout.
     */
    private static final class DefaultSyncingState extends SyncingState {
        DefaultSyncingState() {
            super(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    android.R.color.transparent
            );
        }
    }
}
