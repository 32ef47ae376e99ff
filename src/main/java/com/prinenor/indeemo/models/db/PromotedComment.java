/*
 * Comment row in promoted_comment tied to a PromotedEntry, which is stored by id and, unlike the
 * attachment's entry, not refreshed automatically.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.PromotedEntry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "promoted_comment")
public class PromotedComment extends AbstractComment {
    @DatabaseField(foreign = true)
    public PromotedEntry entry;

    /**
     * Empty constructor used by ORMLite when reading rows.
     */
    public PromotedComment(){}

    public PromotedComment(PromotedEntry entry) {
        this.entry = entry;
    }
}
