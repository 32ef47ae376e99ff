/*
 * Hosts a WebView that shows the site URL stored in shared preferences when a network is up, or
 * the last saved task-list HTML when offline. configureWebView sets up the view, a touch listener
 * that lets the parent take downward drags only at the top of the page, and a WebViewClient that
 * sends mailto links to an email app, keeps https indeemo.com pages in the view and opens other
 * links externally. After each page finishes without error, injected JavaScript hands the page
 * HTML to the LoadListener bridge, which saves it for offline use. Flags in the arguments Bundle
 * control the tooltip, hiding, menu clearing and link blocking, while loadingFinished, redirect
 * and pageLoadFailed are shared between the client callbacks.
 */
package com.prinenor.indeemo.fragments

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

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.MaterialDialogHelper
import com.prinenor.indeemo.util.UiUtils

import java.io.File

class WebViewFragment : Fragment(), DismissibleContent {

    /**
     * Set in configureWebView and null before that or if the activity has no webView, so every use
     * checks for null.
     */
    internal var rootWebView: WebView? = null

    /**
     * When true the WebView is disabled and shouldOverrideUrlLoading cancels every navigation.
     */
    private var shouldWebViewDisabled: Boolean = false

    /**
     * Set by popBack; once true, onCreateOptionsMenu stops clearing the menu.
     */
    private var isPopped: Boolean = false

    internal var loadingFinished = true
    /**
     * True when a new in-app URL was requested before the previous load finished; the next
     * onPageFinished then leaves the progress bar up and resets it.
     */
    internal var redirect = false
    /**
     * Keeps the drag listener from configureWebView so the first-touch listener in setupUI can put
     * it back.
     */
    private var parentTouchListener: View.OnTouchListener? = null
    /**
     * Set by onReceivedError and cleared by onPageStarted, so an error page is never captured as
     * offline HTML.
     */
    private var pageLoadFailed: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is not called and the menu is never cleared.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // configureWebView runs before loadUrl inside setupUI because loadUrl needs rootWebView to
        // be set.
        setupUI()
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    fun setRotation(rotation: Float) {
        if (rootWebView != null) {
            rootWebView!!.rotation = rotation
        }
    }

    private fun setupUI() {
        // Any rootWebView method called before this point does nothing.
        configureWebView()
        loadUrl()

        val title = title
        // With no title argument the action bar keeps whatever title it already had.
        if (title != null) {
            val actionBar = TweekabooApp.getInstance().mainActivity?.supportActionBar
            actionBar?.title = title
        }

        // A view keeps only one touch listener, so this replaces the one set in configureWebView.
        // After the first release the parent-intercept listener is back.
        if (shouldShowTooltip() == true) {

            val webView = activity?.findViewById<WebView>(R.id.webView)

            webView?.settings?.setSupportZoom(true)
            webView?.settings?.builtInZoomControls = true
            webView?.settings?.displayZoomControls = false

            // Consumes touches until the first release, then hands them back
            webView?.setOnTouchListener { webView, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    webView.setOnTouchListener(parentTouchListener)
                }
                // Returning true keeps the WebView from handling any event of that first gesture,
                // including the release that restores the listener.
                true
            }
        }
    }

    private val title: String?
        get() {
            val args = arguments
            return args?.getString(TITLE)
        }


    private val uRL: String?
        get() {
            val args = arguments
            return if (args != null) args.getString(URL) else null
        }

    private fun shouldShowTooltip(): Boolean? {
        val args = arguments
        // Null when there are no arguments, which is why callers compare with true or false.
        return args?.getBoolean(SHOW_TOOL_TIP)
    }

    fun shouldShowFab(): Boolean? {
        val args = arguments
        return args?.getBoolean(SHOW_FAB)
    }

    private fun shouldHideWebView(): Boolean? {
        val args = arguments
        return args?.getBoolean(HIDE_WEB_VIEW)
    }

    private fun shouldClearMenu(): Boolean {
        val args = arguments
        // Defaults differ: no arguments gives true, but arguments without the key give false,
        // because Bundle.getBoolean returns false for a missing key.
        return if (args != null) args.getBoolean(CLEAR_MENU) else true
    }

    fun shouldDisableLoadLinks(): Boolean {
        val args = arguments
        return if (args != null) args.getBoolean(DISABLE_LOAD_LINKS) else false
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the main activity always points at the fragment that resumed
        // most recently.
        TweekabooApp.getInstance().mainActivity
            .setupNeedCheckNetworkConnection(true)
        TweekabooApp.getInstance().mainActivity.webViewFragment = this

        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    private fun loadUrl() {
        if (isNetworkAvailable) {
            Log.e("Indeemo/", "networkAvailable")
            val extraHeaders = HashMap<String, String>()
            // The same header is added to in-app navigations in shouldOverrideUrlLoading, so both
            // must be changed together.
            extraHeaders["X-GSD-Indeemo-Env"] = "prod"
            // The online URL comes from shared preferences; if it is null, nothing is loaded and
            // the view keeps its current content.
            val url = TweekabooApp.getInstance().sharedPreferencesManager
                .getOpcoWebsiteUrl(activity)

            url?.let { rootWebView?.loadUrl(it, extraHeaders)}

        } else {
            // Offline: show the last saved task list
            rootWebView?.loadDataWithBaseURL("blarg://ignored",
            SharedPreferencesManager.instance().getTaskListHtml(activity),
            "text/html", "utf-8", null)
        }
    }

    internal fun handleMailTo(mailTo: String) {
        // Only the recipient is kept; the subject always comes from the string resource and any
        // body in the link is dropped.
        val mailFormat = MailTo.parse(mailTo)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailFormat.to))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject))
        try {
            // Without an email app the failure is only logged.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("Indeemo/", "No app handles $mailTo")
        }
    }

    /**
     * Only the progress bar changes here and in the next three methods: isLoading and hideWebView
     * show it, showWebView and stopLoading hide it.
     */
    fun isLoading() {
        activity?.findViewById<View>(R.id.progressBarIndeterminate)?.visibility = View.VISIBLE
    }

    fun showWebView() {
        activity?.findViewById<View>(R.id.progressBarIndeterminate)?.visibility = View.GONE
    }

    fun hideWebView() {
        activity?.findViewById<View>(R.id.progressBarIndeterminate)?.visibility = View.VISIBLE
    }

    private fun configureWebView() {

        var versionName = ""

        // Null when the fragment has no activity or the id is missing, and then every setting
        // below is skipped.
        val webView = activity?.findViewById<View>(R.id.webView) as WebView?
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView?.isEnabled = !shouldWebViewDisabled
        // Exposes LoadListener to page JavaScript as window.HTMLOUT, which onPageFinished calls.
        webView?.addJavascriptInterface(LoadListener(), "HTMLOUT")

        // Let the parent intercept a downward drag only when the page is scrolled to the top
        webView?.setOnTouchListener(View.OnTouchListener { webView, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                webView.parent.requestDisallowInterceptTouchEvent(true)
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                webView.parent.requestDisallowInterceptTouchEvent(false)
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE && motionEvent.historySize > 0) {
                // Compares the current Y with the oldest batched sample; moving from 100 to 130
                // gives dy 30, a downward drag.
                val dy = motionEvent.getY(0) - motionEvent.getHistoricalY(0)
                // At scrollY 0 with a downward drag the parent may take the gesture; in every
                // other case the WebView keeps it.
                if (webView.scrollY <= 0 && dy > 0) {
                    webView.parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    webView.parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            // Returning false lets the WebView still scroll and handle the event itself.
            false
        }.also { parentTouchListener = it })

        rootWebView = webView
        if (shouldHideWebView() == true) {
            // INVISIBLE rather than GONE, so the WebView keeps its place in the layout.
            rootWebView?.visibility = View.INVISIBLE
        }

        try {
            val pInfo = activity!!.packageName?.let { packName ->
                activity?.packageManager?.getPackageInfo(packName, 0)
            }
            // The version is appended to the user agent, for example "TweekabooDroid 2.1"; if the
            // package is not found the version part is empty.
            versionName = pInfo!!.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            versionName = ""
        }

        webView?.settings?.userAgentString = webView?.settings?.userAgentString + " TweekabooDroid $versionName"
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.builtInZoomControls = true
        webView?.settings?.displayZoomControls = false
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        webView?.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true in any branch stops the WebView from loading the URL itself.
                if (webView != null && !webView.isEnabled) {
                    return true
                }

                if (shouldDisableLoadLinks()) {
                    return true
                }

                if (url.startsWith("mailto:")) {
                    handleMailTo(url)
                    view.reload()
                } else if (isIndeemoUrl(url)) {
                    // Indeemo pages load in this WebView

                    // except mobile help pages, which open externally
                    if (url.contains("help-mobile")) {
                        openWebPage(url)
                    } else {

                        // A second in-app load while one is running, for example a link tapped
                        // mid-load, marks a redirect so the first onPageFinished does not hide the
                        // progress bar.
                        if (!loadingFinished) {
                            redirect = true
                        }

                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["X-GSD-Indeemo-Env"] = "prod"

                        loadingFinished = false
                        // Loaded by hand so the environment header goes with every in-app page,
                        // which is why this method still returns true.
                        view.loadUrl(url, extraHeaders)
                    }
                } else {
                    openWebPage(url) // Other sites open in an external app
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {
                pageLoadFailed = false
                loadingFinished = false
                isLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Hand the page HTML to LoadListener so it can be cached for offline use
                if (!pageLoadFailed) {
                    // Runs after the offline page too, but LoadListener saves only when a network
                    // is available.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML" +
                            "('<html>'+document.documentElement.outerHTML+'</html>');")
                }

                if (!redirect) {
                    loadingFinished = true
                }

                // With redirect set, this call only clears the flag and the progress bar stays
                // until the next finished page.
                if (loadingFinished && !redirect) {
                    stopLoading()
                } else {
                    redirect = false
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String,
                                         failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Marks the failure before the dialog so the matching onPageFinished skips HTML
                // capture.
                pageLoadFailed = true

                // A detached fragment shows no dialog, but the flag is still set.
                val activity = activity ?: return

                MaterialDialogHelper.getInstance().showErrorModalDialog(activity,
                                getString(R.string.error_unknown),
                        getString(R.string.button_okay),
                        object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                            override fun callingBack() {
                                // On "okay" the view steps back one page if it has history;
                                // otherwise the error page stays.
                                if (rootWebView != null) {
                                    if (rootWebView!!.canGoBack()) {
                                        rootWebView!!.goBack()
                                    }
                                }
                            }
                        })
            }

        }
    }

    private fun isIndeemoUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return false
        val host = uri.host ?: return false
        val isHttps = scheme.equals("https", ignoreCase = true)
        if (host.equals("indeemo.com", ignoreCase = true)) {
            return isHttps
        }
        return isHttps && host.endsWith(".indeemo.com", ignoreCase = true)
    }

    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = webpage
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("Indeemo/", "No app handles $url")
        }
    }

    fun stopLoading() {
        activity?.findViewById<View>(R.id.progressBarIndeterminate)?.visibility = View.GONE
    }

    private val isNetworkAvailable: Boolean
        get() {
            // No activity counts as offline, which makes loadUrl show the saved HTML.
            val connectivityManager = (activity ?: return false)
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    private fun trimCache() {
        // The cache mode is set to no-cache first so the WebView does not refill the cache while
        // it is being deleted.
        disableCache()

        rootWebView?.context?.deleteDatabase("webview.db")

        rootWebView?.context?.deleteDatabase("webviewCache.db")

        rootWebView?.clearCache(true)

        // Remove the WebView data directory
        try {
            // If the activity is null the !! throws here and the catch below only prints the
            // trace.
            val dir = File("${activity?.filesDir?.parent!!}/app_webview")
            if (dir.isDirectory) {
                deleteDir(dir)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun disableCache() {
        rootWebView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the rest; a null
     * argument returns false and a plain file is just deleted.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()!!
            for (aChildren in children) {
                val success = deleteDir(File(dir, aChildren))
                if (!success) {
                    return false
                }

            }
            return dir.delete()
        }

        return dir != null && dir.delete()
    }

    private fun showTooltip() {
        if (shouldShowTooltip() == true) {
            activity?.findViewById<View>(R.id.tooltip)?.visibility = View.VISIBLE
        }
    }

    private fun hideTooltip() {
        if (shouldShowTooltip() == true) {
            activity?.findViewById<View>(R.id.tooltip)?.visibility = View.GONE
            // Records that the tooltip was shown only when the tooltip flag is set.
            TweekabooApp.getInstance().sharedPreferencesManager
                    .setAddTaskTooltipWasShown(activity, true)
        }
    }

    /**
     * Back steps through WebView history first and finishes the main activity only when there is
     * nowhere to go back to.
     */
    override fun popBack() {
        isPopped = true

        if (rootWebView != null) {
            if (rootWebView!!.canGoBack()) {
                rootWebView!!.goBack()
                return
            }
        }
        TweekabooApp.getInstance().mainActivity.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A Bundle missing the hide key counts as false, but no arguments give null, so in that
        // case the menu is kept.
        if (!isPopped && shouldHideWebView() == false && shouldClearMenu()) {
            menu.clear()
        }
    }

    private inner class LoadListener {
        @JavascriptInterface
        fun processHTML(html: String) {
            if (isNetworkAvailable) {
                SharedPreferencesManager.instance().saveTaskListHtml(TweekabooApp.getContext(), html)
            }
        }
    }

    companion object {

        /**
         * Argument keys; whoever builds this fragment's Bundle must use these same strings.
         */
        private val TITLE = "title"
        private val URL = "url"
        private val SHOW_TOOL_TIP = "shouldShowTooltip"
        private val SHOW_FAB = "shouldShowFab"
        private val HIDE_WEB_VIEW = "shouldHideWebView"
        private val CLEAR_MENU = "shouldClearMenu"
        private val DISABLE_LOAD_LINKS = "shouldDisableLoadLinks"
    }
}
