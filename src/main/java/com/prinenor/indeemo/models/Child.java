/*
 * Child record that ORMLite persists through ChildDao and that Gson exchanges through its exposed
 * fields. Identity rests only on the numeric id, which is also the table's primary key, so
 * equality and hashing ignore every other field.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.ChildDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = ChildDao.class)
public class Child implements Serializable {

    /**
     * Starts every string field as empty rather than null, so callers can read them before any
     * value is loaded.
     */
    public Child(){
        this.firstName = "";
        this.photo = "";
        this.gender = "";
        this.dateOfBirth = "";
        this.timeOfBirth = "";
        this.weightAtBirth = "";
        this.heightAtBirth = "";
        this.placeOfBirth = "";
    }


    /**
     * Column name of the id field, for building queries by id.
     */
    public static final String ID_FIELD_NAME = "id";

    @Expose
    @DatabaseField(id = true)
    public long id;

    @Expose
    @DatabaseField()
    public String firstName;

    @Expose
    @DatabaseField()
    public String photo;

    @Expose
    @DatabaseField()
    public String gender;

    @Expose
    @DatabaseField()
    public String dateOfBirth;

    @Expose
    @DatabaseField()
    public String timeOfBirth;

    @Expose
    @DatabaseField()
    public String weightAtBirth;

    @Expose
    @DatabaseField()
    public String heightAtBirth;

    @Expose
    @DatabaseField()
    public String placeOfBirth;

    @Expose
    @DatabaseField()
    public int updated;

    @Override
    public String toString() {
        return firstName;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, then adds 37; for
        // example, id 5 gives 5 ^ 0 + 37 = 42.
        return (int) (id ^ id >>> 32) + 37;
    }

    @Override
    public boolean equals(Object o) {
        // Two children with the same id are equal even when their other fields differ, which
        // matches hashCode.
        return o instanceof Child && id == ((Child) o).id;
    }
}
