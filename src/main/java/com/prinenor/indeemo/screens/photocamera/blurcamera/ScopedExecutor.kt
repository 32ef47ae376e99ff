package com.prinenor.indeemo.screens.photocamera.blurcamera

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs tasks on the wrapped executor until [shutdown] is called. Tasks submitted after that, and
 * tasks still queued at that moment, are dropped, so callbacks of a stopped detector or camera
 * analyzer no longer reach a fragment that is going away.
 */
class ScopedExecutor(private val executor: Executor) : Executor {
    private val isShutdown = AtomicBoolean()

    override fun execute(command: Runnable) {
        if (isShutdown.get()) {
            return
        }
        executor.execute {
            // Checked again because the task may have waited in the queue while shutdown ran.
            if (!isShutdown.get()) {
                command.run()
            }
        }
    }

    /** Stops running tasks; it cannot be undone. */
    fun shutdown() {
        isShutdown.set(true)
    }
}
