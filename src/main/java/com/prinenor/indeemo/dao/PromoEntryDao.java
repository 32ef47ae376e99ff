/*
 * Supplies the PromotedEntry-specific hooks of AbstractEntryDao, keeping attachments in the
 * PromotedAttachment table keyed by entry_id, which holds the entry's promoted_entry_id. The
 * attachment hooks link an attachment to its entry, reuse the id of an equal stored attachment,
 * save it with createOrUpdate, and remove all attachments of an entry, while the rating hooks do
 * nothing. deletePromoEntriesAndAttachments clears both tables together.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.EntryRating;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.PromotedAttachment;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PromoEntryDao extends AbstractEntryDao<PromotedEntry> {

    public PromoEntryDao(Class<PromotedEntry> dataClass) throws SQLException {
        super(dataClass);
    }

    public PromoEntryDao(ConnectionSource connectionSource, Class<PromotedEntry> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public PromoEntryDao(ConnectionSource connectionSource, DatabaseTableConfig<PromotedEntry> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    protected void updateAttachmentsAfterPersist(AbstractAttachment attachment) throws SQLException {
        // The cast requires every attachment passed here to be a PromotedAttachment.
        TweekabooApp.getDBHelper().getDao(PromotedAttachment.class)
                .createOrUpdate((PromotedAttachment) attachment);
    }

    @Override
    protected void fillAttachmentId(AbstractEntry entry, AbstractAttachment attachment) throws SQLException {
        // Sets the attachment's back-reference to its entry before looking up stored rows by that
        // entry's promoted_entry_id.
        PromotedEntry promoEntry = (PromotedEntry) entry;
        ((PromotedAttachment) attachment).entry = promoEntry;

        // Get stored attachment from DB.
        List<PromotedAttachment> attachments = TweekabooApp.getDBHelper().getDao(PromotedAttachment.class)
                .queryForEq("entry_id", promoEntry.promoted_entry_id);

        // Copying the id of an equal stored attachment lets a later createOrUpdate overwrite that
        // row instead of inserting a duplicate; with several equal rows the last one's id wins,
        // and with none the id is left as it was.
        for (PromotedAttachment storedAttachment : attachments) {
            if (storedAttachment.equals(attachment)) {
                attachment.id = storedAttachment.id;
            }
        }
    }

    /**
     * Promoted entries carry no rating (PromotedEntry.getRating() is null), so there is none to
     * match with a stored one.
     */
    @Override
    protected void fillRating(AbstractEntry entry, EntryRating rating) throws SQLException {
    }

    /**
     * Promoted entries carry no rating, so there is none to store.
     */
    @Override
    protected void updateRatingsAfterPersist(EntryRating rating) throws SQLException {
    }

    @Override
    protected void removeAttachmentsForEntry(AbstractEntry entry) throws SQLException {
        Dao<PromotedAttachment, Long> promoAttachmentDao = TweekabooApp.getDBHelper().getDao(PromotedAttachment.class);
        DeleteBuilder<PromotedAttachment, Long> deleteBuilder = promoAttachmentDao.deleteBuilder();
        // Matches on promoted_entry_id, so every attachment row of this entry is deleted.
        deleteBuilder.where().eq("entry_id", ((PromotedEntry) entry).promoted_entry_id);
        deleteBuilder.delete();
    }

    public void deletePromoEntriesAndAttachments() throws SQLException {
        final Dao<PromotedAttachment, Long> promoAttachmentDao =
                TweekabooApp.getDBHelper().getDao(PromotedAttachment.class);

        // Both deletes run in one transaction, so if either fails neither table is cleared;
        // attachments go first, then every promoted entry, since neither builder has a where
        // clause.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                promoAttachmentDao.deleteBuilder().delete();
                deleteBuilder().delete();

                return null;
            }
        });

    }
}
