package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Sends a reminder for a pending friend invitation.
 */
public class InviteFriendReminderRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String inviteHash;

    private String userHash;

    /**
     * Takes the invite hash first, then the user hash. Both are strings, so swapping them still
     * compiles.
     */
    public InviteFriendReminderRequest(String inviteHash, String userHash) {
        super(MsgOrErrorResponseModel.class, TweekabooApi.class);
        this.inviteHash = inviteHash;
        this.userHash = userHash;
    }

    @Override
    public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
        return getService().sendFriendInviteReminder(this.inviteHash, this.userHash);
    }
}
