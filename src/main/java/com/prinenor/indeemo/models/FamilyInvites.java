/*
 * Gson model of sent family invites keyed by long, on top of whatever Invite declares.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class FamilyInvites extends Invite {

    @Expose
    public Map <Long, SentFamilyInviteData> invitesSent = new HashMap<>();
}
