/*
 * Relays VideoUtils compression callbacks to a CameraVideoTask: progress drives its dialog,
 * success or failure dismisses it, and failure also sets task.failed.
 */
package com.prinenor.indeemo.screens.main.activity

import com.prinenor.indeemo.util.VideoUtils

class CameraVideoHandler(private val task: CameraVideoTask) : VideoUtils.Handler {
    override fun success() {
        task.loading!!.dismiss()
    }

    override fun fail(localizedErrorMessage: String) {
        task.failed = true
        task.loading!!.dismiss()
    }

    override fun onProgressChanged(progress: Int) {
        task.loading!!.setProgress(progress * 2)
    }
}
