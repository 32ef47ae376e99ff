/*
 * Base activity that links each screen to the application object, its MomentManager and the shared
 * preferences, and gives subclasses drawer, logout, contact and feed-switching helpers. Two
 * RoboSpice managers are created by their getters on first use and released in onStop, so a getter
 * called after onStop builds and starts a new one. Drawer clicks arrive as item ids in
 * drawerAction, which maps a few of them to feed modes, web pages or the support email. areYouSure
 * runs the same mapping behind a confirmation and then finishes the activity. Logout sends the
 * sign-out call on an IO thread and handles its result on the main thread.
 */
package com.prinenor.indeemo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.FreezingSpiceManager;
import com.prinenor.indeemo.app.SilentSpiceManager;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.manager.MomentManager;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.services.TweekabooRetrofitSpiceService;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.prinenor.indeemo.util.Utils;

import com.octo.android.robospice.SpiceManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ActionBarActivitySpiced extends AppCompatActivity {
    /**
     * Preferences singleton taken when the activity is constructed, read here for the user type
     * and the opco web page URL and label.
     */
    protected SharedPreferencesManager Prefs = SharedPreferencesManager.instance();
    /**
     * Both are set in onCreate before super.onCreate runs, so they are null in anything that runs
     * earlier.
     */
    protected TweekabooApp application;
    protected MomentManager momentManager;

    private final String TAG = this.getClass().getSimpleName();

    private boolean warnOnExit = false;

    private int selected;

    public boolean override = false;
    /**
     * Holds the logout subscription.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * RoboSpice managers of the legacy request screens, started on first use and stopped with
     * the activity: the online one freezes the orientation while its request runs, the offline one
     * only logs less.
     */
    private FreezingSpiceManager onlineSpiceManager;
    private SilentSpiceManager offlineSpiceManager;

    public ActionBarActivitySpiced() {
        super();
    }

    /**
     * The first call, or the first call after onStop cleared the field, creates and starts the
     * manager; later calls return that same started instance. Unlike the offline one, this manager
     * is also given the activity itself.
     */
    public SpiceManager getOnlineSpiceManager() {
        if (onlineSpiceManager == null) {
            onlineSpiceManager = new FreezingSpiceManager(this, TweekabooRetrofitSpiceService.class);
            onlineSpiceManager.start(this);
        }
        return onlineSpiceManager;
    }

    public SpiceManager getOfflineSpiceManager() {
        if (offlineSpiceManager == null) {
            offlineSpiceManager = new SilentSpiceManager(TweekabooRetrofitSpiceService.class);
            offlineSpiceManager.start(this);
        }
        return offlineSpiceManager;
    }

    /**
     * Cancels the requests still pending on both managers. RoboSpice cancels on its own thread,
     * after the caller has queued its next request, which it would cancel too: a manager with
     * nothing pending is left alone.
     */
    public void cancelAllAsyncRequests() {
        cancelPending(onlineSpiceManager);
        cancelPending(offlineSpiceManager);
    }

    /**
     * Adds the requests waiting to launch to those still pending: 0 + 0 skips the cancel, while 0
     * + 1 cancels everything on that manager. A null manager, never requested or already cleared
     * by onStop, is skipped.
     */
    private static void cancelPending(SpiceManager manager) {
        if (manager != null && manager.getRequestToLaunchCount() + manager.getPendingRequestCount() > 0) {
            manager.cancelAllRequests();
        }
    }

    @Override
    protected void onStop() {
        // Each started manager is asked to stop, then both fields are nulled so the getters start
        // fresh managers after the activity comes back; super.onStop runs last.
        if (onlineSpiceManager != null && onlineSpiceManager.isStarted()) {
            onlineSpiceManager.shouldStop();
        }
        if (offlineSpiceManager != null && offlineSpiceManager.isStarted()) {
            offlineSpiceManager.shouldStop();
        }
        onlineSpiceManager = null;
        offlineSpiceManager = null;
        super.onStop();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Looked up before super.onCreate so that a subclass's onCreate can use them right after
        // its super call. The cast throws ClassCastException if the object stored under that key
        // is not a MomentManager.
        application = (TweekabooApp) this.getApplication();
        momentManager = (MomentManager)application.getManager("MomentManager");
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
    }

    public void updateDrawerItems() {
        // Goes through the main activity held by the app, not this one; if getMainActivity returns
        // null the next line throws NullPointerException.
        TweekabooApp app = TweekabooApp.getInstance();
        MainActivity mainActivity = app.getMainActivity();
        mainActivity.loadNotifications();
    }

    protected void setUpDrawer(Toolbar toolbar, int selection, boolean notifications) {

        selected = selection;

        // Inflates the header into a new RelativeLayout of its own, sets its logo, then reloads
        // notifications through the main activity.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout headerLayout = new RelativeLayout(this);
        inflater.inflate(R.layout.drawer_header, headerLayout);

        updateDrawerImage(headerLayout);
        updateDrawerItems();

    }

    public void updateDrawerImage(RelativeLayout headerLayout) {
        ImageView headerView = headerLayout.findViewById(R.id.header_image);
        // Chooses the logo by the prefix of the stored user type: "coyne" gives coyne_logo,
        // "2bresearch" gives logo_2bresearch, and any other value the gradient Indeemo logo. A
        // null user type throws on startsWith.
        headerView.setImageDrawable(Prefs.getUserType(this).startsWith("coyne") ?
                getResources().getDrawable(R.drawable.coyne_logo) :
                Prefs.getUserType(this).startsWith("2bresearch") ?
                        getResources().getDrawable(R.drawable.logo_2bresearch) :
                        getResources().getDrawable(R.drawable.ic_indeemo_logo_gradient_bitmap));
    }

    public void startNotificationsActivity() {

    }

    public SharedPreferencesManager getSharedPreferencesManager() {
        return this.application.getSharedPreferencesManager();
    }

    // position is the id of the selected drawer item
    protected void drawerAction(long position) {

        // The long id is narrowed to int before the switch. Id 3 opens the main feed in mode 2 and
        // id 4 in mode 1; 13 runs onTaskListSelected and then the opco web page with a FAB; 20
        // calls startNotificationsActivity; 21 opens the help page; 22 the support email; any
        // other id does nothing.
        int identifier = (int) position;

        switch (identifier) {
            case 3:
                switchFeedMode(2);
                break;

            case 4:
                switchFeedMode(1);
                break;

            case 13:
                onTaskListSelected();
                // Started for a result with request code 1, so the web view's result returns to
                // this activity's onActivityResult under that code.
                startActivityForResult(WebViewActivity.makeIntentWithFab(this, Prefs.getOpcoWebsiteUrl(this),
                        Prefs.getOpcoWebsiteUrlLabel(this)), 1);
                break;

            case 20:
                startNotificationsActivity();
                break;

            case 21:
                startActivity(WebViewActivity.makeIntentWithoutFab(this,
                        "https://help.sample-app.example/help-android/", "Help"));
                break;

            case 22:
                startContactUsActivity();
                break;

            default:
                break;
        }
    }

    private void onProcessingUser() {
        Toast.makeText(getApplicationContext(), R.string.title_logged_out, Toast.LENGTH_SHORT).show();
        // The toast comes first, then the app forces the logout, then this screen closes.
        TweekabooApp.getInstance().forceLogoutUser();
        finish();
    }

    public void logout() {
        String userid = SharedPreferencesManager.instance().getUserHash(getApplicationContext());
        // The sign-out request is keyed by the stored user hash.
        Single<? extends Response<?>> singleSignOut = TweekabooApp.getIndeemoService().signOut(userid);
        // The request runs on the IO scheduler and the callback on the main thread, where toasts
        // and finish are allowed. Only a successful response with a non-null body logs the user
        // out; an error, a failing status or an empty body shows the generic toast and leaves the
        // session as it was.
        compositeDisposable.add(singleSignOut
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, throwable) -> {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        onProcessingUser();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void startContactUsActivity() {
        // The body opens with three empty lines, followed by the device model, Android version and
        // app version lines.
        String bodyText = "\n\n" + "\n" + "Device model: " + Utils.getDeviceModel(this) +
                "\nAndroid Version: " + Utils.getOsVersion() +
                "\nApp version: " + Utils.getAppVersionName(this);
        Intent contactUs = new Intent(android.content.Intent.ACTION_SEND);
        contactUs.setType("text/html");
        contactUs.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"android-support@sample-app.example"});
        contactUs.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        contactUs.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        // With no app able to handle ACTION_SEND, the exception is caught and the click does
        // nothing.
        try {
            startActivity(contactUs);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void switchFeedMode(int m) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // MainActivity reads the mode from the activityMode extra.
        i.putExtra("activityMode", m);
        startActivity(i);
    }

    public void onTaskListSelected() {

    }

    public void areYouSure(long position) {
        // The lambda passed last runs the drawer action and then finishes this activity, so the
        // target screen opens while this one closes.
        MaterialDialogHelper.Companion.getInstance().showModalDialog(
                this, getString(R.string.lab_are_you_sure),
                getString(R.string.button_exit),
                getString(R.string.button_cancel), () -> {
                    drawerAction(position);
                    finish();
                });
    }

    public boolean isWarnOnExit() {
        return warnOnExit;
    }

    public void setWarnOnExit(boolean warnOnExit) {
        this.warnOnExit = warnOnExit;
    }

}
