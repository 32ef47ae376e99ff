package com.prinenor.indeemo.models;

import com.prinenor.indeemo.models.ws.AlbumResponseModel;
import com.prinenor.indeemo.models.ws.OnlineStatusResponseModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson result of a sync call, grouping notifications, profile, timeline entries, entry comments,
 * profile tags, online status, partner profile and family under their own JSON keys.
 */
public class Result implements Serializable {
    @Expose
    public List<NotificationData> notifications;
    @Expose
    public Profile profile;
    @Expose
    public EntriesTimeLineLimitTimeStamp<Entry> entriestimelinelimittimestamp;
    @Expose
    public EntriesComments entriescomments;
    /**
     * The field names are the JSON keys, so profiletags is read as an AlbumResponseModel and
     * blur_faces as an OnlineStatusResponseModel.
     */
    @Expose
    public AlbumResponseModel profiletags;
    @Expose
    public OnlineStatusResponseModel blur_faces;
    @Expose
    public ProfilePartner profilepartner;
    @Expose
    public Family family;
}
