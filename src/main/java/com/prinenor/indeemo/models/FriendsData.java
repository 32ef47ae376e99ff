/*
 * One friend record, filled by Gson from its exposed fields and stored by ORMLite in the friends
 * table through FriendsDao.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.FriendsDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "friends", daoClass = FriendsDao.class)
public class FriendsData implements Serializable {

    @DatabaseField(id = true)
    public long id;

    @Expose
    @DatabaseField
    public int familyId;

    @Expose
    @DatabaseField
    public String familyName;

    @Expose
    @DatabaseField
    public long relationId;

    @Expose
    @DatabaseField
    public String role;

    @Expose
    @DatabaseField
    public String firstName;

    @Expose
    @DatabaseField
    public String surname;

    @Expose
    @DatabaseField
    public String emailAddress;

    @Expose
    @DatabaseField
    public long updated;

    @Expose
    @DatabaseField
    public String photo;


}
