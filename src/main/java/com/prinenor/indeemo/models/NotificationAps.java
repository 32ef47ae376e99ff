package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

/**
 * Gson model of a notification's aps block, holding alert text, badge number, sound, timestamp and
 * the FCMNotificationData payload.
 */
public class NotificationAps {
    @Expose
    public String alert;
    @Expose
    public long badge;
    @Expose
    public String sound;
    @Expose
    public long timestamp;
    @Expose
    public FCMNotificationData data;
}
