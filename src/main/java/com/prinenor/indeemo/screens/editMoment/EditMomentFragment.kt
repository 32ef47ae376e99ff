/*
 * Drives the screen for writing a new response or editing a stored one: a caption, attached photo
 * or video paths, a task chosen from the stored albums and kept in entry.tags, and an optional
 * rating. The "action" argument picks the mode. onViewCreated binds the views, loads the stored
 * entry or adds the passed media, and installs listeners. Saving validates the form and stores the
 * rating, then runs postMoment or saveMoment, then attachMedia, proceedEntry and addSaveJob. New
 * entries are saved locally and handed to WorkManager upload jobs, while edited ones are sent
 * through the edit endpoint with RxJava. All these steps share entry, mediaPaths, currentAlbum,
 * ratingLevel, ratingValue and enableRating.
 */
package com.prinenor.indeemo.screens.editMoment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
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
import com.prinenor.indeemo.interfaces.ConfirmableContent
import com.prinenor.indeemo.manager.AlbumManager
import com.prinenor.indeemo.manager.MomentManager
import com.prinenor.indeemo.models.Album
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.EntryRating
import com.prinenor.indeemo.models.VideoTransformation
import com.prinenor.indeemo.models.db.AbstractAttachment
import com.prinenor.indeemo.models.ws.AddEntryResponseModel
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.task.DownloadImagesTask
import com.prinenor.indeemo.util.Constants.TWEEKABOO_DB_DATE_FORMAT
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.util.ImageLoader
import com.prinenor.indeemo.util.MaterialDialogHelper
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.workers.UploadNoteWorker
import com.prinenor.indeemo.workers.UploadPhotoWorker
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.j256.ormlite.dao.Dao
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.Locale

import org.apache.commons.lang3.StringUtils

import retrofit2.Response

/**
 * Implements ConfirmableContent, whose exitWithConfirm asks the user before leaving the screen
 * without saving.
 */
class EditMomentFragment : Fragment(), ConfirmableContent {

    /**
     * The scroll view that onLayoutListener returns to the top after the root height changes.
     */
    private var momentEditScrollView: ScrollView? = null

    /**
     * Rating row. It is hidden, tinted as disabled, tinted as an error or restored by
     * onViewCreated, showNoRatingsErrorDialog and updateToolTitles.
     */
    var ratingsContainers: RelativeLayout? = null

    /**
     * Task row. showNoTagsErrorDialog gives it the error background.
     */
    var tagsContainers: RelativeLayout? = null

    /**
     * Root layout. Its ViewTreeObserver hosts both listeners, and its window frame gives the
     * visible height used by updateRelativeLayout.
     */
    private var momentEditLayout: LinearLayout? = null

    /**
     * Holds one inflated frame per addImage call. Each frame's remove button takes the frame and
     * its path out again.
     */
    private var imageThumbnails: CardView? = null

    private var taskListFragmentContainer: RelativeLayout? = null

    /**
     * Caption input. Its inner EditText text becomes entry.subject when saving, and its counter
     * limit is switched by handleCharsCount.
     */
    private var editTextNote: TextInputLayout? = null

    /**
     * Caption card. updateRelativeLayout sets its height, and tapping it focuses the editor.
     */
    private var commentLayout: CardView? = null

    /**
     * Set through setWarnOnExit, which the text watcher calls after every change to the caption.
     */
    private var warnOnExit = false

    /**
     * The entry being composed. In edit mode onViewCreated replaces it with the stored moment.
     * Nearly every method reads or writes it, so any null check here guards most of the save path.
     */
    var entry: Entry? = Entry()

    /**
     * Last text that was highlighted. setText re-fires the watcher with the same text, and
     * comparing against this span skips the second pass, so highlighting does not loop.
     */
    private var baseSpan: SpannableString = SpannableString("")

    private lateinit var showTaskListButton: MaterialButton

    /**
     * Position of the chosen task in the order_id-sorted album list, or -1 when nothing is
     * preselected. It is passed to the task dialog as its initial selection.
     */
    var currentAlbum = -1

    /**
     * Captured in onPrepareOptionsMenu so that addSaveJob can disable it while a save is running.
     */
    private var postMenuAction: MenuItem? = null

    private var tagTitle: TextView? = null

    /**
     * A non-cancellable spinner built once in onViewCreated. Saving and deleting show it, and it
     * is dismissed when they finish.
     */
    private var loadingDialogHUD: KProgressHUD? = null

    /**
     * Trim window in the units given by the arguments. handleVideo fills it, and addSaveJob passes
     * it to the VideoTransformation only when needToTrim is set.
     */
    private var from = 0.0
    private var to = 0.0
    private var needToTrim = false

    private var tagTitleErrorImage: ImageView? = null

    private var ratingTitle: TextView? = null

    private var ratingHeaderTitle: TextView? = null

    private var ratingTitleErrorImage: ImageView? = null

    private var buttonTags: Button? = null

    private var tagsHeaderTitle: TextView? = null

    var buttonRatings: Button? = null

    private var ratingSmileIcon: ImageView? = null

    /**
     * Label of the chosen rating. It stays null until one is chosen and is reset to null when the
     * task disables rating.
     */
    var ratingValue: String? = null

    /**
     * Media paths added by addImage. Only the first entry is used for saving, orientation, the
     * output video name and the creation date.
     */
    private val mediaPaths = ArrayList<String>()

    private var momentManager: MomentManager = TweekabooApp.getInstance().momentManager

    private var albumManager: AlbumManager = TweekabooApp.getInstance().albumManager

    /**
     * Chosen rating level from -2 to 2. The value -1000 means no rating. The rating dialog uses
     * level + 2 as its index, so level -2 is item 0 and level 2 is item 4.
     */
    var ratingLevel = -1000

    /**
     * True only after updateToolTitles finds a task that does not disable rating. Saving demands a
     * rating only while this is true.
     */
    private var enableRating = false

    private val displayDate = SimpleDateFormat("dd MMM yyy", Locale.US)

    private val realDateFormatter = TWEEKABOO_DB_DATE_FORMAT

    /**
     * Snapshot of tags, subject and local photo URL, taken by saveOldEntryFields just before the
     * entry is persisted.
     */
    private var oldEntryTags : Set<Long> = HashSet()
    private var oldEntrySubject: String? = null
    private var oldEntryLocalPhotoUrl: String? = null

    /**
     * Holds the edit and delete network subscriptions so that onDestroy can dispose them before
     * their callbacks touch a destroyed fragment.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Root view height seen on the previous global layout pass.
     */
    private var oldHeight = 0

    /**
     * Kept in a field so that onDestroyView can remove the same listener instance it added.
     */
    private val onDrawListener : ViewTreeObserver.OnDrawListener = ViewTreeObserver.OnDrawListener { updateRelativeLayout() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment's menu callbacks are not invoked, so the save and delete
        // actions would not appear.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_moment_edit, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        momentEditLayout = view.findViewById(R.id.momentEditLayout)
        editTextNote = view.findViewById(R.id.editTextNote)
        ratingsContainers = view.findViewById(R.id.ratingsContainers)
        commentLayout = view.findViewById(R.id.commentLayout)

        momentEditScrollView = view.findViewById(R.id.momentEditScrollView)
        imageThumbnails = view.findViewById(R.id.imageThumbnails)
        tagsContainers = view.findViewById(R.id.tagsContainers)

        tagsHeaderTitle = view.findViewById(R.id.tagsHeaderTitle)
        ratingHeaderTitle = view.findViewById(R.id.ratingHeaderTitle)
        tagTitle = view.findViewById(R.id.tagTitle)
        tagTitleErrorImage = view.findViewById(R.id.tagTitleErorImage)

        ratingTitle = view.findViewById(R.id.ratingTitle)
        ratingTitleErrorImage = view.findViewById(R.id.ratingTitleErorImage)

        buttonTags = view.findViewById(R.id.buttonTags)
        buttonRatings = view.findViewById(R.id.buttonRatings)
        ratingSmileIcon = view.findViewById(R.id.ratingSmileIcon)

        // Down asks the parent not to intercept touches, so a long caption can scroll inside the
        // outer ScrollView. Up hands touches back to the parent. Returning false lets the EditText
        // handle the event as usual.
        editTextNote?.editText?.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                view.parent.requestDisallowInterceptTouchEvent(true)
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }

            false
        }

        // Runs while entry is still the fresh Entry(), before the edit-mode entry is loaded.
        initListeners()

        // Stamps today's date on the entry. proceedEntry later replaces it with the media file's
        // date when there is media.
        setDate()

        // A rating id of 0 means no rating scale is configured, so the row is hidden. Otherwise
        // the row starts grey and unclickable until updateToolTitles finds a task that enables
        // rating.
        if (TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(
                activity
        ) == 0) {
            ratingsContainers?.visibility = View.GONE
        } else {
            ratingsContainers?.visibility = View.VISIBLE
            ratingsContainers?.setBackgroundColor(
                    resources.getColor(R.color.task_ratings_disabled_background,
                            requireActivity().theme))
            ratingTitle?.setTextColor(
                    resources.getColor(R.color.task_ratings_disabled_text_color,
                            requireActivity().theme))
            buttonRatings?.isClickable = false
        }

        // Built once here and reused by postMoment, saveMoment, addSaveJob and deleteMoment.
        loadingDialogHUD = KProgressHUD.create(requireActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.not_saving))
                .setCancellable(false)

        // Edit mode loads the stored moment by the id in the arguments. Bundle.getLong gives 0
        // when the key is missing. New mode adds the passed media according to MOMENT_TYPE, and
        // any other type leaves no media, which makes a plain note.
        if (isEditMode) {
            arguments?.let {
                val momentId = it.getLong(MOMENT_FIELD)
                entry = momentManager.getTweekabooMoment(momentId)
            }

            (TweekabooApp.getInstance().mainActivity?.supportActionBar)?.let {
                it.title = getString(R.string.title_edit_response)
            }
        } else {
            TweekabooApp.getInstance().mainActivity?.supportActionBar?.title = getString(R.string.title_new_response)
            when (arguments?.getString(MOMENT_TYPE)) {
                TYPE_PHOTO -> {
                    arguments?.let {
                        it.getString(IMAGES)?.let { it1 -> addImage(it1) }
                    }
                }
                TYPE_VIDEO -> {
                    handleVideo()
                }
            }
        }

        // Must come after the entry is loaded above, because it copies that entry's subject, media
        // and rating into the form.
        if (isEditMode)
            prePopulateFields()

        // When the active queue is empty, the task list is synced first. The callback goes through
        // runOnUiThread so that the menu, titles and layout are updated on the main thread
        // whatever thread delivers it.
        if (TweekabooApp.getInstance().mainActivity != null && TweekabooApp.getInstance().activeQ.isEmpty()) {
            Log.e("", "syncTaskList")
            TweekabooApp.getInstance().mainActivity.mainPresenter.syncTaskList {
                Log.e("", "syncTaskList callback")
                activity?.runOnUiThread {
                    activity?.invalidateOptionsMenu()
                    updateToolTitles()
                    updateRelativeLayout()
                }
            }
        }

        // Both listeners are removed in onDestroyView. The draw listener recomputes layout heights on
        // every draw.
        momentEditLayout?.viewTreeObserver?.addOnGlobalLayoutListener(onLayoutListener)
        momentEditLayout?.viewTreeObserver?.addOnDrawListener(onDrawListener)


        TweekabooApp.getInstance().mainActivity?.supportActionBar?.show()

        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Removes both tree listeners while the view still exists. Otherwise they would keep firing
     * for a view the fragment no longer owns.
     */
    override fun onDestroyView() {
        momentEditLayout?.viewTreeObserver?.removeOnDrawListener(onDrawListener)
        momentEditLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(onLayoutListener)
        super.onDestroyView()
    }

    /**
     * clear() disposes the pending requests, so their callbacks never dismiss dialogs or pop the
     * back stack after destruction.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Sizes the caption card and the task list container from the visible window height. For
     * example, at 3 px per sp the bounds are 240 and 420 px. The hidden branch takes height / 2.5,
     * so 1800 gives 720, capped to 420. A height of 900 gives 360, and 500 gives 200, raised to
     * 240.
     */
    private fun updateRelativeLayout() {
        val r = Rect()
        // The visible display frame leaves out areas covered by the window decor, such as the soft
        // keyboard, so the computed heights shrink while the keyboard is open.
        momentEditLayout?.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = r.bottom - r.top

        // All three limits are in sp, so they scale with the user's font size as well as the
        // screen density.
        val minTliveEditTextHeight: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                80f,
                TweekabooApp.getContext().resources.displayMetrics
        ).toInt()

        val minTaskListHeight: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                80f,
                TweekabooApp.getContext().resources.displayMetrics
        ).toInt()

        val maxTaskListHeight: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                140f,
                TweekabooApp.getContext().resources.displayMetrics
        ).toInt()

        // A visible task list leaves the caption a third of the height. Otherwise the caption gets
        // height / 2.5, and both results are clamped between 80 sp and 140 sp.
        if (taskListFragmentContainer?.visibility == View.VISIBLE) {
            val linearLayoutParams = commentLayout?.layoutParams as? LinearLayout.LayoutParams
            linearLayoutParams?.let {
                it.height = Math.max( Math.min((screenHeight / 3.0f), maxTaskListHeight.toFloat()), minTaskListHeight.toFloat()).toInt()
                commentLayout?.layoutParams = it
            }
        } else {
            taskListFragmentContainer?.visibility = View.GONE
            val linearLayoutParams = commentLayout?.layoutParams as? LinearLayout.LayoutParams
            linearLayoutParams?.let {
                it.height = Math.max(Math.min((screenHeight / 2.5f), maxTaskListHeight.toFloat()), minTaskListHeight.toFloat()).toInt()
                commentLayout?.layoutParams = it
            }
        }

        val layoutParams = taskListFragmentContainer?.layoutParams as? LinearLayout.LayoutParams
        layoutParams?.let {
            // The container takes a third of the height, capped at 140 sp and raised to at least
            // 80 sp. This runs whatever the container's visibility.
            it.height = Math.max(Math.min(screenHeight / 3, maxTaskListHeight), minTliveEditTextHeight)
            taskListFragmentContainer?.layoutParams = layoutParams
        }
    }

    // Scrolls back to the top shortly after the layout height changes
    private val onLayoutListener : ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Runs when the view is gone or its height differs from the last pass. A worker thread
        // waits 300 ms, then posts the scroll to the main activity's UI thread, so the scroll
        // lands after the new layout settles.
        if (!( view != null && oldHeight == requireView().height)) {
            Thread(Runnable {
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                TweekabooApp.getInstance().mainActivity.runOnUiThread(Runnable { momentEditScrollView?.scrollTo(0, 0) })
            }).start()
        }
        // Stores the current height, or 0 without a view, for the next pass.
        oldHeight = view?.height ?: 0
    }

    /**
     * Trimming is needed unless both bounds are 0.0. Bundle.getDouble returns 0.0 for a missing
     * key, so absent keys mean no trim. The 60.0 fallback applies only when there are no arguments
     * at all. Example: from 2.5 and to 12.0 turn trimming on.
     */
    private fun handleVideo() {
        needToTrim = !(arguments?.getDouble(KEY_TRIM_FROM) == 0.0 && arguments?.getDouble(KEY_TRIM_TO) == 0.0)
        from = arguments?.getDouble(KEY_TRIM_FROM) ?: 0.0
        to = arguments?.getDouble(KEY_TRIM_TO) ?: 60.0

        arguments?.let {
            it.getString(IMAGES)?.let { it1 -> addImage(it1) }
        }
    }

    private fun addImage(imagePath: String?) {
        if (imagePath != null) mediaPaths.add(imagePath)
        val imageFrame: FrameLayout = layoutInflater.inflate(
                R.layout.moment_image,
                null
        ) as FrameLayout
        val preview: ImageView = imageFrame.findViewById(R.id.previewImage)
        val remove: ImageButton = imageFrame.findViewById(R.id.removeButton)
        remove.setOnClickListener {
            // Removes the same path and frame this call added, so each remove button affects only
            // its own item.
            imagePath?.let { it1 -> mediaPaths.remove(it1) }
            imageThumbnails?.removeView(imageFrame)
        }

        imageThumbnails?.addView(imageFrame)


        val imageUri: String = if (imagePath != null && imagePath.startsWith("http")) {
            if (imagePath.contains("tweekaboo")) {
                Utils.convertAmazonLink(imagePath)
            } else {
                imagePath
            }
        } else {
            "file://" + imagePath!!
        }

        // Chooses video by the MOMENT_TYPE argument, not by the file's extension.
        if (TYPE_VIDEO == arguments?.getString(MOMENT_TYPE)) {
            preview.setImageBitmap(
                    ThumbnailUtils.createVideoThumbnail(
                            imagePath!!,
                            MediaStore.Video.Thumbnails.MINI_KIND
                    )
            )
        } else ImageLoader.requestImage(activity, imageUri)
                .fitCenter().centerCrop().into(preview)
        // With media present, the editor's hint asks for a caption instead of a note.
        editTextNote?.editText?.setHint(R.string.hint_add_caption)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears the menu first so that items added by the activity or by earlier fragments do not
        // sit next to this screen's actions.
        menu.clear()
        inflater.inflate(R.menu.menu_moment, menu)
    }

    /**
     * The save item shows a save icon when editing and a send icon when posting. Delete is visible
     * only in edit mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        postMenuAction = menu.findItem(R.id.action_save)
        postMenuAction?.setIcon(if (isEditMode) R.drawable.ic_save_moment_action else R.drawable.ic_send_moment_action)
        val deleteMenuItem = menu.findItem(R.id.action_delete)
        deleteMenuItem?.isVisible = isEditMode
    }

    /**
     * Checks run in order: an empty note with no media, then no task chosen, then a required
     * rating that is missing. Each failure shows its dialog and returns true without saving. A
     * null entry passes the task check.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                if (isNoteWithEmptyTitle) {
                    showNoTitleDialog()
                } else {
                    if (entry?.tags?.isEmpty() == true) {
                        showNoTagsErrorDialog()
                        return true
                    }
                    // The rating is stored only when a rating scale is configured. If the task
                    // disables rating, it is saved with a null value and whatever ratingLevel
                    // holds, normally -1000.
                    if (TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(activity) > 0) {
                        if (enableRating && ratingValue == null) {
                            showNoRatingsErrorDialog()
                            return true
                        }
                        // Builds the rating and links it both ways with the entry before it is
                        // persisted.
                        val entryRating : EntryRating = EntryRating()
                        val emoji: Boolean = TweekabooApp.getInstance().sharedPreferencesManager.isEmojiEnabled(activity)
                        entryRating.emoji = if (emoji) 1 else 0
                        entryRating.rating_id = TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(activity)
                        entryRating.rating_value = ratingValue
                        entryRating.rating_level = ratingLevel
                        entryRating.entry = entry
                        entry?.entryRating = entryRating

                        try {
                            // ORMLite createOrUpdate inserts or updates the row depending on its
                            // id. The DAO returned for Entry must be an EntryDao, or the cast
                            // throws. A SQLException is only logged, and saving goes on.
                            val entryRatingDao: Dao<EntryRating?, Long> = TweekabooApp.getDBHelper().getDao(entryRating.javaClass)
                            entryRatingDao.refresh(entryRating)
                            entryRatingDao.createOrUpdate(entryRating)

                            val entryDao: Dao<Entry?, *> = TweekabooApp.getDBHelper().getDao(Entry::class.java)
                            if (entry!!.entryRating != null) {
                                entry!!.entryRating.entry = entry
                            }

                            (entryDao as EntryDao).refreshMetadata(entry)
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }
                    }

                    // The branch uses the same "edit" argument test as the rest of the screen.
                    if (isEditMode) {
                        saveMoment()
                    } else {
                        postMoment()
                    }
                }
            }

            R.id.action_delete -> {
                areYouSureToRemove()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Re-applies the tool titles and the action bar title each time the screen returns, so tasks
     * and ratings chosen meanwhile are shown.
     */
    override fun onResume() {
        super.onResume()

        updateToolTitles()
        TweekabooApp.getInstance().mainActivity?.supportActionBar?.title =
            if (isEditMode) getString(R.string.title_edit_response) else getString(R.string.title_new_response)

        TweekabooApp.getInstance().mainActivity.setupNeedCheckNetworkConnection(false)

        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    /**
     * Formats today with the DB format. When the entry's updated time is 0, it is copied from
     * added, which gives 0 if added is unset.
     */
    private fun setDate() {
        val today = Calendar.getInstance()
        entry?.date = TWEEKABOO_DB_DATE_FORMAT.format(today.time)
        if (entry != null && entry?.updated == 0L) {
            entry?.updated = entry?.added ?: 0L
        }
    }

    /**
     * Order matters here. fillImmutableEntryFields resets mediaOrientation to "portrait", so
     * setImageOrientation must run after it to mark landscape images. attachMedia comes last and
     * starts the chain toward addSaveJob.
     */
    private fun postMoment() {
        Log.d("", "postMoment method calling")
        loadingDialogHUD?.show()
        fillImmutableEntryFields()

        // A new upload hash is made for every post.
        entry?.uploadHash = Utils.createUploadHash()
        // The upload names the task by taskid; the task chooser keeps it in tags["0"].
        entry?.taskid = entry?.tags?.get("0")?.toString()
        // added is stored in whole seconds. For example, 12345678 ms becomes 12345.
        if (!isEditMode) entry?.added = Date().time / 1000
        entry?.subject = editTextNote?.editText?.text?.toString()

        // With no caption but some media, the entry is flagged so that the empty title is
        // accepted.
        if (isTitleCanBeEmpty)
            entry?.ignoreTitle = true

        setImageOrientation()

        // An attachment is created only when there is media. Its type comes from MOMENT_TYPE.
        // Without media attachmentType stays null, and addSaveJob then queues the note worker.
        if (mediaPaths.isNotEmpty()) {
            entry?.createAttachment()
            if (TYPE_VIDEO == arguments?.getString(MOMENT_TYPE)) {
                entry?.attachmentType = TYPE_VIDEO
            } else {
                entry?.attachmentType = TYPE_PHOTO
            }
        }
        attachMedia()
    }

    /**
     * The edit path fills the same user fields and orientation, but it leaves the upload hash,
     * task id, added time and attachment as loaded.
     */
    private fun saveMoment() {
        loadingDialogHUD?.show()
        entry?.subject = editTextNote?.editText?.text?.toString()

        fillImmutableEntryFields()

        if (isTitleCanBeEmpty)
            entry?.ignoreTitle = true

        setImageOrientation()
        attachMedia()
    }

    /**
     * Only new entries with media touch base64String. A local path is stored there directly, and
     * proceedEntry runs at once. A remote path is downloaded by DownloadImagesTask, and
     * proceedEntry runs later, from onPostExecute. Edit mode or no media goes straight to
     * proceedEntry.
     */
    private fun attachMedia() {
        Log.d("", "attachMedia method called")
        if (!isEditMode && mediaPaths.isNotEmpty()) {
            if (!mediaPaths[0].startsWith("http")) {
                if (mediaPaths[0].startsWith("file:")) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws. The plain file path, without the scheme, replaces the
                    // first media path.
                    val filePath = Uri.parse(mediaPaths[0]).path
                    val authority = activity?.packageName + ".provider"
                    activity?.let {
                        FileProvider.getUriForFile(
                                it,
                                authority,
                                File(filePath)
                        )
                    }
                    // From here on the first media path holds the plain file path, so later File
                    // reads and EXIF reads work on it.
                    filePath?.let { mediaPaths[0] = it }
                }
                entry?.base64String = mediaPaths[0]

                proceedEntry()

            } else {
                object : DownloadImagesTask() {
                    override fun onPostExecute(base64: String) {
                        entry?.base64String = base64
                        proceedEntry()
                    }
                }.execute(mediaPaths[0])
            }
        } else proceedEntry()
    }

    /**
     * When base64String holds a value, the entry date becomes that file's last-modified time.
     * File.lastModified returns 0 for a missing file, so a value that is not a file path yields
     * the epoch in the formatter's zone.
     */
    fun proceedEntry() {
        if (entry?.base64String != null) {
            entry?.date = getCreationDate(entry!!)
        }
        Log.e("", "proceedEntry method called")
        entry?.let { entry ->
            if (TYPE_PHOTO.equals(entry.attachmentType, true)) {
                if (StringUtils.isEmpty(entry.localPhotoUrl))
                    if (mediaPaths.isNotEmpty()) {
                        val f = File(mediaPaths[0])
                        entry.localPhotoUrl = Uri.fromFile(f).toString()
                    }
            }
        }

        // Adds the user's type from shared preferences to nonPrivateShared before saving.
        entry?.nonPrivateShared?.add(TweekabooApp.getInstance().sharedPreferencesManager.getUserType(TweekabooApp.getContext()))

        addSaveJob()
    }

    /**
     * Disabling the save action first means a second tap cannot start another save while this one
     * is running. The method finishes the entry, persists it locally, and then either calls the
     * edit endpoint or queues upload work.
     */
    private fun addSaveJob() {
        postMenuAction?.isEnabled = false

        Log.e("", "addSaveJob method called")

        // An edited entry gets its nested size objects rebuilt from the flat columns before it is
        // persisted and sent.
        if ("edit" == arguments?.getString(ACTION)) {
            restoreFullAttachmentData(entry?.attachment)
        }

        Log.e("Indeemo/", "Post entry - createOrUpdate call")

        // The snapshot is taken just before the entry is persisted. It throws when entry or its
        // tags are null.
        saveOldEntryFields()

        // New entries are persisted with syncStatus 2. A successful edit later sets 1.
        if (!isEditMode) entry?.syncStatus = 2

        if (entry?.attachmentType == TYPE_VIDEO) {
            val androidW: Int = SharedPreferencesManager.instance().getVideoAndroidW(TweekabooApp.getContext())
            val androidH: Int = SharedPreferencesManager.instance().getVideoAndroidH(TweekabooApp.getContext())
            if (mediaPaths.isNotEmpty()) {
                val blurEnabled: Boolean = TweekabooApp.getInstance().sharedPreferencesManager.isBlurFacesEnabled(activity)
                val inputVideoUri = mediaPaths[0]
                // With face blurring on, the output path equals the input, so the result replaces
                // the original file. Otherwise the output goes under the media directory.
                val outputVideoUri = if (blurEnabled) inputVideoUri else getOutputVideoUri()

                Log.e("", "inputVideoUri:$inputVideoUri")
                Log.e("", "outputVideoUri:$outputVideoUri")

                var transformation = VideoTransformation.Builder(inputVideoUri, outputVideoUri)
                    .width(androidW)
                    .height(androidH)

                // Trim bounds are added only when handleVideo found a non-zero window.
                if (needToTrim) {
                    transformation = transformation
                        .from(from)
                        .to(to)
                }

                // If the keys are absent, compression defaults to on and keeping the original
                // defaults to off. Faces are blurred when the profile asks for it.
                videoTransformation = transformation
                        .shouldCompress(arguments?.getBoolean("needs_compression", true) == true)
                        .shouldSaveOriginalVideo(arguments?.getBoolean("needs_save_original_video", false) == true)
                        .shouldBlurFaces(blurEnabled)
                    .build()

                videoTransformation?.let {
                    // The settings travel with the entry as a JSON string.
                    val data = Gson().toJson(it)
                    entry?.videoTransformation = data
                }
            }
        }

        // The entry is persisted before either branch. The upload jobs below identify it only by
        // entry.localId.
        momentManager.update(entry)

        if (isEditMode) { // An edited entry is updated through the backend API
            // For non-video entries whose base64String names an existing file, the image is
            // decoded at a sampled size, encoded to Base64, and its bitmap recycled at once to
            // free memory. Videos send a null image.
            var bitmap: Bitmap? = null
            var encodedImage: String? = ""
            if(entry!!.attachmentType != TYPE_VIDEO) {
                if (entry?.base64String != null) {
                    if (File(entry?.base64String!!).exists()) {
                        bitmap = Utils.decodeSampledBitmapFromFile(entry?.base64String)
                    }
                    encodedImage = Utils.encodeToBase64(bitmap)
                    if (bitmap != null) {
                        bitmap.recycle()
                        bitmap = null
                    }
                }
            } else {
                encodedImage = null
            }

            val hash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
            // Sends rating id 0 when the entry's rating holds the -1000 no-rating level. Otherwise
            // it sends the configured rating id.
            val rating_id = if (entry != null && entry!!.entryRating != null && entry!!.entryRating.rating_level == -1000) {
                0
            } else {
                TweekabooApp.getInstance().sharedPreferencesManager.getRatingId(TweekabooApp.getContext())
            }
            val editEntrySingle = TweekabooApp.getIndeemoService().editEntry(hash, rating_id, entry!!, encodedImage)
            val editEntryRequest = editEntrySingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // Runs on the main thread. The dialog closes and the screen leaves whatever the
            // result. A successful body with a true status reloads the entry, marks it synced (1)
            // and refreshes the timeline. The success broadcast goes out every time except when a
            // successful body reports a false status.
            compositeDisposable.add(editEntryRequest.subscribe { response: Response<AddEntryResponseModel>?, throwable: Throwable? ->
                loadingDialogHUD?.dismiss()

                popBackToMyResponses()
                if (response!=null && response.isSuccessful && response.body() != null) {
                    val addEntryResponseModel = response.body()
                    if (addEntryResponseModel?.status != true) {
                        return@subscribe
                    }
                    try {
                        val entryDao = TweekabooApp.getDBHelper().getDao(entry!!.javaClass)
                        // refresh reloads the row from the database before syncStatus is changed,
                        // so the update writes the stored fields plus the new status.
                        entryDao.refresh(entry)
                        entry!!.syncStatus = 1
                        entryDao.update(entry)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                    TweekabooApp.getInstance().mainActivity.refreshTimeline()
                    Log.e("", "Editing entry success")
                } else {
                    Log.e("", "Adding entry fail", throwable)
                }
                TweekabooApp.getContext().sendBroadcast(Intent(ACTION_EDIT_SUCCESS))

            })
        } else {
            // Videos get a job sequence keyed by localId. Photos and plain notes get one request
            // that needs a connected network and carries localId under key "i". Any other
            // attachmentType gets no job.
            if (entry?.attachmentType == TYPE_VIDEO) {

                TweekabooApp.getInstance().addWorkManagerJobSequence(entry?.localId)
            }
            else if (entry?.attachmentType == TYPE_PHOTO || entry?.attachmentType == null) {
                val worker = if (entry?.attachmentType == TYPE_PHOTO)
                    UploadPhotoWorker::class.java
                else UploadNoteWorker::class.java

                val uploadWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(worker)
                        .setInputData(Data.Builder().putLong("i", entry!!.localId).build())
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .addTag(if (entry?.attachmentType == TYPE_PHOTO)
                            "UploadPhotoWorker"
                        else "UploadNoteWorker").build()

                TweekabooApp.getInstance().addWorkManagerJob(uploadWorkRequest)
            }

            // A new entry leaves the screen at once. Uploading continues in WorkManager without
            // this fragment.
            TweekabooApp.getInstance().mainActivity.runOnUiThread { TweekabooApp.getInstance().mainActivity.refreshTimeline() }
            loadingDialogHUD?.dismiss()
            popBackToMyResponses()


        }
    }

    /**
     * Copies the flat width, height and name columns back into the nested size and keyframe
     * objects, and only into those objects that already exist. For example, a non-null size.large
     * gets w = largeWidth and h = largeHeight, while a null size.large stays null.
     */
    private fun restoreFullAttachmentData(attachment: AbstractAttachment?) {
        if (attachment != null) {
            if (attachment.size != null) {
                attachment.size.large?.apply {
                    w = attachment.largeWidth
                    h = attachment.largeHeight
                }
                attachment.size.timelinestandard?.apply {
                    w = attachment.timeLineStandardWidth
                    h = attachment.timeLineStandardHeight
                }
                attachment.size.timelineretina?.apply {
                    w = attachment.timeLineRetinaWidth
                    h = attachment.timeLineRetinaHeight
                }

                attachment.size.fullviewstandard?.apply {
                    w = attachment.fullviewstandarWidth
                    h = attachment.fullviewstandarHeight
                }
                attachment.size.fullviewretina?.apply {
                    w = attachment.fullviewretinaWidth
                    h = attachment.fullviewretinaHeight
                }
            }

            attachment.videoSize?.apply {
                w = attachment.videoSizeWidth
                h = attachment.videoSizeHeight
            }
            attachment.keyframeImage?.let {
                it.large = attachment.keyframeImageLarge
                it.timelinestandard = attachment.keyframeImageTimelinestandard
                it.timelineretina = attachment.keyframeImageTimelineretina
                it.fullviewstandard = attachment.keyframeImageFullviewstandard
                it.fullviewretina = attachment.keyframeImageFullviewretina
                if (it.size != null) {
                    it.size.large?.apply {
                        w = attachment.keyframeImageSizeLargeWidth
                        h = attachment.keyframeImageSizeLargeHeight
                    }
                    it.size.timelinestandard?.apply {
                        w = attachment.keyframeImageSizeTimelinestandardWidth
                        h = attachment.keyframeImageSizeTimelinestandardHeight
                    }
                    it.size.timelineretina?.apply {
                        w = attachment.keyframeImageSizeTimelineretinaWidth
                        h = attachment.keyframeImageSizeTimelineretinaHeight
                    }
                    it.size.fullviewstandard?.apply {
                        w = attachment.keyframeImageSizeFullviewstandardWidth
                        h = attachment.keyframeImageSizeFullviewstandardHeight
                    }
                    it.size.fullviewretina?.apply {
                        w = attachment.keyframeImageSizeFullviewretinaWidth
                        h = attachment.keyframeImageSizeFullviewretinaHeight
                    }
                    it.size.normal?.apply {
                        w = attachment.keyframeImageSizeFullviewnormalWidth
                        h = attachment.keyframeImageSizeFullviewnormalHeight
                    }
                }
            }
        }
    }

    private fun saveOldEntryFields() {
        // The tag values are copied into a new set and wrapped as unmodifiable, so later changes
        // to entry.tags leave the snapshot unchanged.
        oldEntryTags = Collections.unmodifiableSet(HashSet(entry?.tags?.values!!))
        oldEntrySubject = entry?.subject
        oldEntryLocalPhotoUrl = entry?.localPhotoUrl
    }

    /**
     * Keeps the input's file name under the media directory and creates any missing directories
     * first, so the transformation can write there.
     */
    private fun getOutputVideoUri(): String {
        val outputVideoFilename: String = FileUtils.getFilenameFromPath(mediaPaths[0])
        val outputVideoUri = FileUtils.getMediaXDirectoryPath() + outputVideoFilename
        FileUtils.createDirsForFile(outputVideoUri)
        return outputVideoUri
    }

    /**
     * The last transformation built by addSaveJob. The same object is also stored in the entry as
     * JSON.
     */
    internal var videoTransformation: VideoTransformation? = null

    private fun getCreationDate(entry: Entry) : String {
        val f = File(entry.base64String)
        val modDate = Date(f.lastModified())
        return TWEEKABOO_DB_DATE_FORMAT.format(modDate)
    }

    /**
     * Acts only in edit mode. Stored attachments are removed when there is no media or when the
     * first path differs, case-sensitively, from the local photo URL snapshot.
     */
    private fun removeExistedAttachments() {
        if (isEditMode) {
            mediaPaths.let {
                if (it.isEmpty() || !it[0].equals(oldEntryLocalPhotoUrl, false)) {
                    momentManager.removeAttachmentForMoment(entry)
                }
            }
        }
    }

    /**
     * True when the subject is empty but media is attached.
     */
    private val isTitleCanBeEmpty: Boolean
        get() = StringUtils.isEmpty(entry?.subject) && !mediaPaths.isEmpty()

    /**
     * Skips paths ending in "mp4". Both EXIF sizes default to 200, so a file without them compares
     * equal and stays portrait. A 4000 by 3000 image becomes landscape. An IOException is only
     * logged.
     */
    private fun setImageOrientation() {
        Log.e("", "setImageOrientation method called")
        try {
            if (mediaPaths.isNotEmpty() && !mediaPaths[0].endsWith("mp4")) {
                val exif = ExifInterface(mediaPaths[0])
                val imageWidth = exif.getAttributeInt("ImageWidth", 200)
                val imageLength = exif.getAttributeInt("ImageLength", 200)
                if (imageWidth > imageLength) {
                    entry?.mediaOrientation = "landscape"
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Fills user identity from shared preferences. It also forces orientation to "portrait" and
     * content to an empty string on every save.
     */
    private fun fillImmutableEntryFields() {
        entry?.hash = TweekabooApp.getInstance().sharedPreferencesManager.getUserHash(TweekabooApp.getContext())
        entry?.firstName = TweekabooApp.getInstance().sharedPreferencesManager.getUserFirstName(TweekabooApp.getContext())
        entry?.surname = TweekabooApp.getInstance().sharedPreferencesManager.getUserSurname(TweekabooApp.getContext())
        entry?.mediaOrientation = "portrait"
        entry?.addedBy = TweekabooApp.getInstance().sharedPreferencesManager.getUserId(TweekabooApp.getContext()).toInt()
        entry?.content = ""
    }

    /**
     * True only for an empty caption with no media. That combination blocks saving with the
     * no-title dialog.
     */
    private val isNoteWithEmptyTitle: Boolean
        get() = editTextNote?.editText?.text != null && editTextNote?.editText?.text?.length == 0 && mediaPaths.isEmpty()

    /**
     * Puts the task row into its error state, then shows the modal. updateToolTitles clears the
     * title colour and error icon once a matching task is set.
     */
    private fun showNoTagsErrorDialog() {
        tagsContainers?.setBackgroundColor(
                resources.getColor(R.color.response_background_error, requireActivity().theme))
        tagsHeaderTitle?.visibility = View.GONE
        tagTitle?.text = resources.getText(R.string.task_non_selected_error)
        tagTitle?.setTextColor(
                resources.getColor(R.color.response_error, requireActivity().theme))
        tagTitleErrorImage?.visibility = View.VISIBLE
        MaterialDialogHelper.getInstance()
                .showErrorModalDialog(requireActivity(), getString(R.string.not_select_task),
                        getString(R.string.button_ok),
                        EditMomentFragmentNoTagsErrorCallBack())
    }

    private fun showNoTitleDialog() {
        MaterialDialogHelper.getInstance()
                .showErrorModalDialog(requireActivity(), getString(R.string.not_note_empty_title),
                        getString(R.string.button_ok),
                        EditMomentFragmentNoTitleCallBack())
    }

    /**
     * Deletion runs only after the user confirms.
     */
    private fun areYouSureToRemove() {
        MaterialDialogHelper.getInstance().showModalDialog(requireActivity(),
                getString(R.string.lab_are_you_sure_to_remove),
                getString(R.string.lab_yes), getString(R.string.lab_no),
                object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                    override fun callingBack() {
                        deleteMoment()
                    }
                })
    }

    /**
     * Puts the rating row into its error state. updateToolTitles clears the icon and colour once a
     * valid rating is shown.
     */
    private fun showNoRatingsErrorDialog() {
        ratingsContainers?.setBackgroundColor(
                resources.getColor(R.color.response_background_error, requireActivity().theme))
        ratingHeaderTitle?.visibility = View.GONE
        ratingTitle?.text = resources.getText(R.string.rating_non_selected_error)
        ratingTitle?.setTextColor(
                resources.getColor(R.color.response_error, requireActivity().theme))
        ratingTitleErrorImage?.visibility = View.VISIBLE
        MaterialDialogHelper.getInstance()
                .showErrorModalDialog(requireActivity(), getString(R.string.not_select_rating),
                        getString(R.string.button_ok),
                        EditMomentFragmentNoRatingsErrorCallBack())
    }

    /**
     * Deletes on the server by entry.id. Only a successful body with a true status then deletes
     * the entry locally, refreshes the timeline and leaves the screen. On any other result the
     * spinner closes and the screen stays.
     */
    private fun deleteMoment() {
        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
        val single: Single<Response<MsgOrErrorResponseModel>>? = entry?.let {
            TweekabooApp.getIndeemoService().deleteEntry(
                    userHash,
                    it.id
            )
        }
        loadingDialogHUD?.show()

        val disposable = single?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe { response, throwable ->
            loadingDialogHUD?.dismiss()
            if (response!=null &&  response.isSuccessful && response.body() != null) {
                val status: Boolean = response.body()!!.status
                if (status) {
                    momentManager.delete(entry)
                    val mainFragment = TweekabooApp.getInstance().mainActivity.mainFragment
                    mainFragment!!.refreshTimeline()
                    popBackToMyResponses()
                }
            }
        }
        disposable?.let { compositeDisposable.add(it) }


    }

    /**
     * Shows the offline banner when there is no network, then clears the entry and camera back
     * stack states, removes this fragment from top_container and opens the My Responses tab.
     */
    private fun popBackToMyResponses() {
        if (!Utils.isNetworkConnected(TweekabooApp.getInstance().mainActivity)) {
            TweekabooApp.getInstance().mainActivity.runOnUiThread {
                TweekabooApp.getInstance().mainActivity.showNoInternetConnectionBanner(true)
            }
        }

        val fm = requireActivity().supportFragmentManager
        // backStackEntryCount is read once before the loop. popBackStack only queues each pop, so
        // the count does not shrink while the loop runs.
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack(ADD_ENTRY, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack("cameraStack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val fragment = requireActivity().supportFragmentManager.findFragmentById(R.id.top_container)
        if (fragment != null && fragment is EditMomentFragment) {
            requireActivity().supportFragmentManager.beginTransaction().remove(fragment).commit()
        }

        TweekabooApp.getInstance().mainActivity.navigateToTab(R.id.navigation_my_responses)



    }

    private fun initListeners() {
        // Tapping anywhere on the caption card opens the keyboard and focuses the editor.
        commentLayout?.setOnClickListener {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(editTextNote?.editText, InputMethodManager.SHOW_IMPLICIT)
            editTextNote?.editText?.requestFocus()
        }


        editTextNote?.editText?.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(chars: CharSequence, start: Int, before: Int, count: Int) {

                val str = chars.toString()

                // followsDelimiter is true when the character before the cursor is not a letter or
                // digit. It is false at position 0 and null without an editor. Typing the space in
                // "#tag " makes it true.
                val cursorPosition = editTextNote?.editText?.selectionStart
                val followsDelimiter: Boolean? = cursorPosition?.let {

                    if (it > 0) {
                        val ch: String = str.substring(it - 1, it)
                        !StringUtils.isAlphanumeric(ch)
                    } else {
                        false
                    }
                }

                // Highlight every "#tag" once a non-alphanumeric character has been typed
                if (chars.contains("#") && str != baseSpan.toString() && followsDelimiter == true) {
                    baseSpan = SpannableString(chars)
                    var position: Int = chars.indexOf("#", 0)
                    while (position >= 0) {

                        val finishPosition = position.plus(1)

                        // Worked example: in "Hi #tag " the '#' is at 3, the scan starts at 4 and
                        // stops at the space at 7, so [3, 7) covering "#tag" is coloured. A bare
                        // "#" gives a length of 1 and is not coloured. A tag that runs to the end
                        // of the text has no closing character, so tagEnd stays -1 and it stays
                        // plain.
                        var tagEnd = -1
                        var index = finishPosition
                        while (tagEnd < position && index < str.length) {
                            val char = str.substring(index, index + 1)

                            Log.d("", "Alpha|" + char + "|" + StringUtils.isAlphanumeric(char))
                            if (!StringUtils.isAlphanumeric(char)) {
                                tagEnd = index
                            }
                            ++index
                        }

                        if (tagEnd > position) {
                            if ((tagEnd - position) > 1) {
                                baseSpan.setSpan(
                                        ForegroundColorSpan(
                                                resources.getColor(
                                                        R.color.accent,
                                                        requireActivity().theme
                                                )
                                        ),
                                        position, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }

                        // Searching from position + 1 moves past the current '#', so each '#' is
                        // visited once.
                        position = chars.indexOf("#", finishPosition)
                    }

                    // setText moves the cursor to the start and fires this watcher again. The
                    // saved cursor position is restored, and the baseSpan check stops a second
                    // pass.
                    editTextNote?.editText?.setText(baseSpan)
                    editTextNote?.editText?.setSelection(cursorPosition!!)
                }
                // Runs for every change, highlighted or not.
                handleCharsCount(str.length)
            }

            override fun afterTextChanged(s: Editable) {
                setWarnOnExit(true)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        val app = TweekabooApp.getInstance()
        // When this preference is set, the first album by id is added under a key equal to the tag
        // count. An empty map gets key "0". currentAlbum stays -1, so the chooser opens with
        // nothing preselected.
        val selectAnyOptionOnPost: Boolean = app.sharedPreferencesManager.shouldSelectAnyOptionOnPost(app.applicationContext)

        if (selectAnyOptionOnPost) {
            try {
                val albumDAO: Dao<Album, *> = TweekabooApp.getDBHelper().getDao(Album::class.java)
                val albums: List<Album> = albumDAO.queryBuilder().orderBy("id", true).query()
                if (albums.isNotEmpty()) {
                    entry?.tags?.put(entry?.tags?.size.toString(), albums[0].id)
                    currentAlbum = -1
                }
            } catch (ex: SQLException) {
                Log.e("", "Error getting albums from db", ex)
            }
        }

        buttonTags?.setOnClickListener {
            try {
                // Albums are ordered by order_id in the query and again in memory. The titles, the
                // initial index and the callback's list then share one order.
                val albumDAO: Dao<Album, *> = TweekabooApp.getDBHelper().getDao(Album::class.java)
                val albums: MutableList<Album> = albumDAO.queryBuilder().orderBy("order_id", true).query()
                albums.sortBy { it.order_id }

                // With no albums, an information dialog is shown and no chooser opens.
                if (albums.isEmpty()) {
                    MaterialDialogHelper.getInstance()
                            .showFullModalDialogSingleButton(
                                    requireActivity(),
                                    getString(R.string.hint_tags),
                                    getString(R.string.error_no_tasks_available),
                                    getString(R.string.button_confirm),
                                    EditMomentFragmentInitListenersPositiveCallBack()
                            )
                    return@setOnClickListener
                }


                val albumsTitle = ArrayList<String>()
                for (i in 0 until albums.size){
                    val name = albums[i].name
                    albumsTitle.add(name)
                }


                // The dialog's initial selection is the index in allAlbums, which
                // prePopulateAlbums sorts by order_id.
                val currentPosition = currentAlbum
                MaterialDialogHelper.getInstance().showChoiseModalDialog(
                        requireActivity(),
                        getString(R.string.action_tags),
                        getString(R.string.button_confirm),
                        getString(R.string.button_cancel),
                        albumsTitle, currentPosition,
                        EditMomentFragmentAlbumIndexCallBack(this,albums)
                )
            } catch (ex: SQLException) {
                Log.e("", "Error getting albums from db", ex)
            }
        }

        // Builds the five labels from lowest to highest, matching levels -2 to 2. With no rating
        // chosen, -1000 + 2 gives -998, which matches none of the five items.
        buttonRatings?.setOnClickListener {

            val sharedPreferencesManager = TweekabooApp.getInstance().sharedPreferencesManager
            val ratings = ArrayList<String>()
            ratings.add(sharedPreferencesManager.getRatingLowerLevel(
                    activity
            ))
            ratings.add(sharedPreferencesManager.getRatingLowLevel(
                    activity
            ))
            ratings.add(sharedPreferencesManager.getRatingMediumLevel(
                    activity
            ))
            ratings.add(sharedPreferencesManager.getRatingHighLevel(
                    activity
            ))
            ratings.add(sharedPreferencesManager.getRatingHigherLevel(
                    activity
            ))
            val index = ratingLevel + 2
            activity?.let { activity ->
                MaterialDialogHelper.getInstance().showChoiseIconModalDialog(
                    activity, getString(R.string.action_ratings),
                    getString(R.string.button_confirm),
                    getString(R.string.button_cancel),
                    ratings, index, EditMomentFragmentRatingIndexCallBack(this, ratings)
                )
            }



        }
    }

    /**
     * From 500 characters up the counter limit becomes 10000, and below 500 it is 0. For example,
     * 499 characters give 0 and 500 give 10000.
     */
    private fun handleCharsCount(charsCount: Int) {
        if (charsCount >= 500) {
            editTextNote?.setCounterMaxLength(10000)
        } else {
            editTextNote?.setCounterMaxLength(0)
        }
    }

    fun setWarnOnExit(warnOnExit: Boolean) {
        this.warnOnExit = warnOnExit
    }

    /**
     * Read from the arguments on every access, so it follows the "action" value in the arguments.
     */
    private val isEditMode: Boolean
        get() = "edit" == arguments?.getString(ACTION)

    /**
     * Setting the text fires the watcher, which applies highlighting and sets warnOnExit. The
     * preview prefers the local photo URL, then a 48 by 48 remote keyframe for videos, then a
     * remote photo image sized to the screen.
     */
    private fun prePopulateFields() {
        entry?.let {editTextNote?.editText?.setText(it.subject)}

        entry?.let { entry ->
            if (StringUtils.isNotEmpty(entry.localPhotoUrl)) {
                addImage(entry.localPhotoUrl)
            } else if (TYPE_VIDEO == entry.attachmentType) {
                val url = String.format("https://cdnimg.example/%dx%d/files/%s", 48, 48,
                        entry.attachment.keyframeImageNormal)
                addImage(url)
            } else if (TYPE_PHOTO == entry.attachmentType && entry.attachment != null && !StringUtils.isEmpty(
                            entry.attachment.normal)) {
                // The height keeps the stored aspect ratio. A screen width of 1080 with stored
                // size 1200 by 900 gives 1080 × 0.75 = 810.
                val fullWidth: Long = Resources.getSystem().displayMetrics.widthPixels.toLong()
                val fullHeight =
                        (fullWidth * (entry.attachment.keyframeImageSizeFullviewnormalHeight.toFloat() / entry.attachment.keyframeImageSizeFullviewnormalWidth)).toLong()

                val url = String.format("https://cdnimg.example/%dx%d/files/%s", fullWidth.toInt(), fullHeight.toInt(),
                        entry.attachment.normal)
                addImage(url)
            }
        }


        // Restores the saved rating so that updateToolTitles can show it and saving can send it
        // again.
        if (entry != null && entry?.entryRating != null) {
            ratingLevel = entry?.entryRating!!.rating_level
            ratingValue = entry?.entryRating!!.rating_value
        }



        // Runs last, after the entry and its tags are in place.
        prePopulateAlbums()
    }

    /**
     * Sets currentAlbum to the position, in the order_id-sorted list, of the last album that matches
     * one of the entry's tags.
     */
    private fun prePopulateAlbums() {
        val entryTags = entry?.let { albumManager.findByIds(it.tags.values) }
        val allAlbums: MutableList<Album> = albumManager.all
        allAlbums.sortBy { it.order_id }
        for(i in 0 until allAlbums.size) {
            // Albums are compared with the entry's tags through equals. Each match overwrites
            // currentAlbum, and with no match it keeps its earlier value.
            entryTags?.forEach { if (allAlbums[i] == it) { currentAlbum = i } }
        }
    }

    /**
     * Shows the task and rating state. The task is the album whose id equals tags["0"]. Its
     * enable_rating decides whether rating is enabled or cleared. The rating label and icon appear
     * only for a value, a real level and an enabled task. Any exception is logged, and the rating
     * part still runs.
     */
    internal fun updateToolTitles() {
        ratingSmileIcon?.visibility = View.GONE
        ratingHeaderTitle?.visibility = View.GONE
        try {
            val albumDAO: Dao<Album?, *> = TweekabooApp.getDBHelper().getDao(Album::class.java)
            val albums: List<Album?> = albumDAO.queryBuilder().orderBy("id", true).query()
            entry?.let { entry ->
                val tags = entry.tags
                // With no tags or no matching album, the task row is left as it is, and
                // enableRating keeps its previous value.
                if (tags.isNotEmpty()) {
                    tagTitle?.visibility = View.VISIBLE
                    // Tag values are Long, like album ids.
                    val id: Long? = tags["0"]

                    val album: Album? = albums.find { a -> id != null && a?.id == id }
                    if (album != null) {
                        tagTitle?.text = album.name
                        tagTitle?.setPadding(0, 0, 0, 0)
                        tagTitle?.setTextColor(
                            resources.getColor(
                                R.color.auth_text,
                                requireActivity().theme
                            )
                        )
                        tagTitleErrorImage?.visibility = View.GONE
                        tagsHeaderTitle?.visibility = View.VISIBLE
                        buttonTags?.contentDescription = getString(R.string.task) + ": " + album.name
                        // A null enable_rating counts as enabled. Only the string "0" disables
                        // rating.
                        if (album.enable_rating != null && album.enable_rating == "0") {
                            ratingsContainers?.setBackgroundColor(
                                resources.getColor(
                                    R.color.task_ratings_disabled_background,
                                    requireActivity().theme
                                )
                            )
                            ratingTitle?.setTextColor(
                                resources.getColor(
                                    R.color.task_ratings_disabled_text_color,
                                    requireActivity().theme
                                )
                            )
                            buttonRatings?.isClickable = false
                            buttonRatings?.contentDescription = getString(R.string.action_ratings)

                            // Disabling rating also clears any chosen rating, so it is neither
                            // shown nor demanded when saving.
                            ratingValue = null
                            ratingLevel = -1000
                            enableRating = false

                            ratingTitle?.text = getString(R.string.action_ratings)
                        } else {
                            ratingsContainers?.setBackgroundColor(
                                resources.getColor(
                                    R.color.background_alpha,
                                    requireActivity().theme
                                )
                            )
                            ratingTitle?.setTextColor(
                                resources.getColor(
                                    R.color.auth_text,
                                    requireActivity().theme
                                )
                            )
                            buttonRatings?.isClickable = true
                            enableRating = true
                        }
                    }
                }
            }


        } catch (ex: Exception) {
            Log.e("", "Error: ", ex)
        }
        if (ratingValue != null && ratingLevel != -1000 && enableRating) {
            ratingHeaderTitle?.visibility = View.VISIBLE
            ratingTitle?.setTextColor(
                resources.getColor(
                    R.color.auth_text,
                    requireActivity().theme
                )
            )
            ratingTitleErrorImage?.visibility = View.GONE

            val sharedPreferencesManager = TweekabooApp.getInstance().sharedPreferencesManager
            // The emoji icon shows only with a configured rating scale and emoji turned on.
            if (sharedPreferencesManager.getRatingId(activity) > 0) {
                val enableEmoji: Boolean = sharedPreferencesManager.isEmojiEnabled(activity)
                if (enableEmoji) {
                    ratingSmileIcon?.visibility = View.VISIBLE
                } else {
                    ratingSmileIcon?.visibility = View.GONE
                }
            } else {
                ratingSmileIcon?.visibility = View.GONE
            }

            // Maps levels -2 to 2 to an icon, a label and a spoken description. Any other level
            // leaves the title and icon unchanged.
            when (ratingLevel) {
                -2 -> {
                    ratingSmileIcon?.setImageResource(R.drawable.ic_emoji_angry)
                    val ratingText = sharedPreferencesManager.getRatingLowerLevel(activity)
                    ratingTitle?.text = ratingText
                    buttonRatings?.contentDescription = getString(R.string.rating) + ": Emoji Angry Face " + ratingText
                }
                -1 -> {
                    ratingSmileIcon?.setImageResource(R.drawable.ic_emoji_sad)
                    val ratingText = sharedPreferencesManager.getRatingLowLevel(activity)
                    ratingTitle?.text = ratingText
                    buttonRatings?.contentDescription = getString(R.string.rating) + ": Emoji Frowning Face " + ratingText
                }
                0 -> {
                    ratingSmileIcon?.setImageResource(R.drawable.ic_emoji_normal)
                    val ratingText = sharedPreferencesManager.getRatingMediumLevel(activity)
                    ratingTitle?.text = ratingText
                    buttonRatings?.contentDescription = getString(R.string.rating) + ": Emoji Neutral Face " + ratingText
                }
                1 -> {
                    ratingSmileIcon?.setImageResource(R.drawable.ic_emoji_good)
                    val ratingText = sharedPreferencesManager.getRatingHighLevel(activity)
                    ratingTitle?.text = ratingText
                    buttonRatings?.contentDescription = getString(R.string.rating) + ": Emoji Slightly Smiling Face " + ratingText
                }
                2 -> {
                    ratingSmileIcon?.setImageResource(R.drawable.ic_emoji_happy)
                    val ratingText = sharedPreferencesManager.getRatingHigherLevel(activity)
                    ratingTitle?.text = ratingText
                    buttonRatings?.contentDescription = getString(R.string.rating) + ": Emoji Grinning Face " + ratingText
                }
            }
        } else {
            ratingHeaderTitle?.visibility = View.GONE
            ratingSmileIcon?.visibility = View.GONE

            ratingHeaderTitle?.visibility = View.GONE
            buttonRatings?.contentDescription = getString(R.string.action_ratings)
        }
    }

    /**
     * Confirming leaves through popBackToMyResponses without saving the entry.
     */
    override fun exitWithConfirm() {
        MaterialDialogHelper.getInstance().showModalDialog(
                requireActivity(), getString(R.string.lab_are_you_sure),
                getString(R.string.button_exit),
                getString(R.string.button_cancel),
                object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                    override fun callingBack() {
                        popBackToMyResponses()
                    }
                }
        )
    }

    /**
     * Argument keys and their values. ACTION set to "edit" selects edit mode. The MOMENT_TYPE
     * values double as attachmentType. ADD_ENTRY names the back stack state that is popped when
     * leaving.
     */
    private companion object {
        private const val MOMENT_FIELD = "moment"
        private const val MOMENT_TYPE = "momentType"
        private const val TYPE_PHOTO = "photo"
        private const val TYPE_VIDEO = "video"
        private const val ADD_ENTRY = "addEntry"
        private const val ACTION = "action"
        private const val IMAGES = "images"
        private const val KEY_TRIM_FROM: String = "from"
        private const val KEY_TRIM_TO: String = "to"
        private const val ACTION_EDIT_SUCCESS = "com.prinenor.tweekaboo.ACTION_EDIT_SUCCESS"
    }


}
