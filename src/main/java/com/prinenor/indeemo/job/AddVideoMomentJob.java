/*
 * Uploads a video moment after trimming and/or compressing it, resuming at the stage recorded in
 * the entry's videoStatus. onRun takes a static lock of its own, then doWork builds two
 * VideoUtils.Handler callbacks. The trim handler records status 2, and the compress handler
 * records 4 and uploads the transformed file with a Retrofit Call, waiting on a latch for the
 * reply. Progress goes out as "video_status" broadcasts with a progress flag on one scale: raw
 * trim progress, compression offset by 10, upload offset by 60 and 100 at the end. The app-wide
 * nonAddedVideoJobIsInProgress flag is set when the job is added and cleared when the upload
 * finishes or fails, when compression fails, or on an exception.
 */
package com.prinenor.indeemo.job;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.VideoTransformation;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.Utils;
import com.prinenor.indeemo.util.VideoUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVideoMomentJob extends AddMomentJob {

    private final String TAG = getClass().getSimpleName();

    public static final String KEY_PROGRESS_CHANGED_EVENT = "progress_changed_event";
    public static final String KEY_PROGRESS = "progress";
    /**
     * When null, doWork starts no trimming, compression or upload.
     */
    private VideoTransformation videoTransformation;

    /**
     * A separate lock from AddMomentJob's private one, so one video upload can run alongside a
     * plain upload, while two video jobs wait for each other.
     */
    private static final AtomicBoolean jobLock = new AtomicBoolean();

    public AddVideoMomentJob(AbstractEntry entry, VideoTransformation videoTransformation) {
        super(entry);
        this.videoTransformation = videoTransformation;
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The flag lets other parts of the app see that a video job is pending; it stays true
        // until an upload, failure or exception path below resets it.
        TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = true;
        sendBroadcast(7);
    }

    @Override
    public void onRun() throws Throwable {
        // The same lock wait as the parent but polled every 500 ms; the catch also clears the
        // in-progress flag before rethrowing so the queue retries.
        while (!jobLock.compareAndSet(false, true)) {
            Thread.sleep(500);
        }
        try {
            doWork();
        } catch (Throwable t) {
            TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
            jobLock.set(false);
            throw t;
        }
    }

    private void doWork() throws SQLException {

        jobLock.compareAndSet(false, true);

        EntryDao entryDao = ((EntryDao) TweekabooApp.getDBHelper().getDao(Entry.class));
        try {
            entryDao.refreshMetadata(((Entry) entry));
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        // Runs when compression ends, or is called directly on a rerun whose compression already
        // finished; it uploads the output file and blocks the calling thread until the reply
        // arrives.
        final VideoUtils.Handler videoCompressHandler = new VideoUtils.Handler() {

            @Override
            public void success() {
                Log.e("Indeemo/", "Compression completed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                sendBroadcast(4);

                Log.d(TAG, "Adding entry with localId " + entry.localId);

                final CountDownLatch latch = new CountDownLatch(1);

                ((Entry) entry).videoStatus = 4;

                Log.e("Indeemo/", "Uploading started / id = " + entry.id + " / sync status = " + entry.syncStatus);
                final Call<AddEntryResponseModel> addEntryCall = TweekabooApp.getIndeemoService().addVideoEntryRequest(entry,
                        TweekabooApp.getInstance().getSharedPreferencesManager().getRatingId(TweekabooApp.getContext()),
                        videoTransformation.getOutputUri(), (progress) -> {
                            // Upload progress is placed after the compression range, e.g. 30
                            // reported by the request becomes 90 in the UI.
                            int uiProgress = 60 + progress;
                            updateUIProgress(uiProgress);
                        });

                addEntryCall.enqueue(new Callback<AddEntryResponseModel>() {
                    @Override
                    public void onResponse(Call<AddEntryResponseModel> call, Response<AddEntryResponseModel> response) {
                        // The flag, latch and lock are released before the body is read, so the
                        // job thread and the next video job go on whatever the reply contains.
                        TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
                        AddEntryResponseModel entryResponseModel = response.body();
                        latch.countDown();
                        jobLock.set(false);
                        // Retrofit gives a null body for non-2xx responses, so both HTTP errors
                        // and empty bodies end here with status -3.
                        if (entryResponseModel == null) {
                            Log.d(TAG, "Adding entry fail");
                            sendBroadcast(-3);
                            return;
                        }
                        // A rejection keeps the server's error code, saves the entry with sync
                        // status 0 and broadcasts -3 with the error text.
                        if(!response.body().status){
                            entry.errorCode = entryResponseModel.error.code;
                            entry.syncStatus = 0;
                            try {
                                fillEntryId(entry);
                            } catch (SQLException sqlException) {
                                Log.e(TAG, "Persisting entry error", sqlException);
                            }
                            sendBroadcast(-3, entryResponseModel.error.text);
                            Log.e("Indeemo/", "Uploading completed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                            return;
                        }

                        Entry newEntry = entryResponseModel.entryData.entry;
                        newEntry.syncStatus = 1;
                        entry.syncStatus = 1;
                        try {
                            // The local video copy is deleted only when it lies inside the app's
                            // media directory. Clearing base64String afterwards means fillEntryId
                            // has no local path to copy onto the server's entry.
                            if(entry.base64String.startsWith(FileUtils.getMediaDirectoryPath())) {
                                FileUtils.removeFileSync(new File(entry.base64String), true);
                                entry.base64String = null;
                            }
                        } catch (Exception e) {
                            // Without the media directory the copy is kept, like any file
                            // outside it.
                            Log.e(TAG, "Error reading the media directory", e);
                        }
                        try {
                            fillEntryId(newEntry);
                        } catch (SQLException e) {
                            throw new RuntimeException(e);
                        }

                        updateUIProgress(100);

                        sendBroadcast(0);
                        Log.d(TAG, "Adding entry success");
                        // Tells the MediaStore about the transformed output file once the upload
                        // has succeeded.
                        FileUtils.notifyMediaStore(videoTransformation.getOutputUri());
                        Log.e("Indeemo/", "Uploading completed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                    }

                    @Override
                    public void onFailure(Call<AddEntryResponseModel> call, Throwable t) {
                        TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
                        latch.countDown();
                        jobLock.set(false);
                        Log.d(TAG, "Adding entry fail", t);
                        Log.e("Indeemo/", "Uploading failed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                        // Without a network the failure is reported as status 7, the queued state,
                        // instead of the -3 error.
                        if(Utils.isNetworkConnected(TweekabooApp.getContext())) {
                            sendBroadcast(-3, t.getLocalizedMessage());
                        }else {
                            sendBroadcast(7);
                        }
                    }
                });


                try {
                    // If the wait is interrupted, the job is reported as failed with -3 and the
                    // lock and flag are released here, since no callback may do it.
                    latch.await();
                } catch (Throwable e) {
                    TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
                    sendBroadcast(-3, e.getLocalizedMessage());
                    e.printStackTrace();
                    jobLock.set(false);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                // Compression progress is offset by 10, e.g. 25 becomes 35.
                int uiProgress = 10 + progress;
                updateUIProgress(uiProgress);
            }

            @Override
            public void fail(String message) {
                Log.e("Indeemo/" + TAG, "Compression failed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                // Status -2 marks a compression failure, as opposed to -1 for a trimming failure.
                sendBroadcast(-2, message);
                TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
                Log.e(TAG, "Video moment error");
                jobLock.set(false);
            }
        };

        VideoUtils.Handler videoTrimHandler = new VideoUtils.Handler() {

            @Override
            public void success() {
                ((Entry) entry).videoStatus = 2;
                sendBroadcast(2);
                Log.d("Indeemo/", "Trimming completed / id = " + entry.id + " / sync status = " + entry.syncStatus);
            }

            @Override
            public void onProgressChanged(int progress) {
                updateUIProgress(progress);
            }

            @Override
            public void fail(String message) {
                Log.e("Indeemo/", "Trimming failed / id = " + entry.id + " / sync status = " + entry.syncStatus);
                sendBroadcast(-1, message);
            }
        };


        try {
            Entry entry = (Entry) this.entry;
            int videoStatus = entry.videoStatus;
            Log.d("Indeemo/" + TAG, "videoStatus = " + videoStatus + " / videoErrorStatus = "
                    + entry.videoErrorStatus );

            if(videoTransformation != null) {
                // The range test passes only for videoStatus 2, which means the trim already
                // finished. The transformation is copied through mutate() with the trimmed file,
                // named from the output URI, as input. The trim success is replayed to rebroadcast
                // 2 before the remaining transform runs.
                if (videoTransformation.shouldTrim() && videoStatus > 1
                        && videoStatus <= 2) {
                    Log.d("Indeemo/", "Continuation video transforming (trimming done) " +
                            "/ videoStatus = " + videoStatus + " / id = " + this.entry.localId);
                    videoTransformation = videoTransformation.mutate().build();
                    videoTransformation.setInputVideoUri(VideoUtils.getTrimmedVideoName(videoTransformation.getOutputUri()));
                    videoTrimHandler.success();
                    VideoUtils.transform(videoTransformation, videoTrimHandler, videoCompressHandler);
                } else if (videoStatus > 2 && videoStatus <= 4
                        && !videoTransformation.shouldTrim()) {
                    Log.d("Indeemo/", "Continuation video transforming (compression done) " +
                            "/ videoStatus = " + entry.videoStatus + " / id = " + this.entry.localId);
                    videoCompressHandler.success();
                } else {
                    // A fresh start; when trimming is needed the entry is marked 1 and status 1 is
                    // broadcast before the transform begins.
                    if (videoTransformation.shouldTrim() && entryDao != null) {
                        entry.videoStatus = 1;
                        sendBroadcast(1);
                    }

                    Log.d("Indeemo/", "Starting video transforming / videoStatus = "
                            + videoStatus + " / id = " + this.entry.localId);
                    VideoUtils.transform(videoTransformation, videoTrimHandler, videoCompressHandler);
                }
            }
        } catch (Exception e) {
            // Any exception while setting up or starting the transform is reported as a
            // compression failure (-2) and frees the flag and the lock.
            TweekabooApp.getInstance().nonAddedVideoJobIsInProgress = false;
            Log.e("Indeemo/" + TAG, "Compression failed / id = " + entry.id + " / sync status = " + entry.syncStatus);
            sendBroadcast(-2, e.getLocalizedMessage());
            Log.e(TAG, "Video moment error: ", e);
            jobLock.set(false);
        }
    }

    @Override
    protected void sendBroadcast(int status, String message) {
        Intent i = new Intent("video_status");
        i.putExtra("status", status);
        i.putExtra("momentHash", this.entry.uploadHash);
        i.putExtra("entry", this.entry);
        i.putExtra("videoTransformation", this.videoTransformation);
        if (message != null) {
            i.putExtra("errorMessage", message);
        }
        LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(i);
    }


    /**
     * Progress broadcasts carry no status extra; receivers tell them apart by the
     * progress_changed_event flag.
     */
    private void updateUIProgress(int progress) {
        Intent i = new Intent("video_status");
        i.putExtra("momentHash", this.entry.uploadHash);
        i.putExtra(KEY_PROGRESS_CHANGED_EVENT, true);
        i.putExtra(KEY_PROGRESS, progress);
        LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(i);
    }

    /**
     * Takes no parameters, so it is a separate method from the job queue's onCancel(int,
     * Throwable) handled in SyncMomentJob; it only releases the video lock.
     */
    public void onCancel() {
        jobLock.set(false);
    }

}
