/*
 * Gson response carrying comments for several entries, grouped by key, along with a status flag
 * and a map of user photos.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class EntriesComments implements Serializable {
    @Expose
    private Boolean status = false;
    @Expose
    @SerializedName("entriesComments")
    private HashMap<String, HashMap<String, Comment>> entriesComments = new HashMap<String, HashMap<String, Comment>>();
    @Expose
    private HashMap<String, String> userPhotos = new HashMap<String, String>();

    public Boolean getStatus() {
        return this.status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter this response.
     */
    public HashMap<String, HashMap<String, Comment>> getEntriesCommentsHolder() {
        return this.entriesComments;
    }

    public void setEntriesCommentsHolder(HashMap<String, HashMap<String, Comment>> entriesCommentsHolder) {
        this.entriesComments = entriesCommentsHolder;
    }

    public HashMap<String, String> getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(HashMap<String, String> userPhotos) {
        this.userPhotos = userPhotos;
    }
}
