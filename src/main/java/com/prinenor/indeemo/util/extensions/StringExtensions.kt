/*
 * Takes the text after the last dot of a URI string's last path segment and lowercases it as the
 * extension, giving "" when there is no dot or segment. The extension is then mapped to a MIME
 * type or appended to the current epoch milliseconds to form a file name.
 */
package com.prinenor.indeemo.util.extensions

import android.net.Uri

fun String.getPathExtension(): String {
    val urlObject = Uri.parse(this)
    return (urlObject.lastPathSegment?.substringAfterLast(".", ""))?.lowercase()
        ?: ""
}

fun String.getPathContentType(): String {
    return when (getPathExtension()) {
        "jpeg", "jpg" -> "image/jpeg"
        "png" -> "image/png"
        "mp4", "mov" -> "video/mp4"
        else -> "image/jpeg"
    }
}

fun String.getDateFileName(): String {
    return "${System.currentTimeMillis()}.${getPathExtension()}"
}
