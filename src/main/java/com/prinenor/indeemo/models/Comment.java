/*
 * Comment on an entry, parsed from JSON by Gson and stored by ORMLite with id as the primary key.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Comment implements Serializable {

    /**
     * ORMLite names a foreign column after the field with "_id" appended, so this matches the
     * column for the entry field.
     */
    public static final String ENTRY_FIELD_NAME = "entry_id";

    @Expose
    @DatabaseField
    public int familyId;

    @Expose
    @DatabaseField
    public long addedBy;

    @Expose
    @DatabaseField
    public long updated;

    @Expose
    @DatabaseField(id = true)
    public long id;

    @Expose
    @DatabaseField
    public int viewed;

    /**
     * String fields start as empty strings, so JSON that omits them leaves "" rather than null.
     */
    @Expose
    @DatabaseField
    public String added = "";

    @Expose
    @DatabaseField
    public String firstName = "";

    @Expose
    @DatabaseField
    public String surname = "";

    @Expose
    @DatabaseField
    public String comment = "";

    @DatabaseField
    public String photoUrl = "";

    /**
     * Without foreignAutoRefresh, a loaded Comment holds an Entry with only its id filled in.
     */
    @DatabaseField(foreign = true)
    public Entry entry;

    @DatabaseField
    public boolean pendingSync;

    @DatabaseField
    public long entryId;

    public Comment() {

    }

    public Comment(Entry entry) {

        this.entry = entry;
    }

}
