package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson response whose map has Long keys, which Gson parses from the JSON object's string keys,
 * plus a status flag.
 */
public class Notifications implements Serializable {
    @Expose
    public Map<Long, NotificationData> notifications = new HashMap<Long, NotificationData>();
    @Expose
    public Boolean status;
}
