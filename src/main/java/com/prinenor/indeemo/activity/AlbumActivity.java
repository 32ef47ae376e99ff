package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.adapters.AlbumAdapter;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.AlbumDisplayItem;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.prinenor.indeemo.requests.AlbumEditRequest;
import com.prinenor.indeemo.util.LoggedInUserRequestListener;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.prinenor.indeemo.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the stored albums (tags) as cards, each with a picture from its newest moment. A card opens
 * that album's feed; its edit button renames the album on the server, and then here.
 */
public class AlbumActivity extends ActionBarActivitySpiced {

    private final String TAG = getClass().getSimpleName();

    /**
     * The adapter's backing list, refilled in place by loadAlbums.
     */
    private final List<AlbumDisplayItem> albums = new ArrayList<>();
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lab_albums);

        // The screen is only the card grid, so it is built here.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Utils.getGalleryImageColumnsNumber(this)));
        adapter = new AlbumAdapter(albums, this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        loadAlbums();
    }

    private Dao<Album, Long> getAlbumDao() throws SQLException {
        return TweekabooApp.getDBHelper().getDao(Album.class);
    }

    /**
     * Albums in their server order. The cover is the newest of the album's moments that has a
     * picture; an album without one gets no url, and the card shows a placeholder.
     */
    private void loadAlbums() {
        albums.clear();
        try {
            for (Album album : getAlbumDao().queryBuilder().orderBy(Album.ORDER_ID_NAME_FIELD_NAME, true).query()) {
                String cover = null;
                for (Entry entry : momentManager.getEntriesByAlbum(album.id)) {
                    if (StringUtils.isNotEmpty(entry.localPhotoUrl)) {
                        cover = entry.localPhotoUrl;
                        break;
                    }
                }
                albums.add(new AlbumDisplayItem(album, cover));
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error loading albums from DB", e);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for a new name, prefilled as the hint with the current one, and sends it. The stored
     * album is renamed only when the server accepts it.
     */
    public void showEditAlbum(long albumId) {
        final Album album;
        try {
            album = getAlbumDao().queryForId(albumId);
        } catch (SQLException e) {
            Log.e(TAG, "Error loading album " + albumId, e);
            return;
        }
        if (album == null) {
            return;
        }

        MaterialDialogHelper.Companion.getInstance().showInputModalDialog(this, album.name,
                getString(R.string.button_ok), getString(R.string.button_cancel),
                newName -> renameAlbum(album, newName));
    }

    private void renameAlbum(final Album album, final String newName) {
        AlbumEditRequest request = new AlbumEditRequest(Prefs.getUserHash(this), album, newName);
        getOnlineSpiceManager().execute(request, new LoggedInUserRequestListener<MsgOrErrorResponseModel>(this) {
            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
                Toast.makeText(AlbumActivity.this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(MsgOrErrorResponseModel result) {
                super.onRequestSuccess(result);
                if (!result.status) {
                    Toast.makeText(AlbumActivity.this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                    return;
                }
                album.name = newName;
                try {
                    getAlbumDao().update(album);
                } catch (SQLException e) {
                    Log.e(TAG, "Error saving album " + album.id, e);
                }
                loadAlbums();
            }
        });
    }
}
