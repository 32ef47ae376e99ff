package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's albums (profile tags). Each key is an album id, and its map holds that album's
 * fields as strings (title, order_id, enable_rating). AlbumDao stores them.
 */
public class AlbumResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public Map<Long, HashMap<String, String>> tags = new HashMap<>();
}
