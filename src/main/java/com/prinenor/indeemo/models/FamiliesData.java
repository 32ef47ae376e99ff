/*
 * One family membership record, filled by Gson from its exposed fields and stored by ORMLite in
 * the families table through FamiliesDao.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.FamiliesDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "families", daoClass = FamiliesDao.class)
public class FamiliesData implements Serializable {
    @DatabaseField(id = true)
    public long id;

    @DatabaseField
    @Expose
    public int familyId;

    @DatabaseField
    @Expose
    public String familyName;

    @DatabaseField
    @Expose
    public long relationId;

    @DatabaseField
    @Expose
    public String role;

    @DatabaseField
    @Expose
    public String firstName;

    @DatabaseField
    @Expose
    public String surname;

    @DatabaseField
    @Expose
    public String emailAddress;

    @DatabaseField
    @Expose
    public long updated;

    @DatabaseField
    @Expose
    public String photo;


}
