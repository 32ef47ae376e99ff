/*
 * Fetches one of four invite lists, chosen by the Class passed in. The constructor gives that
 * class to RoboSpice as the result type and keeps it. loadDataFromNetwork compares it with the
 * four known model classes to pick the matching service call for the hash.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.FamilyInvites;
import com.prinenor.indeemo.models.FamilyInvitesReceived;
import com.prinenor.indeemo.models.FriendsInvites;
import com.prinenor.indeemo.models.FriendsInvitesReceived;
import com.prinenor.indeemo.models.Invite;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class InvitesGetAllRequest<T extends Invite> extends RetrofitSpiceRequest<T, TweekabooApi> {

    private String hash;
    private Class<T> inviteClass;

    public InvitesGetAllRequest(String hash, Class<T> inviteClass) {
        super(inviteClass, TweekabooApi.class);
        this.hash = hash;
        this.inviteClass = inviteClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadDataFromNetwork() throws Exception {
        // Matching uses equals, so only these exact classes are accepted. A subclass of one of
        // them, or any other Invite type, falls through to the final branch.
        if (this.inviteClass.equals(FriendsInvites.class)) {
            return (T) getService().getSentFriendsInvites(this.hash);
        } else if (this.inviteClass.equals(FriendsInvitesReceived.class)) {
            return (T) getService().getReceivedFriendsInvites(this.hash);
        } else if (this.inviteClass.equals(FamilyInvites.class)) {
            return (T) getService().getSentFamilyInvites(this.hash);
        } else if (this.inviteClass.equals(FamilyInvitesReceived.class)) {
            return (T) getService().getReceivedFamilyInvites(this.hash);
        } else {
            // An unsupported class is reported only when RoboSpice runs the request, not when it
            // is constructed.
            throw new IllegalArgumentException("Invite class is unknown: " + this.inviteClass);
        }
    }
}
