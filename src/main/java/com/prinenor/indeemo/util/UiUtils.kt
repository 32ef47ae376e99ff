/*
 * Shared UI helpers: two-button confirmation dialogs whose buttons run optional callbacks, moving
 * accessibility focus onto a tooltip after it appears, and opening URLs either in an in-app
 * WebView dialog or in an external viewer. The host check in isOwnPage decides both the first
 * route and, through the WebView's client, every later link, so links to other hosts leave the
 * dialog.
 */
package com.prinenor.indeemo.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.util.callback.Callback0
import com.nhaarman.supertooltips.ToolTipRelativeLayout
import java.util.HashMap

object UiUtils {

    /**
     * Looked up once from the application instance, when this object is first used.
     */
    private val accessibilityManager =
        TweekabooApp.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?

    @JvmStatic
    fun buildConfirmationDialog(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveTitle: String?,
        positiveAction: Callback0?,
        negativeTitle: String?,
        negativeAction: Callback0?,
        cancelable: Boolean
    ): AlertDialog.Builder {
        // Each button runs its callback when one is given, and the dialog then closes; the builder
        // is returned unshown, so the caller can change it further before showing it.
        return AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setNegativeButton(negativeTitle) { _: DialogInterface?, _: Int ->
                if (negativeAction != null) {
                    negativeAction.call()
                }
            }
            .setPositiveButton(positiveTitle) { _: DialogInterface?, _: Int ->
                if (positiveAction != null) {
                    positiveAction.call()
                }
            }
    }

    /**
     * Does nothing when accessibility is turned off.
     */
    fun requestTooltipInitialAccessibilityFocus(ttId: Int) {
        if (accessibilityManager!!.isEnabled) {
            // Runs one second later on the main thread, looking up the tooltip layout in the main
            // activity; if the layout has no children, nothing happens.
            Handler(Looper.getMainLooper()).postDelayed({
                val tt: ToolTipRelativeLayout =
                    TweekabooApp.getInstance().mainActivity.findViewById(ttId)
                if (tt.childCount > 0) {
                    val firstChild = tt.children.elementAt(0)
                    firstChild.focusable = View.FOCUSABLE
                    firstChild.isFocusableInTouchMode = true
                    firstChild.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    // The first child gets three kinds of focus: accessibility focus, a focused
                    // event for screen readers, and ordinary input focus.
                    firstChild.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                    firstChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    firstChild.requestFocus()
                }

            }, 1000)
        }
    }

    /**
     * True only when the parsed host, in lowercase, equals the allowed domain or ends with a dot
     * followed by it, so a host that merely starts or ends with the same letters does not match;
     * null, malformed or host-less URLs give false.
     */
    private fun isOwnPage(url: String?): Boolean {
        if (url == null) return false
        val host = try {
            java.net.URI(url).host
        } catch (e: java.net.URISyntaxException) {
            null
        } ?: return false
        val normalizedHost = host.lowercase()
        return normalizedHost == "sample-vendor.example" || normalizedHost.endsWith(".sample-vendor.example")
    }

    fun openURLInWebViewDialog(url: String, activity: Activity) {
        // Own pages open in an in-app web dialog, anything else in an external viewer
        if (isOwnPage(url)) {
            val builder = android.app.AlertDialog.Builder(activity)
            val wv = WebView(activity)
            wv.settings.javaScriptEnabled = true
            wv.settings.allowFileAccess = true
            wv.settings.domStorageEnabled = true
            wv.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            wv.settings.setSupportZoom(true)
            wv.settings.builtInZoomControls = true
            wv.settings.displayZoomControls = false
            wv.settings.loadWithOverviewMode = true
            wv.settings.useWideViewPort = true
            wv.webChromeClient = WebChromeClient()
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true)

            // The same header map is used for the first load and for every link followed inside
            // the dialog, so each own-page request carries the environment header.
            val headers = HashMap<String, String>()
            headers["X-GSD-Indeemo-Env"] = "prod"
            wv.loadUrl(url, headers)
            wv.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Always returns true, so the WebView never follows a link by itself: own-host
                    // links are loaded again with the headers, other links go to an external
                    // viewer, and a request with no URL is dropped.
                    val target = request?.url ?: return true
                    if (isOwnPage(target.toString())) {
                        view?.loadUrl(target.toString(), headers)
                    } else {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, target))
                    }
                    return true
                }
            }

            builder.setView(wv)
            builder.setNegativeButton(
                "Close"
            ) { dialog, _ -> dialog.dismiss() }
            builder.show()

        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        }

    }

    fun requestActionBarInitialAccessibilityFocus() {
    }
}
