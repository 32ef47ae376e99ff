package com.prinenor.indeemo.screens.main.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavOptions;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.activity.ActionBarActivitySpiced;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.activity.TrimmingVideoActivity;
import com.prinenor.indeemo.activity.WelcomeSwipeActivity;
import com.prinenor.indeemo.fragments.WebViewFragment;
import com.prinenor.indeemo.gallery.GalleryItemType;
import com.prinenor.indeemo.gallery.SelectableGalleryItem;
import com.prinenor.indeemo.interfaces.ConfirmableContent;
import com.prinenor.indeemo.interfaces.DismissibleContent;
import com.prinenor.indeemo.interfaces.GalleryItemsSaver;
import com.prinenor.indeemo.manager.NotificationManager;
import com.prinenor.indeemo.manager.PromoMomentManager;
import com.prinenor.indeemo.manager.internetconnection.NetworkStateManager;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screenrecording.devicelayer.ServiceConnetionManager;
import com.prinenor.indeemo.screens.editMoment.EditMomentFragment;
import com.prinenor.indeemo.screens.gallery.DeviceFolderFragment;
import com.prinenor.indeemo.screens.gallery.PhotoFolderFragment;
import com.prinenor.indeemo.screens.gallery.VideoFolderFragment;
import com.prinenor.indeemo.screens.main.fragment.BottomDrawerDialog;
import com.prinenor.indeemo.screens.main.fragment.MainActionMenuDialogFragment;
import com.prinenor.indeemo.screens.main.fragment.MainFragment;
import com.prinenor.indeemo.screens.main.fragment.MoreFragment;
import com.prinenor.indeemo.screens.notifications.NotificationsFragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListFragment;
import com.prinenor.indeemo.screens.tasklist.TaskListWebViewFragment;
import com.prinenor.indeemo.screens.main.presenter.MainPresenter;
import com.prinenor.indeemo.screens.momentDetails.MomentDetailFragment;
import com.prinenor.indeemo.screens.notifications.activity.AllowNotificationsActivity;
import com.prinenor.indeemo.screens.photocamera.blurcamera.PhotoBlurCameraFragment;
import com.prinenor.indeemo.screens.reminders.RemindersFragment;
import com.prinenor.indeemo.screens.results.PhotoResultFragment;
import com.prinenor.indeemo.screens.tasklist.NativeTaskListDetailFragment;
import com.prinenor.indeemo.screenrecording.presentationlayer.result.ScreenRecordingResultActivity;
import com.prinenor.indeemo.task.AsyncTools;
import com.prinenor.indeemo.util.TimezoneManager;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.videorecording.BlurVideoCameraFragment;
import com.prinenor.indeemo.videorecording.CameraXVideoFragment;
import com.prinenor.indeemo.gallery.album.PhotoViewFragment;
import com.prinenor.indeemo.gallery.album.VideoViewFragment;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's single host screen. A bottom navigation switches the tab destinations of the
 * navigation graph (task list, my responses, notifications, more; "new response" opens the
 * create-response menu), while full-screen steps of adding a response (gallery, camera, task
 * detail, editing, moment details) are stacked in top_container on the activity's own fragment
 * back stack, under the names "addEntry" and "cameraStack". It registers itself with TweekabooApp,
 * so fragments, workers and the screen-recording service can reach it.
 */
public class MainActivity extends ActionBarActivitySpiced
        implements DeviceFolderFragment.OnFragmentInteractionListener, GalleryItemsSaver {

    private static final String ADD_ENTRY = "addEntry";
    private static final String CAMERA_STACK = "cameraStack";
    private static final String ACTION_FINISH = "com.prinenor.tweekaboo.ACTION_FINISH";
    private static final String KEY_RECORDED_VIDEO_PATH = "com.prinenor.indeemo.key.videopath";
    private static final String TRIMMED_VIDEO_KEY = "trimmedVideoPath";
    private static final int RC_TRIM_VIDEO = 14;
    private static final int RC_WELCOME = 15;
    private static final int RC_ALLOW_NOTIFICATIONS = 16;
    private static final int RC_READ_IMAGES = 124;
    private static final int RC_READ_VIDEOS = 125;

    private MainFragment mainFragment;
    private WebViewFragment webViewFragment;
    private MainPresenter mainPresenter;
    private KProgressHUD loadingDialogHUD;
    private String srVideoPath;
    /** The main screen this one was started above, if any (the older feed screens are subclasses). */
    private MainActivity previousMainActivity;
    protected PromoMomentManager promoMomentManager;

    private Toolbar toolbar;
    private BottomNavigationView navView;
    private NavController navController;
    private View noInternetBanner;
    private boolean needCheckNetworkConnection = false;
    private boolean trimmedVideoIsCameraCaptured = false;
    private boolean trimmedVideoWithCompression = true;
    private final List<SelectableGalleryItem> selectedGalleryItems = new ArrayList<>();
    private Bundle pendingMediaArguments;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        previousMainActivity = application.getMainActivity();
        application.setMainActivity(this);
        application.setActivity(this);
        mainPresenter = new MainPresenter();
        promoMomentManager = PromoMomentManager.instance();

        toolbar = findViewById(R.id.toolbar);
        // Before setUpToolbar: a screen that extends this one sets up its drawer there, which
        // shows the notifications count on this bar.
        navView = findViewById(R.id.nav_view);
        setUpToolbar();
        noInternetBanner = findViewById(R.id.no_internet_banner);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        navController = navHostFragment.getNavController();
        // Screens set the toolbar's title themselves, after which setTitle no longer reaches it, so
        // the label of each tab, and of the tab a top screen pops back to, goes on the bar itself.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            getSupportActionBar().setTitle(destination.getLabel());
            // A tab that pops back to the main screen also moves the selection there.
            if (destination.getId() == R.id.mainScreenFragment) {
                navView.getMenu().findItem(R.id.navigation_my_responses).setChecked(true);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().findFragmentById(R.id.top_container) == null) {
                getSupportActionBar().setTitle(navController.getCurrentDestination().getLabel());
            }
        });
        navView.setSelectedItemId(R.id.navigation_my_responses);
        navView.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        updateNavigationTaskListTitle();

        IntentFilter finishFilter = new IntentFilter(ACTION_FINISH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, finishFilter);
        }

        disposables.add(NetworkStateManager.getInstance().onNetworkAvailable()
                .mergeWith(NetworkStateManager.getInstance().onNetworkLost())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> resolveInternetConnectionStatus()));

        sendTimezoneOffset();

        // Right after sign-in the onboarding screens come first; the tabs (and MainFragment, whose
        // sync fills the timeline and dismisses the HUD) start when they are done, so the
        // returns from those screens start no sync of their own.
        if (Prefs.isFirstLoginSession(this) && !StringUtils.isEmpty(Prefs.getUserHash(this))) {
            loadingDialogHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.not_loading))
                    .setCancellable(true)
                    .show();
            startActivityForResult(new Intent(this, WelcomeSwipeActivity.class), RC_WELCOME);
        } else {
            navController.setGraph(buildNavigationGraph());
        }

        handleIntentExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
    }

    private void handleIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("FLAG_SHOULD_SHOW_TASK_LIST", false)) {
            navigateToTaskList();
        }
        String recordedVideoPath = intent.getStringExtra(KEY_RECORDED_VIDEO_PATH);
        if (recordedVideoPath != null) {
            showTaskDetailForMedia("video", recordedVideoPath, 0, 0, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setMainActivity(this);
        application.setActivity(this);
        updateNotificationsListTitle();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        unregisterReceiver(finishReceiver);
        // A feed screen (a subclass) above the main screen hands the place back to it.
        if (application.getMainActivity() == this) {
            application.setMainActivity(previousMainActivity != null && !previousMainActivity.isDestroyed()
                    ? previousMainActivity : null);
        }
        super.onDestroy();
    }

    /** Sends the device's whole-hour timezone offset when it differs from the stored one. */
    private void sendTimezoneOffset() {
        String userHash = Prefs.getUserHash(this);
        long offset = TimezoneManager.INSTANCE.getTimezoneOffset(this);
        if (StringUtils.isEmpty(userHash) || offset == Prefs.getTimezoneOffset(this)) {
            return;
        }
        TimezoneOffsetResponseCallback callback = new TimezoneOffsetResponseCallback(Prefs, this, offset);
        disposables.add(TweekabooApp.getIndeemoService().sendTimezoneOffset(userHash, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, throwable) -> {
                    if (response != null) {
                        callback.invoke(response);
                    }
                }));
    }

    // region toolbar and tabs

    /** The tab destinations; "my responses" (MainFragment) is the main screen and the start. */
    private NavGraph buildNavigationGraph() {
        NavigatorProvider provider = navController.getNavigatorProvider();
        NavGraph graph = new NavGraph(provider.getNavigator(NavGraphNavigator.class));
        graph.setId(R.id.mobile_navigation);
        FragmentNavigator fragments = provider.getNavigator(FragmentNavigator.class);
        addDestination(graph, fragments, R.id.mainScreenFragment, MainFragment.class, R.string.main_tab_my_responses);
        addDestination(graph, fragments, R.id.nativeTaskListFragment, NativeTaskListFragment.class, R.string.drawer_task_list);
        addDestination(graph, fragments, R.id.taskListWebViewFragment, TaskListWebViewFragment.class, R.string.drawer_task_list);
        addDestination(graph, fragments, R.id.notificationsFragment, NotificationsFragment.class, R.string.activity_notifications);
        addDestination(graph, fragments, R.id.moreFragment, MoreFragment.class, R.string.main_tab_more);
        addDestination(graph, fragments, R.id.remindersFragment, RemindersFragment.class, R.string.reminder_title);
        graph.setStartDestination(R.id.mainScreenFragment);
        return graph;
    }

    private void addDestination(NavGraph graph, FragmentNavigator fragments, int id,
                                Class<? extends Fragment> fragmentClass, int label) {
        FragmentNavigator.Destination destination = fragments.createDestination();
        destination.setId(id);
        destination.setClassName(fragmentClass.getName());
        destination.setLabel(getString(label));
        graph.addDestination(destination);
    }

    public void setUpToolbar() {
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getContainer() {
        return findViewById(R.id.top_container);
    }

    private boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_new_response) {
            new MainActionMenuDialogFragment().show(getSupportFragmentManager(), "mainActionMenu");
            return false;
        }
        clearTopContainer();
        if (id == R.id.navigation_task_list) {
            onTaskListSelected();
            int destination = Prefs.getDisplayOpcoWebsiteUrl(this) == 1
                    && !StringUtils.isEmpty(Prefs.getOpcoWebsiteUrl(this))
                    ? R.id.taskListWebViewFragment : R.id.nativeTaskListFragment;
            navigateToTabDestination(destination);
        } else if (id == R.id.navigation_my_responses) {
            navController.popBackStack(R.id.mainScreenFragment, false);
        } else if (id == R.id.navigation_notifications) {
            navigateToTabDestination(R.id.notificationsFragment);
        } else if (id == R.id.navigation_more) {
            navigateToTabDestination(R.id.moreFragment);
        }
        return true;
    }

    /**
     * A tab's screen that already shows stays as it is, with its content (the tab screens find
     * their views through the activity, so a new copy in its place would find the old views).
     */
    private void navigateToTabDestination(int destination) {
        NavDestination current = navController.getCurrentDestination();
        if (current != null && current.getId() == destination) {
            return;
        }
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.mainScreenFragment, false)
                .build();
        navController.navigate(destination, null, options);
    }

    @Override
    public void onTaskListSelected() {
        if (mainFragment != null) {
            mainFragment.onTaskListSelected();
        }
    }

    /**
     * While this screen is stopped under another (its fragment state saved, so no fragment can
     * change), the step waits until the screen is back: true when it waits.
     */
    private boolean deferredWhileStopped(Runnable step) {
        if (!getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    getLifecycle().removeObserver(this);
                    step.run();
                }
            }
        });
        return true;
    }

    /** Selects a bottom navigation tab by its menu id, e.g. R.id.navigation_my_responses. */
    public void navigateToTab(int menuId) {
        // A screen above this one (the older moment editor) asks while this one is stopped.
        if (deferredWhileStopped(() -> navigateToTab(menuId))) {
            return;
        }
        if (navView.getSelectedItemId() == menuId) {
            onNavigationItemSelected(navView.getMenu().findItem(menuId));
        } else {
            navView.setSelectedItemId(menuId);
        }
    }

    public void navigateToTaskList() {
        navigateToTab(R.id.navigation_task_list);
    }

    /** The task list tab shows the web task list's label when the profile turns it on. */
    public void updateNavigationTaskListTitle() {
        String label = Prefs.getOpcoWebsiteUrlLabel(this);
        MenuItem item = navView.getMenu().findItem(R.id.navigation_task_list);
        item.setTitle(Prefs.getDisplayOpcoWebsiteUrl(this) == 1 && !StringUtils.isEmpty(label)
                ? label : getString(R.string.drawer_task_list));
    }

    /** The notifications tab shows how many notifications are not viewed yet. */
    public void updateNotificationsListTitle() {
        int count = NotificationManager.instance().getNotViewedNotificationsCount();
        MenuItem item = navView.getMenu().findItem(R.id.navigation_notifications);
        item.setTitle(count > 0 ? getString(R.string.activity_notifications) + " (" + count + ")"
                : getString(R.string.activity_notifications));
    }

    /**
     * The sync that calls this has just stored the reminders and comment notifications: their tab
     * shows the new count (a second, notifications-only sync would repeat the whole sync).
     */
    public void loadNotifications() {
        updateNotificationsListTitle();
    }

    public void refreshTimeline() {
        if (mainFragment != null) {
            mainFragment.refreshTimeline();
        }
    }

    // endregion

    // region network banner

    /** Screens that need the network turn the offline banner on; the others turn it off. */
    public void setupNeedCheckNetworkConnection(Boolean needCheck) {
        needCheckNetworkConnection = needCheck;
        resolveInternetConnectionStatus();
    }

    public void resolveInternetConnectionStatus() {
        runOnUiThread(() -> showNoInternetConnectionBanner(
                needCheckNetworkConnection && !Utils.isNetworkConnected(this)));
    }

    public void showNoInternetConnectionBanner(Boolean show) {
        noInternetBanner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // endregion

    public void closeKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mainFragment != null) {
            mainFragment.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back goes to the content on top: a screen in top_container first, then the current tab.
     * Screens that confirm before leaving are asked to, others pop themselves.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.top_container);
        Fragment current = top != null ? top : currentTabFragment();
        if (current instanceof ConfirmableContent) {
            ((ConfirmableContent) current).exitWithConfirm();
        } else if (current instanceof DismissibleContent) {
            ((DismissibleContent) current).popBack();
        } else if (top != null) {
            getSupportFragmentManager().beginTransaction().remove(top).commit();
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Nullable
    private Fragment currentTabFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void clearTopContainer() {
        getSupportFragmentManager().popBackStack(ADD_ENTRY, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().popBackStack(CAMERA_STACK, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.top_container);
        if (top != null) {
            getSupportFragmentManager().beginTransaction().remove(top).commit();
        }
    }

    private void showInTopContainer(Fragment fragment, String backStackName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_container, fragment)
                .addToBackStack(backStackName)
                .commit();
    }

    // region navigation to the response screens

    /**
     * Opens a task's detail, where a response is written and posted. Id 0 reopens the task the
     * detail screen saved before leaving for a gallery or camera. A photo or video chosen before
     * the task was picked is handed over with it.
     */
    public void navigateToNativeTaskListDetail(int taskListEntryId) {
        Bundle args = pendingMediaArguments != null ? pendingMediaArguments : new Bundle();
        pendingMediaArguments = null;
        args.putInt(NativeTaskListDetailFragment.NATIVE_TASK_LIST_DETAIL_ID, taskListEntryId);
        NativeTaskListDetailFragment fragment = new NativeTaskListDetailFragment();
        fragment.setArguments(args);
        clearTopContainer();
        showInTopContainer(fragment, ADD_ENTRY);
    }

    /**
     * A chosen photo or video goes back to the task whose detail screen asked for it, or, when
     * the response was started from the menu, to the task the user picks.
     */
    private void showTaskDetailForMedia(String momentType, String path, double from, double to, boolean compress) {
        Bundle args = new Bundle();
        args.putString("momentType", momentType);
        args.putString("images", path);
        args.putDouble("from", from);
        args.putDouble("to", to);
        args.putBoolean("needs_compression", compress);
        pendingMediaArguments = args;
        if (Prefs.getTempTaskListEntryId(this) != 0) {
            navigateToNativeTaskListDetail(0);
        } else {
            clearTopContainer();
            new BottomDrawerDialog(this).show();
        }
    }

    public void navigateToNewNote() {
        pendingMediaArguments = null;
        new BottomDrawerDialog(this).show();
    }

    public void navigateToPhotoGallery() {
        if (askedToReadMedia(false)) {
            return;
        }
        PhotoFolderFragment fragment = new PhotoFolderFragment();
        fragment.setupInteractionListener(this);
        selectedGalleryItems.clear();
        showInTopContainer(fragment, ADD_ENTRY);
    }

    public void navigateToVideoGallery() {
        if (askedToReadMedia(true)) {
            return;
        }
        VideoFolderFragment fragment = new VideoFolderFragment();
        fragment.setupInteractionListener(this);
        selectedGalleryItems.clear();
        showInTopContainer(fragment, ADD_ENTRY);
    }

    /**
     * The galleries read the device's media, which needs the storage permission (from Android 13
     * on, the one for images or for videos). Without it the user is asked, and the gallery opens
     * once it is granted; refused, the user stays where they were.
     */
    private boolean askedToReadMedia(boolean videos) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? (videos ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES)
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, videos ? RC_READ_VIDEOS : RC_READ_IMAGES);
        return true;
    }

    @Override
    public void dispatchTakePictureIntent() {
        showInTopContainer(new PhotoBlurCameraFragment(), CAMERA_STACK);
    }

    @Override
    public void dispatchTakeVideoIntent() {
        Fragment camera = Prefs.isBlurFacesEnabled(this)
                ? new BlurVideoCameraFragment() : CameraXVideoFragment.Companion.newInstance();
        showInTopContainer(camera, CAMERA_STACK);
    }

    @Override
    public void loadBucket(String id) {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.top_container);
        if (top instanceof VideoFolderFragment) {
            VideoViewFragment fragment = VideoViewFragment.newInstance(id);
            fragment.setGalleryItemsSaver(this);
            showInTopContainer(fragment, ADD_ENTRY);
        } else {
            PhotoViewFragment fragment = PhotoViewFragment.newInstance(id);
            fragment.setGalleryItemsSaver(this);
            showInTopContainer(fragment, ADD_ENTRY);
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
        loadBucket(uri);
    }

    @Override
    public void addToURLS(SelectableGalleryItem selectedGalleryItem) {
        selectedGalleryItems.add(selectedGalleryItem);
    }

    /** A picked photo opens the photo result screen; a picked video goes through handleCameraVideo. */
    @Override
    public void save() {
        if (selectedGalleryItems.isEmpty()) {
            Toast.makeText(this, R.string.not_no_images_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        SelectableGalleryItem item = selectedGalleryItems.get(selectedGalleryItems.size() - 1);
        selectedGalleryItems.clear();
        if (item.getGalleryItemType() == GalleryItemType.VIDEO) {
            handleCameraVideo(item.getLocation(), false, false);
        } else {
            navigateToPhotoResult(item.getLocation(), false);
        }
    }

    public void navigateToPhotoResult(String path, Boolean isCameraCaptured) {
        Bundle args = new Bundle();
        args.putString(PhotoResultFragment.KEY_IMAGE_PATH, path);
        args.putBoolean(PhotoResultFragment.IS_CAMERA_CAPTURED, isCameraCaptured);
        PhotoResultFragment fragment = new PhotoResultFragment();
        fragment.setArguments(args);
        showInTopContainer(fragment, CAMERA_STACK);
    }

    /** The photo confirmed on the result screen becomes the media of a new response. */
    public void navigateNewMomentPhoto(File file) {
        showTaskDetailForMedia("photo", file.getPath(), 0, 0, true);
    }

    public String getSrVideoPath() {
        return srVideoPath;
    }

    public void setSrVideoPath(String srVideoPath) {
        this.srVideoPath = srVideoPath;
    }

    /**
     * A recorded or picked video. When the profile asks for blurred faces, the faces are blurred
     * (CameraVideoTask) before the video goes on.
     */
    public void handleCameraVideo(String path, Boolean isCameraCaptured, Boolean withCompression) {
        // The in-app camera's own screen (CameraActivity) hands the video on while this one is
        // stopped under it.
        if (deferredWhileStopped(() -> handleCameraVideo(path, isCameraCaptured, withCompression))) {
            return;
        }
        if (Prefs.isBlurFacesEnabled(this)) {
            srVideoPath = path;
            AsyncTools.Companion.executeAsyncTask(new CameraVideoTask(this, isCameraCaptured));
        } else {
            proceedWithVideo(path, false, isCameraCaptured);
        }
    }

    /**
     * Videos longer than the profile's maximum length are trimmed first; others go straight to
     * the task's detail screen.
     */
    public void proceedWithVideo(String path, Boolean isProcessed, Boolean isCameraCaptured) {
        double durationSec = VideoUtils.msToSec(VideoUtils.getVideoDurationInMillisec(path));
        int maxLength = Prefs.getVideoMaxLength(this);
        if (maxLength > 0 && durationSec > maxLength) {
            navigateToVideoTrimming(path, isCameraCaptured, true, !isProcessed);
        } else {
            showTaskDetailForMedia("video", path, 0, 0, !isProcessed);
        }
    }

    /** The trimming screen returns the chosen range; the trim itself happens in ProcessVideoWorker. */
    public void navigateToVideoTrimming(String path, Boolean isCameraCaptured, Boolean isVideo, Boolean withCompression) {
        srVideoPath = path;
        trimmedVideoIsCameraCaptured = isCameraCaptured;
        trimmedVideoWithCompression = withCompression;
        startActivityForResult(TrimmingVideoActivity.makeIntent(this, path), RC_TRIM_VIDEO);
    }

    /** A finished screen recording is shown for confirmation before it becomes a response. */
    public void navigateToScreenRecordingResults(String videoPath, boolean isTrimmed, boolean isVideo, boolean withCompression) {
        srVideoPath = videoPath;
        startActivityForResult(ScreenRecordingResultActivity.Companion.prepareIntent(this, videoPath, false),
                ServiceConnetionManager.RC_SCREEN_RECORDING_RESULT);
    }

    public void navigateToMomentDetails(Long localId) {
        Bundle args = new Bundle();
        args.putLong("entryId", localId);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        showInTopContainer(fragment, ADD_ENTRY);
    }

    public void navigateToEditMoment(Long localId) {
        Bundle args = new Bundle();
        args.putString("action", "edit");
        args.putLong("moment", localId);
        EditMomentFragment fragment = new EditMomentFragment();
        fragment.setArguments(args);
        showInTopContainer(fragment, ADD_ENTRY);
    }

    public void navigateToReminders(String alert, Boolean showTaskList, Long timestamp) {
        Bundle args = new Bundle();
        args.putString(RemindersFragment.NOTIFICATION_TEXT, alert);
        args.putBoolean(RemindersFragment.NOTIFICATION_SHOW_TASK_LIST, showTaskList);
        args.putLong(RemindersFragment.NOTIFICATION_SHOW_TASK_DATE, timestamp);
        navController.navigate(R.id.remindersFragment, args);
    }

    // endregion

    /**
     * Posts a comment from the timeline. On success the comment is stored with its moment, and
     * the timeline shows it.
     */
    public void postComment(final AbstractEntry moment, String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        String userHash = Prefs.getUserHash(this);
        disposables.add(TweekabooApp.getIndeemoService().addComment(userHash, moment.id, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, throwable) -> {
                    if (response == null || !response.isSuccessful() || response.body() == null
                            || !response.body().status) {
                        Toast.makeText(this, R.string.something_went_wrong_error_message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Comment comment = new Comment();
                    comment.entry = (Entry) moment;
                    comment.id = response.body().commentId;
                    comment.comment = text;
                    comment.firstName = Prefs.getUserFirstName(this);
                    comment.surname = Prefs.getUserSurname(this);
                    comment.photoUrl = Prefs.getUserPhotoUrl(this);
                    Date now = Calendar.getInstance().getTime();
                    comment.added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
                    comment.updated = now.getTime() / 1000;
                    ((Entry) moment).entryComments.add(comment);
                    try {
                        TweekabooApp.getDBHelper().getDao(Entry.class).createOrUpdate((Entry) moment);
                    } catch (SQLException e) {
                        android.util.Log.e("MainActivity", "Error saving comment", e);
                    }
                    refreshTimeline();
                }));
    }

    /** No child filter exists on this timeline, so moments show plain dates. */
    public Date getChildFilterDOB() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ServiceConnetionManager screenRecording = application.getServiceConnetionManager();
        if (requestCode == ServiceConnetionManager.RC_SCREEN_RECORDING_PERMISSION) {
            // Request code 11 also returns from the overlay permission settings, with no data;
            // only the screen capture consent carries data.
            if (data != null) {
                screenRecording.sendScreenRecordingPermissionResult(data, resultCode);
            }
        } else if (requestCode == ServiceConnetionManager.RC_SCREEN_RECORDING_RESULT) {
            if (resultCode == RESULT_OK && data != null && data.getStringExtra(KEY_RECORDED_VIDEO_PATH) != null) {
                showTaskDetailForMedia("video", data.getStringExtra(KEY_RECORDED_VIDEO_PATH), 0, 0, false);
            }
        } else if (requestCode == RC_TRIM_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                showTaskDetailForMedia("video", srVideoPath, data.getDoubleExtra("from", 0),
                        data.getDoubleExtra("to", 0), trimmedVideoWithCompression);
            } else if (trimmedVideoIsCameraCaptured) {
                new File(srVideoPath).delete();
            }
        } else if (requestCode == RC_WELCOME) {
            startActivityForResult(new Intent(this, AllowNotificationsActivity.class), RC_ALLOW_NOTIFICATIONS);
        } else if (requestCode == RC_ALLOW_NOTIFICATIONS) {
            Prefs.setIsFirstLoginSession(this, false);
            navController.setGraph(buildNavigationGraph());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ServiceConnetionManager.RC_PERMISSIONS) {
            // The microphone may be refused: the recording is then made without sound.
            boolean micGranted = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            application.getServiceConnetionManager().showScreenRecordingOverlay(micGranted);
        } else if ((requestCode == RC_READ_IMAGES || requestCode == RC_READ_VIDEOS)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RC_READ_IMAGES) {
                navigateToPhotoGallery();
            } else {
                navigateToVideoGallery();
            }
        }
    }

    // region members of the legacy timeline screen, which PromotedTimelineActivity extends

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public void setMainFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public WebViewFragment getWebViewFragment() {
        return webViewFragment;
    }

    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    public MainPresenter getMainPresenter() {
        return mainPresenter;
    }

    public KProgressHUD getLoadingDialogHUD() {
        return loadingDialogHUD;
    }

    public List<? extends AbstractEntry> pullEntriesFromDB() {
        return momentManager.getAll();
    }

    /** The view-mode action is offered only while the timeline is shown. */
    public void createViewModeIcon(MenuItem item) {
        if (item != null) {
            item.setVisible(mainFragment != null);
        }
    }

    /** Shows the prompt to add a first moment over the (empty) timeline container. */
    public void showNewMomentPrompt() {
        getLayoutInflater().inflate(R.layout.new_moment_prompt, getContainer(), true);
    }

    /** Drawer item ids come as int from the legacy screens. */
    protected void drawerAction(int position) {
        drawerAction((long) position);
    }

    // endregion
}
