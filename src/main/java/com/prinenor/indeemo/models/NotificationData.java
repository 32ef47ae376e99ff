package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.NotificationDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Notification row stored in the table named "notifications" and filled from JSON by Gson.
 */
@DatabaseTable(daoClass = NotificationDao.class, tableName = "notifications")
public class NotificationData implements Serializable {
    @Expose
    @DatabaseField
    public String type;
    @DatabaseField(id = true)
    public long id;
    @Expose
    @DatabaseField
    public String first_name;
    @Expose
    @DatabaseField
    public String surname;
    /**
     * timestamp is a Date, so ORMLite stores it as a date column and Gson must be able to parse
     * the JSON value as a date.
     */
    @Expose
    @DatabaseField
    public Date timestamp;
    @Expose
    @DatabaseField
    public String text;
}
