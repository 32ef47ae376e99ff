package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

/**
 * Gson root of a notification message, wrapping its aps block.
 */
public class NotificationMessage {
    @Expose
    public NotificationAps aps;
}
