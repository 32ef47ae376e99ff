/*
 * Abstract base giving received-invite models a shared exposed, persisted invitationHash.
 */
package com.prinenor.indeemo.models.db;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class ReceivedInvite implements Serializable {

    /**
     * Matches the field name, which ORMLite uses as the column name by default.
     */
    public static final String INVITATION_HASH_FIELD_NAME = "invitationHash";

    @Expose
    @DatabaseField
    public String invitationHash;
}
