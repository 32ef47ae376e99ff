package com.prinenor.indeemo.services

import com.prinenor.indeemo.app.TweekabooApp
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Headers of the main API client: the JSON accept header and client name the web services expect,
 * plus the session cookies that CookiesHelper keeps in the app's cookie store (OkHttp does not read
 * the process-wide cookie handler by itself).
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "WSClient")
        TweekabooApp.getInstance()?.cookieManager?.cookieStore?.cookies?.forEach {
            builder.addHeader("Cookie", it.toString())
        }
        return chain.proceed(builder.build())
    }
}
