/*
 * Join row in entry_to_child linking an entry to a child, with an orderBy value for sorting. The
 * child is loaded automatically when the row is read; the entry field comes from EntryLink.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_to_child")
public class EntryToChild extends EntryLink {

    public static final String CHILD_FIELD_NAME = "child_id";

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Child child;

    @DatabaseField()
    public long orderBy;

    /**
     * No-argument constructor for ORMLite to build rows when reading.
     */
    public EntryToChild(){}

    public EntryToChild(Entry entry, long orderBy, Child child) {
        this.entry = entry;
        this.child = child;
        this.orderBy = orderBy;
    }

    @Override
    public int hashCode() {
        // Combines the entry and child hashes, consistent with equals; both must be set.
        return entry.hashCode() + 37 + child.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Ignores orderBy, so the same entry and child pair with a different order counts as the
        // same link.
        return o != null && o instanceof EntryToChild && ((EntryToChild) o).entry.equals(entry) && ((EntryToChild) o).child.equals(child);
    }
}
