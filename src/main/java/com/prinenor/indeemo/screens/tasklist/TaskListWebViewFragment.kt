/*
 * Shows a task list page in a WebView, with fragment arguments controlling the title, a zoom
 * tooltip mode, hiding the view, link blocking and menu clearing. onViewCreated runs setupUI,
 * which calls configureWebView to set up settings, touch handling and a WebViewClient before
 * loadUrl uses the resulting rootWebView. Online, the stored site URL is loaded with an extra
 * header; offline, the last saved page HTML is shown instead. After each successful page load, the
 * page markup is sent through the LoadListener JavaScript bridge and saved while online, which
 * supplies that offline copy. The redirect and loadingFinished flags are shared between
 * shouldOverrideUrlLoading and onPageFinished to keep the progress bar visible across chained
 * loads.
 */
package com.prinenor.indeemo.screens.tasklist

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.MaterialDialogHelper
import com.prinenor.indeemo.util.UiUtils

import java.io.File
import java.util.HashMap

class TaskListWebViewFragment : Fragment(), DismissibleContent {

    /**
     * Assigned in configureWebView from the activity's view lookup, so it stays null until then or
     * if no view with that id exists.
     */
    internal var rootWebView: WebView? = null
    /**
     * Set when an in-app link is followed before the previous load finished, so the next
     * onPageFinished clears it instead of hiding the progress bar.
     */
    internal var redirect: Boolean = false
    internal var loadingFinished: Boolean = true
    private var shouldWebViewDisabled : Boolean = false

    /**
     * Set only by popBack; once true, onCreateOptionsMenu stops clearing the menu.
     */
    private var isPopped: Boolean = false
    /**
     * Holds the listener installed by configureWebView so the one-shot tooltip listener can put it
     * back.
     */
    private var parentTouchListener: View.OnTouchListener? = null
    /**
     * Raised by onReceivedError and reset by onPageStarted, so a failed page is never captured as
     * the offline copy.
     */
    private var pageLoadFailed: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_tasklist_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        view.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Has no effect before configureWebView has set rootWebView.
     */
    fun setRotation(rotation:Float) {
        rootWebView?.rotation = rotation
    }

    /**
     * Order matters: loadUrl works through rootWebView, which only configureWebView assigns.
     */
    private fun setupUI() {
        configureWebView()
        loadUrl()
        getTitle()?.let {
            TweekabooApp.getInstance().mainActivity?.supportActionBar?.title = it
        }
        // With the tooltip argument set, pinch zoom is enabled without on-screen zoom buttons.
        shouldShowTooltip()?.let { shouldShow ->
            if (shouldShow) {
                val myWebView = activity?.findViewById<WebView>(R.id.tlwebView)
                myWebView?.settings?.setSupportZoom(true)
                myWebView?.settings?.setBuiltInZoomControls(true)
                myWebView?.settings?.setDisplayZoomControls(false)
                // Swallow touches until the first one ends, then hand them back to the web view
                myWebView?.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Restores the listener saved by configureWebView for all later gestures.
                        myWebView.setOnTouchListener(parentTouchListener)
                    }
                    // Returning true consumes every event of the first gesture, including the UP,
                    // so the page never receives it.
                    true
                }
            }
        }
    }

    /**
     * These argument getters return null, or a fixed default, only when there is no arguments
     * bundle; a missing key in a present bundle gives null for strings and false for booleans.
     */
    private fun getTitle(): String? {
        arguments?.let {
            return it.getString("title")
        }
        return null
    }

    private fun getURL(): String? {
        if (arguments != null) {
            return arguments!!.getString("url")
        }
        return null
    }

    private fun shouldShowTooltip(): Boolean? {
        arguments?.let {
            return it.getBoolean("shouldShowTooltip")
        }
        return null
    }

    fun shouldShowFab(): Boolean? {
        arguments?.let {
            return it.getBoolean("shouldShowFab")
        }
        return null
    }

    private fun shouldHideWebView(): Boolean? {
        arguments?.let {
            return it.getBoolean("shouldHideWebView")
        }
        return null
    }

    private fun shouldClearMenu(): Boolean {
        arguments?.let {
            return it.getBoolean("shouldClearMenu")
        }
        return true
    }

    /**
     * Checked for every link in shouldOverrideUrlLoading; true blocks all navigation from the
     * page.
     */
    fun shouldDisableLoadLinks(): Boolean {
        arguments?.let {
            return it.getBoolean("shouldDisableLoadLinks")
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        TweekabooApp.getInstance().mainActivity.setupNeedCheckNetworkConnection(true)

        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    /**
     * Uses the website URL stored in preferences, not the fragment's url argument; if that is
     * null, nothing is loaded.
     */
    private fun loadUrl() {
        val networkAvailable = isNetworkAvailable()

        if (networkAvailable) {
            Log.e("Indeemo/","networkAvailable")

            val extraHeaders = HashMap<String, String>()
            extraHeaders.put("X-GSD-Indeemo-Env", "prod")
            val url = TweekabooApp.getInstance().getSharedPreferencesManager().getOpcoWebsiteUrl(activity)
            if (url != null) {
                rootWebView?.loadUrl(url, extraHeaders)
            }
        } else {
            // The offline HTML is the copy saved earlier by LoadListener.processHTML; the base URL
            // uses a non-network scheme.
            rootWebView?.loadDataWithBaseURL("blarg://ignored", SharedPreferencesManager.instance().getTaskListHtml(activity), "text/html", "utf-8", null)

        }
    }

    /**
     * Only the recipient is taken from the mailto link; any subject or body in it is replaced by
     * the fixed support subject string.
     */
    internal fun handleMailTo(url: String) {
        val mailTo = MailTo.parse(url)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject))
        // When no app can send email the failure is logged and otherwise ignored.
        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e("Indeemo/", "No app handles $url")
        }
    }

    fun isLoading() {
        val mProgressBar = activity?.findViewById<View>(R.id.tlprogressBarIndeterminate)
        mProgressBar?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress bar, the same effect as stopLoading; the web view's own visibility is
     * untouched, as it is in hideWebView.
     */
    fun showWebView() {
        val mProgressBar = activity?.findViewById<View>(R.id.tlprogressBarIndeterminate)
        mProgressBar?.apply {
            visibility = View.GONE
        }
    }

    fun hideWebView() {
        val mProgressBar = activity?.findViewById<View>(R.id.tlprogressBarIndeterminate)
        mProgressBar?.apply {
            visibility = View.VISIBLE
        }
    }

    private fun configureWebView() {
        val myWebView = activity?.findViewById<WebView>(R.id.tlwebView)

        myWebView?.settings?.domStorageEnabled = true
        myWebView?.settings?.javaScriptEnabled = true
        myWebView?.isEnabled = !shouldWebViewDisabled
        // Cached resources are used whenever present, even if stale, and the network is used only
        // on a cache miss.
        myWebView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // The bridge name must match window.HTMLOUT in the script run from onPageFinished.
        myWebView?.addJavascriptInterface(LoadListener(), "HTMLOUT")
        // Let the parent intercept touches only when pulling down while scrolled to the top
        myWebView?.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            } else if (event.action == MotionEvent.ACTION_MOVE && event.historySize > 0) {
                // Distance from the oldest batched sample to the current one; positive means the
                // finger moves down, e.g. y 300 after 280 gives 20, which at scrollY 0 lets the
                // parent intercept.
                val distance = event.getY(0) - event.getHistoricalY(0)
                if (myWebView.scrollY <= 0 && distance > 0) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // Returning false leaves the web view to handle every event itself.
            false
        }.also { parentTouchListener = it })


        rootWebView = myWebView
        // Falls back to an empty string when the package is not found, leaving the user agent
        // ending in the marker and a space.
        var versionName : String
        try {
            versionName = activity?.packageName?.let {
                activity?.packageManager?.getPackageInfo(it, 0)
            }!!.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            versionName = ""
        }

        // INVISIBLE keeps the view's layout space while hiding it.
        if (shouldHideWebView() == true)
            rootWebView?.visibility = View.INVISIBLE

        // Appends the marker and version to the default user agent so the server can tell app
        // requests apart.
        myWebView?.let { clientWebView ->
            myWebView.settings?.let { settings ->
                settings.userAgentString = "${myWebView.settings.userAgentString} TweekabooDroid $versionName"
            }
            myWebView.webViewClient = object : WebViewClient() {

                // Always returns true, so the WebView never navigates on its own; allowed in-app
                // pages are reloaded with the extra header.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    Log.e("","shouldOverrideUrlLoading:" + url)
                    if (!clientWebView.isEnabled) return true

                    if (shouldDisableLoadLinks())
                        return true

                    if (url.startsWith("mailto:")) {
                        handleMailTo(url)
                        // Reloads the current page after the email intent is handed off.
                        view.reload()
                    } else if (isAppHostUrl(url)) {
                        // Help pages open in an external app even when on the app host.
                        if (url.contains("help-mobile")) {
                            openWebPage(url)
                        } else {
                            // A new in-app load started before the last one finished is treated as
                            // a redirect.
                            if (!loadingFinished) {
                                redirect = true
                            }

                            loadingFinished = false
                            val extraHeaders = HashMap<String, String>()
                            extraHeaders.put("X-GSD-Indeemo-Env", "prod")
                            view.loadUrl(url, extraHeaders)
                        }

                    } else {
                        openWebPage(url)
                    }
                    return true
                }


                // Every new load clears the failure flag and shows the progress bar.
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    pageLoadFailed = false
                    loadingFinished = false
                    isLoading()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // Hand the rendered page to LoadListener so it can be shown offline
                    if (!pageLoadFailed) {
                        view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.documentElement.outerHTML+'</html>');")
                    }
                    // Normal load: redirect is false, loadingFinished becomes true, and
                    // stopLoading hides the bar; after a redirect, loadingFinished stays false and
                    // redirect is cleared, so the following finish hides it.
                    if (!redirect) {
                        loadingFinished = true
                    }
                    if (loadingFinished && !redirect) {
                        stopLoading()
                    } else {
                        redirect = false
                    }
                }

                // Marking the failure stops onPageFinished from saving the error page's markup.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    pageLoadFailed = true
                    // No dialog is shown once the fragment is detached from its activity.
                    val activity = this@TaskListWebViewFragment.activity
                    if (activity != null) {
                        MaterialDialogHelper.getInstance().showErrorModalDialog(activity
                            , getString(R.string.error_unknown), getString(R.string.button_okay),
                            object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                                // The dialog's button goes back a page only when the web view has
                                // history.
                                override fun callingBack() {
                                    if (rootWebView?.canGoBack() == true) {
                                        rootWebView?.goBack()
                                    }
                                }
                            })
                    }


                }
            }
        }
    }

    /**
     * True only for https on the exact host or a dot-prefixed subdomain, e.g. https on
     * x.app-host.example passes, while http, or a host merely ending in the same letters without
     * the dot, fails.
     */
    private fun isAppHostUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        if (host.equals("app-host.example", ignoreCase = true)) {
            return "https".equals(uri.scheme, ignoreCase = true)
        }
        return "https".equals(uri.scheme, ignoreCase = true) && host.endsWith(".app-host.example", ignoreCase = true)
    }

    /**
     * Hands the URL to an external app; a missing handler is only logged.
     */
    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("Indeemo/", "No app handles $url")
        }
    }

    /**
     * Only hides the progress bar; the WebView load itself is not stopped.
     */
    fun stopLoading() {
        val mProgressBar = activity?.findViewById<View>(R.id.tlprogressBarIndeterminate)
        mProgressBar?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Falls back to the application context when the fragment has no activity, and counts a
     * network as available only if the active one reports connected.
     */
    private fun isNetworkAvailable(): Boolean {

        val connectivityManager = (activity ?: TweekabooApp.getContext())?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        return if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            false
        } else true
    }

    private fun trimCache() {
        disableCache()
        rootWebView?.context?.deleteDatabase("webview.db")
        rootWebView?.context?.deleteDatabase("webviewCache.db")
        rootWebView?.clearCache(true)
        try {
            var dir = "${activity?.filesDir?.parent!!}/app_webview"
            val webviewDir = File(dir)

            if (webviewDir.isDirectory) {
                deleteDir(webviewDir);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun disableCache() {
        rootWebView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            for (child in dir.list()!!) {
                val success = deleteDir(File(dir, child))
                if (!success)
                    return false
            }
            return dir.delete()
        } else
            return dir != null && dir.delete()
    }

    /**
     * Methods marked with JavascriptInterface are called by the WebView on a background thread,
     * not the main thread.
     */
    private inner class LoadListener {

        @JavascriptInterface
        fun processHTML(html: String) {
            val networkAvailable = isNetworkAvailable()

            // Skipping the save while offline stops the cached copy, when loaded and captured
            // again, from overwriting itself.
            if (networkAvailable) {
                SharedPreferencesManager.instance().saveTaskListHtml(TweekabooApp.getContext(), html)
            }
        }
    }

    /**
     * Marks the fragment popped before returning to the main screen, which stays on the back
     * stack.
     */
    override fun popBack() {
        isPopped = true
        NavHostFragment.findNavController(this).popBackStack(R.id.mainScreenFragment, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Without arguments shouldHideWebView is null, so the menu is cleared only when the
        // arguments explicitly say not to hide the view.
        if (!isPopped && shouldHideWebView() == false && shouldClearMenu()) {
            menu.clear()
        }
    }
}
