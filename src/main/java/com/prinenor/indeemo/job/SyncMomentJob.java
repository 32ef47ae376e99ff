/*
 * Base for the moment upload and edit jobs on the persistent job queue. Each job holds its entry,
 * runs at priority 2 and is retried after any throwable with a retry limit of Integer.MAX_VALUE.
 * fillEntryId writes a server-returned entry over the local row that shares the job entry's
 * uploadHash, then broadcasts a sync success action.
 */
package com.prinenor.indeemo.job;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class SyncMomentJob extends Job {

    private final String tag = getClass().getSimpleName();

    protected AbstractEntry entry;

    private final static int PRIORITY = 2;

    public SyncMomentJob(AbstractEntry entry) {
        // persist() has the queue keep the job on disk, so queued uploads outlive the process.
        super(new Params(PRIORITY).persist());
        this.entry = entry;
    }

    @Override
    public void onAdded() {
        Log.e("Indeemo/", "onAdded");
        try {
            EntryDao entryDao = ((EntryDao) TweekabooApp.getDBHelper().getDao(Entry.class));
            // The entry is reloaded from its row, and sync status 2 is then set on the in-memory
            // object only; nothing is written back here.
            entryDao.refresh(((Entry) this.entry));
            entry.syncStatus = 2;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Only the in-memory entry is reset; the stored row is not updated.
        entry.syncStatus = 0;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable leads to a retry; with the limit below, a failing job keeps running.
        return RetryConstraint.RETRY;
    }

    protected void fillEntryId(AbstractEntry newEntry) throws SQLException {
        Dao dao = TweekabooApp.getDBHelper().getDao(newEntry.getClass());
        // Matches on the job's own entry uploadHash, not on newEntry's. The first match supplies
        // the localId, so the update replaces that row. For a video whose server copy has no path,
        // the local path is kept. With no match nothing is saved, but the success broadcast is
        // still sent.
        List<AbstractEntry> entries = dao.queryForEq("uploadHash", entry.uploadHash);
        if (!entries.isEmpty()) {
            newEntry.localId = entries.get(0).localId;
            if("video".equals(newEntry.attachmentType) && StringUtils.isEmpty(newEntry.base64String)){
                newEntry.base64String = entry.base64String;
            }
            dao.update(newEntry);
        }

        // Sent through Context.sendBroadcast, unlike the job's status updates, which go through
        // LocalBroadcastManager.
        Intent i1 = new Intent("com.prinenor.tweekaboo.ACTION_SYNC_SUCCESS");
        TweekabooApp.getContext().sendBroadcast(i1);
    }


    @Override
    protected int getRetryLimit() {
        return Integer.MAX_VALUE;
    }
}
