/*
 * Gson model of received friend invites keyed by long, extending Invite like the sent-invite
 * model.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class FriendsInvitesReceived extends Invite {

    @Expose
    public Map<Long, ReceivedFriendInviteData> receivedInvites = new HashMap<>();
}
