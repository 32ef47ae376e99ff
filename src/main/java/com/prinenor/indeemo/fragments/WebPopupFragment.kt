/*
 * Shows a web page inside a popup fragment and falls back to cached HTML when offline. When the
 * view is created, setupUI configures the WebView, loads the "url" argument with an environment
 * header, wires the close button to the host's callback and moves accessibility focus to it. A
 * repeating main-thread task then hides iframes in the page. After each page finishes loading, the
 * client injects script that returns the page's HTML through the HTMLOUT bridge, which stores it
 * while online so that loadUrl can show it later without a network.
 */
package com.prinenor.indeemo.fragments

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.MaterialDialogHelper

class WebPopupFragment : Fragment() {
    /**
     * The host implements this, and closeCallBack runs when the close button is tapped.
     */
    interface WebPopupCallBack {
        fun closeCallBack()
    }

    /**
     * The host sets this; while it is null, tapping close does nothing.
     */
    var callBackHandler: WebPopupCallBack? = null
    var rootWebView: WebView? = null
    var closeButton: ImageButton? = null
    /**
     * Bound to the main looper so the iframe-hiding task runs on the UI thread, where WebView
     * calls must be made.
     */
    private val videoHiderHandler = Handler(Looper.getMainLooper())
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.popup_layout_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        setupUI()
        scheduleWebViewVieoHider()
    }

    override fun onDestroyView() {
        // Cancels any pending iframe-hiding tick so none reaches the WebView after the view is
        // gone.
        videoHiderHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun setupUI() {
        // configureWebView assigns rootWebView, which loadUrl relies on; with the order reversed,
        // rootWebView would still be null and nothing would load.
        configureWebView()
        loadUrl()

        closeButton = view?.findViewById(R.id.close_tasklist_button)
        closeButton?.setOnClickListener {
            callBackHandler?.closeCallBack()
        }

        // Posting defers the focus steps to a later message on this thread, after the view setup
        // in progress has finished.
        Handler().post {
            closeButton?.isFocusable = true
            closeButton?.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null
            )
            closeButton?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            closeButton?.requestFocus()
        }
    }

    // Hides all iframes in the page and repeats every 2 seconds while attached to an activity
    private fun scheduleWebViewVieoHider() {
        activity?.let {
            // Reschedules itself every 2000 ms. The chain stops when the view is destroyed or at
            // the first tick after the fragment loses its activity.
            videoHiderHandler.removeCallbacksAndMessages(null)
            // Clearing first leaves at most one pending tick, so a repeated call replaces the
            // chain instead of starting a second one.
            videoHiderHandler.postDelayed({
                // The script's result is discarded by the empty callback.
                rootWebView?.evaluateJavascript("document.querySelectorAll('iframe').forEach(e => e.style.display = 'none');") {
                }
                scheduleWebViewVieoHider()
            }, 2000)
        }
    }

    /**
     * Returns null when there are no arguments or no "url" key; in that case loadUrl loads nothing
     * while online.
     */
    fun getURL(): String? {
        return arguments?.getString("url")
    }

    private fun isNetworkAvailable(): Boolean {
        // Returns false without an attached activity.
        val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // A null activeNetworkInfo means there is no default network, which counts as offline.
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    protected fun loadUrl(){
        val env = "prod"
        if (isNetworkAvailable()) {
            Log.e("Indeemo/","networkAvailable")
            val datas: Map<String, String> = mapOf(
                "X-GSD-Indeemo-Env" to env
            )
            val finalURL = getURL()
            finalURL?.let {
                rootWebView?.loadUrl(it, datas)
            }
        } else {
            // When offline, shows the last HTML stored by LoadListener, decoded as utf-8, with no
            // history URL.
            rootWebView?.loadDataWithBaseURL(
                "blarg://ignored",
                SharedPreferencesManager.instance().getTaskListHtml(activity),
                "text/html",
                "utf-8",
                null
            )
        }
    }

    /**
     * Page script reaches this as window.HTMLOUT; WebView calls its methods on a background
     * thread, not the UI thread.
     */
    private inner class LoadListener {
        @JavascriptInterface
        fun processHTML(html: String) {
            // Caches the page html for offline display
            if (isNetworkAvailable()) {
                // Saving only while online means an offline load, which also reaches
                // onPageFinished, never overwrites the cache with its own copy.
                SharedPreferencesManager.instance()
                    .saveTaskListHtml(TweekabooApp.getContext(), html)
            }
        }
    }

    fun configureWebView() {
        rootWebView = view?.findViewById(R.id.webView)
        rootWebView?.settings?.domStorageEnabled = true
        rootWebView?.settings?.javaScriptEnabled = true
        rootWebView?.addJavascriptInterface(LoadListener(), "HTMLOUT")
        // While the view is disabled, shouldOverrideUrlLoading swallows every navigation;
        // onPageFinished disables it again after each page.
        rootWebView?.isEnabled = false
        val version: String
        version = try {
            val pInfo = activity
                ?.packageName
                ?.let { activity?.packageManager?.getPackageInfo(it, 0) }
            pInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        // For example, a version name "1.2" turns the agent into the default string followed by "
        // TweekabooDroid 1.2".
        rootWebView?.settings?.userAgentString =
            "${rootWebView?.settings?.userAgentString} TweekabooDroid $version"

        rootWebView?.webViewClient = object : WebViewClient() {
            val env = "prod"
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean { // Link clicks are ignored while the web view is disabled
                if (rootWebView?.isEnabled == false) {
                    return true
                }
                val datas: Map<String, String> = mapOf(
                    "X-GSD-Indeemo-Env" to env
                )
                // Reloads the link with the same env header, and returning true stops the WebView
                // from loading it without the header.
                view.loadUrl(url, datas)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The injected script passes the whole document, wrapped in html tags, to
                // LoadListener.processHTML for caching.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.documentElement.outerHTML+'</html>');")
                view.isEnabled = false
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Any load error shows a generic dialog whose OK button does nothing more; without
                // an attached activity, no dialog is shown.
                activity?.let {
                    MaterialDialogHelper.getInstance().showErrorModalDialog(
                        it,
                        getString(R.string.error_unknown),
                        getString(R.string.button_okay),
                        object : MaterialDialogHelper.MaterialDialogHelperPositiveCallBack {
                            override fun callingBack() {}
                        }
                    )
                }
            }
        }
    }
}
