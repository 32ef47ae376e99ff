/*
 * Standalone received-invite row for the invite_received table. It declares its own invitationHash
 * instead of extending ReceivedInvite, and it names no DAO class, so ORMLite supplies its default
 * DAO.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "invite_received")
public class ReceivedInviteData implements Serializable {

    @DatabaseField(id = true)
    public long id;

    @Expose
    @DatabaseField
    public String invitationHash;

    @Expose
    @DatabaseField
    public String role;

    @Expose
    @DatabaseField
    public String inviterName;

    @Expose
    @DatabaseField
    public String inviterRole;

    @Expose
    @DatabaseField
    public String inviterPhoto;

    @Expose
    @DatabaseField
    public String familyName;


}
