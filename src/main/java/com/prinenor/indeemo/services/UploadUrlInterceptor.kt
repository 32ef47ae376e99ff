package com.prinenor.indeemo.services

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Headers of the upload-URL request to the api host, which answers in JSON.
 */
class UploadUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("User-Agent", "WSClient")
                .build()
        )
    }
}
