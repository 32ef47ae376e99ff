/*
 * Runs a Task's three callbacks in order inside one coroutine: onPreExecute on the main thread,
 * doInBackground on the IO pool, then onPostExecute back on the main thread.
 */
package com.prinenor.indeemo.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsyncTools {
    companion object {
        /**
         * Each call builds its own scope, so only the returned Job can cancel the work; an
         * exception from doInBackground ends the coroutine and skips onPostExecute.
         */
        fun executeAsyncTask(task: Task): Job {
            return CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    task.onPreExecute()
                }
                withContext(Dispatchers.IO) {
                    task.doInBackground()
                }
                withContext(Dispatchers.Main) {
                    task.onPostExecute()
                }
            }
        }
    }

    interface Task {
        fun onPreExecute()
        fun doInBackground()
        fun onPostExecute()
    }
}
