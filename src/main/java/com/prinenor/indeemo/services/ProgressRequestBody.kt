package com.prinenor.indeemo.services

import android.content.Context
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A video read from a content or file Uri while it is written to the request, reporting the bytes
 * sent so far and the total after each buffer.
 */
class ProgressRequestBody(
    private val context: Context,
    private val uri: Uri,
    private val length: Long,
    private val onProgress: (uploaded: Long, total: Long) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = "video/mp4".toMediaTypeOrNull()

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(8192)
        var uploaded = 0L
        context.contentResolver.openInputStream(uri)?.use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                uploaded += read
                onProgress(uploaded, length)
            }
        }
    }
}
