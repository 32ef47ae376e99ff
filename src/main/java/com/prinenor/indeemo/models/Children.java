/*
 * Gson model for a response holding a status flag and a map of Child objects keyed by string.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Children implements Serializable {

    @Expose
    @SerializedName("status")
    public Boolean status;

    @Expose
    @SerializedName("children")
    public HashMap<String, Child> children = new HashMap<>();
}
