/*
 * Folder-list entry built in one of two ways: from a media bucket plus a thumbnail file path, or
 * from a thumbnail resource id alone.
 */
package com.prinenor.indeemo.gallery;

import com.prinenor.indeemo.models.MediaBucket;

public class FolderListItem {

    private MediaBucket mediaBucket;
    private String filePath;
    private int thumbnail;

    /**
     * Leaves thumbnail at its default of 0.
     */
    public FolderListItem(MediaBucket mediaBucket, String thumbnailPath) {
        this.filePath = thumbnailPath;
        this.mediaBucket = mediaBucket;
    }

    /**
     * Leaves mediaBucket and filePath null; action items are built through this form.
     */
    public FolderListItem(int thumbnailId) {
        this.thumbnail = thumbnailId;
    }

    public MediaBucket getMediaBucket() {
        return mediaBucket;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public String getFilePath() {
        return filePath;
    }
}
