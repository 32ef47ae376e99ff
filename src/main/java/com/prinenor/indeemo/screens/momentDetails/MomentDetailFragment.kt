/*
 * Shows one stored moment (an Entry loaded from the local database by the "entryId" argument) with
 * its subject, author, date, upload status, image or video keyframe, comments, album name and
 * rating. onViewCreated and onResume both reload the moment and its album and then call fillUI,
 * which rebuilds every dynamic part of the screen from the `moment` and `album` fields. The click
 * listeners read the same `moment` field, so they always act on the most recent load. Posting a
 * comment calls the service on an IO thread, appends the new Comment to the entry on the main
 * thread, saves it and calls fillUI again. The Rx subscription and the progress dialog are
 * released in onDestroyView.
 */
package com.prinenor.indeemo.screens.momentDetails

import android.app.ActionBar
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.prinenor.indeemo.R
import com.prinenor.indeemo.activity.FullscreenImageActivity
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.models.Album
import com.prinenor.indeemo.models.Comment
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.EntryRating
import com.prinenor.indeemo.models.VideoTransformation
import com.prinenor.indeemo.models.db.AbstractAttachment
import com.prinenor.indeemo.models.db.AbstractEntry
import com.prinenor.indeemo.screens.video.VideoPlayerActivity
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.Constants
import com.prinenor.indeemo.util.ImageLoader
import com.prinenor.indeemo.util.MaterialDialogHelper
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.VideoUtils
import com.prinenor.indeemo.widgets.DynamicHeightImageView
import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.sql.SQLException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.StringUtils

/**
 * The options menu is turned on in onCreateView, so the edit item can be shown or hidden for each
 * moment. popBack implements DismissibleContent by unwinding the back stack through the "addEntry"
 * entry.
 */
class MomentDetailFragment : Fragment(), DismissibleContent {
    /**
     * The view references are looked up once in initUIComponents and stay null until then, which
     * is why each use goes through `?.`.
     */
    private var subject: TextView? = null
    private var momentImage: DynamicHeightImageView? = null
    private var firstName: TextView? = null
    private var dateTextView: TextView? = null
    private var timeTextView: TextView? = null
    private var comments: LinearLayout? = null
    private var albums: TextView? = null
    private var showCommentDialog: TextView? = null
    private var playButton: ImageButton? = null
    private var syncingStatus: TextView? = null
    private var uploadingCheckStatus: ImageView? = null

    /**
     * Holds the last value returned by loadMoment. It is null when there are no arguments, no
     * matching row or a database error, and fillUI then leaves the screen as it is.
     */
    internal var moment: AbstractEntry? = null
    /**
     * Locale.US keeps the month abbreviations in English whatever the device language is. A
     * pattern of three `y` letters still prints the full year.
     */
    private var displayDate = SimpleDateFormat("dd MMM yyy", Locale.US)
    /**
     * The quoted middle dot and the leading space are there so the time can sit straight after the
     * date, for example " · 14:05".
     */
    private var displayTime = SimpleDateFormat(" '·' HH:mm", Locale.US)
    /**
     * Used both to parse the stored entry date in fillUI and to format the `added` field of a
     * newly posted comment, so both use the same text format.
     */
    private var fromDate = Constants.TWEEKABOO_DB_DATE_FORMAT
    private var loadingDialogHUD: KProgressHUD? = null
    /**
     * Set from the "fromNotifications" argument each time loadMoment runs. It stays false when the
     * key is missing.
     */
    private var fromNotification = false
    /**
     * Holds the comment-post subscription so onDestroyView can drop it before the views go away.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Filled only when the moment is an Entry. fillUI also reads it to decide whether the rating
     * row is shown.
     */
    private var album: Album? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_moment_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be found before listeners are attached and before fillUI writes into
        // them.
        initUIComponents()
        initListeners()
        moment = loadMoment()
        // Only an Entry can be looked up in the album manager, so any other AbstractEntry leaves
        // `album` null and the album label hidden.
        album = (moment as? Entry)?.let { TweekabooApp.getInstance().albumManager.getAlbumFor(it) }
        if (null != moment && null != album) {
            albums?.text = album?.name
            albums?.visibility = View.VISIBLE
        }
        fillUI()

        // Sets the title through the framework action bar of the activity. onResume sets the title
        // again through the main activity's support action bar.
        val supportActionBar: ActionBar? = activity?.actionBar
        supportActionBar?.title = moment?.subject
    }

    override fun onResume() {
        super.onResume()
        // Loads the moment again on every resume so changes saved elsewhere, such as on the edit
        // screen, appear here. On the first show this repeats the work done in onViewCreated.
        moment = loadMoment()
        album = (moment as? Entry)?.let { TweekabooApp.getInstance().albumManager.getAlbumFor(it) }
        if (null != moment && null != album) {
            albums?.text = album?.name
            albums?.visibility = View.VISIBLE
        }
        fillUI()
        // The connection check, the title and the network-check flag are applied to the shared
        // main activity, not to this fragment's own host.
        val mainActivity = TweekabooApp.getInstance().mainActivity
        mainActivity.resolveInternetConnectionStatus()
        val supportActionBar = mainActivity.supportActionBar
        supportActionBar?.title = moment?.subject
        mainActivity.setupNeedCheckNetworkConnection(false)

        // Called last, after the title has been updated.
        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    private fun initUIComponents() {
        // Uses the fragment's root view, so this only works once onCreateView has returned, which
        // is the case in onViewCreated.
        subject = view?.findViewById(R.id.subject)
        momentImage = view?.findViewById(R.id.momentImage)
        firstName = view?.findViewById(R.id.profileName)
        dateTextView = view?.findViewById(R.id.date)
        timeTextView = view?.findViewById(R.id.time)
        comments = view?.findViewById(R.id.comments)
        albums = view?.findViewById(R.id.tagTitle)

        showCommentDialog = view?.findViewById(R.id.buttonComment)
        playButton = view?.findViewById(R.id.playButton)
        syncingStatus = view?.findViewById(R.id.syncingStatus)
        uploadingCheckStatus = view?.findViewById(R.id.uploading_check_status)
    }

    private fun initListeners() {
        // Builds a full-screen image URL sized to the device width. When the moment has no server
        // attachment, it passes the local photo path instead.
        momentImage?.setOnClickListener {
            val url: String?
            if (moment != null) {
                if (moment!!.attachment == null) {
                    url = moment!!.localPhotoUrl
                } else {
                    val baseUrl = "https://cdn.app.example/"
                    val imageSize = "%dx%d/files"
                    val screenSize = Resources.getSystem().displayMetrics.widthPixels.toLong()
                    // Keeps the attachment's aspect ratio at screen width. For example, a
                    // 1080×1920 attachment on a 720-pixel-wide screen gives 1920 / 1080 × 720 =
                    // 1280.
                    val screenHeight =
                            (moment!!.attachment.keyframeImageSizeFullviewnormalHeight.toFloat()
                                    / moment!!.attachment.keyframeImageSizeFullviewnormalWidth.toFloat()
                                    * screenSize)
                                    .toLong()
                    val image = moment!!.attachment.normal
                    // The format expands to the CDN base, then "<width>x<height>/files/", then the
                    // file name, for example "…720x1280/files/<normal>".
                    url = String.format("%s${imageSize}/%s", baseUrl, screenSize, screenHeight, image)
                }
            } else {
                url = null
            }

            val intent = Intent(activity, FullscreenImageActivity::class.java)
            intent.putExtra("url", url)
            // A second URL, built from the local photo path, is passed so the viewer has another
            // address to try if the first one fails to load.
            if (null != moment?.localPhotoUrl) {
                val secondUrl =
                        "https://files.app.example/" + Utils.convertAmazonLink(moment!!.localPhotoUrl)
                intent.putExtra("secondErrorURL", secondUrl)
            }

            startActivity(intent)
        }

        // Opens an input dialog. Its positive callback posts the entered text as a comment on the
        // moment currently loaded.
        showCommentDialog?.setOnClickListener(object : View.OnClickListener {
            var newComment: EditText? = null

            override fun onClick(v: View) {
                val activity = activity
                if (activity != null) {
                    MaterialDialogHelper.getInstance().showInputModalDialog(
                            activity,
                            getString(R.string.hint_comment),
                            getString(R.string.button_post),
                            getString(R.string.button_cancel),
                            object : MaterialDialogHelper.MaterialDialogHelperPositiveInputCallBack {
                                override fun callingBack(value: String) {
                                    postComment(moment!!, value)
                                }
                            }
                    )
                }
            }
        })
        playButton?.setOnClickListener {
            // Does nothing when there is no attachment or the attachment has no video path.
            if (moment?.attachment?.video == null) {
                return@setOnClickListener
            }

            var url = moment?.attachment?.video

            // Relative video paths are resolved against the file host
            val fileBase = "https://files.app.example/"
            // Turns a relative path into a file-host URL. Both "a.mp4" and "files/a.mp4" end up as
            // "<host>files/a.mp4", because the doubled "files/files/" is reduced to one segment.
            val filePath = String.format("%s%s/%s", fileBase, "files", url)
            val misPath = filePath.replace("files/files/", "files/")
            // Only paths that do not already start with "http" are replaced. Absolute URLs are
            // passed on unchanged.
            if (url?.startsWith("http") == false) {
                url = misPath
            }

            var target: Intent? = null
            if (activity != null) {
                target = Intent(
                        activity,
                        VideoPlayerActivity::class.java
                )
            }
            target?.setDataAndType(Uri.parse(url), "video/*")

            val context = activity
            if (context != null) {
                // When Utils.isIntentCallable returns false, a toast is shown instead of starting
                // the player.
                if (Utils.isIntentCallable(context, target)) {
                    startActivity(target)
                } else {
                    Toast.makeText(
                            context,
                            "No video player detected",
                            Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user. It is closed only by the post callback or by
     * onDestroyView, both through `loadingDialogHUD`.
     */
    private fun createLoadingDialog(dialogMessage: String) {
        loadingDialogHUD = KProgressHUD
                .create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(dialogMessage)
                .setCancellable(false)
                .show()
    }


    /**
     * An empty text makes no request and shows no dialog. Otherwise the dialog appears first, and
     * the request runs on the IO scheduler with its result handled on the main thread.
     */
    fun postComment(moment: AbstractEntry, text: String) {
        if (text.length > 0) {
            val userHashval = SharedPreferencesManager.instance().getUserHash(TweekabooApp
                    .getContext())
            val indeemoService = TweekabooApp.getIndeemoService()
            val api = indeemoService.addComment(userHashval, moment.id, text)
            val dialogMessage = getString(R.string.not_posting_comment)
            createLoadingDialog(dialogMessage)
            val call = api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // The callback gets either a response or an error. The dialog is dismissed in both
            // cases, but the local comment is created only for a successful HTTP response whose
            // body has status true.
            compositeDisposable.add(call.subscribe { response, _ ->
                loadingDialogHUD?.dismiss()
                if (response != null
                        && response.isSuccessful
                        && response.body() != null
                        && response.body()?.status == true
                ) {
                    val comment = Comment()
                    // The moment is cast to Entry here, so this path expects an Entry and not any
                    // other AbstractEntry.
                    comment.entry = moment as Entry
                    comment.id = response.body()!!.commentId!!.toLong()
                    comment.comment = text
                    comment.firstName = TweekabooApp.getInstance()
                            .sharedPreferencesManager
                            .getUserFirstName(activity)
                    comment.surname = TweekabooApp.getInstance()
                            .sharedPreferencesManager
                            .getUserSurname(activity)
                    // The photo URL is copied only when the stored value is not empty, so an empty
                    // value never replaces the Comment's default.
                    if (!StringUtils.isEmpty(
                                    TweekabooApp.getInstance().sharedPreferencesManager.getUserPhotoUrl(
                                            activity
                                    )
                            )
                    ) {
                        comment.photoUrl =
                                TweekabooApp.getInstance().sharedPreferencesManager.getUserPhotoUrl(
                                        activity
                                )
                    }
                    val calendar = Calendar.getInstance()
                    comment.added = fromDate.format(calendar.time)
                    // `updated` is stored in whole seconds, for example 5,250 ms gives 5. fillUI
                    // multiplies by 1000 when it shows the time and sorts on this value.
                    comment.updated = calendar.time.time / 1000
                    (moment as Entry).comments.add(comment)
                    try {
                        // Saves the entry together with the appended comment, so the comment is
                        // still there after the next loadMoment. A database error is only logged,
                        // and the comment still appears on screen.
                        TweekabooApp.getDBHelper().getDao(Entry::class.java).createOrUpdate(moment)
                    } catch (e: SQLException) {
                        Log.e("", "Error saving entry", e)
                    }

                    // Rebuilds the comment list, and the rest of the screen, so the new comment
                    // appears.
                    fillUI()
                }
            })
        }
    }

    @Throws(SQLException::class)
    private fun pullTweekabooMoment(bundle: Bundle): Entry? {
        // The "entryId" argument is matched against the "localId" column. When the argument is
        // missing, the default 0 is used in the query.
        val localEntryId = bundle.getLong("entryId", 0)
        val entryDao = TweekabooApp.getDBHelper().getDao(Entry::class.java)
        val queryBuilder = entryDao.queryBuilder()
        queryBuilder.where().eq("localId", localEntryId)
        val moments: List<Entry?> = queryBuilder.query()
        // Only the first matching row is used, and no match gives null.
        if (!moments.isEmpty()) {
            return moments[0]
        } else {
            return null
        }
    }

    private fun loadMoment(): AbstractEntry? {
        // getBoolean returns a non-null value, so in practice this check only tests whether
        // arguments exist.
        if (null != arguments && arguments?.getBoolean("fromNotifications") != null) {
            fromNotification = arguments?.getBoolean("fromNotifications")!!
        }
        var result: AbstractEntry?
        try {
            val bundle = arguments
            result = if (bundle != null) pullTweekabooMoment(bundle) else null
        } catch (e: SQLException) {
            result = null
        }
        return result
    }

    @StringRes
    private fun getProgressVideoStatus(moment: Entry): Int {
        val status = moment.videoStatus
        return R.string.not_uploading
    }

    @StringRes
    private fun getFailVideoStatus(moment: Entry): Int {
        val status = moment.videoStatus
        return R.string.error_upload_failed
    }

    /**
     * Picks the status text for a moment that is not shown as uploaded. A video error flag gives
     * the failed text, in-progress gives the uploading text, and otherwise the waiting text is
     * used, except that a new moment with videoStatus -4 also gets the failed text.
     */
    @StringRes
    private fun getVideoStatus(moment: Entry): Int {
        var errorResourceId: Int
        if (moment.videoErrorStatus) {
            errorResourceId = getFailVideoStatus(moment)
        } else {
            if (moment.inProgress) {
                errorResourceId = getProgressVideoStatus(moment)
            } else {
                errorResourceId = R.string.not_waiting_to_upload
                if (moment.isNew && moment.videoStatus == -4) {
                    errorResourceId = R.string.error_upload_failed
                }
            }
        }
        return errorResourceId
    }

    private fun fillUI() {
        // With no moment loaded, every view keeps its current content.
        if (moment == null) {
            return
        }

        firstName?.text = moment!!.firstName
        val date: Date
        try {
            // If the stored date cannot be parsed, the raw string is shown in the date field and
            // the time field is left unchanged.
            date = fromDate.parse(moment!!.date)
            dateTextView?.text = displayDate.format(date)
            timeTextView?.text = displayTime.format(date)
        } catch (e: ParseException) {
            dateTextView?.text = moment!!.date
        }

        val status: String
        val statusColor: Int
        val videoStatus = (moment as Entry?)?.videoStatus
        // Only a moment that is not new and has videoStatus 0 is shown as uploaded, in green with
        // the check icon. Everything else is shown in red with the text from getVideoStatus.
        if (moment?.isNew == false && videoStatus == 0) {

            status = requireActivity().getString(R.string.uploaded)
            statusColor = requireActivity().resources.getColor(
                    R.color.success_full,
                    requireActivity().theme
            )
            uploadingCheckStatus?.visibility = View.VISIBLE
        } else {

            statusColor = requireActivity().resources.getColor(
                    R.color.error_red,
                    requireActivity().theme
            )
            status = requireActivity().getString(getVideoStatus(moment as Entry))
            uploadingCheckStatus?.visibility = View.GONE
        }

        syncingStatus?.setTextColor(statusColor)
        syncingStatus?.text = status


        var filePath: String?
        val imageSize: String?

        val attachment: AbstractAttachment? = (moment as Entry).attachment
        // For videos, a keyframe image is requested from the CDN as a square as wide as the image
        // view. For example, a 640-pixel-wide view requests "640x640/files/<keyframe>". Before the
        // view has been laid out its width is 0.
        if (("video" == (moment as Entry?)?.attachmentType)) {
            momentImage?.contentDescription = "Video"
            playButton?.visibility = View.VISIBLE
            val momentImageWidth = momentImage?.width?.toLong() ?: 0L

            // The fallback URL passed to the image loader, built from the local photo path.
            val errorPath = "https://files.app.example/" + Utils.convertAmazonLink(moment?.localPhotoUrl)

            // Uses the CDN keyframe when there is one, then the fullviewstandard file on the file
            // host, and otherwise no remote path.
            filePath = if (attachment != null && attachment.keyframeImageNormal.isNotEmpty()) {
                val keyframeImageNormal = attachment.keyframeImageNormal
                imageSize = String.format("%dx%d/files", momentImageWidth, momentImageWidth)
                String.format("%s${imageSize}/%s", "https://cdn.app.example/", keyframeImageNormal)
            } else {
                if (attachment?.fullviewstandard != null && attachment.fullviewstandard
                                .isNotEmpty()
                ) {
                    "https://files.app.example/" + Utils.convertAmazonLink(
                            moment?.getAttachment()?.fullviewstandard
                    )
                } else {
                    null
                }
            }


            // A remote keyframe is loaded only when the server has converted the video, a video
            // path exists and a remote path was built.
            if (attachment != null && attachment.converted && attachment.video != null
                    && StringUtils.isNotEmpty(filePath)) {
                momentImage?.let {
                    ImageLoader.requestImageWithErrorImage(activity, filePath, errorPath)
                            .placeholder(R.drawable.ic_timeline_placeholder)
                            .error(R.drawable.ic_timeline_placeholder)
                            .into(it)
                }
            } else {
                // Not yet converted on the server: show a frame of the local video instead
                val trimmedVideo = (moment as Entry?)?.videoTransformation
                if (trimmedVideo != null) {
                    // videoTransformation holds JSON for a VideoTransformation. Its input path is
                    // preferred if that file exists, and otherwise the trimmed file name derived
                    // from the input path is used.
                    val transformation: VideoTransformation =
                            Gson().fromJson<VideoTransformation>(
                                    trimmedVideo,
                                    VideoTransformation::class.java
                            )
                    if (File(transformation.inputVideoUri).exists()) {
                        // This changes only the in-memory attachment and is not saved here. The
                        // play button listener later reads this same `attachment.video`.
                        attachment?.video = transformation.inputVideoUri
                    } else {
                        val trimmedName =
                                VideoUtils.getTrimmedVideoName(transformation.inputVideoUri)
                        if (File(trimmedName).exists() && attachment != null) {
                            attachment.video = VideoUtils.getTrimmedVideoName(transformation.inputVideoUri)
                        }
                    }


                    // A frame is taken from the chosen local file only when a video path is set by
                    // now.
                    attachment?.video?.let { showLocalVideoKeyframe(it) }
                }
            }
        } else if (("photo" == (moment as Entry?)?.attachmentType) && attachment != null) {
            // Photos are requested at screen width, with the height scaled by the attachment's
            // height-to-width ratio.
            val requestImageMaxWidth = Resources.getSystem().displayMetrics.widthPixels.toLong()

            var scale = 1f
            if (!StringUtils.isEmpty(moment?.getAttachment()?.normal)) {
                // A stored width of 0 gives a ratio of 1, which avoids dividing by zero. For
                // example, 900 high by 1200 wide gives 0.75, and on a 1080-pixel screen that
                // requests "1080x810/files/<normal>".
                scale = if ((moment?.getAttachment()?.keyframeImageSizeFullviewnormalWidth != null && moment?.getAttachment()
                                        ?.keyframeImageSizeFullviewnormalWidth == 0L)
                ) {
                    1f
                } else {
                    moment!!.attachment.keyframeImageSizeFullviewnormalHeight.toFloat() / moment!!
                            .attachment
                            .keyframeImageSizeFullviewnormalWidth.toFloat()
                }

                val baseUrl = "https://cdn.app.example/"
                imageSize = "%dx%d/files"

                val normal: String? = moment?.attachment?.normal
                filePath = (String.format(
                        "%s${imageSize}/%s",
                        baseUrl,
                        requestImageMaxWidth,
                        (requestImageMaxWidth * scale).toLong(),
                        normal
                ))

                // Handles `normal` values that already begin with "files/", which would otherwise
                // give ".../files/files/...".
                filePath = filePath.replace("files/files", "files")
                // If the CDN request fails, `attachment.normal` itself is passed as the error URL
                // to try.
                filePath.let { momentImage?.let { it1 ->
                    ImageLoader.requestImageWithErrorImage(activity, it, attachment.normal)
                            .placeholder(R.drawable.ic_timeline_placeholder)
                            .error(R.drawable.ic_timeline_placeholder)
                            .into(it1)
                } }


                playButton?.visibility = View.GONE
                momentImage?.contentDescription = "Image"
                // The ratio is passed to the DynamicHeightImageView as well as being used in the
                // request size.
                momentImage?.setScale(scale)
            } else if (!StringUtils.isEmpty(moment?.getAttachment()?.fullviewstandard)) {
                val baseUrl = "https://cdn.app.example/"
                imageSize = "%dx%d/files"
                // Unlike the branch above, this check uses `!= 0L`, so the ratio is computed
                // whenever the width is anything other than exactly 0.
                scale = if (moment?.getAttachment()?.keyframeImageSizeFullviewnormalWidth != 0L) moment!!.attachment
                        .keyframeImageSizeFullviewnormalHeight
                        .toFloat() / moment!!.attachment
                        .keyframeImageSizeFullviewnormalWidth
                        .toFloat() else 1f

                val normal: String? = moment?.getAttachment()?.fullviewstandard
                val originalUrl: String? = String.format(
                        "%s${imageSize}/%s",
                        baseUrl,
                        requestImageMaxWidth,
                        (requestImageMaxWidth * scale).toLong(),
                        normal

                )
                val secondUrl: String? =
                        if (null != moment?.attachment) "https://files.app.example/" + Utils.convertAmazonLink(
                                moment?.attachment?.fullviewstandard
                        ) else ""

                momentImage?.let {
                    ImageLoader.requestImageWithErrorImage(
                            activity,
                            originalUrl,
                            secondUrl
                    )
                            .placeholder(R.drawable.ic_timeline_placeholder)
                            .error(R.drawable.ic_timeline_placeholder)
                            .into(it)
                }


                playButton?.visibility = View.GONE
                momentImage?.contentDescription = "Image"
                momentImage?.setScale(scale)
            }
        } else if (!StringUtils.isEmpty(moment?.localPhotoUrl)) {

            val locPhotoUrl: String? = Utils.convertAmazonLink(moment?.localPhotoUrl)
            momentImage?.let {
                ImageLoader.requestImage(activity, locPhotoUrl)
                        .placeholder(R.drawable.ic_timeline_placeholder)
                        .error(R.drawable.ic_timeline_placeholder)
                        .into(it)
            }

            playButton?.visibility = View.GONE
            momentImage?.contentDescription = "Image"
        } else {
            momentImage?.visibility = View.GONE
            playButton?.visibility = View.GONE
        }

        moment?.let {
            // A non-empty subject is joined with the content, for example "Lunch" and "at home"
            // give "Lunch - at home". An empty subject hides the view.
            if (it.subject.length > 0) {
                var subjectText = it.subject

                if (null != it.content && it.content.isNotEmpty()) {
                    subjectText = "$subjectText - ${it.content}"
                }

                subject?.text = subjectText
            } else {
                subject?.visibility = View.GONE
            }
        }

        try {
            // fillUI runs on view creation, on every resume and after each post, so the list is
            // emptied first to avoid showing comments twice.
            comments?.removeAllViews()
            comments?.removeAllViewsInLayout()
        } catch (e: Exception) {
            Log.e("", e.localizedMessage, e)
        }
        val entryComments = (moment as Entry).comments
        val sortedComments: MutableList<Comment>
        sortedComments = ArrayList<Comment>(entryComments)
        // Sorts ascending by `updated` seconds, so the oldest comment is shown first.
        Collections.sort<Comment>(sortedComments, object : Comparator<Comment> {
            override fun compare(o1: Comment, o2: Comment): Int {
                return (o1.updated - o2.updated).toInt()
            }
        })

        for (comment in sortedComments) {
            // Each comment gets a fresh inflated row, which is added to the `comments` layout at
            // the end of the loop.
            val commentView = layoutInflater.inflate(R.layout.comment_item, null)
            val commentLayout = commentView as RelativeLayout

            val firstName = commentLayout.findViewById<TextView>(R.id.profileName)
            val dateTextView = commentLayout.findViewById<TextView>(R.id.date)
            val timeTextView = commentLayout.findViewById<TextView>(R.id.time)
            val commentText = commentLayout.findViewById<TextView>(R.id.comment)

            // Shows the first name and only the first letter of the surname, for example surname
            // "Xyz" gives "X".
            firstName.text = comment.firstName + " " + comment.surname.take(1)
            try {
                // `updated` is in seconds, and Date expects milliseconds.
                val date = Date(comment.updated * 1000)
                dateTextView?.text = displayDate.format(date)
                timeTextView?.text = displayTime.format(date)
            } catch (e: Exception) {
                Log.e("", e.localizedMessage)
            }

            // A comment whose author id matches the signed-in user, or is 0, is labelled with the
            // "me" string instead of a name.
            if (TweekabooApp.getInstance().sharedPreferencesManager.getUserId(TweekabooApp.getContext()) == comment.addedBy || comment.addedBy == 0L) {
                firstName.text = TweekabooApp.getContext().getString(R.string.me)
            }
            commentText.text = comment.comment
            comments?.addView(commentLayout)
        }

        val ratingTool = view?.findViewById<LinearLayout>(R.id.ratingTool)
        val ratingTxt = view?.findViewById<TextView>(R.id.ratingText)
        val ratingImg = view?.findViewById<ImageView>(R.id.ratingImageView)

        var rating: EntryRating? = moment?.rating
        val ratingId: Int = TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(TweekabooApp.getContext())
        val sp = TweekabooApp.getInstance().sharedPreferencesManager
        val labels: MutableList<String?> = ArrayList()
        labels.add(sp.getRatingLowerLevel(activity))
        labels.add(sp.getRatingLowLevel(activity))
        labels.add(sp.getRatingMediumLevel(activity))
        labels.add(sp.getRatingHighLevel(activity))
        labels.add(sp.getRatingHigherLevel(activity))

        // The rating row is cleared when there is no rating, the user has no rating id, the
        // rating's id is not positive, the moment has no album, or the album's enable_rating is
        // "0".
        if (null == rating || ratingId <= 0 || rating.rating_id <= 0 || null == album || null != album && ("0" == album?.enable_rating)) {
            ratingTool?.setPadding(0, 0, 0, 0)
            ratingTxt?.text = ""
            ratingImg?.setImageDrawable(null)
        } else {
            // The padding values are raw pixels, and the cleared state above resets them to zero.
            ratingTool?.setPadding(0, 16, 16, 16)
            ratingTxt?.text = rating.rating_value
            val isAllowEmoji: Boolean = sp.isEmojiEnabled(TweekabooApp.getInstance())
            if (isAllowEmoji) {
                val params: ViewGroup.LayoutParams? = ratingImg?.getLayoutParams()
                // The width is the scaled density, truncated to a whole number, times 24. For
                // example, a density of 2.75 becomes 2, which gives 48 pixels.
                params?.width = TweekabooApp.getContext().resources.displayMetrics.scaledDensity.toInt() * 24
                ratingImg?.setLayoutParams(params)
                ratingImg?.visibility = View.VISIBLE
                // Levels -2 to 2 each get their own emoji and spoken description. Any other level
                // leaves the image and description as they were.
                when (rating.rating_level) {
                    -2 -> {
                        ratingImg?.setImageResource(R.drawable.ic_emoji_angry)
                        ratingImg?.setContentDescription("Emoji Angry Face")
                    }
                    -1 -> {
                        ratingImg?.setImageResource(R.drawable.ic_emoji_sad)
                        ratingImg?.setContentDescription("Emoji Frowning Face")
                    }
                    0 -> {
                        ratingImg?.setImageResource(R.drawable.ic_emoji_normal)
                        ratingImg?.setContentDescription("Emoji Neutral Face")
                    }
                    1 -> {
                        ratingImg?.setImageResource(R.drawable.ic_emoji_good)
                        ratingImg?.setContentDescription("Emoji Slightly Smiling Face")
                    }
                    2 -> {
                        ratingImg?.setImageResource(R.drawable.ic_emoji_happy)
                        ratingImg?.setContentDescription("Emoji Grinning Face")
                    }
                    else -> {}
                }
            } else {
                // With emoji turned off, the image is shrunk and hidden, so only the rating text
                // remains.
                ratingImg?.left = 0
                ratingImg?.maxWidth = 0
                ratingImg?.visibility = View.GONE
            }
        }
        // Runs after the subject text has been set, so the links are applied to the final text.
        Utils.linkify(getActivity(), subject)
    }

    private fun showLocalVideoKeyframe(url: String) {
        // Sets the image only when a frame could be read. Otherwise the view keeps whatever it
        // showed before.
        val bitmap = VideoUtils.getFrameAt(url, 1)
        if (bitmap != null) {
            momentImage?.setImageBitmap(bitmap)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items added earlier, so only this screen's menu is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_moment_detail, menu)
        val editMenuItem = menu.findItem(R.id.action_edit)
        // Editing is offered only for moments that are not new. If no moment is loaded yet, the
        // item keeps the visibility set in the menu resource.
        if (moment != null) {
            editMenuItem.setVisible(!moment?.isNew!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_edit) {
            // Editing needs a network connection. Without one, a toast is shown and no navigation
            // happens.
            if (Utils.isNetworkConnected(context)) {
                moment?.let {
                    val momentEntryId = it.localId
                    val mainActivity = TweekabooApp.getInstance().mainActivity
                    mainActivity?.navigateToEditMoment(momentEntryId)
                }
            } else {
                Toast.makeText(activity, "Please make sure that you are connected to the " +
                        "internet", Toast.LENGTH_LONG).show()
            }
        }
        // Always returns the superclass result, even after handling the edit item.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // Drops any pending post callback before the views are released, so the callback cannot
        // call fillUI on a view that has already been destroyed.
        compositeDisposable.clear()
        loadingDialogHUD?.dismiss()
        super.onDestroyView()
    }

    override fun popBack() {
        // Pops every back stack entry above the one named "addEntry", and that entry too.
        requireActivity().supportFragmentManager.popBackStack("addEntry", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
