package com.prinenor.indeemo.activity;

import android.os.Bundle;

import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;

import java.util.List;

/**
 * The timeline screen limited to the moments filed under one album (the "albumId" extra), titled
 * with the album's name (the "albumName" extra).
 */
public class AlbumFeedActivity extends MainActivity {

    public static final String EXTRA_ALBUM_ID = "albumId";
    public static final String EXTRA_ALBUM_NAME = "albumName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_ALBUM_NAME));
    }

    @Override
    public List<? extends AbstractEntry> pullEntriesFromDB() {
        // Only moments whose first album is this one, newest first.
        return momentManager.getEntriesByAlbum(getIntent().getLongExtra(EXTRA_ALBUM_ID, 0));
    }
}
