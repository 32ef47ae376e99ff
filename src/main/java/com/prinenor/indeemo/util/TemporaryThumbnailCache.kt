package com.prinenor.indeemo.util

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class TemporaryThumbnailCache {

    private val cache: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    companion object {
        private val instance: TemporaryThumbnailCache =
            TemporaryThumbnailCache()
        fun getInstance() = TemporaryThumbnailCache.instance
    }

    fun store(fileImagePath: String, imageBackendPath: String) {
        // Keyed by the backend path, which is the second argument; storing again for the same
        // backend path replaces the earlier file path.
        cache[imageBackendPath] = fileImagePath
    }

    fun getImageFileURLFor(imageBackendPath: String): String? {
        val filePath: String? = cache[imageBackendPath]
        return if (filePath != null && File(filePath).exists()) {
            "file://" + filePath
        } else null
    }

}
