/*
 * Application subclass that sets up process-wide state at startup and tracks the background upload
 * queue. The constructor fetches the data managers and creates the web service and cookie store.
 * onCreate then publishes the static instance, gives each manager the context, opens the database
 * helper, installs the cookie handler, registers the logout receiver and starts observing tagged
 * upload work. Jobs enqueued through addWorkManagerJob or addWorkManagerJobSequence join one
 * unique chain and are recorded in activeQ, which the observer refreshes and which
 * startEntrySyncing checks before enqueuing unsynced entries again. The static getters work only
 * after onCreate has stored the instance.
 */
package com.prinenor.indeemo.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.AuthenticationActivity;
import com.prinenor.indeemo.manager.AlbumManager;
import com.prinenor.indeemo.manager.CommentManager;
import com.prinenor.indeemo.manager.GenericManager;
import com.prinenor.indeemo.manager.MomentManager;
import com.prinenor.indeemo.manager.NotificationManager;
import com.prinenor.indeemo.manager.PromoMomentManager;
import com.prinenor.indeemo.manager.TasklistManager;
import com.prinenor.indeemo.manager.internetconnection.NetworkStateManager;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.prinenor.indeemo.screenrecording.devicelayer.ServiceConnetionManager;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.services.IndeemoFirebaseMessagingService;
import com.prinenor.indeemo.services.IndeemoService;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.DatabaseHelper;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.workers.ProcessVideoWorker;
import com.prinenor.indeemo.workers.UploadVideoWorker;
import com.prinenor.indeemo.workers.WorkerUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class TweekabooApp extends MultiDexApplication {

    /**
     * Taken from each manager's instance() in the constructor, but they have no context until
     * onCreate passes them through configureDatabaseManagers.
     */
    private final MomentManager momentManager;
    private final NotificationManager notificationManager;
    private final CommentManager commentManager;
    private final AlbumManager albumManager;
    private final TasklistManager tasklistManager;

    private ServiceConnetionManager serviceConnetionManager;
    private MainActivity mainActivity;

    /**
     * Assigned in onCreate. The static getters below dereference it, so they fail if called before
     * the application has been created.
     */
    private static TweekabooApp tweekabooApp;
    private SharedPreferencesManager sharedPreferencesManager;
    private DatabaseHelper dbHelper;
    private final IndeemoService indeemoService;

    private final Map<String, GenericManager> injectedManagers;
    private Uri currentMediaPath;
    private final CookieManager cookieManager;
    private final CompositeDisposable compositeDisposable;
    private Activity currentActivity;

    /**
     * Keyed by the work request id as a string. Values are null placeholders from the enqueue
     * methods until the observer replaces them with the WorkInfo for the same id. Finished jobs
     * are not removed one by one; the map is only swapped for an empty one when nothing tagged is
     * left unfinished.
     */
    public HashMap<String, WorkInfo> activeQ = new HashMap<>();
    /**
     * Mirror the values of the last progress broadcast, so code that reads them later sees the
     * same numbers the receivers got.
     */
    public String uploadsProgressLabel = "";
    public int jobNumber = 0;
    /**
     * Cleared in forceLogoutUser.
     */
    public boolean timelineIsSyncing = false;
    // Set by the legacy video upload job while its entry is not added yet.
    public boolean nonAddedVideoJobIsInProgress = false;

    private WorkManager workManager;

    private static final String ACTION_LOGOUT = "com.prinenor.tweekaboo.ACTION_LOGOUT";
    /**
     * Handles the logout action by clearing the session and returning to authentication.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forceLogoutUser();
        }
    };

    public TweekabooApp() {
        momentManager = MomentManager.instance();
        notificationManager = NotificationManager.instance();
        commentManager = CommentManager.instance();
        albumManager = AlbumManager.instance();
        tasklistManager = TasklistManager.instance();

        // Replaced by a fresh instance whenever setupServiceConnetionManager is called.
        serviceConnetionManager = new ServiceConnetionManager();
        mainActivity = null;

        indeemoService = new IndeemoService();
        injectedManagers = new HashMap<>();

        cookieManager = new CookieManager();
        compositeDisposable = new CompositeDisposable();
        currentActivity = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the manager setup below and before any static getter is used, since
        // those read this field.
        tweekabooApp = this;

        sharedPreferencesManager = SharedPreferencesManager.instance();
        // OpenHelperManager keeps one shared helper per process, and this reference backs
        // getDBHelper.
        dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        configureDatabaseManagers(momentManager, notificationManager, commentManager, albumManager, tasklistManager,
                PromoMomentManager.instance());

        // Accepts every cookie and installs the store as the process default, so any HTTP client
        // that consults CookieHandler.getDefault shares these cookies.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // A missing or outdated Play Services install is only logged; startup continues.
        if (!checkPlayServices()) {
            Log.i("", "No valid Google Play Services APK found.");
        }

        NetworkStateManager.getInstance().enable(this);

        // The legacy request services announce a session the server no longer knows
        // (manager/logout); the app answers with the forced logout.
        IntentFilter logoutFilter = new IntentFilter(ACTION_LOGOUT);
        // From API 33 a dynamically registered receiver must declare whether other apps may reach
        // it; here it is marked not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, logoutFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding the app's own signature permission reach it.
            registerReceiver(logoutReceiver, logoutFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        workManager = WorkManager.getInstance(this);

        // Only photo, note and video upload work is observed. The video processing step has its
        // own tag, so it never appears in activeQ.
        List<String> tagsToObserve = Arrays.asList("UploadPhotoWorker", "UploadNoteWorker", "UploadVideoWorker");

        // observeForever has no lifecycle owner, so the observer lives for the whole process and
        // its callbacks arrive on the main thread.
        workManager.getWorkInfosLiveData(
                WorkQuery.fromTags(tagsToObserve)).observeForever(workInfos -> {
                    if (workInfos != null && !workInfos.isEmpty()) {
                        int unfinishedJobCount = 0;

                        for (WorkInfo info : workInfos) {
                            // Only keep track of incomplete jobs
                            if (!info.getState().isFinished()) {
                                activeQ.put(info.getId().toString(), info);
                                unfinishedJobCount++;
                            }
                        }

                        if (unfinishedJobCount > 0) {
                            // The job number counts finished jobs still held in activeQ plus one.
                            // For example, five tracked ids with two unfinished give the arguments
                            // 4 and 5.
                            uploadsProgressLabel = getString(R.string.uploading_progress, activeQ.size() - unfinishedJobCount + 1, activeQ.size());
                            jobNumber = activeQ.size() - unfinishedJobCount + 1;

                            updateUploadQUI(uploadsProgressLabel, jobNumber, activeQ.size());
                        } else if (!activeQ.isEmpty()) {
                            // No tagged job is unfinished any more, so the queue is reset and
                            // receivers get an empty label with zero counts, once per drained
                            // queue (they sync then); an update with nothing queued before passes.
                            activeQ = new HashMap<>();
                            updateUploadQUI("", 0, 0);
                        }
                    } else if (!activeQ.isEmpty()) {
                        activeQ = new HashMap<>();
                        updateUploadQUI("", 0, 0);
                    }
                });
    }

    /**
     * Uses LocalBroadcastManager, so only receivers in this process registered for the action
     * "uploadQLabel" get the label and the two counts.
     */
    private void updateUploadQUI(String uploadsProgressLabel, int jobNumber, int jobCount) {
        Intent uploadStatusChanged = new Intent("uploadQLabel");
        uploadStatusChanged.putExtra("uploadQLabel", uploadsProgressLabel);
        uploadStatusChanged.putExtra("jobNumber", jobNumber);
        uploadStatusChanged.putExtra("jobCount", jobCount);

        LocalBroadcastManager.getInstance(this).sendBroadcast(uploadStatusChanged);
    }

    public WorkManager getWorkManager() {
        return workManager;
    }

    public void addWorkManagerJob(OneTimeWorkRequest workRequest) {
        // APPEND_OR_REPLACE adds the request to the end of the existing "uploadQ" chain, so
        // uploads run one at a time in order. If that chain has failed or been cancelled, a new
        // chain is started instead.
        workManager.beginUniqueWork("uploadQ", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest).enqueue();
        // The queue counts as active from now on, before the observer hears of the job, so a
        // screen resumed meanwhile starts no sync.
        activeQ.put(workRequest.getId().toString(), null);
    }

    public void addWorkManagerJobSequence(Long entryId) {

        // Both requests carry the entry id under the key "i". The processing step has no network
        // constraint, while the upload waits for a connected network.
        OneTimeWorkRequest processVideoWorkRequest = new OneTimeWorkRequest.Builder(ProcessVideoWorker.class)
                .setInputData(new Data.Builder().putLong("i", entryId).build())
                .addTag("ProcessVideoWorker")
                .build();
        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadVideoWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putLong("i", entryId).build())
                .addTag("UploadVideoWorker")
                .build();

        // The upload runs only after processing succeeds, and the pair joins the same unique queue
        // as single uploads.
        workManager.beginUniqueWork("uploadQ", ExistingWorkPolicy.APPEND_OR_REPLACE, processVideoWorkRequest)
                .then(uploadWorkRequest)
                .enqueue();
        // Only the upload request is recorded, because it is the only one of the two whose tag the
        // observer watches.
        activeQ.put(uploadWorkRequest.getId().toString(), null);
    }

    public void setCurrentMediaPath(Uri path) {
        currentMediaPath = path;
    }

    public Uri getCurrentMediaPath() {
        return currentMediaPath;
    }

    public MomentManager getMomentManager() {
        return momentManager;
    }

    public AlbumManager getAlbumManager() {
        return albumManager;
    }

    public TasklistManager getTasklistManager() {
        return tasklistManager;
    }

    public void setMainActivity(MainActivity ma) {
        mainActivity = ma;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setupServiceConnetionManager(){
        this.serviceConnetionManager = new ServiceConnetionManager();
    }

    public ServiceConnetionManager getServiceConnetionManager(){
        return serviceConnetionManager;
    }

    public void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Each manager receives the application context and is registered under its simple class name
     * for getManager. A second manager of the same class would replace the first.
     */
    private void configureDatabaseManagers(GenericManager... managers) {
        for (GenericManager manager : managers) {
            manager.setContext(this);
            injectedManagers.put(manager.getClass().getSimpleName(), manager);
        }
    }

    public static DatabaseHelper getDBHelper() {
        return tweekabooApp.dbHelper;
    }

    public SharedPreferencesManager getSharedPreferencesManager() {
        return sharedPreferencesManager;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public static Context getContext() {
        return tweekabooApp.getApplicationContext();
    }

    public static TweekabooApp getInstance() {
        return tweekabooApp;
    }

    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        // Any result other than SUCCESS, such as a missing or outdated install, yields false.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Keeps the server's copy of the push token in step with whether notifications are enabled.
     * When they are enabled, a new non-empty token is registered. When they are disabled, the
     * stored token is removed once. The local preferences change only after an HTTP 200, so a
     * failed call is retried on the next invocation.
     */
    public void sendFCMTokenToBackend() {

        // Without a stored user hash there is no session to attach the token to, so nothing is
        // sent.
        String userId = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        String currentGCMToken = SharedPreferencesManager.instance().getCurrentGCMToken(getApplicationContext());

        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {

            String freshToken = IndeemoFirebaseMessagingService.getToken();

            // If the current token has already been sent don't do an api call to send it.
            if (freshToken.equals(currentGCMToken)) {
                return;
            }

            if (StringUtils.isEmpty(freshToken)) {
                return;
            }

            Single<Response<MsgOrErrorResponseModel>> fcmTokenCall = indeemoService
                    .updateGcmToken(userId, freshToken);

            compositeDisposable.add(fcmTokenCall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response, throwable) -> {
                        // A null response means the call failed with the throwable. A non-2xx
                        // status or empty body is also treated as failure, and preferences stay
                        // unchanged.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            Log.e("", "Sending FCM token to backend failure", throwable);
                            return;
                        }
                        // A successful status other than 200 is logged with the error carried in
                        // the body.
                        if (response.code() == 200) {
                            // Clearing the removed flag lets a later disable trigger a removal
                            // call again.
                            SharedPreferencesManager.instance().setCurrentGCMTokenRemoved(getApplicationContext(), false);
                            SharedPreferencesManager.instance().setCurrentGCMToken(getApplicationContext(), freshToken);
                            Log.d("", "Sending FCM token to backend OK");
                        } else {
                            Log.e("", "Sending GCM to backend error:" + response.body().error.code + " " + response.body().error.text);
                        }
                    }));
        } else {
            Boolean isRemoved = SharedPreferencesManager.instance().isCurrentGCMTokenRemoved(getApplicationContext());

            // Nothing is removed when no token was stored or the flag shows it was already
            // removed, which prevents repeated removal calls.
            if (StringUtils.isEmpty(currentGCMToken) || isRemoved) {
                return;
            }

            Single<Response<MsgOrErrorResponseModel>> cgmRemoveCall = indeemoService.removeGcmToken(userId, currentGCMToken);

            compositeDisposable.add(cgmRemoveCall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response, throwable) -> {
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            Log.e("", "Remove FCM token to backend failure", throwable);
                            return;
                        }

                        if (response.code() == 200) {
                            // Setting the flag and emptying the stored token means the next
                            // enabled call sees a mismatch and registers the token again.
                            SharedPreferencesManager.instance().setCurrentGCMTokenRemoved(getApplicationContext(), true);
                            SharedPreferencesManager.instance().setCurrentGCMToken(getApplicationContext(), "");
                            Log.d("", "Remove FCM token on OK");
                        } else {
                            Log.e("", "Remove FCM on backend error:" + response.body().error.code + " " + response.body().error.text);
                        }
                    }));
        }
    }

    public static IndeemoService getIndeemoService() {
        return tweekabooApp.indeemoService;
    }

    /**
     * Enqueues every entry whose syncStatus is 0 or 2, but only when no upload is tracked and a
     * network is connected.
     */
    public void startEntrySyncing() {

        int jobsCount = activeQ.size();

        // Because the enqueue methods add placeholders immediately, a queue that the observer has
        // not reported yet still blocks a duplicate sync here.
        if (jobsCount > 0 || !Utils.isNetworkConnected(this)) {
            return;
        }

        List<Entry> waitingForSync = new ArrayList<>();
        try {
            QueryBuilder<Entry, ?> qb = dbHelper.getDao(Entry.class).queryBuilder();
            List<Integer> notSyncedStates = Arrays.asList(0, 2);
            qb.where().in("syncStatus", notSyncedStates);
            waitingForSync = qb.query();

        } catch (SQLException e) {
            // On a query failure the list stays empty, so nothing is enqueued.
            Log.e("", "Error starting persisting moments", e);
        }

        Log.e("", "waitingForSync " + waitingForSync.size() + " jobsCount:" + jobsCount);

        for (Entry entry : waitingForSync) {
            WorkerUtils.Companion.enqueueNonSyncedEntry(entry);
        }
    }

    /**
     * user Logout operation. Clear all user related info aka. tokens and
     * preferences.
     */
    public void forceLogoutUser() {
        // Preferences and the database are cleared before the new screen starts, so the
        // authentication screen sees no leftover session.
        final Context context = getApplicationContext();

        SharedPreferencesManager.instance().clearAllPreferences(context);
        TweekabooApp.getDBHelper().cleanDb();
        // A sync that ends in this logout never calls back, so its flag is cleared here; otherwise
        // the next session's timeline would never sync.
        timelineIsSyncing = false;

        Intent i = new Intent(context, AuthenticationActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
        // removes the existing back stack, so the user cannot navigate back into the signed-out
        // session.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Restricts resolution of the intent to components of that package.
        i.setPackage("com.prinenor.indeemo");
        startActivity(i);
        // Broadcasts the finish action to any receiver registered for it, after the authentication
        // screen has been requested.
        sendBroadcast(new Intent("com.prinenor.tweekaboo.ACTION_FINISH"));
    }

    public GenericManager getManager(String managerName) {
        // Returns null for a name that was not registered in configureDatabaseManagers; names are
        // simple class names.
        return injectedManagers.get(managerName);
    }

    public void clearAllNotificationsBadgeCountTimestamp(long dateInMillis) {
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the timestamp in whole seconds, truncated. For example, 5,000,500
        // ms cancels id 5000, so only a notification posted with that same id is removed.
        mNotificationManager.cancel((int) (dateInMillis / 1000));
    }

    public void clearAllNotificationsBadgeCount() {
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whatever its id.
        mNotificationManager.cancelAll();
    }
}
