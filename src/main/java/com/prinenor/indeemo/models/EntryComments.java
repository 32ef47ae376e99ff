/*
 * Gson response for a single entry's comments: a status flag, the comments read from the
 * "comments" key, and a map of user photos.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class EntryComments implements Serializable {
    /**
     * status defaults to false, so a response missing it does not read as null.
     */
    @Expose
    private Boolean status = false;
    @Expose
    @SerializedName("comments")
    private HashMap<String, Comment> entryComments = new HashMap<String, Comment>();
    @Expose
    private HashMap<String, String> userPhotos = new HashMap<String, String>();

    public Boolean getStatus() {
        return this.status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public HashMap<String, String> getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(HashMap<String, String> userPhotos) {
        this.userPhotos = userPhotos;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public HashMap<String, Comment> getEntryComments() {
        return this.entryComments;
    }

    public void setEntryComments(HashMap<String, Comment> entriesCommentsHolder) {
        this.entryComments = entriesCommentsHolder;
    }
}
