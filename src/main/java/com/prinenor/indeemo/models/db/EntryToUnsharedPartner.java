/*
 * Join row linking an entry to an unshared partner kept as a plain string, in its own table apart
 * from the partner links.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_to_unshared_partner")
public class EntryToUnsharedPartner extends EntryLink {

    @DatabaseField
    public String unsharedPartner;

	public EntryToUnsharedPartner(){}

    public EntryToUnsharedPartner(Entry entry, String unsharedPartner) {
        this.entry = entry;
        this.unsharedPartner = unsharedPartner;
    }
}
