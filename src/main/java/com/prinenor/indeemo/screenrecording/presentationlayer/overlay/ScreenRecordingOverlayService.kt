/*
 * Shows floating screen-recording controls as a bound Android service: onCreate tries to enter the
 * foreground, inflates a button bar and a top banner into system overlay windows, builds the
 * recording objects in inject() and then wires the views in onViewCreated. Button taps are
 * throttled and passed to the view model. Each view state it emits redraws the buttons, the
 * caption, view visibility and an elapsed/maximum timer. Bound clients read the video path and
 * listen for CLOSE and COMPLETE actions through the binder. Each start intent carries the sound
 * type, which is copied into the video config. onDestroy removes both windows and disposes the
 * subscriptions.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.codecmananager.VideoConfigRepository
import com.prinenor.indeemo.screenrecording.devicelayer.MediaProjectionScreenRecorder
import com.prinenor.indeemo.screenrecording.devicelayer.ScreenRecordingControllerImpl
import com.prinenor.indeemo.screenrecording.domainlayer.ScreenRecordingState
import com.prinenor.indeemo.screenrecording.domainlayer.core.RxEventBus
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.DiscardTmpScreenRecordingsUseCase
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.SubscribeOnScreenRecorderUseCase
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.TogglePauseScreenRecordingUseCase
import com.prinenor.indeemo.screenrecording.domainlayer.interactor.ToggleScreenRecordingUseCase
import com.prinenor.indeemo.screenrecording.presentationlayer.getValue
import com.prinenor.indeemo.screenrecording.presentationlayer.startFromValue
import com.prinenor.indeemo.screenrecording.presentationlayer.startFromZero
import com.prinenor.indeemo.screenrecording.presentationlayer.stopBlinking
import com.prinenor.indeemo.screenrecording.presentationlayer.stopReset
import com.prinenor.indeemo.services.SharedPreferencesManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.Locale
import java.util.concurrent.TimeUnit

class ScreenRecordingOverlayService : Service() {

    companion object {
        /**
         * Intent extra key whose value must be a SoundRecordingType; onStartCommand reads it with
         * a non-null cast.
         */
        const val SOUND_RECORDING_TYPE = "SOUND_RECORDING_TYPE"
    }

    /**
     * One binder instance is returned to every client, so they all share the same actions stream.
     */
    private val binder: ScreenRecordingBinder = ScreenRecordingBinder()

    /**
     * Kept so onDestroy can remove each window once; each is set to null after removal.
     */
    private var buttonsOverlayView: View? = null
    private var bannerOverlayView: View? = null

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    inner class ScreenRecordingBinder : Binder() {

        /**
         * Delegates to the service, which reads it from the view model, so it stays null until
         * inject() has run or while the view model has no path.
         */
        val videoPath: String?
            get() = this@ScreenRecordingOverlayService.videoPath

        /**
         * Backed by a PublishSubject, so a client only receives the CLOSE or COMPLETE events
         * emitted after it subscribes.
         */
        val actions : Observable<Action>
            get() = this@ScreenRecordingOverlayService.actions
    }

    override fun onBind(p0: Intent?): IBinder? {
        return binder
    }

    /**
     * UNMUTED is the only value that sets isMicrophoneAllowed to true on the video config.
     */
    enum class SoundRecordingType {
        MUTED,
        UNMUTED
    }

    /**
     * CLOSE comes from the close button; COMPLETE is emitted when the view state reports
     * TERMINATED.
     */
    enum class Action {
        CLOSE, COMPLETE
    }

    /**
     * Stays null until inject() builds it, so writes made through ?. before then are skipped.
     */
    private var videoConfigRepository: VideoConfigRepository? = null
    /**
     * Assigned in onCreate right after both views are inflated; onDestroy only touches it when a
     * view reference is non-null.
     */
    private lateinit var windowManager: WindowManager
    private var viewModel: ScreenRecordingOverlayViewModel? = null
    private val actions = PublishSubject.create<Action>()
    /**
     * MUTED until a start intent supplies a value; inject() copies the flag into the new
     * repository only if an earlier repository held one.
     */
    private var soundRecordingType = SoundRecordingType.MUTED
    private val subscriptions = CompositeDisposable()


    /**
     * Called after onCreate, so the repository and view model already exist. The intent must
     * contain SOUND_RECORDING_TYPE, because a missing extra makes the non-null cast throw. A null
     * intent leaves everything unchanged.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            this.soundRecordingType =
                intent.getSerializableExtra(SOUND_RECORDING_TYPE) as SoundRecordingType
            // Sets the microphone flag before the view model handles permissions, so the next
            // recording sees the current sound choice.
            videoConfigRepository?.isMicrophoneAllowed = soundRecordingType == SoundRecordingType.UNMUTED
            viewModel?.toggleScreenRecordingPermissions()
        }
        // Tells the system not to recreate the service after it is killed, so a restart never
        // arrives here with a null intent.
        return START_NOT_STICKY
    }

    /**
     * Creates the notification channel, then promotes the service with a minimum-priority ongoing
     * notification under id 2.
     */
    fun startMyOwnForeground() {
        val NOTIFICATION_CHANNEL_ID = "com.example.screen_recording"
        val channelName = "My Background Service"
        // IMPORTANCE_NONE keeps this channel's notifications from being shown to the user.
        val chan = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        manager.createNotificationChannel(chan)

        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        val notification = notificationBuilder.setOngoing(true)
            .setSmallIcon(R.drawable.ic_horizontal_tablet)
            .setContentTitle(getString(R.string.sr_notif_title))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        startForeground(2, notification)
    }

    override fun onCreate() {
        // Enters the foreground only when the permission check passes. Otherwise it asks the app's
        // main activity to request it with request code 25, and the service continues without a
        // foreground notification.
        if (ContextCompat.checkSelfPermission(
                this, "Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION"
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                TweekabooApp.getInstance().mainActivity as Activity,
                arrayOf("Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION"),
                25
            )
        } else {
            startMyOwnForeground()
        }


        Log.e("Indeemo/", "onCreate")

        videoConfigRepository?.isMicrophoneAllowed = soundRecordingType == SoundRecordingType.UNMUTED
        // The clone is wrapped in AppTheme because a Service context has no activity theme, and
        // the overlay layouts need themed attributes.
        val inflater = LayoutInflater.from(this)
            .cloneInContext(ContextThemeWrapper(this, getAppThemeId()))

        buttonsOverlayView = onCreateView(inflater, getButtonsLayoutId())
        bannerOverlayView = onCreateView(inflater, getBannerLayoutId())

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        // The button bar is added before the banner, so the banner's window is placed above it.
        windowManager.addView(buttonsOverlayView, getButtonsOverlayLayoutParams())


        // The banner is full width at the top. NOT_FOCUSABLE and NOT_TOUCHABLE let every touch and
        // key pass to the app underneath, and KEEP_SCREEN_ON stops the display from sleeping while
        // the banner is shown.
        val bannerOverlayLayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT
        )
        bannerOverlayLayoutParams.gravity = Gravity.TOP

        windowManager.addView(bannerOverlayView, bannerOverlayLayoutParams)

        // Must run before onViewCreated, which binds to the view model through ?.let. Without a
        // view model, no state would ever reach the views.
        inject()

        this.buttonsOverlayView?.let { buttonsOverlay ->
            this.bannerOverlayView?.let { bannerOverlay ->
                onViewCreated(buttonsOverlay, bannerOverlay)
            }
        }
    }

    private fun onCreateView(inflater: LayoutInflater, layoutId: Int): View {
        return inflater.inflate(layoutId, null)
    }

    private fun getBannerLayoutId() : Int{
        return R.layout.overlay_screen_recording_banner
    }

    private fun getButtonsLayoutId() : Int{
        return R.layout.overlay_screen_recording_controls
    }

    private fun getAppThemeId() : Int {
        return R.style.AppTheme
    }

    /**
     * Binds the views in three parts: throttled click streams to the view model, the close button
     * to the actions stream, and one view-state subscriber that redraws everything. All
     * disposables go into subscriptions, so onDestroy can release them together.
     */
    private fun onViewCreated(buttonsOverlayView: View, bannerOverlayView: View) {
        val startStopButton = buttonsOverlayView.findViewById<ImageButton>(R.id.start_stop)
        val pauseResumeButton = buttonsOverlayView.findViewById<ImageButton>(R.id.pause_resume)
        val closeButton = buttonsOverlayView.findViewById<ImageButton>(R.id.cancel)

        val indeemoBanner = bannerOverlayView.findViewById<View>(R.id.indeemo_banner)
        val indeemoBannerTimer = bannerOverlayView.findViewById<Chronometer>(R.id.indeemo_banner_timer)
        val indeemoBannerCaption = bannerOverlayView.findViewById<TextView>(R.id.indeemo_banner_caption)

        // The preference holds seconds; it is converted to milliseconds to match chronometer time.
        val videoMaxLength: Long = TweekabooApp.getContext().let {
            (SharedPreferencesManager.instance().getVideoMaxLength(it) * 1000).toLong()
        }

        // Worked example: a limit of 90 s gives 90000 ms, so 90000/60000 = 1 and (90000/1000)%60 =
        // 30, which yields "01:30".
        val format =
            String.format(Locale.US, "%02d:%02d", videoMaxLength / 60000, (videoMaxLength / 1000) % 60)

        // The Chronometer puts the elapsed time in place of %s, so it shows for example "00:45 /
        // 01:30".
        indeemoBannerTimer.format = "%s / $format"

        val animatorIndeemoBannerTimer = AnimatorInflater
            .loadAnimator(this@ScreenRecordingOverlayService, R.animator.screen_recording_blink) as AnimatorSet

        animatorIndeemoBannerTimer.setTarget(indeemoBannerTimer)

        // Checked on every tick. Once elapsed time passes the limit the timer starts blinking, and
        // the isStarted guard keeps later ticks from restarting the animation.
        indeemoBannerTimer.setOnChronometerTickListener { chronometer ->
            val elapsedTime = SystemClock.elapsedRealtime() - chronometer.base

            if (elapsedTime > videoMaxLength) {
                if (!animatorIndeemoBannerTimer.isStarted) {
                    animatorIndeemoBannerTimer.start()
                }
            }
        }

        val animatorButtonStartStop = AnimatorInflater
            .loadAnimator(this@ScreenRecordingOverlayService, R.animator.screen_recording_blink) as AnimatorSet

        animatorButtonStartStop.setTarget(startStopButton)

        // The start/stop animator is cloned so the caption and the pause button each get their own
        // instance and target, all running the same blink.
        val animatorCaption = animatorButtonStartStop.clone()
        animatorCaption.setTarget(indeemoBannerCaption)

        val animatorButtonPauseResume = animatorButtonStartStop.clone()
        animatorButtonPauseResume.setTarget(pauseResumeButton)


        // Observable.create installs the click listener when subscribed. subscribeOn puts that on
        // the main thread, and throttleFirst passes the first tap and drops any others within 1000
        // ms, so double taps can't toggle recording twice.
        subscriptions.add(
            Observable.create<ImageButton> {
                startStopButton.setOnClickListener { v -> it.onNext(startStopButton) }
            }
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    viewModel?.toggleScreenRecording()
                }
        )

        // Same click pattern as start/stop, with a shorter 400 ms window for pause/resume.
        subscriptions.add(
            Observable.create<ImageButton> {
                pauseResumeButton.setOnClickListener { v -> it.onNext(pauseResumeButton) }
            }
                .throttleFirst(400, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    viewModel?.togglePauseScreenRecording()
                }
        )
        // Not throttled; each tap sends CLOSE straight to bound clients.
        closeButton.setOnClickListener {
            actions.onNext(Action.CLOSE)
        }

        viewModel?.let { viewModel ->
            val disposable = viewModel.viewState.subscribe { screenRecordingOverlayState ->
                if (screenRecordingOverlayState.screenRecordingState == ScreenRecordingState.TERMINATED) {
                    try {
                        actions.onNext(Action.COMPLETE)
                        actions.doOnError { t -> Log.e("Error", t.localizedMessage, t) }
                    } catch (e: Exception) {
                        Log.e("RecordingOverlayService", e.localizedMessage, e)
                    }
                }

                // Every emission sets every bound property from the state, so views never keep
                // values from an earlier state.
                startStopButton.background =
                    ContextCompat.getDrawable(this, screenRecordingOverlayState.getPlayStopButtonBackground())
                startStopButton.setImageResource(screenRecordingOverlayState.getPlayStopButtonDrawable())
                pauseResumeButton.background = ContextCompat.getDrawable(
                    this@ScreenRecordingOverlayService,
                    screenRecordingOverlayState.getPauseResumeButtonBackground()
                )
                pauseResumeButton.setImageResource(screenRecordingOverlayState.getPauseResumeButtonDrawable())
                pauseResumeButton.visibility = screenRecordingOverlayState.pauseResumeButtonVisibility
                closeButton.visibility = screenRecordingOverlayState.getCloseButtonVisibility()
                indeemoBanner.visibility = screenRecordingOverlayState.indeemoBannerVisibility
                indeemoBannerCaption.setText(screenRecordingOverlayState.getIndeemoBannerCaption())

                when(screenRecordingOverlayState.timerAction) {
                    TimerAction.NONE -> {}
                    TimerAction.START ->  {
                        // A value saved by PAUSE resumes the timer from that point. A null or 0
                        // value starts from zero.
                        val timerValue = viewModel.timerViewState?.timerValue ?: 0L
                        if (timerValue == 0L) {
                            indeemoBannerTimer.startFromZero()
                        } else {
                            indeemoBannerTimer.startFromValue(timerValue)
                        }
                        // Start/stop is disabled for 5000 ms after the timer starts. A background
                        // thread waits, then re-enables the button on the main activity's UI
                        // thread, because views may only be changed there.
                        startStopButton.isEnabled = false
                        Thread{
                            Thread.sleep(5000)
                            TweekabooApp.getInstance()?.mainActivity?.runOnUiThread {
                                startStopButton.isEnabled = true
                            }
                        }.start()
                    }
                    TimerAction.PAUSE -> {
                        // The current chronometer value is stored in the view model before
                        // stopping, so the next START resumes from it and does not restart at
                        // zero.
                        this.viewModel?.timerViewState = ScreenRecordingTimerViewState(indeemoBannerTimer.getValue())
                        indeemoBannerTimer.stop()
                    }
                    TimerAction.RESET -> {
                        indeemoBannerTimer.stopReset()
                    }
                }

                if (!screenRecordingOverlayState.showNotification) {
                    stopForeground()
                }

                // A blinking state starts the three cloned blinks. Any other state stops all four
                // animators, including the over-limit timer blink, and also stops the chronometer.
                if (screenRecordingOverlayState.screenRecordingBlinking) {
                    /**
                     * play animations..
                     */
                    animatorButtonStartStop.start()
                    animatorCaption.start()
                    animatorButtonPauseResume.start()
                }

                else {
                    animatorButtonStartStop.stopBlinking()
                    animatorCaption.stopBlinking()
                    animatorButtonPauseResume.stopBlinking()
                    animatorIndeemoBannerTimer.stopBlinking()
                    indeemoBannerTimer.stop()
                }
            }
            subscriptions.add(disposable)
        }
    }

    private fun stopForeground() {
    }

    /**
     * Read by the binder, so clients get the same null-until-injected value.
     */
    val videoPath: String?
        get() = viewModel?.videoPath

    /**
     * Builds the window params for the button bar. It wraps its content, and NOT_FOCUSABLE with
     * NOT_TOUCH_MODAL leaves keys and outside touches to other windows.
     */
    fun getButtonsOverlayLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )

        // If this window manager or its display is unavailable, size stays 0 by 0 and y reduces to
        // the margin alone.
        val mWindowManager =
            TweekabooApp.getContext().getSystemService(Context.WINDOW_SERVICE) as? WindowManager

        val display = mWindowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)


        layoutParams.x = resources.getDimension(R.dimen.sr_btn_record_margin_left)
            .toInt()

        // With START|BOTTOM gravity, y is measured up from the bottom edge. Example: a 2000 px
        // screen with a 48 px dimension gives 1000 + 48 = 1048 px.
        layoutParams.y = size.y / 2 +
                resources.getDimension(R.dimen.sr_btn_record_margin_left)
                    .toInt()

        layoutParams.gravity = Gravity.START or Gravity.BOTTOM

        return layoutParams
    }

    /**
     * Builds the recording objects by hand: one recorder and one controller shared by all use
     * cases and the view model. It replaces the video config repository while keeping any
     * microphone flag already set on an earlier one.
     */
    private fun inject() {

        val mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val mediaProjectionScreenRecorder = MediaProjectionScreenRecorder(mediaProjectionManager, windowManager)

        val screenRecordingController = ScreenRecordingControllerImpl(mediaProjectionScreenRecorder, windowManager, this)

        val subscribeOnScreenRecorderUseCase = SubscribeOnScreenRecorderUseCase(screenRecordingController)

        // Read before the repository is replaced. On the first call this is null, so the new
        // repository keeps the microphone value it starts with.
        val isMicrophoneAllowed = videoConfigRepository?.isMicrophoneAllowed
        videoConfigRepository = VideoConfigRepository(SharedPreferencesManager.instance(), TweekabooApp.getContext()!!)
        isMicrophoneAllowed?.let {
            videoConfigRepository?.isMicrophoneAllowed = isMicrophoneAllowed
        }
        val toggleScreenRecordingUseCase =
            ToggleScreenRecordingUseCase(
                screenRecordingController,
                videoConfigRepository!!
            )


        val togglePauseScreenRecordingUseCase = TogglePauseScreenRecordingUseCase(screenRecordingController)

        val discardTmpScreenRecordingsUseCase = DiscardTmpScreenRecordingsUseCase(screenRecordingController)

        viewModel = ScreenRecordingOverlayViewModel(
            subscribeOnScreenRecorderUseCase,
            toggleScreenRecordingUseCase,
            togglePauseScreenRecordingUseCase,
            discardTmpScreenRecordingsUseCase,
            screenRecordingController,
            videoConfigRepository!!
        )

    }

    /**
     * Tears down in order: the view model first, then both windows, then the view subscriptions,
     * so no state update reaches a removed view.
     */
    override fun onDestroy() {
        Log.e("Indeemo/", "OverlayService onDestroy")
        viewModel?.onDestroy()

        buttonsOverlayView?.let {
            windowManager.removeView(it)
            buttonsOverlayView = null
        }

        bannerOverlayView?.let {
            windowManager.removeView(it)
            bannerOverlayView = null
        }

        subscriptions.dispose()
        RxEventBus.clear()

        super.onDestroy()
    }

    /**
     * Defers to the default, which returns false, so onRebind is not called when clients bind
     * again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }
}
