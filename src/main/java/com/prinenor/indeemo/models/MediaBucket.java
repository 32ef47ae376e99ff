package com.prinenor.indeemo.models;

import android.graphics.Bitmap;

/**
 * A media-store bucket, i.e. a folder of photos or videos on the device. It is shown either
 * through the path of one of its files or through a ready thumbnail (video buckets); the other
 * one stays null.
 */
public class MediaBucket {

    private final String id;
    private final String displayName;
    private String dataPath;
    private Bitmap thumbnail;

    public MediaBucket(String id, String displayName, String dataPath) {
        this.id = id;
        this.displayName = displayName;
        this.dataPath = dataPath;
    }

    public MediaBucket(String id, String displayName, Bitmap thumbnail) {
        this.id = id;
        this.displayName = displayName;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataPath() {
        return dataPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
