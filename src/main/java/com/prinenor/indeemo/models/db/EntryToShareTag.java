/*
 * Join row tagging an entry with a ShareTag, stored as the enum name because of ENUM_STRING.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_to_share_tag")
public class EntryToShareTag extends EntryLink {

    @DatabaseField(dataType = DataType.ENUM_STRING)
    public ShareTag shareTag;

	public EntryToShareTag(){}

    public EntryToShareTag(Entry entry, ShareTag shareTag) {
        this.entry = entry;
        this.shareTag = shareTag;
    }

    /**
     * Matches the string against enum names ignoring case, so "friends" gives FRIENDS; with no
     * match or a null string, shareTag stays null.
     */
    public EntryToShareTag(Entry entry, String shareTag) {
        this.entry = entry;
        for (ShareTag st : ShareTag.values()) {
            if (st.toString().equalsIgnoreCase(shareTag)) {
                this.shareTag = st;
                break;
            }
        }
    }

    /**
     * Equal when entry and shareTag match, ignoring id, consistent with hashCode.
     */
    @Override
    public boolean equals (Object object) {
        if (null != object && object instanceof EntryToShareTag) {
            EntryToShareTag tmp = (EntryToShareTag) object;
            return tmp.entry.equals(entry) && tmp.shareTag.equals(shareTag);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode () {
        return entry.hashCode() + 37 + shareTag.hashCode();
    }

    @Override
    public String toString() {
        // Uses the entry's localId rather than its row id.
        return "entry: "+entry.localId+"; shareTag: "+ shareTag +"; id = "+id;
    }
}
