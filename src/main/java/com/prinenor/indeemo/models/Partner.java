/*
 * Serializable partner profile mapped by Gson, with both camelCase and snake_case field names
 * matching the JSON keys as they stand.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Partner implements Serializable {

    @Expose
    public long invited_user;

    @Expose
    public String surname;

    @Expose
    public String signup_date;

    @Expose
    public String lang;

    @Expose
    public String firstName;

    @Expose
    public long userId;

    /**
     * A boxed Long, unlike the other numeric fields, so it stays null when the value is absent
     * from the JSON.
     */
    @Expose
    public Long block_newsletters;

    @Expose
    public long familyId;

    @Expose
    public String emailAddress;

    @Expose
    public String photo;

    @Expose
    public String registered_via;

    @Expose
    public String role;

    @Expose
    public String app_version;

    @Expose
    public String user_type;

    @Expose
    public long updated;

    @Expose
    public String secondEmail;
}
