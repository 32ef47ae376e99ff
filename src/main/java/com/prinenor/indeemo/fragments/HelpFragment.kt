/*
 * Shows a help page inside a WebView and keeps the user inside the vendor's support site. The flow
 * is onViewCreated, then setupUI, which calls configureWebView before loadUrl because loadUrl goes
 * through the rootWebView field that configureWebView assigns. configureWebView turns on
 * JavaScript and DOM storage and sets touch handling. It wipes WebView caches, tags the user agent
 * and installs a WebViewClient that routes each link to an email app, to an in-place load or to an
 * outside browser. That client shares the loadingFinished and redirect flags across its callbacks
 * to decide when the progress bar may be hidden. Flags in the arguments bundle switch the title,
 * tooltip, zoom, visibility and link blocking.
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
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.util.MaterialDialogHelper
import java.io.File
import java.util.HashMap

class HelpFragment : Fragment(), DismissibleContent {

    /**
     * Assigned only in configureWebView, so it stays null if the WebView is not found and every
     * later use is a safe call.
     */
    private var rootWebView: WebView? = null

    private var isPopped = false
    /**
     * Copied into the WebView's isEnabled. A disabled view makes shouldOverrideUrlLoading cancel
     * every navigation.
     */
    private var shouldWebViewDisabled = false
    /**
     * Cleared when a load begins and set again only by a finish that was not flagged as a
     * redirect.
     */
    internal var loadingFinished = true
    /**
     * Set when an in-site link is requested while a load is still pending, so the next
     * onPageFinished is treated as intermediate.
     */
    internal var redirect = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_help_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
    }

    fun setRotation(rotation: Float) {
        rootWebView?.rotation = rotation
    }

    private fun setupUI() {
        configureWebView()
        loadUrl()

        // The title goes to the main activity's action bar and is skipped when the title, the
        // activity or the bar is null.
        val title = this.title
        title?.let { nonNullTitle ->
            val mainActivity = TweekabooApp.getInstance().mainActivity
            val actionBar = mainActivity?.supportActionBar

            actionBar?.let { nonNullActionBar ->
                nonNullActionBar.title = nonNullTitle
            }
        }

        // Comparing with true treats a missing arguments bundle (null) as false.
        if (shouldShowTooltip() == true) {
            val webView = activity?.findViewById<WebView>(R.id.helpWebView)
            webView?.settings?.setSupportZoom(true)
            webView?.settings?.builtInZoomControls = true
            webView?.settings?.displayZoomControls = false

            // A view holds one touch listener, so this replaces the scroll-handling one from
            // configureWebView. It consumes every event of the first gesture, then removes itself
            // on ACTION_UP, and after that touches reach the WebView with no listener.
            webView?.setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    v.setOnTouchListener(null)
                }
                true
            })
        }
    }

    private val title: String?
        get() = arguments?.getString("title")

    private val uRL: String?
        get() = arguments?.getString("url")

    /**
     * Bundle.getBoolean yields false for an absent key, but these getters return null when there
     * is no arguments bundle at all.
     */
    private fun shouldShowTooltip(): Boolean? {
        return arguments?.getBoolean("shouldShowTooltip")
    }

    fun shouldShowFab(): Boolean? {
        return arguments?.getBoolean("shouldShowFab")
    }

    private fun shouldHideWebView(): Boolean? {
        return arguments?.getBoolean("shouldHideWebView")
    }

    private fun shouldClearMenu(): Boolean {
        // Defaults to true only when there is no bundle; a bundle without the key gives false.
        return arguments?.getBoolean("shouldClearMenu") ?: true
    }

    fun shouldDisableLoadLinks(): Boolean {
        return arguments?.getBoolean("shouldDisableLoadLinks") ?: false
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadUrl() {
        // Headers passed to loadUrl apply to that request only, so the in-site branch of the
        // WebViewClient adds this header again.
        val extraHeaders = HashMap<String, String>()
        extraHeaders["X-GSD-Indeemo-Env"] = "prod"
        rootWebView?.loadUrl("https://android-help.app-vendor.example/support/solutions", extraHeaders)
    }

    //region Mail Actions
    internal fun handleMailTo(url: String) {
        // Only the recipient is taken from the mailto link; the subject comes from a string
        // resource and the body is not used.
        val mailTo = MailTo.parse(url)

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(mailTo.to))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.support_email_subject))

        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
    //endregion

    //region UI Actions
    fun isLoading() {
        val progressBar = this.activity?.findViewById<View>(R.id.progressBarIndeterminate)
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Only the progress bar changes here; the WebView's own visibility is untouched.
     */
    fun showWebView() {
        val progressBar = this.activity?.findViewById<View>(R.id.progressBarIndeterminate)
        progressBar?.visibility = View.GONE
    }

    fun hideWebView() {
        val progressBar = this.activity?.findViewById<View>(R.id.progressBarIndeterminate)
        progressBar?.visibility = View.VISIBLE
    }
    //endregion

    //region WebView Actions
    private fun configureWebView() {
        // Looked up through the activity's view tree, and if it is missing, every later setup step
        // is skipped through safe calls.
        val webView = activity?.findViewById<WebView>(R.id.helpWebView)
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true

        webView?.isEnabled = !shouldWebViewDisabled

        // Decides whether the parent may intercept the gesture. Returning false lets the WebView
        // still handle every event.
        webView?.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Disallow ScrollView to intercept touch events.
                v.parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Allow ScrollView to intercept touch events.
                v.parent.requestDisallowInterceptTouchEvent(false)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // getHistoricalY(0) needs at least one batched sample. dy is the current y minus
                // the oldest sample, so a positive value means the finger is moving down.
                if (event.historySize > 0) {
                    val dy = event.getY(0) - event.getHistoricalY(0)
                    // The parent may take over only when the page is at its top and the finger
                    // drags down. With scrollY 0 and dy 12 the parent scrolls; with scrollY 40 the
                    // WebView keeps the gesture.
                    if (webView.scrollY > 0 || dy <= 0 ) {
                        // Disable touch events for both.
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Allow touch events only for ScrollView, not selectable text in webview.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            false
        })



        rootWebView = webView
        // Runs on each setup, so no cached page data survives between openings.
        trimCache()

        if (shouldHideWebView() == true) {
            rootWebView?.visibility = View.INVISIBLE
        }

        // Stays empty if the package lookup fails, so the user agent then ends with the tag and
        // nothing after it.
        var versionName = ""
        try {
            val packageName = activity?.packageName
            val packageInfo = activity?.packageManager?.getPackageInfo(packageName!!, 0)
            versionName = packageInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }

        webView?.settings?.userAgentString =
            webView.settings.userAgentString + " TweekabooDroid " + versionName
        webView?.webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (webView != null && !webView.isEnabled) {
                        return true
                    }
                    val indeemoUrl = "https://app-vendor.example";
                    when {
                        // Branch order matters: blocked links win over mailto, and mailto wins
                        // over in-site matching.
                        shouldDisableLoadLinks() -> return true
                        url.startsWith("mailto:") -> {
                            handleMailTo(url)
                            view.reload()
                        }
                        // A link counts as in-site if it starts with the site root or contains the
                        // subdomain suffix anywhere in the URL.
                        url.startsWith(indeemoUrl) || url.contains(".app-vendor.example") -> {
                            if (!loadingFinished) {
                                redirect = true
                            }

                            val extraHeaders = HashMap<String, String>()
                            extraHeaders["X-GSD-Indeemo-Env"] = "prod"

                            loadingFinished = false
                            view.loadUrl(url, extraHeaders)
                        }
                        else -> openWebPage(url)
                    }
                    // Every branch returns true, so the WebView never navigates on its own;
                    // in-site pages load only through the explicit loadUrl above.
                    return true
                }

                override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {
                    loadingFinished = false
                    this@HelpFragment.isLoading()
                }

                // For example, page A starts and loadingFinished becomes false. Link B is tapped
                // before A finishes, so redirect becomes true. When A finishes, the flag is
                // cleared and the spinner stays. When B finishes, loadingFinished becomes true and
                // stopLoading hides the spinner.
                override fun onPageFinished(view: WebView, url: String) {
                    if (!redirect) {
                        loadingFinished = true
                    }

                    if (loadingFinished && !redirect) {
                        this@HelpFragment.stopLoading()
                    } else {
                        redirect = false
                    }
                }

                // This is the older error-code overload. The dialog is shown only while an
                // activity is attached, and its OK callback does nothing.
                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)

                    activity?.let {
                        MaterialDialogHelper.getInstance().showErrorModalDialog(
                            it,
                            getString(R.string.error_unknown),
                            getString(R.string.button_okay),
                            object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                                override fun callingBack() {

                                }
                            })
                    }
                }
            }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; if none exists, the exception is only
     * logged.
     */
    fun openWebPage(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun stopLoading() {
        val progressBar = this.activity?.findViewById<View>(R.id.progressBarIndeterminate)
        progressBar?.visibility = View.GONE
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager =
                activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    /**
     * Sets no-cache mode, deletes two WebView databases and clears the cache including disk files.
     * It then removes the app_webview folder under the app's data directory, and any exception on
     * that last step is printed.
     */
    private fun trimCache() {
        disableCache()
        rootWebView?.context?.deleteDatabase("webview.db")
        rootWebView?.context?.deleteDatabase("webviewCache.db")
        rootWebView?.clearCache(true)

        try {
            val dir =
                File(activity?.filesDir?.parent!! + "/app_webview")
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
     * Deletes depth-first and stops at the first child that fails. The result is true only when
     * the given file or folder itself was deleted, and null gives false.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children!!.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir != null && dir.delete()
    }

    private fun showTooltip() {
        if (shouldShowTooltip() == true) {
            val tooltip = activity?.findViewById<View>(R.id.tooltip)
            tooltip?.visibility = View.VISIBLE
        }
    }

    /**
     * Besides hiding the tooltip, this records in shared preferences that the add-task tooltip was
     * shown.
     */
    private fun hideTooltip() {
        if (shouldShowTooltip() == true) {
            val tooltip = activity?.findViewById<View>(R.id.tooltip)
            tooltip?.visibility = View.GONE

            TweekabooApp.getInstance().sharedPreferencesManager.setAddTaskTooltipWasShown(activity, true)
        }
    }
    //endregion

    //region Inner JS processing
    private class LoadListener {
        @JavascriptInterface
        fun processHTML(html: String) {
        }
    }
    //endregion

    //region Dismissible Content
    override fun popBack() {
        // Pops the navigation graph only while this fragment is visible and the activity's
        // fragment back stack is empty.
        if (this.isVisible && this.requireActivity().supportFragmentManager.backStackEntryCount == 0) {
            Navigation.findNavController(
                requireActivity(),
                R.id.nav_host_fragment_activity_main
            ).popBackStack()
        }
    }
    //endregion
}
