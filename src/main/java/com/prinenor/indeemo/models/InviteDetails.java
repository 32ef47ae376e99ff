/*
 * Serializable invite details exchanged through Gson: the invitee's name, role, email, birthday,
 * an invite hash string and a numeric updated value.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InviteDetails implements Serializable {

    @Expose
    public String firstName;

    @Expose
    public String role;

    @Expose
    public String surname;

    @Expose
    public String emailAddress;

    @Expose
    public String inviteHash;

    @Expose
    public String birthday;

    @Expose
    public long updated;
}
