package com.prinenor.indeemo.services

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks the web services for their English (en_US) texts, whatever the device language is.
 */
class NonLocalizedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("User-Agent", "WSClient")
                .header("Accept-Language", "en_US")
                .build()
        )
    }
}
