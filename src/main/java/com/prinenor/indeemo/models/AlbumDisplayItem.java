package com.prinenor.indeemo.models;

/**
 * One row of the album list: the album itself plus the url of its cover picture, which is
 * empty or null when the album has no picture yet.
 */
public class AlbumDisplayItem {

    private final Album album;
    private final String url;

    public AlbumDisplayItem(Album album, String url) {
        this.album = album;
        this.url = url;
    }

    public long getAlbumId() {
        return album.id;
    }

    public String getName() {
        return album.name;
    }

    public String getUrl() {
        return url;
    }
}
