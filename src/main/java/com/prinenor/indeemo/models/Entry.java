/*
 * Timeline entry stored by ORMLite and parsed by Gson, owning its comments, attachment and rating
 * and tracking video conversion progress. Progress lives in a transient BehaviorSubject that is
 * created lazily and seeded from videoStatus. setProgress only ever raises the value, and
 * refreshProgress reseeds it for statuses 2 and 4. Observers receive the latest value as soon as
 * they subscribe.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.EntryDao;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(daoClass = EntryDao.class)
public class Entry extends AbstractEntry {

    public static final String IMPORT_ID_FIELD = "importId";
    public static final String VIDEO_IN_PROGRESS_FIELD = "inProgress";
    public static final String VIDEO_STATUS_FIELD = "videoStatus";
    public static final String VIDEO_ERROR_STATUS_FIELD = "videoErrorStatus";

    /**
     * eager loading fills every comment when the entry is read, found through the entry_id foreign
     * column of Comment.
     */
    @ForeignCollectionField(eager = true)
    public Collection<Comment> entryComments = new ArrayList<>();

    /**
     * foreignAutoCreate inserts the attachment when the entry is saved if the attachment's id is
     * unset; foreignAutoRefresh loads the attachment on read. The rating below works the same way.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Attachment attachment;

    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public EntryRating entryRating;

    @DatabaseField
    public boolean inProgress;

    @DatabaseField
    public int videoStatus;

    @DatabaseField
    public boolean videoErrorStatus;

    @DatabaseField
    public String taskid;

    @DatabaseField
    public String videoTransformation;

    //helps to show convert progress to user
    private transient BehaviorSubject<Integer> progressSubject;

    private int calculateInitialProgress() {
        int val = 0;
        // status 4 falls through to status 2: 60 and 10 respectively, otherwise 0
        switch (videoStatus) {
            case 4:
                val = val + 50;
            case 2:
                val = val + 10;
        }

        return val;
    }

    /**
     * Seeding the subject when it is created means getValue never returns null, so getProgress can
     * unbox it and setProgress can compare against it.
     */
    private BehaviorSubject<Integer> getLazyProgressSubject() {
        if (progressSubject == null) {
            progressSubject = BehaviorSubject.create();
            progressSubject.onNext(calculateInitialProgress());
        }
        return progressSubject;
    }

    public void setProgress(int progress) {
        // Progress only rises: with a current value of 60, setProgress(40) is ignored and
        // setProgress(75) emits 75.
        if (progress > getLazyProgressSubject().getValue()) {
            getLazyProgressSubject().onNext(progress);
        }
    }

    public int getProgress() {
        return getLazyProgressSubject().getValue();
    }

    public Observable<Integer> observeProgress() {
        return getLazyProgressSubject();
    }

    /**
     * Reseeding bypasses the rise-only check, so progress can drop, for example from 90 back to 60
     * when videoStatus is 4.
     */
    public void refreshProgress() {
        if (videoStatus == 2
                || videoStatus == 4) {
            getLazyProgressSubject().onNext(calculateInitialProgress());
        }
    }

    public Collection<Comment> getComments() {
        // When the collection is null, a fresh empty list is returned; anything added to that list
        // is not kept on the entry.
        if (this.entryComments == null) {
            return new ArrayList<>();
        }

        return this.entryComments;
    }

    @Override
    public EntryRating getRating() {
        return entryRating;
    }

    @Override
    public AbstractAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Class getAttachmentClass() {
        return Attachment.class;
    }

    public void setAttachment(Attachment value) {
        this.attachment = value;
    }

    /**
     * Links the new attachment both ways: it points back to this entry, which its equals and
     * hashCode use, and it replaces any current attachment.
     */
    @Override
    public AbstractAttachment createAttachment() {
        Attachment newAttachment = new Attachment();
        newAttachment.entry = Entry.this;
        this.attachment = newAttachment;

        return newAttachment;
    }

    public boolean isUploadInProgress()
    {
        return this.inProgress;
    }

}
