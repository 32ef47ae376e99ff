/*
 * Gson model of received family invites keyed by long, extending Invite like the sent-invite
 * model.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class FamilyInvitesReceived extends Invite {

    @Expose
    public Map<Long, ReceivedFamilyInviteData> receivedInvites = new HashMap<>();
}
