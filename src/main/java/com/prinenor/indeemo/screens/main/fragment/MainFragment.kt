/*
 * Shows the user's entries in a scrolling timeline and keeps them in step with local upload
 * broadcasts and server syncs. Entries come from the hosting MainActivity's database into
 * timelineMoments, which MomentAdapter displays in a staggered grid or a linear list depending on
 * screen width. Two local broadcast receivers drive the upload-queue bar and per-entry status.
 * Status changes are applied on a single-thread executor, and the redraw is posted back to the UI
 * thread. Because every reload clears timelineMoments, clear is overridden to save the in-progress
 * entry's progress, and notifyTimelineUpdated copies it back onto the fresh entry objects.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prinenor.indeemo.R
import com.prinenor.indeemo.activity.DialogActivity
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.manager.MomentManager
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.db.AbstractEntry
import com.prinenor.indeemo.screens.main.activity.MainActivity
import com.prinenor.indeemo.screens.main.adapter.MomentAdapter
import com.prinenor.indeemo.screens.main.presenter.MainPresenter
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.WrapContentLinearLayoutManager
import com.prinenor.indeemo.workers.UploadVideoWorker
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate
import com.google.android.material.progressindicator.LinearProgressIndicator
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class MainFragment : Fragment() {
    private var staggeredGridLayoutManager: StaggeredGridLayoutManager? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var mainPresenter: MainPresenter? = null
    private var welcomeContainer: LinearLayout? = null
    private var recList: RecyclerView? = null
    private var momentAdapter: MomentAdapter? = null

    private var progressBarCircularIndeterminate: ProgressBarCircularIndeterminate? =
        null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null


    /**
     * Written to the bundle in onSaveInstanceState and read back in onViewCreated.
     */
    private var TIMELINE_VIEW_MODE = 1
    /**
     * pullEntriesFromDB asks the activity for entries only while this is 1; any other value yields
     * an empty list. Nothing in this class changes it.
     */
    private var activityMode = 1

    private val STATE_VIEW_MODE = "view_mode"
    private val STATE_PROGRESS_VALUES = "entries_progress_values"
    /**
     * Progress values keyed by upload hash. They are filled by saveEntriesProgressValues, applied
     * once by restoreEntriesProgressValues, and carried across recreation in the saved state.
     */
    private var entriesProgressValues: HashMap<String, Int> = HashMap()

    private val compositeDisposable = CompositeDisposable()
    /**
     * A single thread applies status broadcasts strictly in arrival order, so two updates for the
     * same entry cannot interleave. It is shut down in onDestroy.
     */
    private val statusExecutor = Executors.newSingleThreadExecutor()
    private fun getMainActivity(): MainActivity? {
        return activity as? MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initialise upload queueing params
        tooltip = view.findViewById(R.id.tooltip)
        recList = view.findViewById(R.id.cardList)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        uploadsProgressBar = view.findViewById(R.id.uploadsProgressBar)
        uploadsLL = view.findViewById(R.id.uploadsLL)
        uploadsTV = view.findViewById(R.id.uploadsTV)
        progressBarCircularIndeterminate =
            view.findViewById(R.id.progressBarCircularIndeterminate)
        progressBarCircularIndeterminate?.visibility = View.GONE

        // The adapter wraps timelineMoments itself, so later clear/addAll calls followed by
        // notifyDataSetChanged show up without building a new adapter.
        momentAdapter = MomentAdapter(timelineMoments, getMainActivity())
        application = TweekabooApp.getInstance()
        application?.mainActivity?.mainFragment = this
        (activity as? MainActivity)?.mainFragment = this

        welcomeContainer = view.findViewById(R.id.wellcome_container)

        // Must run after recList, swipeRefreshLayout and momentAdapter are set, because it
        // attaches the adapter and the refresh listener.
        setUpTimeline()
        mainPresenter = MainPresenter()
        val context = activity
        if (context != null) {
            // A view made again for the same fragment registers the receivers once, not twice.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUploadQReceiver)
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mMessageReceiver,
                IntentFilter("video_status")
            )
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mUploadQReceiver,
                IntentFilter("uploadQLabel")
            )
        }
        // A restored map replaces the empty one. It takes effect on the next
        // notifyTimelineUpdated, which getMoments below triggers.
        if (savedInstanceState != null) {
            TIMELINE_VIEW_MODE = savedInstanceState.getInt(STATE_VIEW_MODE)
            val savedProgressValues =
                savedInstanceState.getSerializable(STATE_PROGRESS_VALUES) as HashMap<String, Int>?
            if (savedProgressValues != null) {
                entriesProgressValues = savedProgressValues
            }
        }
        // The tooltip stays visible until dispatchTouchEvent or onTaskListSelected records it as
        // shown.
        if (!TweekabooApp.getInstance().sharedPreferencesManager
                .menuTooltipWasShown(activity)
        ) {
            tooltip?.visibility = View.VISIBLE
        }
        getMoments()

    }

    fun initListeners() {

    }
    var uploadsProgressBar: LinearProgressIndicator? = null
    var uploadsLL: LinearLayout? = null
    var uploadsTV: TextView? = null
    /**
     * The bar gives each queued job a 100-unit band: max = queue size × 100 and position =
     * (jobNumber − 1) × 100 + progress. For example, 3 jobs with job 2 at 40 gives max 300 and
     * position 140. The bar only moves forward, so a lower value is ignored. With an empty queue,
     * nothing changes.
     */
    private fun updateUploadQProgress(progress: Int) {
        val activeQ = TweekabooApp.getInstance().activeQ
        if (activeQ.isNotEmpty()) {
            uploadsLL?.visibility = View.VISIBLE
            uploadsTV?.text = TweekabooApp.getInstance().uploadsProgressLabel
            uploadsProgressBar?.max = TweekabooApp.getInstance().activeQ.size * 100
            if (uploadsProgressBar?.progress!! < (TweekabooApp.getInstance().jobNumber - 1) * 100 + progress
            ) {
                uploadsProgressBar?.progress =
                    (TweekabooApp.getInstance().jobNumber - 1) * 100 + progress
            }
        }
    }
    /**
     * A missing or empty label means the queue has finished: the bar is hidden, reset to 0 of 100,
     * and a server sync starts. Otherwise only the job's band floor is set. For job 3 of 4 that is
     * max 400 with progress at least 200; in-job progress is added later by updateUploadQProgress.
     */
    private val mUploadQReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // Extract data included in the Intent
            val uploadQLabel = intent.getStringExtra("uploadQLabel")
            val jobNumber = intent.getIntExtra("jobNumber", 0)
            val jobCount = intent.getIntExtra("jobCount", 0)
            if (uploadQLabel.isNullOrEmpty()) {
                uploadsLL?.visibility = View.GONE
                uploadsProgressBar?.progress = 0
                uploadsProgressBar?.max = 100
                getFromServer()
            } else {
                uploadsLL?.visibility = View.VISIBLE
                uploadsTV?.text = uploadQLabel
                uploadsProgressBar?.max = jobCount * 100
                if (uploadsProgressBar?.progress!! < (jobNumber - 1) * 100) {
                    uploadsProgressBar?.progress = (jobNumber - 1) * 100
                }
            }
        }
    }
    /**
     * Rebuilds the list and scrolls to the first entry whose upload hash matches. Once a match at
     * a non-zero index sets index, later matches are ignored. Scrolling only happens with the
     * linear layout manager, since that field stays null on wide screens.
     */
    fun addNewMoment(momentHash: String?) {
        welcomeContainer?.visibility = View.GONE
        timelineMoments.clear()
        var index = 0
        val moments = localMoments
        if (moments != null) {
            for (i in moments.indices) {
                val curMoment = moments[i]
                if (index == 0 && !momentHash.isNullOrEmpty() && momentHash
                    == curMoment.uploadHash
                ) {
                    index = i
                }
                (curMoment as Entry?)?.let { timelineMoments.add(it) }
            }
        }
        if (timelineMoments.size == 0) {
            showNewMomentPrompt()
        }
        notifyTimelineUpdated()
        linearLayoutManager?.scrollToPositionWithOffset(index, 0)
        getMoments()
    }


    /**
     * Reloads entries from the database. The circular spinner is shown only when nothing is stored
     * locally, and stopRefreshData hides it once a sync completes.
     */
    fun getMoments() {
        timelineMoments.clear()
        localMoments?.let { timelineMoments.addAll(it) }

        // Update UI with local entries
        if (timelineMoments.isEmpty()) {
            progressBarCircularIndeterminate?.visibility = View.VISIBLE
        }

        notifyTimelineUpdated()
        timelineMoments.clear()
        localMoments?.let { timelineMoments.addAll(it) }
    }

    /**
     * Each saved value is applied to the entry with the same hash in the current list. The map is
     * then emptied, so each value is applied at most once.
     */
    private fun restoreEntriesProgressValues(savedProgressValues: MutableMap<String, Int>) {
        for ((uploadHash, progressValue) in savedProgressValues) {
            val entry = findMomentByHash(timelineMoments,
                uploadHash
            )
            if (entry != null) {
                entry.progress = progressValue
            }
        }
        savedProgressValues.clear()
    }

    /**
     * Every reload path clears this list before refilling it from the database. Overriding clear
     * stores the in-progress entry's progress first, for example hash abc at 60. Then
     * notifyTimelineUpdated sets 60 on the freshly loaded abc object. A copy-on-write list lets
     * the status executor iterate a snapshot while the UI thread replaces the contents.
     */
    private val timelineMoments: MutableList<AbstractEntry?> =
        object : CopyOnWriteArrayList<AbstractEntry?>() {
            override fun clear() {
                saveEntriesProgressValues(this)
                super.clear()
            }
        }

    /**
     * Applies any pending saved progress before the redraw. The welcome container is shown exactly
     * when the list is empty.
     */
    fun notifyTimelineUpdated() {
        restoreEntriesProgressValues(entriesProgressValues)
        if (timelineMoments.size > 0) {
            welcomeContainer?.visibility = View.GONE
        } else {
            welcomeContainer?.visibility = View.VISIBLE
        }
        recList?.adapter?.notifyDataSetChanged()
        recList?.adapter?.notifyDataSetChanged()
        recList?.invalidate()
    }

    /**
     * Stretches the welcome container to the fragment's root view size. Before layout the view
     * measures 0, so both sizes become 0.
     */
    private fun showNewMomentPrompt() {
        welcomeContainer?.visibility = View.VISIBLE
        var params = welcomeContainer?.layoutParams
        params?.width = view?.width ?: 0
        params = welcomeContainer?.layoutParams
        params?.height = view?.height ?: 0
    }

    /**
     * Handles three kinds of broadcast. Progress events update one entry (a value of 0 is ignored)
     * and stop there. Status 8 only sets the scroll-to-top flag. Any other status is matched to an
     * entry, reloading from the database once if the entry is missing, and handed to the executor.
     * An errorMessage extra opens DialogActivity whether or not an entry was found.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // Extract data included in the Intent
            val momentHash = intent.getStringExtra("momentHash")
            val progress = intent.getBooleanExtra(
                UploadVideoWorker.KEY_PROGRESS_CHANGED_EVENT,
                false
            )
            if (progress) {
                val value = intent.getIntExtra(UploadVideoWorker.KEY_PROGRESS, 0)
                if (value != 0) {
                    updateEntryProgress(momentHash, value)
                }
                return
            }
            var newStatus =
                intent.getIntExtra("status", 0)
            val entryId = intent.getIntExtra("entryId", 0)
            if (newStatus == 8) {
                // Scroll the timeline to the top on the next resume
                shouldNavigateToTop = true
                return
            }
            var targetEntry =
                findMomentByHash(timelineMoments, momentHash)
            // The broadcast may name an entry stored after the list was last loaded, so the list
            // is reloaded once before giving up.
            if (targetEntry == null) {
                timelineMoments.clear()
                localMoments?.let { timelineMoments.addAll(it) }
                targetEntry =
                    findMomentByHash(timelineMoments, momentHash)
            }
            val entry = targetEntry
            if (entry != null) {
                handleUpdatedEntryStatus(entry, newStatus, entryId)
            }
            Log.e("Timeline/", "On Message Received / status = $newStatus")
            val error =
                intent.getStringExtra("errorMessage")
            if (error != null) {
                val appErrorMessage =
                    Intent(requireActivity(), DialogActivity::class.java)

                //This flag ensures that the dialog activity is not recreated when already on top
                appErrorMessage.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                appErrorMessage.putExtra("errorMessage", error)
                startActivity(appErrorMessage)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_VIEW_MODE, TIMELINE_VIEW_MODE)
        // Saves the current in-progress value before the map is written, so the latest progress
        // survives recreation.
        saveEntriesProgressValues(timelineMoments)
        outState.putSerializable(STATE_PROGRESS_VALUES, entriesProgressValues)
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows the queue bar again if uploads are still queued, starts a sync, and redraws. The
     * keyboard is closed after a 100 ms delay on a background thread, then posted to the UI
     * thread. A pending status-8 flag scrolls the list to the top once.
     */
    override fun onResume() {
        super.onResume()
        val activeQ = TweekabooApp.getInstance().activeQ
        if (activeQ.isNotEmpty()) {
            uploadsLL?.visibility = View.VISIBLE
            uploadsTV?.text = TweekabooApp.getInstance().uploadsProgressLabel
            uploadsProgressBar?.max = TweekabooApp.getInstance().activeQ.size * 100
        }
        getFromServer()
        TweekabooApp.getInstance().sendFCMTokenToBackend()
        TweekabooApp.getInstance().mainActivity
            .setupNeedCheckNetworkConnection(true)
        TweekabooApp.getInstance().mainActivity
            .resolveInternetConnectionStatus()
        notifyTimelineUpdated()
        Thread {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            activity?.runOnUiThread {
                TweekabooApp.getInstance().mainActivity
                    .closeKeyboard()
            }
        }.start()
        if (shouldNavigateToTop) {
            shouldNavigateToTop = false
            recList?.layoutManager?.scrollToPosition(0)
        }
        UiUtils.requestTooltipInitialAccessibilityFocus(R.id.activity_main_tooltipRL)
    }

    /**
     * Not cached: every read queries the activity's database again.
     */
    val localMoments: List<AbstractEntry>?
        get() = pullEntriesFromDB()

    private fun pullEntriesFromDB(): List<AbstractEntry>? {
        return if (activityMode == 1) {
            (activity as? MainActivity)?.pullEntriesFromDB() as List<AbstractEntry>?
        } else {
            ArrayList()
        }
    }

    private fun setUpTimeline() {
        // While uploads are queued, a pull only ends the spinner. Otherwise it starts entry
        // syncing in the background and then refreshes the list.
        swipeRefreshLayout?.setOnRefreshListener {
            Log.e("", "swipeRefreshLayout?.setOnRefreshListener")
            var activeQ = TweekabooApp.getInstance().activeQ
            if (activeQ.isNotEmpty()) {
                stopRefreshData()
            } else {
                startEntrySyncing()
                onRefreshList()
            }
        }
        swipeRefreshLayout?.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )
        val context = activity
        if (context != null) {
            // The spinner travels from 10 dp to 76 dp from the top, converted with dpToPx.
            val topMarginDp = 10
            val bottomMarginDp = 76
            swipeRefreshLayout?.setProgressViewOffset(
                true,
                dpToPx(
                    context,
                    topMarginDp
                ),
                dpToPx(context, bottomMarginDp)
            )
        }
        recList?.setHasFixedSize(false)
        val screenWidth =
            Utils.getDensityWidth(activity)
        // A width of 800 or more gives 3 columns, 600–799 gives 2, and anything narrower gives a
        // single linear column.
        if (screenWidth >= 600) {
            // Several columns on wide screens
            val columnCount = if (screenWidth >= 800) {
                3
            } else {
                2
            }
            staggeredGridLayoutManager = StaggeredGridLayoutManager(columnCount, RecyclerView.VERTICAL)
            staggeredGridLayoutManager!!.gapStrategy =
                StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
            recList?.layoutManager = staggeredGridLayoutManager
            recList?.invalidateItemDecorations()
        } else {
            // 1 column on phones
            linearLayoutManager = activity?.let { WrapContentLinearLayoutManager(it) }
            linearLayoutManager?.orientation = RecyclerView.VERTICAL
            recList?.layoutManager = linearLayoutManager
        }
        setRecyclerViewAdapter()
    }

    private fun setRecyclerViewAdapter() {
        recList?.adapter = momentAdapter
    }

    /**
     * Only the user's own entries upload (promoted moments are skipped). Only the first
     * in-progress entry is recorded, because the loop stops at the first match.
     */
    private fun saveEntriesProgressValues(timelineMoments: List<AbstractEntry?>) {
        for (abstractEntry in timelineMoments) {
            val entry = abstractEntry as? Entry ?: continue
            if (entry.inProgress) {
                val uploadHash = entry.uploadHash
                entriesProgressValues[uploadHash] = entry.progress
                break
            }
        }
    }



    /**
     * Posted to the UI thread, so callers on any thread can use it. It redraws, clears error
     * statuses through the presenter's manager, and syncs.
     */
    fun onRefreshList() {
        activity?.runOnUiThread {
            Log.e("", "onRefreshList")
            refreshTimeline()
            mainPresenter?.momentManager?.refreshErrorStatuses(false)
            getFromServer()
        }
    }

    /**
     * The redraw is posted to the UI thread, but the reload in getMoments runs on the caller's
     * thread.
     */
    fun refreshTimeline() {
        Log.e("", "refreshTimeline")
        activity?.runOnUiThread { recList?.adapter?.notifyDataSetChanged() }
        getMoments()
    }

    private var application: TweekabooApp? = null
    private var shouldNavigateToTop = false
    private var currentAlertDialog: AlertDialog? = null

    private var tooltip: FrameLayout? = null


    /**
     * Forwarded touches act only on ACTION_UP. The first lift after launch hides the tooltip and
     * records it as shown, so it does not return.
     */
    fun dispatchTouchEvent(ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_UP) {
            if (activity != null && !TweekabooApp.getInstance().sharedPreferencesManager
                    .menuTooltipWasShown(activity)
            ) {
                tooltip?.visibility = View.GONE
                TweekabooApp.getInstance().sharedPreferencesManager
                    .setMenuTooltipWasShown(activity, true)
            }
        }
    }

    /**
     * Records the tooltip as shown unconditionally, then hides it if it is visible.
     */
    fun onTaskListSelected() {
        val context: Context? = activity
        TweekabooApp.getInstance().sharedPreferencesManager
            .setMenuTooltipWasShown(context, true)
        if (tooltip?.visibility == View.VISIBLE) {
            tooltip?.visibility = View.GONE
        }
    }

    /**
     * Unregisters both receivers registered in onViewCreated. Shutting down the executor stops new
     * tasks, but tasks already queued still run.
     */
    override fun onDestroy() {
        super.onDestroy()
        statusExecutor.shutdown()
        val context = activity
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUploadQReceiver)
        }
    }

    /**
     * Runs the app-wide entry sync on the io scheduler so the pull-to-refresh listener does not
     * block.
     */
    private fun startEntrySyncing() {
        Completable.create { subscriber: CompletableEmitter ->
            TweekabooApp.getInstance().startEntrySyncing()
            subscriber.onComplete()
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }


    /**
     * Skipped while uploads are queued or another sync is running. timelineIsSyncing is set here
     * and cleared only at the end of the sync callback. The callback reloads entries, dismisses
     * the loading HUD, and updates the task-list title and notifications.
     */
    private fun getFromServer() {
        if (TweekabooApp.getInstance().activeQ.isEmpty()) {
            if (!TweekabooApp.getInstance().timelineIsSyncing) {
                TweekabooApp.getInstance().timelineIsSyncing = true
                mainPresenter?.syncAll {
                    stopRefreshData()
                    timelineMoments.clear()
                    localMoments?.let { timelineMoments.addAll(it) }
                    notifyTimelineUpdated()
                    if (getMainActivity()?.getLoadingDialogHUD() != null) {
                        getMainActivity()?.getLoadingDialogHUD()!!.dismiss()
                    }
                    if (timelineMoments.isEmpty()) {
                        showNewMomentPrompt()
                    }
                    getMainActivity()?.updateNavigationTaskListTitle()
                    getMainActivity()?.loadNotifications()
                    TweekabooApp.getInstance().timelineIsSyncing = false
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    private fun dpToPx(c: Context, dp: Int): Int {
        val d = c.resources.displayMetrics.density
        return (dp * d + 0.5).toInt()
    }

    /**
     * After comments are fetched, it runs the same reload and UI steps as the sync callback,
     * without loading notifications.
     */
    fun getEntryComments(entryId: Long) {
        mainPresenter?.getEntryComments(entryId) {
            stopRefreshData()
            timelineMoments.clear()
            localMoments?.let { timelineMoments.addAll(it) }
            notifyTimelineUpdated()
            if (getMainActivity()?.getLoadingDialogHUD() != null) {
                getMainActivity()?.getLoadingDialogHUD()!!.dismiss()
            }
            if (timelineMoments.isEmpty()) {
                showNewMomentPrompt()
            }
            getMainActivity()?.updateNavigationTaskListTitle()
        }
     }

    /**
     * Returns the first entry whose upload hash equals the given one, scanning in list order.
     */
    private fun findMomentByHash(
        moments: List<AbstractEntry?>,
        momentUploadHash: String?
    ): Entry? {
        for (i in moments.indices) {
            val entry = moments[i]
            if (entry?.uploadHash == momentUploadHash) {
                return entry as Entry
            }
        }
        return null
    }

    /**
     * Clears the error flag on each loaded Entry in memory, then asks the manager to refresh the
     * stored error statuses.
     */
    private fun refreshEntriesErrorStatuses(
        timelineMoments: List<AbstractEntry?>,
        momentManager: MomentManager
    ) {
        for (abstractEntry in timelineMoments) {
            val entry = abstractEntry as? Entry ?: continue
            if (entry.videoErrorStatus) {
                entry.videoErrorStatus = false
            }
        }

        momentManager.refreshErrorStatuses(false)
    }

    /**
     * Only the entry with the given hash keeps inProgress. Every other in-progress Entry is reset,
     * in memory and then through the manager.
     */
    private fun refreshEntriesProgressStatuses(
        timelineMoments: List<AbstractEntry?>,
        momentManager: MomentManager,
        currentInProgressEntry: String?
    ) {
        for (abstractEntry in timelineMoments) {
            val entry = abstractEntry as? Entry ?: continue
            if (entry.inProgress && entry.uploadHash != currentInProgressEntry) {
                entry.inProgress = false
            }
        }
        momentManager.refreshProgressStatuses(false, currentInProgressEntry)
    }

    /**
     * Runs on the executor, off the UI thread. Statuses 1, 2 and 4 mark the entry as in progress,
     * with converted set only for 4. Statuses −3, −2 and −1 mark an error, with converted set only
     * for −3. Status −4 marks an error with syncStatus 1. Status 0 finishes the upload and
     * refreshes the timeline. Status 7 clears errors on all entries. Any other value changes
     * nothing, but a redraw is still posted.
     */
    private fun handleUpdatedEntryStatus(
        targetEntry: Entry,
        newStatus: Int,
        entryId: Int
    ) {
        statusExecutor.execute {
            val entry = targetEntry
            when (newStatus) {
                1, 2, 4 -> {
                    entry?.videoStatus = newStatus
                    entry?.videoErrorStatus = false
                    entry?.inProgress = true
                    entry?.converted =
                        newStatus == 4
                    entry?.syncStatus = 2
                    mainPresenter?.momentManager?.update(entry)
                    // Makes this entry the only one shown as in progress.
                    mainPresenter?.momentManager?.let {
                        entry?.let { it1 ->
                            refreshEntriesProgressStatuses(
                                timelineMoments,
                                it,
                                it1.uploadHash
                            )
                        }
                    }
                }
                -3, -2, -1 -> {
                    if (entry != null) {
                        entry.videoErrorStatus = true
                        entry.inProgress = false
                        entry.converted =
                            newStatus == -3
                        mainPresenter?.momentManager?.update(entry)
                        entry.refreshProgress()
                    }
                }
                -4 -> {
                    Log.e("", "newStatus:$newStatus")
                    if (entry != null) {
                        entry.syncStatus = 1
                        entry.videoStatus = newStatus
                        entry.videoErrorStatus = true
                        entry.inProgress = false
                        entry.converted = true
                        mainPresenter?.momentManager?.update(entry)
                    }
            }
                0 -> {
                    entry?.syncStatus = 1
                    entry?.videoStatus = newStatus
                    entry?.videoErrorStatus = false
                    entry?.inProgress = false
                    if (entry != null) {
                        // The final status is stored through updateEntryStatus with the
                        // broadcast's entryId instead of a plain update.
                        mainPresenter?.momentManager?.updateEntryStatus(
                            entry, entry.videoStatus,
                            1, entryId, entry.videoErrorStatus
                        )
                    }
                    TweekabooApp.getInstance().mainActivity.runOnUiThread {
                        refreshTimeline()
                    }
                }
                7 -> {
                    mainPresenter?.momentManager?.let {
                        refreshEntriesErrorStatuses(timelineMoments, it)
                    }
                    entry?.syncStatus = 2
                    mainPresenter?.momentManager?.update(entry)
                }
            }
            // Posted to the UI thread because the adapter must be notified there.
            activity?.runOnUiThread { notifyTimelineUpdated() }
        }
    }

    /**
     * Moves the queue bar first, then sets progress on the first entry with a matching hash. No
     * adapter notification is sent here.
     */
    private fun updateEntryProgress(momentHash: String?, progress: Int) {
        updateUploadQProgress(progress)
        for (i in timelineMoments.indices) {
            if (timelineMoments[i]!!.uploadHash == momentHash) {
                (timelineMoments[i] as Entry).progress = progress
                break
            }
        }
    }

    /**
     * Ends both the pull-to-refresh spinner and the circular spinner, whichever is showing.
     */
    private fun stopRefreshData() {
        if (swipeRefreshLayout?.isRefreshing == true) {
            swipeRefreshLayout?.isRefreshing = false
        }
        if (progressBarCircularIndeterminate?.visibility == View.VISIBLE) {
            progressBarCircularIndeterminate?.visibility = View.GONE
        }
    }
}
