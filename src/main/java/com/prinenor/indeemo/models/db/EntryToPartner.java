/*
 * Join row linking an entry to a partner named by a string; the no-argument constructor serves
 * ORMLite when reading rows.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_to_partner")
public class EntryToPartner extends EntryLink {

    @DatabaseField
    public String partner;

	public EntryToPartner(){}

    public EntryToPartner(Entry entry, String partner) {
        this.partner = partner;
        this.entry = entry;
    }
}
