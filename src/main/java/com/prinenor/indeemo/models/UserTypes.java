/*
 * Gson model mapping user-type keys to their Branding; the constructor starts with an empty
 * HashMap so a fresh instance can be queried.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class UserTypes {
    @Expose
    public Map<String,Branding> userTypes;

    public UserTypes() {
        userTypes = new HashMap<>();
    }
}
