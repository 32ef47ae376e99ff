/*
 * Runs a screen-recording overlay service for the host activity. It starts and binds the service,
 * then listens to two sources: the binder's action stream and the event bus, which carries
 * permission requests and recording errors. On close or completion it unbinds, stops the service
 * and brings the main task back to the front. After completion it checks the recorded file and
 * opens either trimming or results. The overlayBound flag and the two subscriptions are shared by
 * binding and teardown. The `activity` field must be set before calls that rely on it, or those
 * calls are silently skipped.
 */
package com.prinenor.indeemo.screenrecording.devicelayer

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.screenrecording.presentationlayer.checkPermissionsGrantedCompat
import com.prinenor.indeemo.screenrecording.presentationlayer.requestPermissionsCompat
import com.prinenor.indeemo.screenrecording.presentationlayer.overlay.ScreenRecordingOverlayService
import com.prinenor.indeemo.screens.main.activity.MainActivity
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.VideoUtils
import io.reactivex.disposables.Disposable
import java.io.File

class ServiceConnetionManager {
    /**
     * One-shot event-bus subscription created by showScreenRecordingOverlay; it is disposed
     * together with the overlay subscription on every teardown.
     */
    private var serviceSubscription: Disposable? = null
    private var overlayServiceSubscription: Disposable? = null
    /**
     * Set true both when binding is requested and when the binder connects, and false on teardown;
     * hideOverlay reads it to decide whether unbinding is needed.
     */
    private var overlayBound: Boolean = false
    /**
     * Used for stopService, startActivityForResult, the home intent and permission requests; while
     * null, the safe calls skip those steps.
     */
    var activity: Activity? = null


    companion object {
        const val RC_SCREEN_RECORDING_PERMISSION = 11
        const val RC_PERMISSIONS = 12
        const val RC_SCREEN_RECORDING_RESULT = 13
        const val KEY_VIDEO_PATH = "com.prinenor.indeemo.key.videopath"
        const val KEY_NEED_COMPRESSION = "com.prinenor.indeemo.key.needcompression"
        const val KEY_IS_VIDEO = "com.prinenor.indeemo.key.isvideo"
        /**
         * All of these must already be granted for requestPermissions to start the overlay
         * directly with sound.
         */
        val PERMISSIONS = arrayOf<String>(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * A single lazy instance is passed to both bindService and unbindService, which Android
     * requires to be the same ServiceConnection object.
     */
    val overlayServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(
                    name: ComponentName?,
                    service: IBinder?
            ) {
                // Only this binder type is subscribed to; any other binder is ignored.
                if (service != null && service is ScreenRecordingOverlayService.ScreenRecordingBinder) {
                    overlayBound = true

                    // Completion opens the result screen only when the binder reports a non-null
                    // video path; other actions do nothing.
                    overlayServiceSubscription = service.actions.subscribe {
                        when (it) {
                            ScreenRecordingOverlayService.Action.CLOSE -> {
                                closeScreenRecording()
                            }
                            ScreenRecordingOverlayService.Action.COMPLETE -> {
                                service.videoPath?.let {
                                    showScreenRecordingResultScreen(it)
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

            /**
             * hideOverlay also calls this directly with a null name, so it doubles as the teardown
             * routine, disposing the event-bus subscription as well.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                Log.e("Indeemo/", "onServiceDisconnected")
                overlayBound = false
                overlayServiceSubscription?.dispose()
                overlayServiceSubscription = null
                serviceSubscription?.dispose()
                serviceSubscription = null
            }
        }
    }

    /**
     * The service is stopped through the main activity; if that is null, stopService is skipped
     * but the unbind in hideOverlay still happens.
     */
    fun closeScreenRecording(intent: Intent = Intent()) {
        hideOverlay()

        val serviceIntent = Intent(TweekabooApp.getContext(), ScreenRecordingOverlayService::class.java)
        TweekabooApp.getInstance().getMainActivity()?.stopService(serviceIntent)
        moveMainTaskToFront()
    }

    /**
     * Tears down the overlay first, then checks and routes the recording on a background thread so
     * the sleeps never block the UI thread.
     */
    fun showScreenRecordingResultScreen(videoPath: String) {
        hideOverlay()
        val serviceIntent = Intent(activity, ScreenRecordingOverlayService::class.java)
        activity?.stopService(serviceIntent)
        moveMainTaskToFront()

        Thread {
            // File.length returns 0 both for an empty file and for a missing file, so either case
            // shows the "file is absent" dialog.
            Thread.sleep(1500)
            val file = File(videoPath)
            if (file.length() == 0L) {
                TweekabooApp.getInstance().getMainActivity().runOnUiThread {
                    val errorStr = TweekabooApp.getContext().getString(R.string.error_file_is_absent) + ": \n" + videoPath
                    val builder = AlertDialog.Builder(TweekabooApp.getInstance().currentActivity)
                    val alertDialog = builder.setMessage(errorStr)
                            .setCancelable(true)
                            .setNegativeButton(R.string.button_ok) { dialog, which -> }
                            .create()
                    // Dialog buttons exist only once the dialog is shown, so the tint is applied
                    // in the show listener.
                    alertDialog.setOnShowListener { dialog ->
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(TweekabooApp.getInstance().currentActivity.resources.getColor(R.color.primary))
                    }
                    alertDialog.show()
                }
            } else {
                // A further 2000 ms wait, 3500 ms in total, before the duration is read from the
                // file.
                Thread.sleep(2000)
                val videoMaxLength = SharedPreferencesManager.instance().getVideoMaxLength(TweekabooApp.getContext())
                val videoDurationSec = VideoUtils.msToSec(VideoUtils.getVideoDurationInMillisec(videoPath))
                TweekabooApp.getInstance().getMainActivity().runOnUiThread {
                    // Recordings longer than the configured maximum length (0: none) go to
                    // trimming first
                    if (videoMaxLength > 0 && videoDurationSec > videoMaxLength) {
                        // Example: with a maximum of 60 s, a 75 s recording goes to trimming,
                        // while a recording of exactly 60 s goes to results because the comparison
                        // is strict.
                        TweekabooApp.getInstance().getMainActivity().navigateToVideoTrimming(videoPath, true, true, false)
                    } else {
                        TweekabooApp.getInstance().getMainActivity()?.navigateToScreenRecordingResults(videoPath, /* isTrimmed = */ false, /* isVideo = */ true, /* withCompression = */ false)
                    }
                }
            }
        }.start()
    }

    /**
     * Launches the intent that arrived on the event bus; its outcome returns to the activity's
     * onActivityResult under RC_SCREEN_RECORDING_PERMISSION.
     */
    fun requestScreenRecordingPermission(screenRecordingIntent: Intent) {
        Log.e("Indeemo/", "ScreenRecordingActivity requestPermission")
        activity?.startActivityForResult(screenRecordingIntent, ServiceConnetionManager.RC_SCREEN_RECORDING_PERMISSION)
    }

    /**
     * Unbinding only while bound avoids unbinding a connection that is not registered, which
     * Android rejects with an exception.
     */
    fun hideOverlay() {
        if (overlayBound) {
            TweekabooApp.getContext()?.unbindService(overlayServiceConnection)
        }
        // unbindService does not call onServiceDisconnected, so the teardown is invoked by hand to
        // reset the flag and dispose both subscriptions.
        overlayServiceConnection.onServiceDisconnected(null)
    }

    fun hideTheApp() {
        // A HOME-category main intent sends the user to the launcher, putting the app in the
        // background.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        activity?.startActivity(intent)
    }

    fun showScreenRecordingOverlay(isAllowedMicrophoneUsing: Boolean) {
        // Clears any earlier binding and subscriptions so repeated calls do not stack listeners.
        hideOverlay()
        val serviceIntent = Intent(TweekabooApp.getContext(), ScreenRecordingOverlayService::class.java)
        if (isAllowedMicrophoneUsing) {
            serviceIntent.putExtra("SOUND_RECORDING_TYPE", ScreenRecordingOverlayService.SoundRecordingType.UNMUTED)
        } else {
            serviceIntent.putExtra("SOUND_RECORDING_TYPE", ScreenRecordingOverlayService.SoundRecordingType.MUTED)
        }
        // The service is both started and bound, so unbinding alone does not end it; closing paths
        // call stopService as well.
        TweekabooApp.getContext().startService(serviceIntent)
        TweekabooApp.getContext().bindService(serviceIntent, TweekabooApp.getInstance().getServiceConnetionManager().overlayServiceConnection, Context.BIND_IMPORTANT)
        // Set at once, not only in onServiceConnected, so a hideOverlay call made before the
        // connection arrives still unbinds.
        overlayBound = true

        serviceSubscription = RxEventBus.get(Intent::class.java)
                .filter {
                    it.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingpermissionrequest" || it.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingerror"
                }
                .take(1)
                .subscribe { intent ->
                    if (intent.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingpermissionrequest") {
                        TweekabooApp.getInstance().getServiceConnetionManager().requestScreenRecordingPermission(intent)
                    } else if (intent.getStringExtra("indeemo.key.action") == "indeemo.action.screenrecordingerror") {
                        // The main task is raised before the error dialog so the dialog appears
                        // over the app rather than behind other apps.
                        moveMainTaskToFront()
                        val errorMessage = intent.getStringExtra("indeemo.key.errordescription")
                        val builder = AlertDialog.Builder(TweekabooApp.getInstance().currentActivity)
                        val alertDialog = builder.setMessage(errorMessage)
                            .setCancelable(true)
                            .setNegativeButton(R.string.button_ok) { dialog, which -> }
                            .create()
                        alertDialog.setOnShowListener { dialog ->
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(TweekabooApp.getInstance().currentActivity.resources.getColor(R.color.primary))
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(TweekabooApp.getInstance().currentActivity.resources.getColor(R.color.primary))
                        }
                        alertDialog.show()
                    }
                }
    }

    /**
     * Does nothing when there is no main activity; CLEAR_TOP drops the activities above an
     * existing MainActivity when it is brought forward.
     */
    fun moveMainTaskToFront() {
        val mainActivity = TweekabooApp.getInstance().getMainActivity()
        if (mainActivity != null) {
            val intentToOpenMainActivity = Intent(mainActivity, MainActivity::class.java)
            intentToOpenMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // From Android S onward a PendingIntent must declare mutability; this branch uses
            // MUTABLE, while older versions use IMMUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(mainActivity, 0, intentToOpenMainActivity, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT).send()
            } else {
                PendingIntent.getActivity(mainActivity, 0, intentToOpenMainActivity, PendingIntent.FLAG_IMMUTABLE).send()
            }
        }
    }

    /**
     * Example: if audio is granted but storage is not, the request is made without the dialog; if
     * audio is missing, a non-cancelable microphone warning is shown first and the request follows
     * its OK button.
     */
    fun requestPermissions() {
        activity?.let { activity ->
            if (checkPermissionsGrantedCompat(activity, *PERMISSIONS)) {
                TweekabooApp.getInstance().getServiceConnetionManager().showScreenRecordingOverlay(true)
            } else {
                if (ActivityCompat.checkSelfPermission(TweekabooApp.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    TweekabooApp.getInstance().getMainActivity().runOnUiThread {
                        AlertDialog.Builder(TweekabooApp.getInstance().currentActivity)
                                .setTitle(activity.getString(R.string.warning))
                                .setMessage(activity.getString(R.string.your_microphone_is_disabled))
                                .setCancelable(false)
                                .setNegativeButton(R.string.button_ok) { _, _ ->
                                    AsyncTask.execute {
                                        activity.runOnUiThread {
                                            requestPermissionsCompat(activity, RC_PERMISSIONS, *PERMISSIONS)
                                        }
                                    }
                                }
                                .create()
                                .show()
                    }
                } else {
                    AsyncTask.execute {
                        activity.runOnUiThread {
                            requestPermissionsCompat(activity, RC_PERMISSIONS, *PERMISSIONS)
                        }
                    }
                }
            }
        }
    }

    fun sendScreenRecordingPermissionResult(data: Intent?, resultCode: Int) {
        // Reuses the result data when present, otherwise an empty intent, and tags it with the
        // action and the result code before posting it on the event bus.
        val intent = data ?: Intent()
        intent.putExtra("indeemo.key.action", "indeemo.action.screenrecordingpermission")
        intent.putExtra("indeemo.key.permissionresult", resultCode)
        RxEventBus.send(intent)

        // After the result is posted, the app is sent to the background so the screen can be
        // recorded.
        hideTheApp()
    }
}
