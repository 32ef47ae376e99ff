/*
 * Uploads a new photo or video moment as a persistent queue job and reports its state through
 * "video_status" local broadcasts with numeric status codes. onRun waits on a static lock shared
 * by all AddMomentJob instances, so only one such upload runs at a time. doWork then refreshes the
 * entry from the database and base64-encodes the attachment. It sends the request on the io
 * scheduler and blocks on a latch until the main-thread callback has handled the reply. A success
 * writes the server's entry over the local row through fillEntryId, while a server rejection saves
 * the local entry with its error code and sync status 0.
 */
package com.prinenor.indeemo.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.util.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class AddMomentJob extends SyncMomentJob {

    private final String TAG = getClass().getSimpleName();

    /**
     * compositeDisposable is used to manage rxJava Disposables
     */
    private static CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Static, so it is shared by all instances of this class; set true while an upload is in
     * progress and reset by the response callback, the encoding-failure branch or an exception
     * from doWork.
     */
    private static final AtomicBoolean jobLock = new AtomicBoolean();


    public AddMomentJob(AbstractEntry entry) {
        super(entry);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // super.onAdded has already refreshed the entry and set its sync status to 2; status 7
        // tells listeners the moment is queued.
        sendBroadcast(7);
    }

    @Override
    public void onRun() throws Throwable {
        // Polls every 5 seconds until it can flip the lock from false to true. There is no
        // finally: on a normal run the callback releases the lock, and this catch only releases it
        // when doWork throws, then rethrows so the queue retries.
        while (!jobLock.compareAndSet(false, true)) {
            Thread.sleep(5000);
        }
        try {
            doWork();
        } catch (Throwable t) {
            jobLock.set(false);
            throw t;
        }
    }

    private void doWork() throws Throwable {

        jobLock.compareAndSet(false, true);

        EntryDao entryDao = ((EntryDao) TweekabooApp.getDBHelper().getDao(Entry.class));
        try {
            // A failed refresh is only logged; the upload continues with the entry as held in
            // memory.
            entryDao.refreshMetadata(((Entry) entry));
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        Log.d(TAG, "Adding entry with localId " + entry.localId);

        final CountDownLatch latch = new CountDownLatch(1);
        Disposable disposable = null;

        sendBroadcast(4);

        String base64String = null;

        // For videos the stored file path is passed straight to encodeToBase64. For photos the
        // file is first decoded into a sampled Bitmap (only if it exists), which is recycled after
        // encoding to free its pixels. Any other attachment type leaves base64String null.
        if ("video".equals(entry.attachmentType)) {
            base64String = Utils.encodeToBase64(entry.base64String);
        } else if ("photo".equals(entry.attachmentType)) {
            Bitmap photo = null;
            if (new File(entry.base64String).exists()) {
                photo = Utils.decodeSampledBitmapFromFile(entry.base64String);
            }
            base64String = Utils.encodeToBase64(photo);
            if (photo != null) {
                photo.recycle();
            }
        }

        // Fails when there was a source path but no encoded result. An entry with no attachment
        // path still uploads with a null string. The latch is counted down so await returns at
        // once, and because nothing is thrown the job ends without a retry.
        if (base64String == null && entry.base64String != null) {
            latch.countDown();
            jobLock.set(false);
            sendBroadcast(-3);
        } else {

            Single<Response<AddEntryResponseModel>> call = TweekabooApp.getIndeemoService().addEntryRequest((Entry) entry,
                    TweekabooApp.getInstance().getSharedPreferencesManager().getRatingId(TweekabooApp.getContext()), base64String);

            // The request runs on the io scheduler and the callback on the main thread; the job's
            // own thread is parked in latch.await meanwhile, so it cannot be the thread that
            // handles the reply.
            disposable = call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (response, throwable) -> {
                                // Each branch counts the latch down and clears the lock before
                                // anything else, which lets the job thread resume and the next
                                // queued upload start.
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    latch.countDown();
                                    jobLock.set(false);
                                    // status false is a server rejection: its error code is kept
                                    // on the local entry and the entry is saved with sync status 0
                                    // through fillEntryId.
                                    if (!response.body().status) {
                                        entry.errorCode = response.body().error.code;
                                        entry.syncStatus = 0;
                                        sendBroadcast(-3);

                                        try {
                                            fillEntryId(entry);
                                        } catch (SQLException sqlException) {
                                            Log.e(TAG, "Persisting entry error", sqlException);
                                        }

                                        return;
                                    }
                                    // On success the server's entry gets the local row's localId
                                    // inside fillEntryId and replaces that row, so the local
                                    // record takes the server's fields.
                                    Entry newEntry = response.body().entryData.entry;
                                    newEntry.syncStatus = 1;
                                    entry.syncStatus = 1;
                                    sendBroadcast(0);
                                    try {
                                        fillEntryId(newEntry);
                                    } catch (SQLException e) {
                                        throw new RuntimeException(e);
                                    }
                                    Log.d(TAG, "Adding entry success");
                                } else {
                                    latch.countDown();
                                    jobLock.set(false);
                                    Log.d(TAG, "Adding entry fail", throwable);
                                    sendBroadcast(-3);
                                }
                            }
                    );
            compositeDisposable.add(disposable);
        }

        // Blocks until one of the paths above counts down, then drops the finished subscription
        // from the shared CompositeDisposable.
        latch.await();
        if (disposable != null) {
            compositeDisposable.delete(disposable);
        }
    }

    protected void sendBroadcast(int status) {
        sendBroadcast(status, null);
    }

    /**
     * The moment's uploadHash goes out as momentHash so receivers can match the status to a
     * moment; errorMessage is added only when a message is given.
     */
    protected void sendBroadcast(int status, String message) {
        Intent i = new Intent("video_status");
        i.putExtra("status", status);
        i.putExtra("momentHash", this.entry.uploadHash);
        if (message != null) {
            i.putExtra("errorMessage", message);
        }
        LocalBroadcastManager.getInstance(TweekabooApp.getContext()).sendBroadcast(i);
    }

}
