/*
 * Sent family invite, parsed by Gson and stored in invite_family_sent through SentFamilyInviteDao.
 * FamilyInvites holds these keyed by long, and each one declares its own invitationHash rather
 * than inheriting it as the received models do.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.SentFamilyInviteDao;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "invite_family_sent", daoClass = SentFamilyInviteDao.class)
public class SentFamilyInviteData implements Serializable {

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
    public String familyName;

    @Expose
    @DatabaseField
    public String firstName;

    @Expose
    @DatabaseField
    public String emailAddress;

    @Expose
    @DatabaseField
    public long updated;

    @Expose
    @DatabaseField
    public String photo;

    @Expose
    @DatabaseField
    public String inviterName;

    @Expose
    @DatabaseField
    public String inviterPhoto;


}
