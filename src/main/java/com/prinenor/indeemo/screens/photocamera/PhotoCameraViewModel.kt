/*
 * Defines a ViewModel that keeps a private coroutine scope on the IO dispatcher.
 */
package com.prinenor.indeemo.screens.photocamera

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PhotoCameraViewModel: ViewModel() {
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
}
