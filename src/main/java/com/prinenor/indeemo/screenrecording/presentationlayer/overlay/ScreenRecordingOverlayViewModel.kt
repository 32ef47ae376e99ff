/*
 * Bridges the overlay UI and the recorder. In init, it subscribes to recorder state events, keeps
 * the most recent non-null video path, and pushes each state into a BehaviorSubject of view state.
 * The toggle methods run interactors, and their errors are logged and sent on RxEventBus as an
 * Intent. Every subscription goes into one CompositeDisposable, which onDestroy disposes once
 * temporary-file cleanup finishes or fails.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

import android.content.Intent
import android.util.Log

import com.prinenor.indeemo.screenrecording.devicelayer.ScreenRecordingControllerImpl
import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.DiscardTmpScreenRecordingsInteractor
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.SubscribeOnScreenRecorderInteractor
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.TogglePauseScreenRecordingInteractor
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.ToggleScreenRecordingInteractor
import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.VideoConfigRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class ScreenRecordingOverlayViewModel(subscribeOnScreenRecorderInteractor: SubscribeOnScreenRecorderInteractor,
                                      private val toggleScreenRecordingInteractor: ToggleScreenRecordingInteractor,
                                      private val togglePauseScreenRecordingInteractor: TogglePauseScreenRecordingInteractor,
                                      private val discardTmpScreenRecordingsInteractor: DiscardTmpScreenRecordingsInteractor,
                                      private val screenRecordingController: ScreenRecordingControllerImpl,
                                      private val videoConfigRepository: VideoConfigRepository) {
    private val subscriptions = CompositeDisposable()

    /**
     * A state whose videoPath is null leaves the last known path in place rather than clearing it.
     */
    var videoPath: String? = null

    /**
     * Starting with a default value keeps viewState.value non-null, so the copy in init normally
     * produces a new state.
     */
    var viewState = BehaviorSubject.createDefault(ScreenRecordingOverlayViewState(
            ScreenRecordingState.NOT_RECORDING))
    var timerViewState: ScreenRecordingTimerViewState = ScreenRecordingTimerViewState(0L)

    init {
        // The subscription sets no error handler.
        val subscription = subscribeOnScreenRecorderInteractor.execute().subscribe { screenRecordingState ->
            if (screenRecordingState.videoPath != null) {
                videoPath = screenRecordingState.videoPath
            }


            //save new value to observable
            val newVieState = viewState.value?.copy(screenRecordingState = screenRecordingState)
            newVieState?.let { it ->
                try {
                    // Exceptions thrown by downstream observers during onNext are logged rather
                    // than propagated into the recorder event stream.
                    viewState.onNext(it)
                } catch (e: Exception) {
                    Log.e("ScreenRecordingOverlay", e.localizedMessage, e)

                }
            }
        }

        subscriptions.add(subscription)
    }

    fun toggleScreenRecordingPermissions() {
        // Does nothing once permission is held. Otherwise, when idle, it blocks the calling thread
        // for 500 ms and initialises the recorder from the stored configuration before asking for
        // permission. When a recording is not idle, only the permission request runs.
        if (!screenRecordingController.hasPermission) {

            if (screenRecordingController.getState() == ScreenRecordingState.NOT_RECORDING) {
                Thread.sleep(500)
                screenRecordingController.initScreenRecorder(videoConfigRepository.get())
            }
            screenRecordingController.requestScreenRecordingPermission()
        }
    }

    fun toggleScreenRecording() {
        // Success needs no action. On failure, an Intent carrying the action and error description
        // keys is sent on RxEventBus so other listeners can report it.
        subscriptions.add(toggleScreenRecordingInteractor.execute().subscribe({

        }, { error: Throwable ->
            val intent = Intent()
            intent.putExtra("indeemo.key.action", "indeemo.action.screenrecordingerror")
            intent.putExtra("indeemo.key.errordescription", "Toggle screen recording error - " + error.message)
            RxEventBus.send(intent)
            Log.e("Indeemo/", "Toggle screen recording error - " + error.message)
        }))

    }

    fun togglePauseScreenRecording() {
        // Errors are handled the same way as in toggleScreenRecording, with a pause/resume prefix
        // on the message.
        subscriptions.add(togglePauseScreenRecordingInteractor.execute().subscribe({

        }, { error: Throwable ->
            val intent = Intent()
            intent.putExtra("indeemo.key.action", "indeemo.action.screenrecordingerror")
            intent.putExtra("indeemo.key.errordescription", "Pause/Resume screen recording error - " + error.message)
            RxEventBus.send(intent)
            Log.e("Indeemo/", "Pause/Resume screen recording error - " + error.message)
        }))
    }

    /**
     * The controller is torn down first. Disposing in both the success and error callbacks
     * releases every subscription, including this cleanup one, after the delete finishes.
     */
    fun onDestroy() {
        screenRecordingController.onDestroy()
        //remove tmp files that was not deleted
        subscriptions.add(discardTmpScreenRecordingsInteractor.execute().subscribe({
            subscriptions.dispose()
        }, {
            subscriptions.dispose()
        }))
    }
}
