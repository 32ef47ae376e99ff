/*
 * Promoted entry stored in the promoted_entry table by PromoEntryDao and exchanged through Gson,
 * specializing AbstractEntry with its own attachment type. ORMLite creates and refreshes the
 * attachment row along with the entry, and createAttachment builds a new one already linked back
 * to this entry.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.PromoEntryDao;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.PromotedAttachment;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = PromoEntryDao.class, tableName = "promoted_entry")
public class PromotedEntry extends AbstractEntry{

    /**
     * Column name of promoted_entry_id, for queries by that value.
     */
    public static final String PROMOTED_ENTRY_ID_FIELD_NAME = "promoted_entry_id";

    @Expose
    @DatabaseField()
    public long promoted_entry_id;

    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PromotedAttachment attachment;

    @Override
    public AbstractAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Class getAttachmentClass() {
        return PromotedAttachment.class;
    }

    /**
     * Promoted entries carry no rating.
     */
    @Override
    public EntryRating getRating() {
        return null;
    }

    @Override
    public AbstractAttachment createAttachment() {
        // The new attachment points back to this entry, but it is not stored in this entry's
        // field, so getAttachment keeps returning the previously held attachment.
        PromotedAttachment attachment = new PromotedAttachment();
        attachment.entry = this;

        return attachment;
    }
}
