/*
 * Lets the user choose a start point in a video and returns a start and end time in seconds to the
 * caller. onCreate reads the maximum clip length from preferences, takes the video path from the
 * intent and reads its duration. It then sets up the video view, the play button and a range seek
 * bar sized from those values. Moving the bar seeks the video; the save action returns RESULT_OK
 * with "from" and "to" extras, and Back returns RESULT_CANCELED. Callers build the launch intent
 * with makeIntent and start it for a result.
 */
package com.prinenor.indeemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.widgets.FitVideoView;
import com.prinenor.indeemo.widgets.RangeSeekBar;

public class TrimmingVideoActivity extends ActionBarActivitySpiced {

    /**
     * Request code that callers use when starting this screen for a result.
     */
    public static final int TRIM_VIDEO_REQUEST_CODE = 1334;
    public static final int TRIMMING_COMPRESSION_FAILED_RESULT_CODE = 1333;

    public static final String EXTRA_INPUT_VIDEO_URI = "uri";

    /**
     * Assigned in onCreate from preferences and read by initPreviewBar, so it must be set before
     * that call.
     */
    public int MAX_VIDEO_LENGTH_SEC;

    /**
     * Fallback size used by fitToVideoSize when the duration read is not positive.
     */
    protected final int DEFAULT_VIDEO_HEIGHT = 1080;
    protected int DEFAULT_VIDEO_WIDTH = 1920;

    protected String videoUri;
    protected long videoDurationInMillisec;

    private FitVideoView mVideoView;
    private ImageButton mPlayButton;

    private Toolbar toolbar;

    private RangeSeekBar mRangeBar;

    public static Intent makeIntent(Context context, String uri) {
        Intent intent = new Intent(context, TrimmingVideoActivity.class);
        intent.putExtra(EXTRA_INPUT_VIDEO_URI, uri);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initPreviewBar because the seek bar's range depends on it.
        MAX_VIDEO_LENGTH_SEC = SharedPreferencesManager.instance().getVideoMaxLength(this);

        // Hides top action bar
        if (isLand()) {
            // A window feature must be requested before setContentView; Android throws if it is
            // requested afterwards.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_trim_video);

        toolbar = findViewById(R.id.toolbar);
        setUpToolbar();
        setTitle(R.string.activity_title_trim_video);

        videoUri = getIntent().getStringExtra(EXTRA_INPUT_VIDEO_URI);
        // The duration feeds both the seek bar range and the choice between real and default video
        // size.
        videoDurationInMillisec = VideoUtils.getVideoDurationInMillisec(videoUri);

        initVideoView();
        initPreviewBar();

        // Shown on every creation, with no check of the video's length.
        Toast.makeText(this, R.string.lab_video_too_long, Toast.LENGTH_LONG).show();
    }

    protected boolean isLand() {
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    protected void initPreviewBar() {
        mRangeBar = findViewById(R.id.rangeSeekBar);

        // max is the larger of the limit and the duration, and min is the smaller, truncated to
        // whole seconds. E.g. limit 60 and a 90.5 s video give a range of 0 to 90.5 with interval
        // 60; a 30 s video gives a range of 0 to 60 with interval 30.
        double max = Math.max(MAX_VIDEO_LENGTH_SEC, VideoUtils.msToSec(videoDurationInMillisec));
        long min = Math.min(MAX_VIDEO_LENGTH_SEC, (long) VideoUtils.msToSec(videoDurationInMillisec));
        mRangeBar.setRangeValues(0.0, max);
        // Below KitKat the interval is fixed at 60 instead of min.
        mRangeBar.setRangeInterval((Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT ? 60 : (int) min));

        mRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Double minValue, Double maxValue) {
                // The cast applies before the multiplication, so seconds are truncated first: 12.7
                // becomes 12, then 12000 ms.
                mVideoView.seekTo((int)((double) minValue) * 1000);
                // This replaces the prepared listener set in showInitialFrame. The next time the
                // player prepares, each completed seek pauses playback and shows the play button.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                pauseVideo();
                                mPlayButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }

    private void pauseVideo() {
        mVideoView.pause();
        mPlayButton.setVisibility(View.VISIBLE);
    }

    private void initVideoView() {
        mVideoView = findViewById(R.id.video);
        // Without a video view in the layout, the path, sizing, play button and listeners are all
        // skipped.
        if (mVideoView == null) {
            return;
        }
        mVideoView.setVideoPath(videoUri);
        fitToVideoSize();
        initPlayButton();
        showInitialFrame();
        // Touching the video only pauses it, and returning true consumes the touch, so playback
        // starts only from the play button.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlayButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends it seeks back to the selected start, so the next play resumes
                // from the chosen point.
                mVideoView.seekTo(VideoUtils.secToMs(mRangeBar.getSelectedMinValue()));
                mPlayButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void fitToVideoSize() {
        // A positive duration is taken as a sign that the file's metadata can be read; otherwise
        // the 1920x1080 default is used.
        if (videoDurationInMillisec > 0) {
            mVideoView.setVideoSize(VideoUtils.getVideoWidth(videoUri), VideoUtils.getVideoHeight(videoUri));
        } else {
            mVideoView.setVideoSize(DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT);
        }
        // Posting delays the resize until after layout, when the video view's width and height
        // have been measured; before layout they read as 0.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mPlayButton.setMaxHeight(mVideoView.getHeight());
                mPlayButton.setMaxWidth(mVideoView.getWidth());
            }
        });
    }

    private void initPlayButton() {
        mPlayButton = findViewById(R.id.play_button);
        if (mPlayButton == null) {
            return;
        }
        // This runs during onCreate, before layout, so it reads the view's size at that moment;
        // the posted runnable in fitToVideoSize sets the button's max size later.
        mPlayButton.setMinimumWidth(mVideoView.getWidth());
        mPlayButton.setMinimumHeight(mVideoView.getHeight());

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides while the video plays and reappears when it is paused, touched,
                // seeks or completes.
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showInitialFrame() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting and then pausing at once renders the first frame, instead of leaving an
                // empty surface.
                mVideoView.start();
                mVideoView.pause();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_save_video) {
            Intent intent = new Intent();
            // "to" is the selected start plus the maximum length, capped at the selected max. E.g.
            // start 10, limit 60 and max 90 give 70; start 50 gives 90. The limit is read again
            // from preferences rather than from the field.
            intent.putExtra("from", mRangeBar.getSelectedMinValue());
            intent.putExtra("to", Math.min(mRangeBar.getSelectedMinValue() + SharedPreferencesManager.instance().getVideoMaxLength(this), mRangeBar.getSelectedMaxValue()));

            setResult(RESULT_OK, intent);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always cancels and sends no extras, discarding any selection.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void setUpToolbar(){
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            // The home/up button is shown only in portrait; in landscape the title is also cleared
            // below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isLand());
            getSupportActionBar().setHomeButtonEnabled(!isLand());
            getSupportActionBar().setTitle(getString(R.string.activity_title_trim_video));
        }

        if(isLand()){
            getSupportActionBar().setTitle("");
        }

    }
}
