package com.prinenor.indeemo.services

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Headers of the multipart upload client, the same set MultipartRetrofitSpiceService sends. The
 * multipart body sets its own content type.
 */
class MultipartInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("User-Agent", "WSClient")
                .build()
        )
    }
}
