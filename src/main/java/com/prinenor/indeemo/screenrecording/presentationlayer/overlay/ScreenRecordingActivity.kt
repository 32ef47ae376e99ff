/*
 * Runs screen recording from the background. Once storage and microphone permissions are granted,
 * it starts and binds ScreenRecordingOverlayService, sends the user to the home screen, and keeps
 * its own task at the back. Screen recording permission requests arrive over RxEventBus, are
 * launched here for a result, and their outcome is sent back over the same bus. The bound
 * service's action stream ends the session: CLOSE returns to MainActivity, and COMPLETE opens
 * ScreenRecordingResultActivity, whose OK result also returns there and whose cancel reopens the
 * overlay. overlayBound and the two subscriptions are the shared state that hideOverlay clears
 * before the service is stopped.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import android.util.Log

import com.prinenor.indeemo.R
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.screenrecording.presentationlayer.checkGrantResults
import com.prinenor.indeemo.screenrecording.presentationlayer.checkPermissionsGrantedCompat
import com.prinenor.indeemo.screenrecording.presentationlayer.requestPermissionsCompat
import com.prinenor.indeemo.screenrecording.presentationlayer.result.ScreenRecordingResultActivity
import com.prinenor.indeemo.screens.main.activity.MainActivity

import io.reactivex.disposables.Disposable

class ScreenRecordingActivity : AppCompatActivity() {

    companion object {

        /**
         * Optional extra on the launching intent that moveMainTaskToFront reads; when it is
         * absent, the value reads as -999 and no task is raised.
         */
        const val KEY_MAIN_TASK_ID = "com.prinenor.indeemo.key.main_task_id"

        const val KEY_VIDEO_PATH = "com.prinenor.indeemo.key.videopath"
        const val KEY_IS_VIDEO = "com.prinenor.indeemo.key.isvideo"

        /**
         * Separate request codes let onActivityResult and onRequestPermissionsResult tell apart
         * the capture permission, the runtime permissions and the result screen.
         */
        const val RC_SCREEN_RECORDING_PERMISSION = 11
        const val RC_PERMISSIONS = 12
        const val RC_SCREEN_RECORDING_RESULT = 13

        val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * True from bindService until a disconnect or cleanup. It guards unbindService, so a second
     * hideOverlay (such as the one in onDestroy) does not unbind twice, which the platform rejects
     * with IllegalArgumentException.
     */
    private var overlayBound = false
    private val overlayServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                // Only the overlay service's binder is used; any other binder is ignored.
                if (service != null && service is ScreenRecordingOverlayService.ScreenRecordingBinder) {
                    overlayBound = true
                    // The Disposable is kept so the disconnect handler can stop listening to the
                    // overlay's actions.
                    overlayServiceSubscription = service.actions.subscribe {
                        it?.run {
                            when (it) {
                                ScreenRecordingOverlayService.Action.CLOSE -> closeScreenRecording()
                                // A COMPLETE without a videoPath is ignored and leaves the overlay
                                // running.
                                ScreenRecordingOverlayService.Action.COMPLETE -> service.videoPath?.run {
                                    showScreenRecordingResultScreen(this)
                                }
                            }
                        }
                    }
                }
            }

            /**
             * hideOverlay also calls this directly, because unbindService does not deliver it.
             * Resetting the flag and disposing both subscriptions makes repeated calls harmless.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                Log.e("Indeemo/", "onServiceDisconnected")
                overlayBound = false
                overlayServiceSubscription?.dispose()
                overlayServiceSubscription = null
                permissionSubscription?.dispose()
                permissionSubscription = null
            }
        }
    }
    private var overlayServiceSubscription: Disposable? = null
    private var permissionSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_recording)
        if (checkPermissionsGrantedCompat(this, *PERMISSIONS)) showScreenRecordingOverlay()
        else AsyncTask.execute {
            runOnUiThread { requestPermissionsCompat(this, RC_PERMISSIONS, *PERMISSIONS) }
        }
    }

    private fun showScreenRecordingOverlay() {
        val intent = Intent(this, ScreenRecordingOverlayService::class.java)
        // The microphone is granted by now (PERMISSIONS), so the overlay records sound.
        intent.putExtra(ScreenRecordingOverlayService.SOUND_RECORDING_TYPE, ScreenRecordingOverlayService.SoundRecordingType.UNMUTED)
        startService(intent)
        bindService(intent, overlayServiceConnection, Context.BIND_IMPORTANT)
        // Set right after bindService, so hideOverlay unbinds even if onServiceConnected has not
        // arrived yet.
        overlayBound = true
        // Matching intents are launched for a result, and the reply returns through
        // onActivityResult. When this runs again after a cancelled result screen, hideOverlay has
        // already disposed the previous subscription.
        permissionSubscription = RxEventBus.get(Intent::class.java)
                .filter { it.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingpermissionrequest" }
                .subscribe { requestScreenRecordingPermission(it) }
        hideTheApp()
    }

    private fun hideTheApp() {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
    }

    private fun requestScreenRecordingPermission(screenRecordingIntent: Intent) {
        Log.e("Indeemo/", "ScreenRecordingActivity requestPermission")
        startActivityForResult(screenRecordingIntent, RC_SCREEN_RECORDING_PERMISSION)
    }

    private fun sendScreenRecordingPermissionResult(data: Intent?, resultCode: Int) {
        // A null result becomes an empty Intent, so the listener still gets the action and the
        // code, e.g. null data with RESULT_CANCELED yields an Intent holding only these two
        // extras.
        val result = data ?: Intent()
        result.putExtra("indeemo.key.action", "indeemo.action.screenrecordingpermission")
        result.putExtra("indeemo.key.permissionresult", resultCode)
        RxEventBus.send(result)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Indeemo/", "ScreenRecordingActivity onActivityResult")
        when (requestCode) {
            RC_SCREEN_RECORDING_PERMISSION -> sendScreenRecordingPermissionResult(data, resultCode)
            RC_SCREEN_RECORDING_RESULT -> when (resultCode) {
                // OK needs a non-null data Intent, whose extras are carried to MainActivity.
                Activity.RESULT_OK -> closeScreenRecording(data!!)
                // The result screen had already stopped the service, so cancelling starts and
                // binds it again for a new recording.
                Activity.RESULT_CANCELED -> showScreenRecordingOverlay()
                else -> {
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // If checkGrantResults rejects the results, the activity finishes without starting the
            // overlay.
            RC_PERMISSIONS -> if (checkGrantResults(grantResults)) showScreenRecordingOverlay() else finish()
        }
    }

    fun showScreenRecordingResultScreen(videoPath: String) {
        // The overlay is unbound and stopped before the result screen opens; that screen's outcome
        // returns under RC_SCREEN_RECORDING_RESULT.
        hideOverlay()
        stopService(Intent(this, ScreenRecordingOverlayService::class.java))
        startActivityForResult(ScreenRecordingResultActivity.prepareIntent(this, videoPath, false), RC_SCREEN_RECORDING_RESULT)
    }

    fun closeScreenRecording(intent: Intent = Intent()) {
        hideOverlay()
        stopService(Intent(this, ScreenRecordingOverlayService::class.java))
        moveMainTaskToFront()
        intent.setClass(this, MainActivity::class.java)
        // Assigning flags replaces any flags already set on the passed intent, and setClass
        // retargets it to MainActivity while keeping its extras.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    fun closeScreenRecordingWithSuccess(videoPath: String) {
        val intent = Intent().putExtra(KEY_VIDEO_PATH, videoPath)
        closeScreenRecording(intent)
    }

    fun hideOverlay() {
        // unbindService does not trigger onServiceDisconnected, so the cleanup runs directly, even
        // when nothing is bound.
        if (overlayBound) unbindService(overlayServiceConnection)
        overlayServiceConnection.onServiceDisconnected(null)
    }

    fun moveMainTaskToFront() {
        val mainTaskId: Int = intent.getIntExtra(KEY_MAIN_TASK_ID, -999)
        if (mainTaskId != -999) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(mainTaskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
        }
    }

    override fun finish() {
        // From Lollipop on, finishAndRemoveTask also removes the task from the recent apps list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask() else super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideOverlay()
    }

    override fun onResume() {
        super.onResume()
        Log.e("Indeemo/", "ScreenRecordingActivity onResume")
        // Each time this activity resumes, its task goes back behind whatever was in front; true
        // allows this even when the activity is not the task's root.
        moveTaskToBack(true)
    }

}
