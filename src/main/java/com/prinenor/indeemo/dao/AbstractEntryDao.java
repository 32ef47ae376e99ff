/*
 * Base for entry DAOs that wraps every create, update and createOrUpdate in a fixed sequence:
 * onBeforePersist, then the BaseDaoImpl write, then onAfterPersist. The five abstract hooks let a
 * subclass decide how attachments and ratings are matched to stored rows, removed and written,
 * while this class decides when each hook is called. Both stages reach the attachment and rating
 * through entry.getAttachment() and entry.getRating(). Ids filled in during the first stage are
 * therefore still on those objects in the second.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.EntryRating;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.util.TemporaryThumbnailCache;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/*
Persists entries together with their attachment and rating. Before and after each persist the
attachment and rating are matched against the stored data of the entry. createOrUpdate runs all
of these steps in a single transaction.
 */
public abstract class AbstractEntryDao<T extends AbstractEntry> extends BaseDaoImpl<T, Long> {
    protected AbstractEntryDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    protected AbstractEntryDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    protected AbstractEntryDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Called both before and after the entry is written, so an implementation must cope with
     * running twice on the same objects.
     */
    protected abstract void fillAttachmentId(AbstractEntry entry, AbstractAttachment attachment) throws SQLException;

    protected abstract void fillRating(AbstractEntry entry, EntryRating rating) throws SQLException;

    protected abstract void removeAttachmentsForEntry(AbstractEntry entry) throws SQLException;

    /**
     * Matches a present attachment to stored data and picks the entry's localPhotoUrl; a null
     * attachment instead removes whatever attachments are stored for the entry.
     */
    protected void prepareAttachments(AbstractEntry entry) throws SQLException {
        AbstractAttachment attachment = entry.getAttachment();

        if (attachment != null) {
            fillAttachmentId(entry, attachment);

            // localPhotoUrl changes only in these cases. A photo on an entry that is not new takes
            // the cached file URL for attachment.normal, keeping its old value when the cache
            // returns null, or otherwise attachment.timelineretina. A video takes
            // keyframeImage.timelineretina, which needs keyframeImage to be non-null. A photo on a
            // new entry, or any other type, leaves it unchanged.
            if ("photo".equalsIgnoreCase(entry.attachmentType) && !entry.isNew()) {
                if (attachment.normal != null) {
                    String webUrl = TemporaryThumbnailCache.Companion.getInstance().getImageFileURLFor(attachment.normal);
                    if (webUrl != null) {
                        entry.localPhotoUrl = webUrl;
                    }
                } else if (attachment.timelineretina != null) {
                    entry.localPhotoUrl = attachment.timelineretina;
                }
            } else if ("video".equalsIgnoreCase(entry.attachmentType)
                    && attachment.keyframeImage.timelineretina != null) {
                entry.localPhotoUrl = attachment.keyframeImage.timelineretina;
            }

        } else {
            removeAttachmentsForEntry(entry);
        }
    }

    protected void prepareRatings(AbstractEntry entry) throws SQLException {
        EntryRating rating = entry.getRating();
        if (rating != null) {
            fillRating(entry, rating);
        }
    }

    protected void onBeforePersist(AbstractEntry entry) throws SQLException {
        prepareAttachments(entry);
        prepareRatings(entry);
    }

    protected abstract void updateAttachmentsAfterPersist(AbstractAttachment attachment) throws SQLException;

    protected abstract void updateRatingsAfterPersist(EntryRating rating) throws SQLException;

    /**
     * Repeats the id matching after the write so it sees the entry as just stored, including any
     * id a create assigned, then hands the attachment and rating to the subclass to write.
     */
    protected void onAfterPersist(AbstractEntry entry) throws SQLException {
        AbstractAttachment attachment = entry.getAttachment();

        if (attachment != null) {
            fillAttachmentId(entry, attachment);
            updateAttachmentsAfterPersist(attachment);
        }

        EntryRating rating = entry.getRating();

        if (rating != null) {
            fillRating(entry, rating);
            updateRatingsAfterPersist(rating);
        }
    }

    /**
     * Runs the hooks around the insert without a transaction, unlike createOrUpdate.
     */
    @Override
    public int create(final T data) throws SQLException {
        onBeforePersist(data);
        int ret = super.create(data);
        onAfterPersist(data);
        return ret;
    }

    @Override
    public int update(final T data) throws SQLException {
        onBeforePersist(data);
        int rowsUpdated = super.update(data);
        onAfterPersist(data);
        return rowsUpdated;
    }

    /**
     * AbstractEntryDao.super reaches BaseDaoImpl.createOrUpdate from inside the anonymous
     * Callable; an exception from any of the three steps makes callInTransaction roll back and
     * rethrow.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final T data) throws SQLException {
        return TransactionManager.callInTransaction(connectionSource, new Callable<Dao.CreateOrUpdateStatus>() {
            @Override
            public Dao.CreateOrUpdateStatus call() throws Exception {
                onBeforePersist(data);
                Dao.CreateOrUpdateStatus status = AbstractEntryDao.super.createOrUpdate(data);
                onAfterPersist(data);
                return status;
            }
        });
    }
}
