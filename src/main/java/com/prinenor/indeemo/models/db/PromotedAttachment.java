/*
 * Attachment row in promoted_attachment, owned by one PromotedEntry through the entry_id column,
 * which ORMLite refreshes when loading.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.dao.AbstractAttachmentDao;
import com.prinenor.indeemo.models.PromotedEntry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = AbstractAttachmentDao.class, tableName = "promoted_attachment")
public class PromotedAttachment extends AbstractAttachment {

    /**
     * Column name of the owning entry's foreign key.
     */
    public static final String ENTRY_FIELD_NAME = "entry_id";

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PromotedEntry entry;

    @Override
    public int hashCode() {
        // Hash and equality depend only on the owning entry; without one the hash is a constant.
        return (entry == null ? 0 : entry.hashCode()) + 37;
    }

    @Override
    public boolean equals(Object o) {
        // An attachment with no entry equals nothing, not even itself, while its hash stays the
        // constant 37; with an entry whose hash is 42, the hash is 79.
        return o != null && o instanceof PromotedAttachment && entry != null && entry.equals(((PromotedAttachment) o).entry);
    }
}
