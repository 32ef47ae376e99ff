/*
 * Response wrapper pairing a status flag, error text and data type with optional invite details
 * and a partner profile.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProfilePartner implements Serializable {

    @Expose
    public String dataType;

    @Expose
    public String error;

    @Expose
    public Boolean status;

    @Expose
    public InviteDetails inviteDetails;

    @Expose
    public Partner profile;

}
