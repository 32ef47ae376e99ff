/*
 * Join row placing an entry in an album at position orderBy.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_to_album")
public class EntryToAlbum extends EntryLink {

    public static final String ALBUM_FIELD_NAME = "album_id";

    @DatabaseField (foreign = true, foreignAutoRefresh = true)
    public Album album;

    @DatabaseField
    public long orderBy;

	/**
	 * No-argument constructor that ORMLite uses when reading rows.
	 */
	public EntryToAlbum(){}

    public EntryToAlbum(Entry entry, long orderBy, Album album) {
        this.entry = entry;
        this.album = album;
        this.orderBy = orderBy;
    }

    /**
     * Equality ignores id and orderBy, so two links of the same entry and album are equal whatever
     * their position. Entry and album must be non-null here and in hashCode.
     */
    @Override
    public boolean equals (Object object) {
        if (null != object && object instanceof EntryToAlbum) {
            EntryToAlbum tmp = (EntryToAlbum) object;
            return tmp.entry.equals(entry) && tmp.album.equals(album);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode () {
        return entry.hashCode() + 37 + album.hashCode();
    }
}
