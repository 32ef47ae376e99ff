/*
 * Shows one task from a task list and lets the user compose a response to it: a title or note, an
 * optional rating, and at most one photo or video handed in through the fragment arguments.
 * onViewCreated reads the arguments, then populateUI loads the task, builds a fresh Entry and
 * wires the views, and loadTempUIData restores a draft kept in shared preferences. Posting runs
 * validateNewResponse, then addNewResponse, attachMedia, proceedEntry and addSaveJob, which saves
 * the Entry, queues WorkManager upload work and pops back to the responses tab. Leaving to pick
 * media saves the draft, while cancelling or posting clears it.
 */
package com.prinenor.indeemo.screens.tasklist

import android.content.Context
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.dao.EntryDao
import com.prinenor.indeemo.databinding.FragmentNativeTasklistDetailBinding
import com.prinenor.indeemo.interfaces.ConfirmableContent
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.EntryRating
import com.prinenor.indeemo.models.TaskListEntry
import com.prinenor.indeemo.models.VideoTransformation
import com.prinenor.indeemo.screenrecording.presentationlayer.instruction.ScreenRecordingInstructionHelper
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.task.DownloadImagesTask
import com.prinenor.indeemo.util.Constants
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.util.ImageLoader
import com.prinenor.indeemo.util.MaterialDialogHelper
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.extensions.getPathExtension
import com.prinenor.indeemo.workers.UploadNoteWorker
import com.prinenor.indeemo.workers.UploadPhotoWorker
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.apache.commons.lang3.StringEscapeUtils
import org.apache.commons.lang3.StringUtils

/**
 * Acts as the click listener for the post, cancel, attach and required-responses views, and
 * implements ConfirmableContent through exitWithConfirm, which the home menu item also calls.
 */
class NativeTaskListDetailFragment : Fragment(), View.OnClickListener, ConfirmableContent {
    /**
     * Assigned in onCreateView; every other method reaches the views through it, so none of them
     * may run before onCreateView.
     */
    private lateinit var binding: FragmentNativeTasklistDetailBinding

    // Model data
    private var taskListEntry: TaskListEntry? = null
    /**
     * Recreated on each populateUI call and then filled in step by step along the post chain;
     * several steps dereference it with !!, so populateUI must have run before posting.
     */
    private var entry: Entry? = null

    /**
     * Path or http link of the single attached media, or null for a note-only response. It is set
     * by addThumbMediaThumbnail, cleared by the thumbnail's remove button, and rewritten by
     * attachMedia when it carries a "file:" scheme.
     */
    private var mediaPath: String? = null
    /**
     * Built only in addSaveJob for video entries and also stored on the entry as Gson JSON;
     * internal visibility lets other code in the module read it.
     */
    internal var videoTransformation: VideoTransformation? = null
    /**
     * from and to are copied from the "from" and "to" arguments in handleVideo and reach the video
     * transformation only when needToTrim is true.
     */
    private var from: Double = 0.0
    private var to: Double = 0.0
    private var needToTrim: Boolean = false

    // shared preference
    private val prefs = TweekabooApp.getInstance().sharedPreferencesManager

    // rating key
    private var ratingLevel = -1000
    /**
     * ratingLevel stays at -1000 until a rating button is checked, and validateNewResponse reads
     * -1000 as no rating picked. ratingValue holds the label text of the checked button.
     */
    private var ratingValue: String? = null
    /**
     * Computed in populateUI; both the rating validation and the display of the rating group
     * depend on it.
     */
    private var enableRating = false

    /**
     * Read from prefs in onViewCreated. Value 3 shows the completion percentage and turns on the
     * required-response check, and value 2 shows the end date.
     */
    private var taskListType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must explicit set the hasOptionsMenu to true for adding menu
        setHasOptionsMenu(true)
        // The one-argument inflate uses no parent, so the container's layout params are not
        // applied to the root here.
        binding = FragmentNativeTasklistDetailBinding.inflate(inflater)

        return binding.root
    }

    /**
     * The media thumbnail is added before populateUI runs because populateUI reads mediaPath to
     * decide whether to collapse the task description.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show the selected media as a thumbnail
        if (arguments?.getString("momentType") == "photo") {
            // The "images" argument carries the single media path for both photo and video
            // moments.
            arguments?.getString("images")?.let { addThumbMediaThumbnail(it) }
        } else if (arguments?.getString("momentType") == "video") {
            // Handle video
            handleVideo()
        }

        // get task list type
        taskListType = prefs.getTaskListType(TweekabooApp.getInstance())

        // Populate UI
        var tasklistId: Int? = null
        arguments?.let {
            // getInt returns 0 for a missing key, so tasklistId is 0 when the key is absent and
            // stays null only when there are no arguments at all.
            tasklistId = it.getInt(NATIVE_TASK_LIST_DETAIL_ID)
        }
        if (tasklistId != null && tasklistId == 0) {
            // An id of 0 falls back to the draft task id that saveTempUIData stored before the
            // user left to pick media. For example, argument 0 with a stored draft id of 57 leads
            // to populateUI(57).
            tasklistId = prefs.getTempTaskListEntryId(TweekabooApp.getInstance())
        }
        // When the id is still 0 (no argument and no draft), nothing is populated and the screen
        // stays unbound.
        if (tasklistId == null || tasklistId != 0) {
            populateUI(tasklistId)
            loadTempUIData()
        }
    }

    /**
     * getDouble yields 0.0 for a missing key, so a range of 0.0 to 0.0 means no trim; for example
     * from 0.0 and to 12.5 sets needToTrim. The thumbnail is added the same way as for photos.
     */
    private fun handleVideo() {
        // Trim only when a range was passed
        needToTrim = arguments?.getDouble("from") != 0.0 || arguments?.getDouble("to") != 0.0
        from = arguments?.getDouble("from") ?: 0.0
        to = arguments?.getDouble("to") ?: 60.0
        arguments?.getString("images")?.let { addThumbMediaThumbnail(it) }
    }

    companion object {
        /**
         * Argument key for the task id; a value of 0 or an absent key makes onViewCreated use the
         * draft id instead.
         */
        const val NATIVE_TASK_LIST_DETAIL_ID = "NATIVE_TASK_LIST_DETAIL_ID"
    }

    // OnResume we need to manually show Actionbar if it's hidden
    override fun onResume() {
        super.onResume()
        TweekabooApp.getInstance().mainActivity.supportActionBar?.show()
        TweekabooApp.getInstance().mainActivity.supportActionBar?.title = getString(R.string.task_details)
        // Runs after the title is set, so accessibility focus lands on the updated action bar.
        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    /**
     * Looks up the task and its album by the same id, resets the inputs, loads the description,
     * wires every listener and finally stamps the new Entry with the current date and the task
     * tag. Each call replaces the previous Entry and listeners.
     */
    private fun populateUI(tasklistId: Int?) {
        val tasklistManager = TweekabooApp.getInstance().tasklistManager

        taskListEntry = tasklistManager.findById(tasklistId?.toLong())

        val albumManager = TweekabooApp.getInstance().albumManager
        // The album is looked up with the task-list id itself, not with a separate album id.
        val album = albumManager.findById(tasklistId?.toLong())

        // Rating
        val ratingId = prefs.getRatingId(activity)
        val isRatingSet = ratingId > 0

        // The plain let (not ?.let) also runs on a null album, so rating is enabled when a rating
        // id is stored and the album is missing, has no flag, or has flag "1". A flag of "0"
        // disables it.
        enableRating = isRatingSet && album?.enable_rating.let { it == null || it == "1" }

        // Create the Entry object
        // We do not want to create Media object here, cause URL could (and should) change
        entry = Entry()

        // Both inputs are cleared so that loadTempUIData, which runs right after, is the only
        // source of restored text.
        binding.etResponseTitle.setText("")
        binding.editTextNote.editText?.setText("")

        val view = activity?.currentFocus
        if (view != null) {
            val imm = TweekabooApp.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // HTML entities in the task name are decoded, so "&amp;" shows as "&".
        binding.tvTaskListDetailTitle.text = StringEscapeUtils.unescapeHtml4(taskListEntry?.task_name)

        binding.wvTaskListDetailDescription.webChromeClient = WebChromeClient()
        binding.wvTaskListDetailDescription.webViewClient = object : WebViewClient() {}
        binding.wvTaskListDetailDescription.settings.javaScriptEnabled = true
        binding.wvTaskListDetailDescription.settings.allowFileAccess = true
        binding.wvTaskListDetailDescription.settings.domStorageEnabled = true
        binding.wvTaskListDetailDescription.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(binding.wvTaskListDetailDescription, true)
        // The description HTML comes from a local file named by the task, and the fixed base URL
        // gives that HTML an origin so relative references resolve against it. The !! throws when
        // no task was found.
        binding.wvTaskListDetailDescription.loadDataWithBaseURL(
                "https://mobile.example/", FileUtils.getFileContent(requireContext(), taskListEntry?.getNativeTaskDescriptionHTMLFilename()!!), "text/html; charset=utf-8", "UTF-8",
                null
        )

        // Title and arrow both toggle the collapsible description, and the chevron shows whether
        // it is open.
        listOf(binding.tvTaskListDetailTitle, binding.arrowButton).forEach { view ->
            view.setOnClickListener {
                if (binding.hiddenView.visibility == View.VISIBLE) {
                    binding.hiddenView.visibility = View.GONE
                    binding.arrowButton.setImageResource(R.drawable.ic_chevron_down)
                } else {
                    binding.hiddenView.visibility = View.VISIBLE
                    binding.arrowButton.setImageResource(R.drawable.ic_chevron_up)
                }
            }
        }

        binding.tvDetailRequiredResponses.text = taskListEntry?.required_responses
        binding.tvDetailRequiredResponses.setOnClickListener(this)
        binding.tvDetailPhotoCount.text = taskListEntry?.photo.toString()
        // Screen readers hear, for example, "photos 3" instead of a bare number.
        binding.tvDetailPhotoCount.contentDescription = "photos " + taskListEntry?.photo
        binding.tvDetailVideoCount.text = taskListEntry?.video.toString()
        binding.tvDetailVideoCount.contentDescription = "videos " + taskListEntry?.video
        binding.tvDetailNoteCount.text = taskListEntry?.note.toString()
        binding.tvDetailNoteCount.contentDescription = "notes " + taskListEntry?.note

        if (taskListType == 3) {
            // "%d%%" prints the percentage with a literal percent sign, for example 75 as "75%".
            binding.tvTLDetailCompletionPerc.text = String.format("%d%%", taskListEntry?.complete_percentage)
        } else {
            binding.llTLDetailCompletionPerc.visibility = View.GONE
        }
        // The end date row shows only for type 2 and only when the task has a non-empty end time.
        if (taskListType == 2 && !taskListEntry?.task_end_time.isNullOrEmpty()) {
            binding.tvTaskDetailEndDate.text = taskListEntry?.task_end_time
        } else {
            binding.llTaskDetailEndDate.visibility = View.GONE
        }

        // The resource text may hold a line break, which is flattened to a space for this one-line
        // label.
        binding.tvTLDetailNewResponse.text = getString(R.string.title_new_response).replace("\n", " ")

        if (enableRating) {
            val emojiEnabled = prefs.isEmojiEnabled(activity)
            // The list order must match the order of the radio buttons inside rgRatings, because
            // the checked button's child index is used to pick both its level and its label.
            val restoreRatings = listOf(
                    Triple(binding.rbRatingHigherLevel, prefs.getRatingHigherLevel(activity), R.drawable.ic_emoji_happy),
                    Triple(binding.rbRatingHighLevel, prefs.getRatingHighLevel(activity), R.drawable.ic_emoji_good),
                    Triple(binding.rbRatingMediumLevel, prefs.getRatingMediumLevel(activity), R.drawable.ic_emoji_normal),
                    Triple(binding.rbRatingLowLevel, prefs.getRatingLowLevel(activity), R.drawable.ic_emoji_sad),
                    Triple(binding.rbRatingLowerLevel, prefs.getRatingLowerLevel(activity), R.drawable.ic_emoji_angry)
            )
            restoreRatings.forEach {
                it.first.text = it.second
                if (emojiEnabled) {
                    it.first.setCompoundDrawablesWithIntrinsicBounds(it.third, 0, 0, 0)
                }
            }
            binding.rgRatings.setOnCheckedChangeListener { _, checkedId ->
                val index = binding.rgRatings.indexOfChild(binding.rgRatings.findViewById(checkedId))
                // Child index 0 maps to level 2 and index 4 to level -2, so the five buttons cover
                // levels 2 down to -2 and ratingLevel leaves the -1000 sentinel.
                ratingLevel = 2 - index
                ratingValue = restoreRatings[index].second
                Log.e("", "On Checked Change rating:$ratingLevel $ratingValue")
            }
        } else {
            // INVISIBLE rather than GONE keeps the rating area's space in the layout.
            binding.rgRatings.visibility = View.INVISIBLE
            binding.tvRatingsLabel.visibility = View.INVISIBLE
        }

        // add Moment
        binding.tvTLDetailAddVideo.setOnClickListener(this)
        binding.tvTLDetailAddPhoto.setOnClickListener(this)

        // Screen recording button is only visible when screen recording is enabled
        binding.tvTLDetailAddSR.apply {
            // Visibility follows the screen recording preference, and the listener is attached
            // either way.
            if (TweekabooApp.getInstance().sharedPreferencesManager.isScreenRecordingEnabled(requireContext())) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
            setOnClickListener(this@NativeTaskListDetailFragment)
        }

        // Attach buttons are enabled only when no media was passed in, which limits a response to
        // one attachment.
        enableAttachmentButtons(arguments?.getString("images").isNullOrEmpty())

        // Cancel & Post Buttons
        binding.tvTLDetailCancel.setOnClickListener(this)
        binding.tvTLDetailPost.setOnClickListener(this)

        // Post and cancel start enabled only when media was passed in; otherwise the text watcher
        // below enables them once a title is typed.
        enablePostCancelButtons(!arguments?.getString("images").isNullOrEmpty())

        binding.editTextNote.setOnClickListener {
            binding.etResponseTitle.requestFocus()
            // show keyboard
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(binding.etResponseTitle, InputMethodManager.SHOW_IMPLICIT)
        }

        // add TextWatcher to handle TextView text change
        binding.etResponseTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The buttons stay enabled while either the title has text or the "images"
                // argument is non-empty.
                val isEdited = !s.isNullOrEmpty() || !arguments?.getString("images").isNullOrEmpty()
                enablePostCancelButtons(isEdited)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // multiline input field fix scroll not working
        binding.editTextNote.setOnTouchListener(View.OnTouchListener { v, event ->
            // Check if the EditText needs to scroll
            if (binding.editTextNote.hasFocus()) {
                // Disallow the touch request for parent scroll on touch of child view
                v.parent.requestDisallowInterceptTouchEvent(true)
                // While the field has focus, the parent scroll view is told not to intercept
                // touches so the field can scroll its own text. ACTION_SCROLL hands control back
                // and is consumed, and every other event returns false so the field still handles
                // it.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@OnTouchListener true
                    }
                }
            }
            false
        })

        // multiline input field fix scroll not working
        binding.etResponseTitle.setOnTouchListener(View.OnTouchListener { v, event ->
            // Check if the EditText needs to scroll
            if (binding.etResponseTitle.hasFocus()) {
                // Disallow the touch request for parent scroll on touch of child view
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Same touch handling as the note field, applied to the title field.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@OnTouchListener true
                    }
                }
            }
            false
        })

        // Hide keyboard when the edit text loses focus
        binding.etResponseTitle.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val imm = TweekabooApp.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        // Tapping the card hides the keyboard, using the card's own window token.
        binding.tlDetailCardview.setOnClickListener {
            val imm = TweekabooApp.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }


        // Collapse Task Description
        if (!mediaPath.isNullOrEmpty()) {
            // With media attached the description starts collapsed so the response inputs are in
            // view.
            binding.hiddenView.visibility = View.GONE
            binding.arrowButton.setImageResource(R.drawable.ic_chevron_down)
        }

        // The date is the current time for now; proceedEntry later replaces it with the media
        // file's modified time when a media path is set.
        entry?.date = Constants.TWEEKABOO_DB_DATE_FORMAT.format(Calendar.getInstance().time)

        // When updated is still 0L it takes the value of added, which must be non-null at this
        // point.
        entry?.let { if(it.updated == 0L){it.updated = it.added!!}  }
        // Tag key "0" and taskid both link the entry to this task; the !! requires that the task
        // was found.
        entry?.tags?.put("0", taskListEntry!!.id.toLong())
        entry?.taskid = taskListEntry!!.id.toString()
    }

    /**
     * Applies the enabled flag, text color and matching icon to all three attach buttons. Under a
     * default locale whose name contains "ar_", such as ar_EG, the icon goes on the right; a bare
     * "ar" locale does not match.
     */
    private fun enableAttachmentButtons(isEnabled: Boolean) {
        listOf(
                binding.tvTLDetailAddVideo,
                binding.tvTLDetailAddPhoto,
                binding.tvTLDetailAddSR
        ).forEach { button ->
            button.isEnabled = isEnabled
            button.setTextColor(resources.getColor(
                    when {
                        isEnabled -> R.color.tl_text_light_black
                        else -> R.color.tl_text_light_disabled
                    },
                    context?.theme
            ))

            val drawableResId = when (button.id) {
                R.id.tvTLDetailAddVideo -> if (isEnabled) R.drawable.ic_new_tl_video else R.drawable.ic_new_tl_video_disabled
                R.id.tvTLDetailAddPhoto -> if (isEnabled) R.drawable.ic_new_tl_photo else R.drawable.ic_new_tl_photo_disabled
                R.id.tvTLDetailAddSR -> if (isEnabled) R.drawable.ic_native_tl_sr else R.drawable.ic_native_tl_sr_disabled
                else -> 0
            }

            if (Locale.getDefault().toString().contains("ar_")) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0)
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
            }
        }
    }

    /**
     * Post and cancel always share one enabled state and one color.
     */
    private fun enablePostCancelButtons(isEnabled: Boolean) {
        binding.tvTLDetailCancel.isEnabled = isEnabled
        binding.tvTLDetailPost.isEnabled = isEnabled
        binding.tvTLDetailCancel.setTextColor(resources.getColor(
                when {
                    isEnabled -> R.color.fab_press
                    else -> R.color.tl_text_light_gray
                },
                context?.theme
        ))
        binding.tvTLDetailPost.setTextColor(resources.getColor(
                when {
                    isEnabled -> R.color.fab_press
                    else -> R.color.tl_text_light_gray
                },
                context?.theme
        ))
    }

    /**
     * Stores the path in mediaPath and adds a preview with a remove button to the thumbnail strip.
     * The remove button only clears mediaPath and removes that preview, so posting afterwards
     * sends a note-only response.
     */
    private fun addThumbMediaThumbnail(imagePath: String?) {
        if (imagePath != null) {
            // Save value
            mediaPath = imagePath

            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.moment_image, null) as FrameLayout
            val imagePreview = layout.findViewById<ImageView>(R.id.previewImage)
            val removeButton = layout.findViewById<ImageButton>(R.id.removeButton)
            removeButton.setOnClickListener{
                mediaPath = null
                binding.imageThumbnails.removeView(layout)
            }
            binding.imageThumbnails.addView(layout)
            val processedPath = when {
                imagePath.startsWith("http") ->
                    if (imagePath.contains("tweekaboo")) Utils.convertAmazonLink(imagePath) else imagePath
                else -> "file://" + imagePath
            }
            if("video" == arguments?.getString("momentType"))
            {
                // Video previews are decoded from the raw path because ThumbnailUtils takes a file
                // path, not a URI.
                imagePreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Images.Thumbnails.MINI_KIND))
            }
            else {
                // Photos load asynchronously through ImageLoader into the preview.
                ImageLoader.requestImage(activity, processedPath)
                        .fitCenter()
                        .centerCrop()
                        .into(imagePreview)
            }

            // set hint text
            binding.editTextNote.editText?.setHint(R.string.hint_add_caption)
        }
    }

    // MENU
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared first so items inflated by earlier screens do not pile up next to
        // menu_edit.
        menu.clear()
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Back/up goes through exitWithConfirm, which asks before discarding entered data.
            android.R.id.home -> {
                Log.e("", "android.R.id.home")
                exitWithConfirm()
                true
            }
            R.id.action_edit -> {
                // The scroll is posted so it runs after layout, and the first child's height is
                // used as the bottom of the scroll range.
                binding.mScrollView.post {
                    // Scroll down
                    binding.mScrollView.smoothScrollTo(0, binding.mScrollView.getChildAt(0).height)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns true on every path. It stops with an error dialog when the response is empty or a
     * required rating is missing; otherwise it posts at once or, for type 3 when the attachment
     * kind is not among the required responses, only after the user confirms.
     */
    private fun validateNewResponse(): Any {
        Log.e("", "Post")

        // A response counts as empty only when the title has zero length and there is no media.
        if (binding.etResponseTitle.text != null && binding.etResponseTitle.text?.length == 0 && mediaPath.isNullOrEmpty()) {
            MaterialDialogHelper.getInstance().showErrorModalDialog(TweekabooApp.getInstance().mainActivity,
                    getString(R.string.not_note_empty_title), getString(R.string.button_ok), object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                override fun callingBack() {
                    // Return to the screen to allow more entry
                }
            })
            return true
        }

        // rating validation
        val is_ratingSet = prefs.getRatingId(activity) > 0
        // A rating is required when a rating id is stored and rating is enabled for this task, and
        // -1000 means none was checked.
        if (is_ratingSet && enableRating) {
            if (ratingLevel == -1000) {
                MaterialDialogHelper.getInstance().showErrorModalDialog(TweekabooApp.getInstance().mainActivity,
                        getString(R.string.not_select_rating), getString(R.string.button_ok), object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                    override fun callingBack() {
                        // Return to the screen to allow more entry
                    }
                })
                return true
            }
            // The rating is linked both ways with the entry and saved before the entry itself is
            // saved in addSaveJob.
            val entryRating = EntryRating()
            val emojiEnabled = prefs.isEmojiEnabled(activity)
            entryRating.emoji = if (emojiEnabled) 1 else 0
            entryRating.rating_id = prefs.getRatingId(activity)
            entryRating.rating_value = ratingValue
            entryRating.rating_level = ratingLevel
            entryRating.entry = entry
            entry?.entryRating = entryRating
            try {
                val entryRatingDao = TweekabooApp.getDBHelper().getDao(entryRating.javaClass)
                // The rating is refreshed, then created or updated, and the entry's metadata is
                // then refreshed through EntryDao. SQL errors are printed and posting continues.
                entryRatingDao.refresh(entryRating)
                entryRatingDao.createOrUpdate(entryRating)
                val entryDao = TweekabooApp.getDBHelper().getDao(Entry::class.java) as EntryDao
                (entry as Entry).entryRating?.entry = entry
                entryDao.refreshMetadata(entry)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        // validate required responses
        // only validate in tab_3 tasklist
        if (taskListType == 3) {

            // The localized text is only shown in the warning; the non-localized text drives the
            // match below.
            val requiredResponses = taskListEntry?.required_responses

            // Screen recordings count as videos; plural type names are
            // reduced to singular before checking which types are required
            var convertedRequiredResponse = taskListEntry?.non_localized_required_responses?.lowercase()
            // The text is lowercased and plural type names are reduced to singular before
            // matching, so "Photos, Notes" becomes "photo, note" and "Screen Recording" becomes
            // "video".
            convertedRequiredResponse =
                    convertedRequiredResponse?.replace("Screen Recording".lowercase(), "Videos".lowercase())
            convertedRequiredResponse =
                    convertedRequiredResponse?.replace("Screen Recordings".lowercase(), "Videos".lowercase())
            convertedRequiredResponse = convertedRequiredResponse?.replace("videos", "video")
            convertedRequiredResponse = convertedRequiredResponse?.replace("notes", "note")
            convertedRequiredResponse = convertedRequiredResponse?.replace("photos", "photo")

            // A null mediaPath means the response is a note.
            if (mediaPath != null) {
                val fileExt = mediaPath?.getPathExtension()?.lowercase()
                // An "mp4" extension or a video moment type is treated as video here. Anything
                // else takes the photo branch.
                if (fileExt == "mp4" || "video" == arguments?.getString("momentType")) { //it is video
                    // The match is a substring test, so any required text that contains "video"
                    // accepts a video.
                    if (convertedRequiredResponse != null && convertedRequiredResponse.contains("video")) {
                        addNewResponse()
                    } else {
                        // The warning offers yes and no; only yes posts, and no keeps the user on
                        // this screen.
                        MaterialDialogHelper.getInstance()
                                .showModalDialog(TweekabooApp.getInstance().mainActivity,
                                        getString(R.string.required_response_warning, requiredResponses, requiredResponses),
                                        getString(R.string.lab_yes),
                                        getString(R.string.lab_no),
                                        object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                                            override fun callingBack() {
                                                addNewResponse()
                                            }
                                        })
                    }
                } else { // it is photo
                    if (convertedRequiredResponse != null && convertedRequiredResponse.contains("photo")) {
                        addNewResponse()
                    } else {
                        MaterialDialogHelper.getInstance()
                                .showModalDialog(TweekabooApp.getInstance().mainActivity,
                                        getString(R.string.required_response_warning, requiredResponses, requiredResponses),
                                        getString(R.string.lab_yes),
                                        getString(R.string.lab_no),
                                        object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                                            override fun callingBack() {
                                                addNewResponse()
                                            }
                                        })
                    }
                }
            } else { // it is note
                if (convertedRequiredResponse != null && convertedRequiredResponse.contains("note")) {
                    addNewResponse()
                } else {
                    MaterialDialogHelper.getInstance()
                            .showModalDialog(TweekabooApp.getInstance().mainActivity,
                                    getString(R.string.required_response_warning, requiredResponses, requiredResponses),
                                    getString(R.string.lab_yes),
                                    getString(R.string.lab_no),
                                    object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                                        override fun callingBack() {
                                            addNewResponse()
                                        }
                                    })
                }
            }
        } else {
            // Types other than 3 post without any required-response check.
            addNewResponse()
        }
        return true
    }

    /**
     * Copies the user's identity from prefs onto the entry, sets the default orientation to
     * portrait, which setImageOrientation may change later, and empties content.
     */
    private fun fillImmutableEntryFields() {
        val context = TweekabooApp.getContext()

        entry?.hash = prefs.getUserHash(context)
        entry?.firstName = prefs.getUserFirstName(context)
        entry?.surname = prefs.getUserSurname(context)
        entry?.mediaOrientation = "portrait"
        entry?.addedBy = prefs.getUserId(context).toInt()

        entry?.content = ""
    }

    /**
     * Fills the identity fields, upload hash, timestamp and subject, sets the orientation, marks
     * any attachment as video or photo, and then hands off to attachMedia.
     */
    private fun addNewResponse() {
        Log.d("", "postMoment method calling")

        fillImmutableEntryFields()

        entry?.uploadHash = Utils.createUploadHash()
        // added is in seconds, so 1,700,000,000,000 ms becomes 1,700,000,000.
        entry?.added = Date().time / 1000
        entry?.subject = binding.etResponseTitle.text?.toString()

        // If user did not enter a subject and this is a media upload, ignore the title
        if (StringUtils.isEmpty(entry?.subject) && !mediaPath.isNullOrEmpty()) {
            // A media response without a typed subject is flagged so its title is ignored.
            entry?.ignoreTitle = true
        }

        // Orientation
        setImageOrientation()
        // Orientation is read before attachMedia, which may rewrite mediaPath.
        if (!mediaPath.isNullOrEmpty()) {
            // The attachment type follows the momentType argument: "video" gives video, and any
            // other media gives photo.
            entry?.createAttachment()
            if("video" == arguments?.getString("momentType"))
            {
                entry?.attachmentType = "video"
            } else {
                entry?.attachmentType = "photo"
            }

        }
        // Note-only responses also pass through attachMedia, which forwards them straight to
        // proceedEntry.
        attachMedia()
    }

    /**
     * Puts the media reference into base64String and then calls proceedEntry. An http link is
     * downloaded asynchronously, and the download result becomes base64String with proceedEntry
     * called from onPostExecute. A local path is stored in base64String as the path itself.
     */
    private fun attachMedia() {
        Log.d("", "attachMedia method called")

        if (!mediaPath.isNullOrEmpty()) {
            if (mediaPath != null) {
                // Http links continue only when the download task finishes, so the rest of the
                // chain runs later in that case.
                if (mediaPath!!.startsWith("http")) {
                    object : DownloadImagesTask() {
                        override fun onPostExecute(result: String) {
                            entry?.base64String = result
                            proceedEntry()
                        }
                    }.execute(mediaPath)
                } else {
                    if (mediaPath!!.startsWith("file:")) {
                        val filePath = Uri.parse(mediaPath).path
                        activity?.let {
                            FileProvider.getUriForFile(it, activity?.packageName.toString() + ".provider", File(filePath))
                        }
                        // A "file:" path has its scheme removed. The plain file path is what ends
                        // up in base64String and mediaPath.
                        filePath?.let { mediaPath = it }
                    }

                    // Here base64String receives the file path itself, not encoded content.
                    entry?.base64String = mediaPath
                    proceedEntry()
                }
            } else {
                proceedEntry()
            }
        } else {
            proceedEntry()
        }
    }

    /**
     * Not private because the download callback in attachMedia calls it. It sets the entry date
     * from the media file, sets localPhotoUrl for photos and then calls addSaveJob.
     */
    fun proceedEntry() {
        Log.e("", "proceedEntry method called")

        if (!entry?.base64String.isNullOrEmpty()) {
            // The date becomes the file's last modified time; for a path that is not an existing
            // file, lastModified returns 0, which gives the epoch time.
            entry?.date = Constants.TWEEKABOO_DB_DATE_FORMAT.format(Date(File(entry?.base64String).lastModified()))
        }


        // set local photo url for photo attachments
        if ("photo".equals(entry?.attachmentType, ignoreCase = true)) {
            if (org.apache.commons.lang3.StringUtils.isEmpty(entry?.localPhotoUrl)) {
                if (!mediaPath.isNullOrEmpty()) {
                    val selectedImage = Uri.fromFile(File(mediaPath!!))
                    entry?.localPhotoUrl = selectedImage.toString()
                }
            }
        }

        // The user's type is added to the entry's nonPrivateShared collection.
        entry?.nonPrivateShared?.add(prefs.getUserType(TweekabooApp.getContext()))
        addSaveJob()

    }

    /**
     * Builds the output path from the media directory and the input file name; for input
     * ".../clip.mp4" it returns the media directory plus "clip.mp4", with its directories created.
     * It returns a plain path, not a URI.
     */
    private fun getOutputVideoUri(): String {
        val path = FileUtils.getMediaXDirectoryPath() + FileUtils.getFilenameFromPath(mediaPath)
        FileUtils.createDirsForFile(path)
        return path
    }

    /**
     * For videos it stores a serialized VideoTransformation on the entry. It then saves the entry,
     * queues the upload work that matches the attachment type, refreshes the timeline, clears the
     * draft and returns to the responses tab.
     */
    private fun addSaveJob() {
        Log.e("", "addSaveJob method called")
        if (entry?.attachmentType == "video") {
            val videoAndroidW: Int = SharedPreferencesManager.instance()
                .getVideoAndroidW(TweekabooApp.getContext())
            val videoAndroidH: Int = SharedPreferencesManager.instance()
                .getVideoAndroidH(TweekabooApp.getContext())

            if (!mediaPath.isNullOrEmpty()) {
                val shouldBlurFaces = TweekabooApp.getInstance().sharedPreferencesManager.isBlurFacesEnabled(activity)
                // With blur faces enabled the output path is the input path itself; otherwise the
                // output goes to a separate file from getOutputVideoUri.
                val outputVideoUri = if (shouldBlurFaces) mediaPath!! else getOutputVideoUri()
                Log.e("", "inputVideoUri:$mediaPath")
                Log.e("", "outputVideoUri:$outputVideoUri")
                var builder = VideoTransformation.Builder(mediaPath, outputVideoUri)
                    .width(videoAndroidW)
                    .height(videoAndroidH)
                // Trim bounds are applied only when handleVideo saw a non-zero range.
                if (needToTrim) {
                    builder = builder.from(from).to(to)
                }
                // A missing key gives compression true and save-original false, and a null
                // arguments bundle gives false for both through the elvis fallbacks.
                val needCompression = arguments?.getBoolean("needs_compression", true)
                val saveOriginal = arguments?.getBoolean("needs_save_original_video", false)
                videoTransformation =
                    builder.shouldCompress(needCompression ?: false)
                        .shouldSaveOriginalVideo(saveOriginal ?: false)
                            .shouldBlurFaces(false)
                            .build()
                if (videoTransformation != null) {
                    // The transformation is stored on the entry as a JSON string.
                    val json: String = Gson().toJson(videoTransformation)
                    entry?.videoTransformation = json
                }
            }
        }

        // Now save entry in database
        val momentManager = TweekabooApp.getInstance().momentManager
        // The entry is saved before any work is queued, and the queued work refers to it only by
        // localId.
        momentManager.update(entry)

        // Queue the upload work
        if (entry?.attachmentType == "video") {
            // A video gets a job sequence keyed by localId. A photo, or a note with a null type,
            // gets one request that needs a connected network, carries localId under key "i" and
            // is tagged by worker name. Any other type queues nothing.
            TweekabooApp.getInstance().addWorkManagerJobSequence(entry?.localId)
        } else if(entry?.attachmentType == "photo" || entry?.attachmentType == null){
            TweekabooApp.getInstance().addWorkManagerJob(OneTimeWorkRequest.Builder(
                if (entry?.attachmentType=="photo") UploadPhotoWorker::class.java else UploadNoteWorker::class.java)
                .setInputData(Data.Builder().putLong("i", entry!!.localId).build())
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(if (entry?.attachmentType=="photo") "UploadPhotoWorker" else "UploadNoteWorker").build())
        }

        // refresh the timeline on the UI thread
        TweekabooApp.getInstance().mainActivity.runOnUiThread {
            // The timeline refresh is posted to the UI thread.
            TweekabooApp.getInstance().mainActivity.refreshTimeline()
        }
        // clear temp data
        clearTempUIData()

        // Trim stack
        popBackToTabView(R.id.navigation_my_responses)
    }

    // Pop the add-entry and camera stacks, then switch to the given tab
    private fun popBackToTabView(tabID: Int) {
        // When offline, the no-internet banner is shown; the queued work waits for a connected
        // network.
        if(!Utils.isNetworkConnected(TweekabooApp.getInstance().mainActivity)){
            TweekabooApp.getInstance().mainActivity.runOnUiThread {
                TweekabooApp.getInstance().mainActivity.showNoInternetConnectionBanner(true)
            }
        }
        val fm = TweekabooApp.getInstance().mainActivity.supportFragmentManager
        // popBackStack only queues the pop, so the count does not change during the loop; each
        // pass queues an inclusive pop of the "addEntry" entry, and the next loop does the same
        // for "cameraStack".
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack("addEntry", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack("cameraStack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // This fragment is removed explicitly when it is still in top_container after the pops.
        val fragment = TweekabooApp.getInstance().mainActivity.supportFragmentManager
                .findFragmentById(R.id.top_container)
        if (fragment is NativeTaskListDetailFragment) {
            TweekabooApp.getInstance().mainActivity.supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
        }

        // Switching tabs happens last, after the pops and the removal have been queued.
        TweekabooApp.getInstance().mainActivity.navigateToTab(tabID)
    }

    /**
     * Marks the entry landscape when the EXIF width is greater than the length, for example 4000
     * by 3000. Paths ending in "mp4" are skipped, and an IOException leaves the entry portrait.
     */
    private fun setImageOrientation() {
        Log.e("", "setImageOrientation method called")
        try {
            if (!mediaPath.isNullOrEmpty()) {
                if (!mediaPath!!.endsWith("mp4")) {
                    val exif = ExifInterface(mediaPath!!)
                    // Both default to 200, so missing tags, or a square image, leave the entry
                    // portrait.
                    val imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 200)
                    val imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 200)
                    if (imageWidth > imageLength) {
                        entry?.mediaOrientation = "landscape"
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // onclick events
    override fun onClick(v: View?) {
        // Post, cancel and the three attach buttons each go to their own handler; the
        // required-responses label scrolls to the bottom like the edit menu item.
        when (v?.id) {
            R.id.tvTLDetailPost -> {
                validateNewResponse()
            }
            R.id.tvTLDetailCancel -> {
                exitWithConfirm()
            }
            R.id.tvTLDetailAddVideo, R.id.tvTLDetailAddPhoto, R.id.tvTLDetailAddSR -> {
                triggerMediaEntryAttachment(v!!.id)
            }
            R.id.tvDetailRequiredResponses -> {
                binding.mScrollView.post { // Scroll down
                    binding.mScrollView.smoothScrollTo(0, binding.mScrollView.getChildAt(0).height)
                }
            }
        }
    }

    /**
     * Asks for confirmation only when there is media, a non-blank title, or a checked rating,
     * where -1 means no radio button is checked. Yes clears the draft and returns to the task list
     * tab; no keeps the screen as is. With nothing entered it leaves at once.
     */
    override fun exitWithConfirm() {
        val photoTitle = binding.etResponseTitle.text?.trim().toString()
        val checkedRadioButtonId = binding.rgRatings.checkedRadioButtonId
        // check the change
        if (!mediaPath.isNullOrEmpty() || !photoTitle.isEmpty() || checkedRadioButtonId != -1) {
            // show confirm modal
            MaterialDialogHelper.getInstance().showModalDialog(TweekabooApp.getInstance().mainActivity,
                    getString(R.string.are_you_sure_you_want_to_cancel),
                    getString(R.string.lab_yes),
                    getString(R.string.lab_no),
                    object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                        override fun callingBack() {
                            clearTempUIData()
                            popBackToTabView(R.id.navigation_task_list)
                        }
                    })
        } else {
            clearTempUIData()
            popBackToTabView(R.id.navigation_task_list)
        }
    }

    /**
     * Stores the task id so that onViewCreated can restore this task when it is reopened with id
     * 0. The media path is not stored, since it comes back through the arguments.
     */
    private fun saveTempUIData() {
        prefs.setTempTaskListEntryId(TweekabooApp.getInstance(), taskListEntry!!.id)
        val photoTitle = binding.etResponseTitle.text?.trim().toString()
        // Title and rating are written only when set, so an empty title leaves any earlier stored
        // title in place until clearTempUIData resets it.
        if (photoTitle.isNotEmpty()) prefs.setTempTaskListEntryTitle(TweekabooApp.getInstance(), photoTitle)
        val checkedRadioButtonId = binding.rgRatings.checkedRadioButtonId
        if (checkedRadioButtonId != -1) prefs.setTempTaskListEntryRating(TweekabooApp.getInstance(), checkedRadioButtonId)
    }

    /**
     * Must run after populateUI, which first clears the inputs and attaches the rating listener
     * that check() triggers.
     */
    private fun loadTempUIData() {
        val photoTitle = prefs.getTempTaskListEntryTitle(TweekabooApp.getInstance())
        if (!photoTitle.isNullOrEmpty()) {
            binding.etResponseTitle.setText(photoTitle)
            binding.editTextNote.editText?.setText(photoTitle)
        }
        val checkedId = prefs.getTempTaskListEntryRating(TweekabooApp.getInstance())
        // Only ids above 0 are restored, so the -1 written by clearTempUIData restores nothing.
        if (checkedId > 0) binding.rgRatings.check(checkedId)
    }

    /**
     * Resets the draft so that an id of 0 skips restoring and the title and rating checks in
     * loadTempUIData find nothing.
     */
    private fun clearTempUIData() {
        prefs.setTempTaskListEntryId(TweekabooApp.getInstance(), 0)
        prefs.setTempTaskListEntryTitle(TweekabooApp.getInstance(), "")
        prefs.setTempTaskListEntryRating(TweekabooApp.getInstance(), -1)
    }

    /**
     * Hides the keyboard, saves the draft and turns off this fragment's menu before handing over
     * to the gallery or the screen recording instructions.
     */
    private fun triggerMediaEntryAttachment(id: Int) {
        // Ensure soft input is not visible
        var view = activity?.currentFocus
        if (view != null) {
            val imm = TweekabooApp.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // The draft is saved before navigating so that the title and rating can be restored when
        // the user returns with the chosen media.
        saveTempUIData()

        setHasOptionsMenu(false)
        when (id) {
            R.id.tvTLDetailAddVideo -> {
                TweekabooApp.getInstance().mainActivity.navigateToVideoGallery()
            }
            R.id.tvTLDetailAddPhoto -> {
                TweekabooApp.getInstance().mainActivity.navigateToPhotoGallery()
            }
            R.id.tvTLDetailAddSR -> {
                ScreenRecordingInstructionHelper().showDialog(TweekabooApp.getInstance().currentActivity)
            }
        }
    }

}
