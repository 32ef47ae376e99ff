/*
 * ORMLite table entity for an album, accessed through AlbumDao and Serializable, whose identity
 * for equality and hashing is its numeric id alone.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.AlbumDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = AlbumDao.class)
public class Album implements Serializable {

    /**
     * These column-name constants are for queries; note that order_id is stored as a String, not a
     * number.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String ORDER_ID_NAME_FIELD_NAME = "order_id";

    /**
     * id is the primary key and is supplied by the caller rather than generated by the database.
     */
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String order_id;
    @DatabaseField
    public String enable_rating;

    public Album()
    {

    }

    public Album(long id, String name, String order_id, String enable_rating)
    {
        this.id = id;
        this.name = name;
        this.order_id = order_id;
        this.enable_rating = enable_rating;
    }

    @Override
    public String toString() {
        // Prints as id and name joined by a colon, for example "5:Holiday".
        return Long.toString(this.id)+":"+this.name;
    }

    //override the hashCode method also from java object class
    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, then adds 37; id 5
        // gives 42.
        return 37+(int)(this.id ^ (this.id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // Only another Album with the same id matches; name, order_id and enable_rating are
        // ignored, which keeps this consistent with hashCode.
        boolean matched = false;
        if(obj!=null) {
            if (obj instanceof Album) {
                Album otherAlbum = (Album) obj;
                if (this.id == otherAlbum.id) {
                    matched = true;
                }
            }
        }

        return matched;
    }
}
