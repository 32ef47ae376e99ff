package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson response wrapping the user's Person profile with a status flag.
 */
public class Profile implements Serializable {
    @Expose
    public Person profile;
    @Expose
    public Boolean status;
}
