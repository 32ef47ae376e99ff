package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

/**
 * Gson payload of a push notification, holding an entry id and a type string.
 */
public class FCMNotificationData {
    @Expose
    public long ENTRY_ID;
    @Expose
    public String TYPE;
}
