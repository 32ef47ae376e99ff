/*
 * Sends an edit of an existing moment to the server, blocking the job thread on a latch until the
 * main-thread callback has handled the reply. Video paths are passed straight to the encoder, any
 * other entry with a path is decoded as a photo, and an entry with no path sends an empty
 * attachment. Only a reply with status true marks the stored row as synced. Transport and HTTP
 * failures throw IOException after the wait so the queue runs the edit again, while a server
 * rejection ends the job with the entry untouched.
 */
package com.prinenor.indeemo.job;

import android.graphics.Bitmap;
import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.Utils;
import com.j256.ormlite.dao.Dao;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class EditMomentJob extends SyncMomentJob {

    private final String TAG = getClass().getSimpleName();

    /**
     * compositeDisposable is used to manage rxJava Disposables
     */
    private static CompositeDisposable compositeDisposable = new CompositeDisposable();

    public EditMomentJob(AbstractEntry entry) {
        super(entry);
    }

    /**
     * Left empty so edits skip SyncMomentJob's refresh and sync status 2 marking, and send no
     * queued broadcast.
     */
    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        final CountDownLatch latch = new CountDownLatch(1);
        // Set on the main thread and read on the job thread after await; the latch orders the two.
        final AtomicBoolean failed = new AtomicBoolean(false);

        String base64String;

        if ("video".equals(entry.attachmentType)) {
            base64String = Utils.encodeToBase64(entry.base64String);
        } else if (entry.base64String != null) {
            Bitmap photo = null;
            if (new File(entry.base64String).exists()) {
                photo = Utils.decodeSampledBitmapFromFile(entry.base64String);
            }
            base64String = Utils.encodeToBase64(photo);
            if (photo != null) {
                photo.recycle();
            }
        } else {
            base64String = "";
        }

        String userHash = SharedPreferencesManager.instance().getUserHash(TweekabooApp.getContext());

        Single<Response<AddEntryResponseModel>> call = TweekabooApp.getIndeemoService().editEntry(userHash,
                TweekabooApp.getInstance().getSharedPreferencesManager().getRatingId(TweekabooApp.getContext()), entry, base64String);

        Disposable disposable = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (response, throwable) -> {
                            // Transport errors, non-2xx responses and empty bodies send no status
                            // broadcast and leave the entry unwritten; the job runs again.
                            if (response == null || !response.isSuccessful() || response.body() == null) {
                                failed.set(true);
                                latch.countDown();
                                Log.d(TAG, "Adding entry fail", throwable);
                                return;
                            }
                            // The latch is released before the database write below, so the job
                            // thread may already be returning while the row is updated.
                            latch.countDown();

                            // A rejected edit sends no broadcast and throws nothing, so it is not
                            // retried.
                            if(!response.body().status) {
                                return;
                            }

                            try {
                                // refresh reloads the row by its id first, so only syncStatus
                                // changes relative to the stored record; database errors are only
                                // printed.
                                Dao dao = TweekabooApp.getDBHelper().getDao(entry.getClass());
                                dao.refresh(entry);
                                entry.syncStatus = 1;
                                dao.update(entry);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG, "Editing entry success");
                        }
                );
        compositeDisposable.add(disposable);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the failed check below still runs.
            Thread.currentThread().interrupt();
        }
        compositeDisposable.delete(disposable);
        // Thrown so that the queue runs the edit again.
        if (failed.get()) {
            throw new IOException("Editing entry failed");
        }
    }
}
