/*
 * Shows a web page in a WebView, taking the URL and title from the launching intent, with an
 * optional floating action button and a one-time tooltip. When a network is up it loads the URL;
 * otherwise it renders HTML saved earlier. After each page finishes, a script hands the page
 * markup to LoadListener, which saves it only when the first page in the history is shown and the
 * device is online, so that copy serves as the offline page. The loadingFinished and redirect
 * flags keep the progress bar visible until the last page of a redirect chain has finished.
 */
package com.prinenor.indeemo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class WebViewActivity extends ActivityWithFab {

    private Toolbar toolbar;
    private WebView webView;
    private Intent intent;
    private ProgressBarIndeterminate progress;

    /**
     * Starts true so the first navigation is not taken as a redirect; redirect marks a navigation
     * that began before the previous page finished.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    private boolean isScreenWithFab = true;
    /**
     * Volatile because processHTML reads it on the WebView's JavaScript bridge thread while the
     * client callbacks write it on the UI thread.
     */
    private volatile boolean taskListPageShown = false;

    public static final String FLAG_SHOULD_SHOW_TASK_LIST_KEY = "FLAG_SHOULD_SHOW_TASK_LIST";

    public WebView getWebView() {
        return webView;
    }

    /**
     * No "fab" extra is set, so getBooleanExtra falls back to false, which hides the FAB and
     * suppresses the tooltip.
     */
    public static Intent makeIntentWithoutFab(Context context, String URL, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent makeIntentWithFab(Context context, String URL, String title) {
        Intent intent = makeIntentWithoutFab(context, URL, title);
        intent.putExtra("fab", true);
        return intent;
    }

    /**
     * Shown at most once; whether it was shown is kept in shared preferences.
     */
    private FrameLayout tooltip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        load();

        if (showTooltipPermission()) {
            showTooltip();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 passes its result back to this activity's caller, but any returning
        // result closes this screen.
        if (requestCode == 1) {
            setResult(resultCode, data);
        }

        finish();
    }

    /**
     * initUI must run first because it looks up the views the later steps use; intent must be
     * assigned before getToolbarTitle and getURL read it, and configureWebView must run before
     * loadUrl so settings and the client apply to the first load.
     */
    public void load() {
        initUI();
        intent = getIntent();

        setUpToolbar(getToolbarTitle());

        configureWebView();
        loadUrl();
    }

    /**
     * False when there is no active network at all, as well as when it is present but not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    protected void loadUrl() {
        final boolean networkAvailable = isNetworkAvailable();

        if (networkAvailable) {
            Log.e("Indeemo/", "networkAvailable");
            webView.loadUrl(getURL());
        } else {
            // Offline: show the last saved task list page
            String taskListHTML = SharedPreferencesManager.instance().getTaskListHtml(this);
            // The HTML here is whatever LoadListener last stored while online.
            webView.loadDataWithBaseURL("blarg://ignored", taskListHTML, "text/html", "utf-8", null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        // Runs before the other settings; it also switches the cache mode to LOAD_NO_CACHE.
        trimCache();
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes LoadListener to page scripts as window.HTMLOUT, the name the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");

        String customUserAgent = webView.getSettings().getUserAgentString();
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }

        // The default agent gets a fixed app tag and the version name appended; if the version
        // lookup failed, the agent ends with the tag and a trailing space.
        customUserAgent += " " + "TweekabooDroid" + " " + version;
        webView.getSettings().setUserAgentString(customUserAgent);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links open a mail app and reload the current page; every other URL is
                // loaded in this same WebView, and returning true stops the WebView from handling
                // it itself.
                if (url.startsWith("mailto:")) {
                    handleMailTo(url);
                    view.reload();
                } else {
                    // Example: A starts loading (loadingFinished false) and redirects to B, so
                    // redirect becomes true; A's onPageFinished then keeps loadingFinished false
                    // and clears redirect, and only B's onPageFinished sets loadingFinished true
                    // and hides the progress bar.
                    if (!loadingFinished) {
                        redirect = true;
                    }
                    loadingFinished = false;
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on each start so markup captured during a load is not saved until
                // onPageFinished decides whether this is the task list page.
                taskListPageShown = false;
                loadingFinished = false;
                isLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The first page in the view's history is the task list; a followed link adds
                // an entry.
                taskListPageShown = url != null && !view.canGoBack();
                // Passes the full document markup, wrapped in html tags, to
                // LoadListener.processHTML.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.documentElement.outerHTML+'</html>');");
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    stopLoading();
                } else {
                    redirect = false;
                }

                // When the intent gave no title (null or empty), the page's own title is used,
                // refreshed on each finished page.
                if (StringUtils.isEmpty(getToolbarTitle())) {
                    setUpToolbar(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error shows a modal dialog whose dismissal closes this activity.
                MaterialDialogHelper.Companion.getInstance().showErrorModalDialog(WebViewActivity.this,
                        getString(R.string.error_unknown),
                        getString(R.string.button_okay),
                        () -> WebViewActivity.this.finish());
            }
        });
    }

    /**
     * Depth-first: children are deleted before their directory, the first failed child stops the
     * walk and returns false, and a null dir returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (String aChildren : dir.list()) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Deletes the older WebView database files, clears the cache including disk files, then
     * removes the app_webview directory in the app data directory, the parent of the files
     * directory; any exception there is printed and the activity goes on.
     */
    void trimCache() {
        disableCache();
        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        webView.clearCache(true);
        try {
            String filesDir = getFilesDir().getParent();
            String databasesPath = filesDir + "/app_webview";
            File webViewDatabase = new File(databasesPath);
            if (webViewDatabase.isDirectory()) {
                deleteDir(webViewDatabase);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void disableCache() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public void isLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Prefers the "url" extra and otherwise falls back to the intent's data URI, which may be null
     * if neither is set.
     */
    public String getURL() {
        return intent.getStringExtra("url") != null ? intent.getStringExtra("url") : intent.getDataString();
    }

    public String getToolbarTitle() {
        return intent.getStringExtra("title");
    }

    /**
     * Base-class setup runs first; the FAB stays only when the "fab" extra is true.
     */
    public void initUI() {
        initUIComponents();
        initListeners();

        isScreenWithFab = getIntent().getBooleanExtra("fab", false);
        if (!isScreenWithFab) {
            hideFAB();
        }

        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progressBarIndeterminate);
        webView = findViewById(R.id.webView);
        tooltip = findViewById(R.id.tooltip);
    }

    /**
     * Called once with the intent title and again from onPageFinished with the page title when the
     * intent has none.
     */
    public void setUpToolbar(String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        // The toolbar up arrow closes the screen instead of going back in the web history.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the recipient is taken from the mailto URL; the subject comes from a string resource,
     * and other mailto fields are not used.
     */
    private void handleMailTo(String url) {
        MailTo mt = MailTo.parse(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app installed the tap only logs, and the page is still reloaded by the
            // caller.
            Log.e("Indeemo/", "No app handles " + url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if ((e.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back walks the WebView history and closes the activity only once the first
                    // page is reached.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, e);
    }

    /**
     * Its method is called by the injected script on the JavaScript bridge thread, not the UI
     * thread.
     */
    private class LoadListener {
        @JavascriptInterface
        public void processHTML(String html) {
            // Saves only when online, so the offline copy rendered by loadUrl is never saved over
            // itself.
            if (taskListPageShown && isNetworkAvailable()) {
                SharedPreferencesManager.instance().saveTaskListHtml(TweekabooApp.getContext(), html);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any finger lift anywhere on screen dismisses the tooltip on FAB screens; the event is
        // still passed on unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (showTooltipPermission()) {
                hideTooltip();
            }
        }
        return super.dispatchTouchEvent( event );
    }

    private boolean showTooltipPermission() {
        return getIntent().getBooleanExtra("fab", false);
    }

    private void showTooltip() {
        // Stays hidden if an earlier visit already recorded the tooltip as shown.
        if (!getSharedPreferencesManager().addTaskTooltipWasShown(this)) {
            tooltip.setVisibility(View.VISIBLE);
        }
    }

    private void hideTooltip() {
        // The first touch after showing records it as shown, so it never appears again.
        if (!getSharedPreferencesManager().addTaskTooltipWasShown(this)) {
            tooltip.setVisibility(View.GONE);
            getSharedPreferencesManager().setAddTaskTooltipWasShown(this, true);
        }
    }
}
