/*
 * Turns a list of diary entries into cards for the main screen, with one card per entry. Each card
 * shows the author's first name, the date, an optional age measured from the activity's
 * child-filter birth date, a photo or video keyframe, the subject text, the latest comments and an
 * upload status. onCreateViewHolder inflates a card and MomentViewHolder caches its views;
 * onBindViewHolder fills them and picks a SyncingState subclass that sets the play button,
 * progress bar, status text and overlay in one step. Upload progress arrives from an RxJava
 * Observable and is disposed on every rebind and recycle. Taps open the detail screen, a comment
 * dialog, the fullscreen image viewer or a video player.
 */
package com.prinenor.indeemo.adapters;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.FullscreenImageActivity;
import com.prinenor.indeemo.activity.MomentDetailActivity;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.VideoTransformation;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.video.VideoPlayerActivity;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.ImageLoader;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.widgets.DynamicHeightImageView;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

/**
 * Accepts any AbstractEntry subtype: Entry gets comments and upload states, and any other entry is
 * treated as a PromotedEntry when tapped.
 */
public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder> {

    /**
     * Intent extra telling MomentDetailActivity whether "entryId" holds a promoted entry id rather
     * than a local entry id.
     */
    public static final String EXTRA_IS_PROMO = "isPromo";
    private final String TAG = MomentAdapter.class.getSimpleName();

    /**
     * Held by reference and only read here, so whoever changes the list must call the RecyclerView
     * notify methods afterwards.
     */
    private List<? extends AbstractEntry> momentList;
    /**
     * Formats both card dates and comment dates; SimpleDateFormat keeps mutable state, so it must
     * only be used from the thread that binds views.
     */
    private SimpleDateFormat displayDate = new SimpleDateFormat("dd MMM yyy");
    /**
     * Parses the stored entry date; if parsing fails, the card shows the raw string with no age
     * suffix.
     */
    private SimpleDateFormat fromDate = Constants.TWEEKABOO_DB_DATE_FORMAT;

    /**
     * Supplies the filter birth date, strings, colors, the layout inflater and postComment, and
     * launches every screen opened from a card.
     */
    private MainActivity activity;

    // Instantiates the basic Animation object
    protected final Animation anim = new AlphaAnimation(0.0f, 1.0f);

    /**
     * The list and activity are kept for the adapter's whole life; nothing here replaces either
     * one later.
     */
    public MomentAdapter(List<? extends AbstractEntry> momentList, MainActivity activity) {
        this.momentList = momentList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return momentList.size();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull final MomentViewHolder momentViewHolder, int i) {

        // The date is parsed first because the age suffix is measured from this parsed value, not
        // from the display string.
        final AbstractEntry moment = momentList.get(i);
        momentViewHolder.vFirstName.setText(moment.firstName);
        try {
            Date date = fromDate.parse(moment.date);
            String dateString = displayDate.format(date);

            Date dob = activity.getChildFilterDOB();
            // No birth date set, or an entry dated on or before it, shows just the formatted date;
            // only entries strictly after the birth date get an age.
            if(dob == null || !dob.before(date)) {
                momentViewHolder.vDate.setText(dateString);
            }
            else {
                long dif = date.getTime() - dob.getTime();
                // Whole days by integer division, so partial days are dropped; for example, 400
                // days and 20 hours gives 400.
                long days = dif / (1000 * 60 * 60 * 24);
                int monthLabel = R.string.date_string_month;

                // Over a year, years and leftover months come from a 365-day year: 500 days gives
                // 1.3699 years, which is 1 year, and 0.3699 × 12 = 4.44, which is 4 months.
                if(days > 365) {
                    double calculatedYears = (double)days / 365;
                    int years = (int)Math.floor(calculatedYears);
                    double calculatedMonths = (calculatedYears - years) * 12;
                    int months = (int)Math.floor(calculatedMonths);

                    String age;

                    // When the leftover rounds down to zero months only years are shown; for
                    // example, 370 days gives 1 year and 0.16 months, so only the year part
                    // appears.
                    if(months > 0) {
                        int yearLabel = years > 1 ? R.string.date_string_years : R.string.date_string_year;
                        monthLabel = months > 1 ? R.string.date_string_months : R.string.date_string_month;
                        age = "(" + years + " " + activity.getString(yearLabel) + ", "
                                + months + " " + activity.getString(monthLabel) + ")";
                    }
                    else {
                        int yearLabel = years > 1 ? R.string.date_string_years : R.string.date_string_year;
                        age = "(" + years + " " + activity.getString(yearLabel) + ")";
                    }

                    dateString = dateString + " " + age;
                }
                else if(days > 182) {
                    int months = (int)Math.floor(days / 30);
                    if(months > 1) {
                        monthLabel = R.string.date_string_months;
                    }

                    dateString = dateString + " ("+ months + " " + activity.getString(monthLabel) + ")";
                }
                else if(days > 31){
                    int weeks = (int)Math.floor(days / 7);
                    int weekLabel = weeks > 1 ? R.string.date_string_weeks : R.string.date_string_week;
                    dateString = dateString + " ("+ weeks + " " + activity.getString(weekLabel) + ")";
                }
                else {
                    // Counts of 0 and 1 both take the singular label, so a same-day entry reads as
                    // 0 with the singular word.
                    int dayLabel = days > 1 ? R.string.date_string_days : R.string.date_string_day;
                    dateString = dateString + " ("+ days + " " + activity.getString(dayLabel) + ")";
                }

                momentViewHolder.vDate.setText(dateString);
            }
        } catch (ParseException e) {
            // An unparseable date is shown exactly as stored.
            momentViewHolder.vDate.setText(moment.date);
        }

        // Reset image.
        momentViewHolder.vImage.setImageBitmap(null);
        // Holders are reused, so a card that last showed a video still processing would keep its
        // error label without this reset.
        momentViewHolder.vErrorMessage.setVisibility(View.GONE);
        // A media card gets a 200 dp image area by default; only the no-media branch below shrinks
        // it to 50 dp.
        momentViewHolder.vImageHolder.setMinimumHeight(Utils.dpToPx(activity, 200));

        // A converted video shows a remote keyframe from localPhotoUrl, while an unconverted one
        // draws a frame taken from a video file on the device.
        if("video".equals(moment.attachmentType)) {
            if(moment.getAttachment() != null) {
                momentViewHolder.vImage.setVisibility(View.VISIBLE);

                if(moment.getAttachment().converted) {
                    momentViewHolder.vPlay.setVisibility(View.VISIBLE);

                    float width = moment.getAttachment().keyframeImageSizeTimelineretinaWidth;
                    float height = moment.getAttachment().keyframeImageSizeFullviewretinaHeight;

                    momentViewHolder.vImage.setScale(1f);
                    String photoUrl = Utils.convertAmazonLink(moment.localPhotoUrl);

                    // Height at or above width, squares included, counts as portrait and uses the
                    // portrait placeholder; wider frames use the landscape placeholder.
                    if (height >= width) {
                        if (StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(photoUrl.trim())) {
                            ImageLoader
                                    .requestImage(activity, photoUrl)
                                    .placeholder(R.drawable.ic_timeline_placeholder_portrait)
                                    .centerCrop()
                                    .fitCenter()
                                    .error(R.drawable.ic_timeline_placeholder_portrait)
                                    .into(momentViewHolder.vImage);
                        }
                    } else {
                        if (StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(photoUrl.trim())) {
                            ImageLoader
                                    .requestImage(activity, photoUrl)
                                    .placeholder(R.drawable.ic_timeline_placeholder)
                                    .error(R.drawable.ic_timeline_placeholder_portrait)
                                    .into(momentViewHolder.vImage);
                        } else {
                            ImageLoader
                                    .requestImage(activity, photoUrl)
                                    .centerCrop()
                                    .fitCenter()
                                    .into(momentViewHolder.vImage);
                        }
                    }

                }
                else {
                    // The stored transformation JSON names the source video; the input file is
                    // tried first, then its trimmed copy; if neither exists the processing label
                    // replaces the image.
                    VideoTransformation videoTransformation = null;

                    if(moment instanceof Entry) {
                        Entry entry = (Entry) moment;

                        if(entry.videoTransformation != null) {
                            Gson gson = new Gson();
                            videoTransformation = gson.fromJson(entry.videoTransformation, VideoTransformation.class);

                            if(new File(videoTransformation.getInputVideoUri()).exists()) {
                                // The path found is written back into the attachment, so a later
                                // play tap passes this file to updateEntryAndPlayVideo.
                                moment.getAttachment().video = videoTransformation.getInputVideoUri();
                            } else if(new File(VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri())).exists()) {
                                moment.getAttachment().video = VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri());
                            }
                            else {
                                showVideoInProcessLabel(momentViewHolder);
                            }

                            momentViewHolder.vImage.setScale(1f);
                            momentViewHolder.vPlay.setVisibility(View.VISIBLE);
                            showLocalVideoKeyframe(momentViewHolder, moment.getAttachment().video);
                        }
                    }

                    // Without a transformation, whether the entry is not an Entry or has no JSON,
                    // base64String is passed on as the video path for the keyframe.
                    if(videoTransformation == null) {
                        momentViewHolder.vImage.setScale(1f);
                        momentViewHolder.vPlay.setVisibility(View.VISIBLE);
                        showLocalVideoKeyframe(momentViewHolder, moment.base64String);
                    }
                }
            }
        }
        else if(!StringUtils.isEmpty(moment.localPhotoUrl)) {
            momentViewHolder.vImage.setVisibility(View.VISIBLE);
            momentViewHolder.vPlay.setVisibility(View.GONE);

            // URLs with a "file:" prefix are loaded as given; all others go through
            // convertAmazonLink and are skipped when blank after trimming.
            if(moment.localPhotoUrl.startsWith("file:")) {
                ImageLoader
                        .requestImage(activity, moment.localPhotoUrl)
                        .centerCrop()
                        .fitCenter()
                        .into(momentViewHolder.vImage);
            }
            else {
                String photoUrl = Utils.convertAmazonLink(moment.localPhotoUrl);
                if(StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(photoUrl.trim())) {
                    ImageLoader
                            .requestImage(activity, photoUrl)
                            .centerCrop()
                            .fitCenter()
                            .into(momentViewHolder.vImage);
                }
            }
        }
        else if("photo".equals(moment.attachmentType) && moment.getAttachment() != null && !StringUtils.isEmpty(moment.getAttachment().fullviewretina)) {
            momentViewHolder.vImage.setVisibility(View.VISIBLE);
            momentViewHolder.vPlay.setVisibility(View.GONE);

            float width = moment.getAttachment().fullviewstandarWidth;
            float height = moment.getAttachment().fullviewstandarHeight;

            // Height over width; for example, an image 1200 wide and 800 high gives a scale of
            // 0.667.
            float scale = height/width;
            momentViewHolder.vImage.setScale(scale);
            String photoUrl = Utils.convertAmazonLink(moment.getAttachment().fullviewstandard);

            // Strictly taller images count as portrait here, so a square photo takes the
            // center-crop branch below, unlike the video rule above.
            if(height > width) {
                if(StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(photoUrl.trim())) {
                    ImageLoader
                            .requestImage(activity, photoUrl)
                            .placeholder(R.drawable.ic_timeline_placeholder_portrait)
                            .fitCenter()
                            .error(R.drawable.ic_timeline_placeholder_portrait)
                            .into(momentViewHolder.vImage);
                }
            }
            else {
                if(StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(photoUrl.trim())) {
                    ImageLoader
                            .requestImage(activity, photoUrl)
                            .placeholder(R.drawable.ic_timeline_placeholder_portrait)
                            .error(R.drawable.ic_timeline_placeholder_portrait)
                            .fitCenter()
                            .centerCrop()
                            .into(momentViewHolder.vImage);
                }
            }
        }
        else {
            // A text-only entry hides all media and collapses the image area to 50 dp.
            momentViewHolder.vImage.setVisibility(View.GONE);
            momentViewHolder.vPlay.setVisibility(View.GONE);
            momentViewHolder.vImageHolder.setMinimumHeight(Utils.dpToPx(activity, 50));
        }

        // Content is shown only after a subject, joined with " - "; content without a subject
        // leaves the text view hidden.
        if(StringUtils.isNotEmpty(moment.subject)) {
            momentViewHolder.vSubject.setVisibility(View.VISIBLE);
            String text = moment.subject;
            if(moment.content != null && moment.content.length() > 0) {
                text += " - " + moment.content;
            }

            momentViewHolder.vSubject.setEllipsize(TextUtils.TruncateAt.END);
            momentViewHolder.vSubject.setMaxLines(10);
            momentViewHolder.vSubject.setText(text);

            // Line counts exist only after layout, so truncation waits for the next global layout
            // pass; removing the listener first makes it run once per bind.
            momentViewHolder.vSubject.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {

                    ViewTreeObserver obs = momentViewHolder.vSubject.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);

                    if(momentViewHolder.vSubject.getLineCount() > 10) {
                        // getLineEnd(9) is the end of the tenth line, counting from zero; if it is
                        // 500, the text becomes characters 0 to 496 plus "...", so the ellipsis
                        // fits inside ten lines.
                        int lineEndIndex = momentViewHolder.vSubject.getLayout().getLineEnd(9);
                        String text = momentViewHolder.vSubject.getText().subSequence(0, lineEndIndex-3) + "...";

                        momentViewHolder.vSubject.setText(text);
                    }

                    // Linkify runs after any truncation, so links are built on the text that is
                    // finally shown.
                    Utils.linkify(activity, momentViewHolder.vSubject);
                }
            });
        }
        else {
            momentViewHolder.vSubject.setVisibility(View.GONE);
        }

        try {
            // The comment rows from the previous entry bound to this reused holder are cleared
            // before new ones are added.
            momentViewHolder.vComments.removeAllViews();
        }
        catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        // Promoted entries cannot be commented on, so they get no comment button.
        if(moment instanceof PromotedEntry) {
            momentViewHolder.vComment.setVisibility(View.GONE);
        } else {
            momentViewHolder.vComment.setVisibility(View.VISIBLE);
        }

        if(moment instanceof Entry) {
            Entry entry = (Entry) moment;
            if(entry.entryComments.size() > 0) {
                int count = 0;

                for(Comment comment : entry.getComments()) {
                    count++;

                    // Get latest 3 comments
                    if(entry.getComments().size() - count < 3) {
                        // Inflated with no parent, so the row takes default layout params from
                        // addView on the comments container.
                        @SuppressLint("InflateParams") RelativeLayout v = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.comment_item, null);

                        TextView vProfileName = v.findViewById(R.id.profileName);
                        TextView vDate = v.findViewById(R.id.date);
                        TextView vComment = v.findViewById(R.id.comment);
                        CircleImageView vProfileImage = v.findViewById(R.id.profileImage);

                        // The name shown is the first name plus the surname initial; for example,
                        // first name Ann and surname Lee give "Ann L".
                        String name = comment.firstName;
                        if(!StringUtils.isEmpty(comment.surname)) {
                            name += " " + comment.surname.charAt(0);
                        }
                        vProfileName.setText(name);

                        try {
                            // The row is freshly inflated, so when parsing fails the date view
                            // keeps the layout's default text.
                            vDate.setText(displayDate.format(Constants.INDEEMO_DB_DATE_FORMAT.parse(comment.added)));
                        } catch (ParseException e) {
                            Log.e(TAG, e.getLocalizedMessage(), e);
                        }
                        vComment.setText(comment.comment);

                        momentViewHolder.vComments.addView(v);

                        // A profile image is requested only when the photo URL has non-space
                        // characters.
                        if(comment.photoUrl.trim().length() > 0) {
                            ImageLoader
                                    .requestImage(activity, Utils.convertAmazonLink(comment.photoUrl))
                                    .fitCenter()
                                    .into(vProfileImage);
                        }
                    }
                }

                // More than three comments adds one "more comments" row after the three shown.
                if(entry.getComments().size() > 3) {
                    @SuppressLint("InflateParams") RelativeLayout v = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.more_comments, null);
                    momentViewHolder.vComments.addView(v);
                }
            }
        }

        // Drops any progress subscription from the entry this holder showed before, so an old
        // stream cannot write percentages into this card.
        momentViewHolder.dispose();
        // Shown as uploading only when the Entry is new or not yet synced (syncStatus other than
        // 1), has no video error and no error code, and reports an upload in progress.
        if(moment instanceof Entry
                && (moment.isNew() || moment.syncStatus != 1)
                && !((Entry) moment).videoErrorStatus
                && StringUtils.isEmpty(moment.errorCode)
                && ((Entry) moment).isUploadInProgress()) {

            Entry fullEntry = (Entry) moment;
            momentViewHolder.vSyncingStatus.setTypeface(null, Typeface.BOLD);
            momentViewHolder.vSyncingStatus.setTextColor(activity.getResources().getColor(R.color.progress_orange));
            // The status text blinks while uploading; both other branches stop the blink and
            // restore full opacity.
            momentViewHolder.startUploadingStatusAnimation();
            // Video, photo and note states differ in which of the play button, progress bar and
            // overlay are visible.
            momentViewHolder.applySyncingState(moment.isVideo()
                    ? new VideoUploadingSyncingState()
                    : moment.isPhoto()
                    ? new PhotoUploadingSyncingState()
                    : new NoteSyncingState());
            String text = activity.getString(getVideoStatus(fullEntry));
            // Each emitted value moves the bar and percent label until dispose is called on rebind
            // or recycle.
            momentViewHolder.subscribeToProgressChanges(fullEntry.observeProgress());
            momentViewHolder.vSyncingStatus.setText(text);
        }
        else {

            if(moment instanceof Entry) {
                final Entry entry = (Entry) moment;
                int videoStatus = entry.videoStatus;
                // Entries that are new, or that have any nonzero videoStatus, get the failure
                // look: bold red text and, for video, the last progress value from
                // entry.getProgress().
                if(moment.isNew() || videoStatus != 0) {
                    momentViewHolder.vSyncingStatus.setTypeface(null, Typeface.BOLD);

                    final int errorTextColor = activity.getResources().getColor(R.color.error_red);
                    final String errorText = activity.getString(getVideoStatus(entry));
                    momentViewHolder.applySyncingState(moment.isVideo()
                            ? new VideoFailedSyncingState(entry.getProgress())
                            : moment.isPhoto()
                            ? new PhotoFailedSyncingState()
                            : new NoteSyncingState());
                    momentViewHolder.stopUploadingStatusAnimation();
                    momentViewHolder.vSyncingStatus.setTextColor(errorTextColor);
                    momentViewHolder.vSyncingStatus.setText(errorText);
                } else {

                    // A synced entry with videoStatus 0 ends here with normal-weight accent text
                    // and the completed layout.
                    momentViewHolder.vSyncingStatus.setTypeface(null, Typeface.NORMAL);
                    final String notUploadedText = activity.getString(R.string.not_uploaded);
                    final int notUploadedTextColor = activity.getResources().getColor(R.color.accent);
                    momentViewHolder.applySyncingState(moment.isVideo()
                            ? new VideoCompletedSyncingState()
                            : moment.isPhoto()
                            ? new PhotoCompletedSyncingState()
                            : new NoteSyncingState());
                    momentViewHolder.stopUploadingStatusAnimation();
                    momentViewHolder.vSyncingStatus.setTextColor(notUploadedTextColor);
                    momentViewHolder.vSyncingStatus.setText(notUploadedText);
                }
            } else {
                // Non-Entry items hide every syncing view; the status text itself is left
                // unchanged.
                momentViewHolder.vSyncingStatus.setTextColor(activity.getResources().getColor(R.color.accent));
                momentViewHolder.applySyncingState(new DefaultSyncingState());
            }
        }

        // One listener is built per bind and shared by six views; it switches on the clicked
        // view's id and captures this bind's entry.
        View.OnClickListener listener = new View.OnClickListener() {

            // Created once per listener, so repeated taps reuse this Intent and overwrite its
            // extras.
            final Intent i = new Intent(activity, MomentDetailActivity.class);
            EditText tvComment;

            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.subject:
                    case R.id.comments:
                    case R.id.buttonMore:
                        if(moment instanceof Entry) {
                            i.putExtra("entryId", moment.localId);
                        } else {
                            // Anything that is not an Entry is cast to PromotedEntry, and its
                            // promoted id replaces the local id.
                            PromotedEntry promoted = (PromotedEntry)moment;
                            i.putExtra("entryId", promoted.promoted_entry_id);
                        }

                        i.putExtra(EXTRA_IS_PROMO, moment instanceof PromotedEntry);

                        // The result of request code 3 returns to the activity's onActivityResult.
                        activity.startActivityForResult(i, 3);
                        break;

                    case R.id.buttonComment:

                        final MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                                .positiveButton(R.string.button_post, null, d -> {
                                    activity.postComment(moment, tvComment.getText().toString());
                                    return Unit.INSTANCE;
                                })
                                .negativeButton(R.string.button_cancel, null, null);
                        // The comment layout is attached before getCustomView is called, since
                        // that lookup needs the custom view to exist.
                        DialogCustomViewExtKt.customView(dialog, R.layout.comment_dialog_content, null, true, false, false, false);

                        // Set after build but before show. The Post callback reads this field when
                        // Post is pressed.
                        tvComment = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.editTextComment);
                        // Asks for the soft keyboard to open along with the dialog, so the user
                        // can type at once.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();

                        break;

                    case R.id.playButton:
                        updateEntryAndPlayVideo(moment);
                        break;

                    case R.id.momentImage:
                        // Photos open full screen with the large attachment image when one exists,
                        // or else localPhotoUrl; any other type is played as a video.
                        if("photo".equals(moment.attachmentType)) {
                            Intent fullscreen = new Intent(activity, FullscreenImageActivity.class);
                            String url = moment.getAttachment() != null && moment.getAttachment().large != null
                                    ? Utils.convertAmazonLink(moment.getAttachment().large)
                                    : moment.localPhotoUrl;
                            fullscreen.putExtra("url", url);
                            activity.startActivity(fullscreen);
                        } else {
                            updateEntryAndPlayVideo(moment);
                        }
                        break;

                    default:
                        Log.d(TAG, "ID: " + view.getId());
                        break;
                }
            }
        };
        // The same listener instance is set on every clickable view, so each click is handled by
        // the id switch above.
        momentViewHolder.vMore.setOnClickListener(listener);
        momentViewHolder.vComment.setOnClickListener(listener);
        momentViewHolder.vImage.setOnClickListener(listener);
        momentViewHolder.vSubject.setOnClickListener(listener);
        momentViewHolder.vComments.setOnClickListener(listener);
        momentViewHolder.vPlay.setOnClickListener(listener);

    }

    @Override
    public void onViewRecycled(MomentViewHolder holder) {
        super.onViewRecycled(holder);
        // Ends the progress stream when a card leaves the screen, so it stops updating views that
        // may be rebound to another entry.
        holder.dispose();
    }

    @StringRes
    private int getVideoStatus(final Entry fullEntry) {
        if (fullEntry.videoErrorStatus) {
            return getFailVideoStatus(fullEntry);
        } else if (fullEntry.inProgress) {
            return getProgressVideoStatus(fullEntry);
        }
        return R.string.not_waiting_to_upload;
    }

    @StringRes
    private int getProgressVideoStatus(final Entry fullEntry) {
        final int state = fullEntry.videoStatus;
        return R.string.not_uploading;
    }

    @StringRes
    private int getFailVideoStatus(final Entry fullEntry) {
        final int state = fullEntry.videoStatus;
        return R.string.error_upload_failed;
    }

    /**
     * Takes a frame through VideoUtils.getFrameAt with argument 1; a null result leaves the image
     * cleared by the bind reset.
     */
    private void showLocalVideoKeyframe(MomentViewHolder momentViewHolder, String url) {
        Bitmap bitmap = VideoUtils.getFrameAt(url, 1);
        if (bitmap != null) {
            momentViewHolder.vImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the image and play button and shows the error message view in their place.
     */
    private void showVideoInProcessLabel(MomentViewHolder momentViewHolder){
        momentViewHolder.vImage.setVisibility(View.GONE);
        momentViewHolder.vPlay.setVisibility(View.GONE);
        momentViewHolder.vErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * A synced entry (syncStatus 1) with no attachment video falls back to base64String as a file
     * path and plays only if that file exists; otherwise a non-null attachment URL is played, and
     * an entry with no attachment does nothing.
     */
    private void updateEntryAndPlayVideo(final AbstractEntry moment) {
        if (moment == null) {
            return;
        }
        if (moment.getAttachment() != null) {
            String url = moment.getAttachment().video;
            if (1 == moment.syncStatus && StringUtils.isEmpty(url)) {
                if (StringUtils.isNotEmpty(moment.base64String) && new File(moment.base64String).exists()) {
                    playVideo(moment.base64String);
                }
            } else if (url != null) {
                playVideo(url);
            }
        }
    }

    private void playVideo(String url){
        Intent i = new Intent(activity, VideoPlayerActivity.class);

        if (url.startsWith("/")) {
            url = "file://" + url;
        }

        File video = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);

        if(url.startsWith("file://")) {
            // File.length() is 0 both for empty files and for missing ones, so either case returns
            // without opening a player.
            if(video.length() == 0) {
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && url.startsWith("file://")) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(activity, "com.prinenor.indeemo.provider", video);
            i.setDataAndType(contentUri, "video/*");
        } else {
            i.setDataAndType(Uri.parse(url), "video/*");
        }

        // Starts the player only if some activity can handle the Intent; otherwise it shows a
        // short toast instead.
        if(Utils.isIntentCallable(activity, i)) {
            activity.startActivity(i);
        }
        else {
            Toast.makeText(activity, "No video player detected", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached, since RecyclerView adds
        // the view itself.
        View item = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout, viewGroup, false);

        return new MomentViewHolder(item);
    }

    /**
     * Constructor arguments are visibilities for the play button, progress area, status text and
     * overlay, then the overlay color; a note shows only its status text.
     */
    private final class NoteSyncingState extends SyncingState {
        NoteSyncingState() {
            super(View.GONE, View.GONE, View.VISIBLE, View.GONE, android.R.color.transparent);
        }
    }

    /**
     * Hides every syncing view; used for non-Entry items.
     */
    private final class DefaultSyncingState extends SyncingState {
        DefaultSyncingState() {
            super(View.GONE, View.GONE, View.GONE, View.GONE, android.R.color.transparent);
        }
    }

    private final class PhotoCompletedSyncingState extends SyncingState {
        PhotoCompletedSyncingState() {
            // INVISIBLE keeps the progress area's space while hiding it, so the card does not
            // shift when uploads finish.
            super(View.GONE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, android.R.color.transparent);
        }
    }

    private final class VideoCompletedSyncingState extends SyncingState {
        VideoCompletedSyncingState() {
            super(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, android.R.color.transparent);
        }
    }

    private final class PhotoFailedSyncingState extends SyncingState {
        PhotoFailedSyncingState() {
            super(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, android.R.color.transparent);
        }
    }

    /**
     * The only state that carries a percentage: it keeps the play button's space, shows the bar
     * and a dark overlay, and holds the progress reached.
     */
    private final class VideoFailedSyncingState extends PercentageProgressSyncingState {
        VideoFailedSyncingState(int progress) {
            super(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, R.color.background_overlay_dark, progress);
        }
    }

    private final class PhotoUploadingSyncingState extends SyncingState {
        PhotoUploadingSyncingState() {
            // The photo upload state leaves out the progress bar and overlay; only the status text
            // stays visible.
            super(View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE, android.R.color.transparent);
        }
    }

    private final class VideoUploadingSyncingState extends SyncingState {
        VideoUploadingSyncingState() {
            // The video upload state shows the bar and a dark overlay, so percentages streamed
            // from the Observable are visible over the keyframe.
            super(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, R.color.background_overlay_dark);
        }
    }

    /**
     * Adds a progress value that applySyncingState writes to the bar and label.
     */
    abstract class PercentageProgressSyncingState extends SyncingState {
        final int progress;

        PercentageProgressSyncingState(int playButtonVisibility,
                                       int progressVisibility,
                                       int syncingStatusVisibility,
                                       int backgroundOverlayVisibility,
                                       @ColorRes int backgroundOverlayColor,
                                       int progress) {
            super(playButtonVisibility, progressVisibility, syncingStatusVisibility, backgroundOverlayVisibility, backgroundOverlayColor);
            this.progress = progress;
        }
    }

    /**
     * Groups the view settings that applySyncingState applies together, so a reused card never
     * keeps a visibility from an earlier entry.
     */
    abstract class SyncingState {
        final int playButtonVisibility;
        final int progressVisibility;
        final int syncingStatusVisibility;
        final int backgroundOverlayVisibility;
        @ColorRes
        final int backgroundOverlayColor;


        SyncingState(int playButtonVisibility,
                     int progressVisibility,
                     int syncingStatusVisibility,
                     int backgroundOverlayVisibility,
                     @ColorRes int backgroundOverlayColor) {
            this.playButtonVisibility = playButtonVisibility;
            this.progressVisibility = progressVisibility;
            this.syncingStatusVisibility = syncingStatusVisibility;
            this.backgroundOverlayVisibility = backgroundOverlayVisibility;
            this.backgroundOverlayColor = backgroundOverlayColor;
        }
    }

    /**
     * Static, so it holds no reference to the adapter; the adapter reaches its private views
     * directly from the enclosing class.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {

        protected TextView vSubject;
        private DynamicHeightImageView vImage;
        private TextView vFirstName;
        private TextView vDate;
        private LinearLayout vComments;
        private ImageButton vComment;
        private ImageButton vMore;
        private ViewGroup vSyncing;
        private TextView vSyncingStatus;
        private ImageButton vPlay;
        private TextView vErrorMessage;
        private RelativeLayout vImageHolder;
        private TextView vSyncingPercentage;
        private ProgressBar vSyncingProgress;
        private View vOverlay;
        /**
         * Loaded once per holder and reused by every start and stop.
         */
        private AnimatorSet uploadingBlinkAnimator;
        /**
         * The only live progress subscription; subscribeToProgressChanges replaces it, and dispose
         * ends it.
         */
        private Disposable progressDisposable;

        // Looks up the views of card_layout.xml
        private MomentViewHolder(View itemView) {
            super(itemView);
            vSubject = itemView.findViewById(R.id.subject);
            vImage = itemView.findViewById(R.id.momentImage);
            vFirstName = itemView.findViewById(R.id.profileName);
            vDate = itemView.findViewById(R.id.date);
            vComments = itemView.findViewById(R.id.comments);
            vComment = itemView.findViewById(R.id.buttonComment);
            vMore = itemView.findViewById(R.id.buttonMore);
            vSyncing = itemView.findViewById(R.id.syncing);
            vSyncingStatus = itemView.findViewById(R.id.syncingStatus);
            vPlay = itemView.findViewById(R.id.playButton);
            vErrorMessage = itemView.findViewById(R.id.momentErrorMessage);
            vImageHolder = itemView.findViewById(R.id.imageHolder);
            vSyncingPercentage = itemView.findViewById(R.id.syncing_percentage);
            vSyncingProgress = itemView.findViewById(R.id.syncing_progress);
            vOverlay = itemView.findViewById(R.id.overlay);

            // Starts at 0% so a new card never shows an empty percent label.
            setSyncingPercentage(0);

            uploadingBlinkAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(vSyncingStatus.getContext(), R.animator.uploading_blink);
            // Bound to the status text once here, so start and stop need no target.
            uploadingBlinkAnimator.setTarget(vSyncingStatus);
        }

        public void startUploadingStatusAnimation() {
            // Below KitKat the blink duration is fixed at 800 ms before starting.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                uploadingBlinkAnimator.setDuration(800);
            }
            uploadingBlinkAnimator.start();
        }

        public void stopUploadingStatusAnimation() {
            // Resets to the animator's start values and forces full opacity before pausing, so the
            // text is left fully visible instead of frozen mid-blink.
            uploadingBlinkAnimator.setupStartValues();
            vSyncingStatus.setAlpha(1);
            uploadingBlinkAnimator.pause();
        }

        public void subscribeToProgressChanges(Observable<Integer> progressObservable) {
            // Overwrites the field without disposing the old value, so callers must call dispose
            // first, as onBindViewHolder does.
            progressDisposable = progressObservable.subscribe(progress -> setSyncingPercentage(progress.intValue()));
        }

        private void setSyncingPercentage(int progress) {
            vSyncingProgress.setProgress(progress);
            Resources resources = vSyncingPercentage.getResources();
            // The value fills the R.string.percents format, and the bar gets the same integer.
            vSyncingPercentage.setText(resources.getString(R.string.percents, progress));
        }

        public void applySyncingState(SyncingState state) {
            vPlay.setVisibility(state.playButtonVisibility);
            vSyncing.setVisibility(state.progressVisibility);
            vOverlay.setVisibility(state.backgroundOverlayVisibility);
            // The color resource is resolved on every apply, so each state can carry a different
            // overlay color.
            vOverlay.setBackgroundColor(ContextCompat.getColor(vOverlay.getContext(), state.backgroundOverlayColor));
            vSyncingStatus.setVisibility(state.syncingStatusVisibility);
            // VideoFailedSyncingState is the only PercentageProgressSyncingState subclass, which
            // the cast relies on; other states leave the bar's last value as it was.
            if (state instanceof PercentageProgressSyncingState) {
                setSyncingPercentage(((VideoFailedSyncingState) state).progress);
            }
        }

        public void dispose() {
            // Does nothing when no subscription exists or it is already disposed, so rebind and
            // recycle can both call it.
            if (progressDisposable != null && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }
        }
    }
}
