/*
 * ORMLite attachment row linked to its owning Entry, with equality taken from that entry, so any
 * two attachments of equal entries compare equal.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.AbstractAttachmentDao;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = AbstractAttachmentDao.class)
public class Attachment extends AbstractAttachment {

    /**
     * foreignAutoRefresh loads the full Entry whenever the attachment is read, not just the
     * entry's id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Entry entry;

    @Override
    public int hashCode() {
        // The hash uses only entry, like equals; an attachment without an entry hashes to a
        // constant.
        return 37 + (this.entry == null ? 0 : this.entry.hashCode());
    }

    @Override
    public boolean equals(Object otherObject) {
        boolean result = false;

        if (otherObject != null) {
            if (otherObject instanceof Attachment) {
                Attachment otherAttachment = (Attachment) otherObject;
                // With a null entry the result stays false for every argument.
                if (this.entry != null) {
                    result = this.entry.equals(otherAttachment.entry);
                }
            }
        }

        return result;
    }

}
