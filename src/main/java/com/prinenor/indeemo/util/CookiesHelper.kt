package com.prinenor.indeemo.util

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.services.IndeemoService
import java.net.HttpCookie
import java.net.URI

/**
 * Keeps the session cookie of the signed-in user, named "hash" and holding the user hash, in the
 * app's cookie store (sent by the API client and by the image loader) and in the WebView cookie
 * manager (task-list and help pages).
 */
object CookiesHelper {

    private const val SESSION_COOKIE = "hash"
    private const val SERVER_URL = "https://m.mobile-research.example/"

    /**
     * Replaces the session cookie with one for userHash, then runs block on the calling thread.
     */
    fun updateCookies(userHash: String?, block: () -> Unit) {
        if (!userHash.isNullOrEmpty()) {
            val serverUri = URI(IndeemoService.serverUrl(SERVER_URL))
            val cookie = HttpCookie(SESSION_COOKIE, userHash)
            cookie.version = 0
            cookie.path = "/"
            val store = TweekabooApp.getInstance().cookieManager.cookieStore
            store.get(serverUri).filter { it.name == SESSION_COOKIE }.forEach { store.remove(serverUri, it) }
            store.add(serverUri, cookie)
            android.webkit.CookieManager.getInstance()
                .setCookie(serverUri.toString(), "$SESSION_COOKIE=$userHash; path=/")
        }
        block()
    }
}
