/*
 * Shows one moment: either an Entry looked up by its localId or, when the intent's "isPromo" flag
 * is set, a PromotedEntry looked up by promoted_entry_id. It renders the author, date, media,
 * title, comments, tagged children and album names, and lets the user open the image full screen,
 * play the video, post a comment or open the edit screen. The shared moment field is reloaded from
 * the database on every onResume and then redrawn by fillUI, and the click listeners read it at
 * click time. A posted comment goes to the web service on an io thread and is added to the list on
 * the main thread. When the server reports success it is also saved locally, and
 * setResult(RESULT_OK) tells the caller that the entry changed.
 */
package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.manager.MomentManager;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.VideoTransformation;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.EntryToAlbum;
import com.prinenor.indeemo.models.db.EntryToChild;
import com.prinenor.indeemo.models.ws.CommentAddResponseModel;
import com.prinenor.indeemo.screens.video.VideoPlayerActivity;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.Constants;
import com.prinenor.indeemo.util.ImageLoader;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * This activity is used to show the moment details
 */
public class MomentDetailActivity extends ActionBarActivitySpiced
{
    /**
     * Extra read from the edit screen's result intent; when it is true, this activity passes
     * RESULT_OK on to its own caller so that caller can refresh.
     */
    public static final String KEY_ENTRY_WAS_UPDATED = "com.prinenor.indeemo.key.entryupdated";

    public final String TAG = "MomentDetail";

    private Toolbar       toolbar;
    private TextView      date, firstName, subject;
    private ImageView     momentImage;
    private LinearLayout  comments, childChips;
    private ImageButton   showCommentDialog;
    private ImageButton   playButton;
    private HorizontalScrollView  childScroll;
    private AbstractEntry moment;
    private ArrayList<Integer>    currentShares = new ArrayList<>();
    /**
     * Display format for moment and comment dates. Values stored in the database are first parsed
     * with fromDate and then re-formatted with this one.
     */
    private SimpleDateFormat displayDate = new SimpleDateFormat("dd MMM yyy");
    /**
     * Database date format. It parses stored dates and also formats the timestamp of a newly
     * posted comment, so fillUI can parse that comment later.
     */
    private SimpleDateFormat fromDate    = Constants.TWEEKABOO_DB_DATE_FORMAT;
    private CircleImageView profileImage;
    private TextView        albums;
    /**
     * Set by loadMoment from the "fromNotifications" extra; it decides where Up navigation leads.
     */
    private boolean         fromNotification;
    private MaterialDialog  progressDialog;
    /**
     * True only for an Entry whose familyId matches the stored family id, so promoted moments are
     * never owned. It controls whether the edit menu item is visible.
     */
    private boolean         isOwner    = false;
    /**
     * Holds the comment-post subscription so onDestroy can dispose it and a late response never
     * touches views that are gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MomentManager momentManager  = (MomentManager) application.getManager(MomentManager.class.getSimpleName());
        moment = loadMoment();

        // Ownership is worked out once, in onCreate. Later reloads in onResume do not recompute
        // it.
        if(moment instanceof Entry && ((Entry) moment).familyId == getSharedPreferencesManager().getFamilyId(this))
        {
            isOwner = true;
        }

        // The layout must be set before initUIComponents, because findViewById returns views only
        // from the inflated content. Listeners and fillUI in turn need those views.
        setContentView(R.layout.activity_moment_detail);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initUIComponents();
        setUpDrawerAndToolbars();
        initListeners();
        // If loadMoment returned null, fillUI returns at once. onResume, which runs next, then
        // finishes the activity.
        fillUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on every resume picks up changes saved by the edit screen or elsewhere. A
        // missing row, such as a deleted entry, closes the screen.
        moment = loadMoment();
        if(moment != null)
        {
            // Lets EntryDao initialize the Entry before fillUI reads it. Promoted moments skip
            // this step.
            initializeMoment();
            fillUI();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clearing disposes a pending comment request, so its callback cannot run after the views
        // are destroyed.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // Only an OK result carrying the updated flag is passed on. Other results leave this
            // activity's result unchanged.
            if( data.getBooleanExtra(KEY_ENTRY_WAS_UPDATED, false) )
            {
                setResult(RESULT_OK);
            }
        }
    }

    private void initializeMoment()
    {
        try
        {
            if(moment instanceof Entry)
            {
                ((EntryDao) TweekabooApp.getDBHelper().getDao(Entry.class)).initialize((Entry) moment);
            }
        }
        catch(SQLException e)
        {
            // A failure is only logged; fillUI still runs with the moment as it was loaded.
            Log.e(TAG, "Error initializing moment", e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_moment_detail, menu);
        // Edit is offered only to the owning family, and only for moments that are not new.
        menu.findItem(R.id.action_edit).setVisible(isOwner && !moment.isNew());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id == R.id.action_settings)
        {
            return true;
        }
        else if(id == R.id.action_edit)
        {
            // Opens MomentActivity in edit mode, passing the moment's localId as "moment". The
            // result comes back through onActivityResult with request code 0.
            Intent editActivityIntent = new Intent(this, MomentActivity.class);
            editActivityIntent.setAction(Intent.ACTION_EDIT);
            editActivityIntent.putExtra("moment", moment.localId);
            startActivityForResult(editActivityIntent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Intent getSupportParentActivityIntent()
    {
        // When the screen was opened from a notification, Up returns to the notifications list
        // instead of the declared parent.
        if(fromNotification)
        {
            return new Intent(this, NotificationsActivity.class);
        }
        else
        {
            return super.getSupportParentActivityIntent();
        }
    }

    public void initUIComponents()
    {
        toolbar            = findViewById(R.id.toolbar);
        subject            = findViewById(R.id.subject);
        momentImage        = findViewById(R.id.momentImage);
        firstName          = findViewById(R.id.profileName);
        date               = findViewById(R.id.date);
        comments           = findViewById(R.id.comments);
        profileImage       = findViewById(R.id.profileImage);
        childChips         = findViewById(R.id.childrenChips);
        albums             = findViewById(R.id.albums);
        childScroll        = findViewById(R.id.childScrollView);
        showCommentDialog  = findViewById(R.id.buttonComment);
        playButton         = findViewById(R.id.playButton);

        // Promoted moments cannot be commented on, so the comment button is hidden.
        if(isPromoMoment())
        {
            showCommentDialog.setVisibility(View.GONE);
        }

        // One progress dialog, with a ProgressBar as its body, is built here and reused for every
        // comment post.
        progressDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR()).message(R.string.not_saving, null, null);
        DialogCustomViewExtKt.customView(progressDialog, null, new ProgressBar(this), false, false, false, false);
    }

    public void initListeners()
    {
        momentImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Prefers the large attachment URL, passed through convertAmazonLink. Otherwise it
                // falls back to localPhotoUrl as it is.
                final String imageUrl = moment.getAttachment() != null && moment.getAttachment().large != null ?
                                        Utils.convertAmazonLink(moment.getAttachment().large) :
                                        moment.localPhotoUrl;

                Intent fullImageIntent = new Intent(MomentDetailActivity.this, FullscreenImageActivity.class);
                fullImageIntent.putExtra("url", imageUrl);
                startActivity(fullImageIntent);
            }
        });

        showCommentDialog.setOnClickListener(new View.OnClickListener()
        {
            // Reassigned on every click before the dialog is shown, so the Post callback reads the
            // text field of the dialog that was just built.
            EditText newComment;
            @Override
            public void onClick(View v)
            {
                MaterialDialog dialog = new MaterialDialog(MomentDetailActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR())
                        .positiveButton(R.string.button_post, null, d ->
                        {
                            // Tapping Post sends the typed text; postComment ignores an empty
                            // string.
                            postComment(moment, newComment.getText().toString());
                            return Unit.INSTANCE;
                        })
                        .negativeButton(R.string.button_cancel, null, null);
                DialogCustomViewExtKt.customView(dialog, R.layout.comment_dialog_content, null, true, false, false, false);
                newComment = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.editTextComment);
                // Opens the soft keyboard together with the dialog so the user can type straight
                // away.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The path may be the server video or a local file that fillUI placed in the
                // attachment while the video is not yet converted.
                String videoFileName = moment.getAttachment().video;

                if(videoFileName == null) return;
                Intent playVideoIntent = new Intent(MomentDetailActivity.this, VideoPlayerActivity.class);
                playVideoIntent.setDataAndType(Uri.parse(videoFileName), "video/*");

                // Starts the player only if some activity can handle the intent; otherwise a short
                // toast is shown.
                if(Utils.isIntentCallable(MomentDetailActivity.this, playVideoIntent))
                    startActivity(playVideoIntent);
                else
                    Toast.makeText(MomentDetailActivity.this, "No video player detected", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setUpDrawerAndToolbars()
    {
        setUpDrawer(toolbar, 0, false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_moments_details));
    }

    /**
     * Besides returning the moment, this records fromNotification. A database error is swallowed
     * and gives null, which makes onResume finish the activity.
     */
    public AbstractEntry loadMoment()
    {
        Intent momentIntent = getIntent();
        fromNotification = momentIntent.getBooleanExtra("fromNotifications", false);

        try
        {
            // The promo flag chooses both the table and the key column used for the lookup.
            if(isPromoMoment())
            {
                return pullPromoMoment(momentIntent);
            }
            else
            {
                return pullTweekabooMoment(momentIntent);
            }
        }
        catch(SQLException e)
        {
        }
        return null;
    }

    public boolean isPromoMoment()
    {
        return getIntent().getBooleanExtra("isPromo", false);
    }

    private Entry pullTweekabooMoment(Intent momentIntent) throws SQLException
    {
        QueryBuilder newQueryBuilder = TweekabooApp.getDBHelper().getDao(Entry.class).queryBuilder();
        // A missing "entryId" extra defaults to 0. Only the first matching row is used.
        newQueryBuilder.where().eq("localId", momentIntent.getLongExtra("entryId", 0));
        List entries = newQueryBuilder.query();
        if(entries.isEmpty() == false)
        {
            return (Entry) entries.get(0);
        }
        else
        {
            // finish() does not stop this method, so it still returns null, and every caller must
            // handle a null moment.
            finish();
        }

        return null;
    }

    private PromotedEntry pullPromoMoment(Intent momentIntent) throws SQLException
    {
        QueryBuilder newQueryBuilder = TweekabooApp.getDBHelper().getDao(PromotedEntry.class).queryBuilder();
        // Promoted entries are matched on their own id column, not on localId.
        newQueryBuilder.where().eq("promoted_entry_id", momentIntent.getLongExtra("entryId", 0));
        List entries = newQueryBuilder.query();
        if(entries.isEmpty() == false)
        {
            return (PromotedEntry) entries.get(0);
        }
        else
        {
            finish();
        }

        return null;
    }

    /**
     * Chooses the media source in this order: a video (the server keyframe when converted,
     * otherwise a frame from a local file), then a photo attachment, then localPhotoUrl, and if
     * none applies the image is hidden. It then rebuilds the title, comments, children and albums.
     */
    public void fillUI()
    {
        if(moment == null) return;

        firstName.setText(moment.firstName);
        try
        {
            // A stored date that does not match the database format is shown as the raw string.
            date.setText(displayDate.format(fromDate.parse(moment.date)));
        }
        catch(ParseException e)
        {
            date.setText(moment.date);
        }

        // fillUI runs again on every resume, so the previous bitmap is cleared before a new source
        // is chosen.
        momentImage.setImageBitmap(null);
        momentImage.setVisibility(View.VISIBLE);
        if("video".equals(moment.attachmentType))
        {
            playButton.setVisibility(View.VISIBLE);

            String videoKeyframeUrl = null;
            AbstractAttachment attachment = moment.getAttachment();

            // A keyframe URL is built only when the retina timeline keyframe is non-empty. Without
            // it, the converted-video branch below cannot be taken.
            if(attachment != null && StringUtils.isNotEmpty(attachment.keyframeImageTimelineretina))
            {
                videoKeyframeUrl = Utils.convertAmazonLink(attachment.keyframeImageTimelineretina);
            }
            if(moment == null)
            {
                //do nothing
            }
            else if(moment.getAttachment() != null && moment.getAttachment().converted && moment.getAttachment().video != null &&
                    StringUtils.isNotEmpty(videoKeyframeUrl))
            {
                // Used when the server has converted the video and a keyframe exists; the
                // placeholder covers both loading and errors.
                ImageLoader
                        .requestImage(this, videoKeyframeUrl)
                        .placeholder(R.drawable.ic_timeline_placeholder)
                        .error(R.drawable.ic_timeline_placeholder)
                        .into(momentImage);
            }
            else if(moment instanceof Entry && ((Entry) moment).videoTransformation != null)
            {
                // Not yet converted on the server: fall back to the local (possibly trimmed) video file
                final String videoTransformationString = ((Entry)moment).videoTransformation;
                // The JSON transformation record names the original input video. If that file
                // exists it is used; otherwise the trimmed file name that VideoUtils derives from
                // it is used. If neither file exists, attachment.video keeps its previous value.
                final Gson gson = new Gson();
                final VideoTransformation videoTransformation = gson.fromJson(videoTransformationString, VideoTransformation.class);

                if(new File(videoTransformation.getInputVideoUri()).exists())
                {
                    // This changes the in-memory attachment, so the play button then plays the
                    // local file.
                    moment.getAttachment().video = videoTransformation.getInputVideoUri();
                }
                else if(new File(VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri())).exists())
                {
                    moment.getAttachment().video = VideoUtils.getTrimmedVideoName(videoTransformation.getInputVideoUri());
                }

                // Draws a frame taken from whichever path attachment.video now holds.
                showLocalVideoKeyframe(moment.getAttachment().video);
            }
        }
        else if("photo".equals(moment.attachmentType) && moment.getAttachment() != null &&
                !StringUtils.isEmpty(moment.getAttachment().fullviewretina))
        {
            ImageLoader
                    .requestImage(this, Utils.convertAmazonLink(moment.getAttachment().fullviewstandard))
                    .placeholder(R.drawable.ic_timeline_placeholder)
                    .error(R.drawable.ic_timeline_placeholder)
                    .into(momentImage);

            // Photos have no playback, so the play button is hidden in this branch and the next.
            playButton.setVisibility(View.GONE);
        }
        else if(!StringUtils.isEmpty(moment.localPhotoUrl))
        {
            // The local photo URL is also passed through convertAmazonLink before it is loaded.
            ImageLoader.requestImage(this, Utils.convertAmazonLink(moment.localPhotoUrl))
                    .placeholder(R.drawable.ic_timeline_placeholder)
                    .error(R.drawable.ic_timeline_placeholder)
                    .into(momentImage);
            playButton.setVisibility(View.GONE);
        }
        else
        {
            // With no usable media, both the image and the play button are removed from the
            // layout.
            momentImage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }


        // With subject "Beach" and content "First swim", the view and the action bar both show
        // "Beach - First swim". An empty subject hides the subject view and leaves the title set
        // in setUpDrawerAndToolbars.
        if(moment.subject.length() > 0)
        {
            String title = moment.subject;
            if( moment.content != null && moment.content.length() > 0)
            {
                title += " - " + moment.content;
            }
            subject.setText(title);
            getSupportActionBar().setTitle(title);
        }
        else
        {
            subject.setVisibility(View.GONE);
        }

        try
        {
            // Comment rows are rebuilt from scratch on each fill, so old rows must be removed
            // first or they would appear twice after every resume.
            comments.removeAllViews();
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        // Only Entry moments have comments. Each comment becomes one inflated comment_item row.
        if(moment instanceof Entry && ((Entry)moment).getComments().size() > 0)
        {
            for(Comment comment : ((Entry)moment).getComments())
            {
                RelativeLayout comment_item = (RelativeLayout)getLayoutInflater().inflate(R.layout.comment_item, null);
                TextView commentFirstName = comment_item.findViewById(R.id.profileName);
                TextView commentDate = comment_item.findViewById(R.id.date);
                TextView commentText = comment_item.findViewById(R.id.comment);
                CircleImageView commentImage = comment_item.findViewById(R.id.profileImage);

                // Shows the first name plus the surname's initial, e.g. "Ann" and "Smith" become
                // "Ann S".
                commentFirstName.setText(comment.firstName + " " + StringUtils.left(comment.surname, 1));
                try
                {
                    // If the date cannot be parsed, the row keeps whatever date text the layout
                    // provides.
                    commentDate.setText(displayDate.format(fromDate.parse(comment.added)));
                }
                catch(ParseException e)
                {
                }
                commentText.setText(comment.comment);
                comments.addView(comment_item);
                // An avatar is requested only when the comment has a photo URL; otherwise the
                // layout's default image stays.
                if(StringUtils.isNotEmpty(comment.photoUrl))
                {
                    ImageLoader.requestImage(this, Utils.convertAmazonLink(comment.photoUrl))
                            .fitCenter()
                            .into(commentImage);
                }

            }
        }

        // Makes links inside the subject text clickable.
        Utils.linkify(this, subject);

        // Children and albums come from join tables keyed by the moment's localId and are reloaded
        // on every fill.
        loadChildren();
        loadAlbums();
    }

    /**
     * If no frame can be read, the image stays empty because fillUI cleared it beforehand.
     */
    private void showLocalVideoKeyframe(String videoFile)
    {
        final Bitmap videoFrame = VideoUtils.getFrameAt(videoFile, 1);
        if(videoFrame != null)
        {
            momentImage.setImageBitmap(videoFrame);
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, and an empty comment is ignored
     * without any message.
     */
    public void postComment(final AbstractEntry moment, String comment)
    {
        if(isFinishing() || isDestroyed())
            return;

        if(comment.length() > 0)
        {
            progressDialog.show();
            // The stored user hash identifies the poster to the service. The moment is addressed
            // by its server id, not its localId.
            final String userHash = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
            final Single<Response<CommentAddResponseModel>> commentCall =
                    TweekabooApp.getIndeemoService().addComment(userHash, moment.id, comment);

            // The request runs on an io thread and the callback runs on the main thread. The
            // callback receives either a response or a throwable; on a throwable the response is
            // null, so the else branch only hides the progress dialog.
            compositeDisposable.add(commentCall
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response, throwable) ->
                    {
                        if(response != null && response.isSuccessful() && response.body() != null)
                        {
                            // A row is added for any successful HTTP response with a body, even
                            // when its status is false. The comment is saved locally only when the
                            // status is true.
                            final RelativeLayout comment_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.comment_item, null);
                            final TextView commentFirstName = comment_item.findViewById(R.id.profileName);
                            final TextView commentDate = comment_item.findViewById(R.id.date);
                            final TextView commentText = comment_item.findViewById(R.id.comment);
                            final CircleImageView commentImage = comment_item.findViewById(R.id.profileImage);
                            // Shows the current user's first name followed by the first character
                            // of their surname.
                            commentFirstName.setText(SharedPreferencesManager.instance().getUserFirstName(MomentDetailActivity.this) +
                                    " " + SharedPreferencesManager.instance().getUserSurname(MomentDetailActivity.this).charAt(0));

                            // The new row shows the current time, because the service response
                            // provides no date for it.
                            final Calendar addDate = Calendar.getInstance();
                            commentDate.setText(displayDate.format(addDate.getTime()));

                            commentText.setText(comment);
                            comments.addView(comment_item);
                            if(SharedPreferencesManager.instance().getUserPhotoUrl(MomentDetailActivity.this).length() > 0)
                            {
                                ImageLoader.requestImage(getApplicationContext(),
                                        Utils.convertAmazonLink(SharedPreferencesManager.instance().getUserPhotoUrl(MomentDetailActivity.this)))
                                        .fitCenter()
                                        .into(commentImage);
                            }
                            // A true status means the server accepted the comment. The returned
                            // commentId becomes the local Comment's id.
                            if(response.body().status)
                            {
                                final Comment newComment = new Comment();
                                // The cast holds because the comment button is hidden for promoted
                                // moments, so only Entry moments get here.
                                newComment.entry = (Entry) moment;
                                newComment.id = response.body().commentId;
                                newComment.comment = comment;
                                newComment.firstName = getSharedPreferencesManager().getUserFirstName(MomentDetailActivity.this);
                                newComment.surname = getSharedPreferencesManager().getUserSurname(MomentDetailActivity.this);
                                if(StringUtils.isNotEmpty(getSharedPreferencesManager().getUserPhotoUrl(MomentDetailActivity.this)))
                                    newComment.photoUrl = getSharedPreferencesManager().getUserPhotoUrl(MomentDetailActivity.this);

                                final Calendar now = Calendar.getInstance();
                                // Stored in the database format so a later fillUI can parse it
                                // like comments that came from the server.
                                newComment.added = fromDate.format(now.getTime());
                                // Tells the caller the entry changed, even if saving locally then
                                // fails.
                                setResult(RESULT_OK);
                                try
                                {
                                    // The Comment is saved first, then the Entry it points to is
                                    // created or updated. A database error is only logged.
                                    TweekabooApp.getDBHelper().getDao(Comment.class).createOrUpdate(newComment);
                                    TweekabooApp.getDBHelper().getDao(Entry.class).createOrUpdate((Entry) moment);
                                }
                                catch(SQLException e)
                                {
                                    Log.e(TAG, "Error saving entry", e);
                                }
                            }
                            // The shared progress dialog is hidden in both outcomes, so it can be
                            // shown again for the next post.
                            progressDialog.hide();
                        }
                        else
                        {
                            progressDialog.hide();
                        }
                    }));
        }
    }

    public void loadChildren()
    {
        try
        {
            // Reads the EntryToChild join rows for this moment and shows one chip per tagged
            // child.
            Dao dao = TweekabooApp.getDBHelper().getDao(EntryToChild.class);

            List children = dao.queryForEq("entry_id", moment.localId);

            if(children.isEmpty())
            {
                // With no tagged children the whole horizontal strip is hidden.
                childScroll.setVisibility(View.GONE);
            }
            else
            {
                childScroll.setVisibility(View.VISIBLE);
                // Existing chips are removed before the list is rebuilt, so repeated fills do not
                // duplicate them.
                childChips.removeAllViews();
                Iterator it = children.iterator();
                while(it.hasNext())
                {
                    EntryToChild temp = (EntryToChild) it.next();
                    Child child = temp.child;
                    RelativeLayout childView = (RelativeLayout) getLayoutInflater().inflate(R.layout.child_chip_layout, null);
                    ImageView childImg = childView.findViewById(R.id.childImage);
                    TextView childName = childView.findViewById(R.id.childName);
                    childName.setText(child.firstName);
                    childChips.addView(childView);
                    // A child photo is loaded only when the child has one; otherwise the chip
                    // keeps its layout image.
                    if(child.photo.length() > 0)
                    {
                        ImageLoader.requestImage(this, Utils.convertAmazonLink(child.photo))
                                .into(childImg);
                    }

                }
            }
        }
        catch(SQLException e)
        {
            Log.e(TAG, "Error loading children from DB", e);
        }

    }

    public void loadAlbums()
    {
        // Joins the names of the albums holding this moment, e.g. albums "Summer" and "Family"
        // give "Summer, Family". A join row whose album is null adds an empty name.
        String albumNames = "";
        try
        {
            Dao dao = TweekabooApp.getDBHelper().getDao(EntryToAlbum.class);

            List albumList = dao.queryForEq("entry_id", moment.localId);

            Iterator it = albumList.iterator();
            while(it.hasNext())
            {
                EntryToAlbum temp = (EntryToAlbum) it.next();
                if(albumNames.equals("") == false)
                {
                    albumNames += ", ";
                }
                albumNames += temp.album != null ? temp.album.name : "";
            }
        }
        catch(SQLException e)
        {
            // After a database error, whatever names were gathered so far are still shown. If
            // there are none, the label is hidden.
            Log.e(TAG, "Error loading albums from DB", e);
        }

        // The label is shown only when at least one non-empty name was gathered.
        if(albumNames.equals(""))
        {
            albums.setVisibility(View.GONE);
        }
        else
        {
            albums.setVisibility(View.VISIBLE);
            albums.setText(albumNames);
        }
    }

}
