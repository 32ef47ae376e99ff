/*
 * Coordinates data syncing for the main screen. The public sync methods read the user hash, and
 * for full and notification syncs the service, on the calling thread, then launch a runner on a
 * shared IO coroutine scope and return at once. The loader methods hand received data to a new
 * SyncManager and still fire the completion callback when it throws SQLException. The store
 * methods save profile rating settings to shared preferences and write task-list HTML to internal
 * files before the native task-list sync.
 */
package com.prinenor.indeemo.screens.main.presenter

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.manager.MomentManager
import com.prinenor.indeemo.models.EntryComments
import com.prinenor.indeemo.models.SyncData
import com.prinenor.indeemo.models.ws.ProfileTags
import com.prinenor.indeemo.models.ws.TaskListResponseModel
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.services.SyncManager
import com.prinenor.indeemo.util.FieldworkValidator
import com.prinenor.indeemo.util.FileUtils
import com.prinenor.indeemo.util.callback.Callback2
import io.reactivex.disposables.CompositeDisposable
import java.sql.SQLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class MainPresenter() {

    internal val application: TweekabooApp
    internal val compositeDisposable = CompositeDisposable()

    /**
     * Looked up by name once at construction; it is nullable, so EntriesIdsCallback reaches it
     * through a safe call.
     */
    var momentManager: MomentManager?

    init {
        application = TweekabooApp.getInstance()
        // The cast throws if the registry returns null or another type for this name, so
        // construction needs a registered MomentManager.
        momentManager = application.getManager("MomentManager") as MomentManager
    }

    /**
     * Builds a new validator on each call; both the returned Boolean and any call to
     * onValidationFailed come from validate.
     */
    fun validateFieldwork(onValidationFailed: Callback2<Boolean, Boolean>): Boolean {
            return FieldworkValidator(
                SharedPreferencesManager.instance(),
                TweekabooApp.getContext()
            ).validate(onValidationFailed)
    }

    interface OnDataLoadCallBack {
        fun mainPresenterOnDataLoadCallBack()
    }

    /**
     * The service and user hash are captured before the launch, then runSync runs on the IO scope
     * with this presenter and the callback; the Deferred is not kept, so this returns before the
     * work ends.
     */
    private fun sync(onDataLoadCallBack: () -> Unit) {
        val indeemoService = TweekabooApp.getIndeemoService()
        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
        coroutineScope.async {
            runSync(indeemoService, userHash, this@MainPresenter, onDataLoadCallBack)
        }
    }

    /**
     * Same pattern as sync, but no service is looked up before runSyncTaskList is launched.
     */
    private fun syncTL(onDataLoadCallBack: () -> Unit) {

        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
        coroutineScope.async {
            runSyncTaskList(userHash, this@MainPresenter, onDataLoadCallBack)
        }
    }

    private fun syncEntryComments(entryId: Long, onDataLoadCallBack: () -> Unit) {
        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
        coroutineScope.async {
            runSyncEntryComments(userHash, onDataLoadCallBack, this@MainPresenter, entryId)
        }
    }

    /**
     * Saves the rating in one of three ways: a null profile or rating resets every value (ids 0,
     * empty level strings, emoji off); a rating with id above 0 copies its fields; a rating with
     * id 0 or below stores that id but resets the rest.
     */
    internal fun storeProfileTags(profileTags: ProfileTags?) {

        val manager = SharedPreferencesManager.instance()
        if(profileTags?.rating == null) {
            manager.setRatingId(TweekabooApp.getContext(), 0)
            manager.setRatingTaskId(TweekabooApp.getContext(), 0)
            manager.setRatingHighLevel(TweekabooApp.getContext(), "")
            manager.setRatingHigherLevel(TweekabooApp.getContext(), "")
            manager.setRatingMediumLevel(TweekabooApp.getContext(), "")
            manager.setRatingLowerLevel(TweekabooApp.getContext(), "")
            manager.setRatingLowLevel(TweekabooApp.getContext(), "")
            manager.setEmojiEnabled(TweekabooApp.getContext(), false)
        } else {
            val rating = profileTags.rating
            rating?.let{ nonNullRating ->
                manager.setRatingId(TweekabooApp.getContext(), nonNullRating.id)
                if(nonNullRating.id > 0) {
                    manager.setRatingTaskId(TweekabooApp.getContext(), nonNullRating.tasklist_id)
                    manager.setRatingHighLevel(TweekabooApp.getContext(), nonNullRating.high_level)
                    manager.setRatingHigherLevel(TweekabooApp.getContext(), nonNullRating.higher_level)
                    manager.setRatingMediumLevel(TweekabooApp.getContext(), nonNullRating.medium_level)
                    manager.setRatingLowerLevel(TweekabooApp.getContext(), nonNullRating.lower_level)
                    manager.setRatingLowLevel(TweekabooApp.getContext(), nonNullRating.low_level)
                    // Only the exact value 1 enables emoji; 0 or 2 both store false.
                    manager.setEmojiEnabled(TweekabooApp.getContext(), nonNullRating.emoji == 1)
                } else {
                    manager.setRatingTaskId(TweekabooApp.getContext(), 0)
                    manager.setRatingHighLevel(TweekabooApp.getContext(),"")
                    manager.setRatingHigherLevel(TweekabooApp.getContext(), "")
                    manager.setRatingMediumLevel(TweekabooApp.getContext(), "")
                    manager.setRatingLowerLevel(TweekabooApp.getContext(), "")
                    manager.setRatingLowLevel(TweekabooApp.getContext(), "")
                    manager.setEmojiEnabled(TweekabooApp.getContext(), false)
                }
            }
        }
    }

    /**
     * Writes five notice and intro texts to fixed HTML file names, then, when tasks exist, saves
     * type, upload count and one description file per task; the native task-list sync runs
     * afterwards even when taskList is null.
     */
    internal fun storeNativeTasklist(taskList: TaskListResponseModel?, nonLocalizedtaskList: TaskListResponseModel?) {

        val manager = SharedPreferencesManager.instance()
        if(taskList != null) {
            FileUtils.writeFileToInternalFiles(application, "nativeTaskListIntro.html", taskList.data?.tasklist_intro, FileUtils.CustomStyle.NONE )
            FileUtils.writeFileToInternalFiles(application, "nativeTaskListTips.html", taskList.data?.tasklist_tips, FileUtils.CustomStyle.NONE )
            FileUtils.writeFileToInternalFiles(application, "nativeTaskListCompletionMsg.html", taskList.data?.tasklist_complete_msg, FileUtils.CustomStyle.NONE )
            FileUtils.writeFileToInternalFiles(application, "nativeTaskListNoticePS.html", taskList.data?.notice_tips_ps, FileUtils.CustomStyle.HREFATAG)
            // A missing notice becomes an empty string here, while the other texts are passed on
            // as they are.
            FileUtils.writeFileToInternalFiles(application, "nativeTaskListNotice.html", if (taskList.data?.notice_tips == null) "" else taskList.data?.notice_tips, FileUtils.CustomStyle.ENCLOSINGATAG )
            if(taskList.data?.tasks != null) {
                manager.setTaskListType(TweekabooApp.getContext(), taskList.data!!.type)
                // A null or empty uploaded_num stores 0; any other value goes through toInt, which
                // throws NumberFormatException on text such as "3a".
                manager.setTaskListUploadedNum(TweekabooApp.getContext(), if (taskList.data?.uploaded_num.isNullOrEmpty()) 0 else taskList.data?.uploaded_num!!.toInt())
                for((i, entry) in taskList.data?.tasks!!.withIndex()) {
                    // Tasks are paired by position, so task 2 of the localized list takes the
                    // required responses of task 2 of the other list; nonLocalizedtaskList must be
                    // non-null, have tasks and hold at least as many entries, or this line throws.
                    val nonLocalizedEntry = nonLocalizedtaskList!!.data!!.tasks!![i]
                    val nonLocalizedResponses = nonLocalizedEntry.required_responses
                    entry.non_localized_required_responses = nonLocalizedResponses
                    FileUtils.writeFileToInternalFiles(application, entry.getNativeTaskDescriptionHTMLFilename(), entry.description, FileUtils.CustomStyle.NONE )
                }

                for (entry in taskList.data!!.tasks!!) {
                    FileUtils.writeFileToInternalFiles(application, entry.getNativeTaskDescriptionHTMLFilename(), entry.description, FileUtils.CustomStyle.NONE )
                }
            }
        }
        onNativeTaskListDataLoaded(taskList)
    }

    /**
     * A fresh SyncManager applies the data with the callback as its completion; on SQLException
     * the callback is called directly so the caller is still told the load ended.
     */
    internal fun onDataLoaded(syncData: SyncData?, userHash: String?, onDataLoadCallBack: () -> Boolean) {

        val manager = SyncManager()
        try {
            manager.sync(syncData, TweekabooApp.getInstance()) { onDataLoadCallBack() }
        } catch (e: SQLException) {
            onDataLoadCallBack()
        }
        }
    internal fun onTaskListDataLoaded(syncData: SyncData?, userHash: String?, onDataLoadCallBack: () -> Boolean) {

        val manager = SyncManager()
        try {
            manager.syncTLEntries(syncData, TweekabooApp.getInstance()) { onDataLoadCallBack() }
        } catch (e: SQLException) {
            onDataLoadCallBack()
        }
        }
    /**
     * No callback exists here, so an SQLException is dropped and storeNativeTasklist returns
     * normally.
     */
    private fun onNativeTaskListDataLoaded(tlData: TaskListResponseModel?) {
        val manager = SyncManager()
        try {
            manager.syncNativeTL(tlData, TweekabooApp.getInstance())
        } catch (e: SQLException) {
            //ignore

        }
    }

    /**
     * On a SQLException the callback is still called, as in onDataLoaded.
     */
    internal fun onEntryCommentsDataLoaded(entryComments: EntryComments?, entryId: Long, onDataLoadCallBack: () -> Unit) {

        val manager = SyncManager()
        try {
            manager.syncEntryComments(entryComments, entryId) { onDataLoadCallBack() }
        } catch (e: SQLException) {
            onDataLoadCallBack()
        }
    }

    /**
     * Public entry points; each forwards the callback, wrapped in a lambda, to its private
     * launcher.
     */
    fun syncAll(onDataLoadCallBack: () -> Unit) {
        sync { onDataLoadCallBack() }
    }

    fun syncTaskList(onDataLoadCallBack: () -> Unit) {
        syncTL { onDataLoadCallBack() }
    }

    fun getEntryComments(entryId: Long, onDataLoadCallBack: () -> Unit) {
        syncEntryComments(entryId) { onDataLoadCallBack() }
    }

    /**
     * Shared by every launcher; SupervisorJob keeps one failed child from cancelling the others,
     * and Dispatchers.IO runs them on the IO pool. It is set during construction in declaration
     * order, after the init block, which does not use it.
     */
    internal val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Takes the OnDataLoadCallBack interface instead of a lambda, and captures service and hash
     * before runSyncNotifications is launched.
     */
    fun syncNotifications(onDataLoadCallBack: OnDataLoadCallBack) {
        val indeemoService = TweekabooApp.getIndeemoService()
        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())
        this.coroutineScope.async {
            runSyncNotifications(indeemoService, userHash, this@MainPresenter, onDataLoadCallBack)
        }
    }

    /**
     * entryId is passed through to limit the sync to one entry's comment notifications.
     */
    fun syncCommentNotifications(entryId: Long, onDataLoadCallBack: OnDataLoadCallBack) {
        val indeemoService = TweekabooApp.getIndeemoService()
        val userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext())

        this.coroutineScope.async {
            runSyncCommentNotifications(indeemoService, userHash, onDataLoadCallBack, this@MainPresenter, entryId)
        }

    }
}
