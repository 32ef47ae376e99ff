package com.prinenor.indeemo.services

import com.prinenor.indeemo.util.extensions.getPathContentType
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.source

/**
 * The raw media file of a PUT to an upload URL. The file is sent in pieces of at most chunk bytes,
 * and the listener hears the whole percentage each time it grows.
 */
class ProgressUploadBody(
    private val file: File,
    private val chunk: Long,
    private val listener: IndeemoService.OnFileUploadProgressUpdate,
    private val path: String
) : RequestBody() {

    override fun contentType(): MediaType? = path.getPathContentType().toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: okio.BufferedSink) {
        val total = file.length()
        var uploaded = 0L
        var lastPercentage = -1
        file.source().use { source ->
            while (true) {
                val read = source.read(sink.buffer, chunk)
                if (read == -1L) break
                sink.flush()
                uploaded += read
                val percentage = if (total == 0L) 100 else (uploaded * 100 / total).toInt()
                if (percentage != lastPercentage) {
                    lastPercentage = percentage
                    listener.onProgress(percentage)
                }
            }
        }
    }
}
