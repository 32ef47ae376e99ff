/*
 * Received family invite row stored in invite_family_received through ReceivedFamilyInviteDao;
 * ORMLite also maps the invitationHash field inherited from ReceivedInvite, so the table holds
 * that column plus the ones here.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.dao.ReceivedFamilyInviteDao;
import com.prinenor.indeemo.models.db.ReceivedInvite;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "invite_family_received", daoClass = ReceivedFamilyInviteDao.class)
public class ReceivedFamilyInviteData extends ReceivedInvite {

    @DatabaseField(id = true)
    public long id;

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
