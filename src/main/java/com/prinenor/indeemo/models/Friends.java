/*
 * Gson model for a friends response: a status flag plus FriendsData records keyed by long.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Friends implements Serializable {

    @Expose
    public Boolean status;

    @Expose
    public Map<Long,FriendsData> friends = new HashMap<>();

}
