package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.EntryRatingDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row for an entry's rating, with a generated id and equality based on the owning entry.
 */
@DatabaseTable(daoClass = EntryRatingDao.class)
public class EntryRating implements Serializable {

    public static final String ENTRY_FIELD_NAME = "entry_id";

    /**
     * generatedId makes the database assign the key on insert, so a new rating keeps id 0 until it
     * is created.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @Expose
    @DatabaseField
    public int rating_level;
    @Expose
    @DatabaseField
    public int rating_id;
    @Expose
    @DatabaseField
    public String rating_value;
    @Expose
    @DatabaseField
    public int emoji;
    /**
     * foreignAutoRefresh loads the whole Entry along with the rating.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Entry entry;

    @Override
    public int hashCode() {
        // The hash comes from the entry, matching equals, offset by 39.
        return 39 + this.entry.hashCode();
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (!(otherObject instanceof EntryRating)) {
            return false;
        }

        // A rating without an entry equals nothing, not even itself.
        if (this.entry == null) {
            return false;
        }

        return this.entry.equals(((EntryRating) otherObject).entry);
    }
}
