package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson wrapper around the single entry object in a response.
 */
public class EntryData implements Serializable {
    @Expose
    public Entry entry;
}
