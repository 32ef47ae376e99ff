package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.prinenor.indeemo.adapters.ChildAdapter;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored children as cards. A card opens that child's feed; its edit button opens
 * ProfileActivity, and the list is read again when that screen returns (request code 2).
 */
public class ChildrenActivity extends ActionBarActivitySpiced {

    private static final int RC_EDIT_CHILD = 2;

    private final String TAG = getClass().getSimpleName();

    /**
     * The adapter's backing list, refilled in place by loadChildren.
     */
    private final List<Child> children = new ArrayList<>();
    private ChildAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is only the card grid, so it is built here.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Utils.getGalleryImageColumnsNumber(this)));
        adapter = new ChildAdapter(children, this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        loadChildren();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_EDIT_CHILD) {
            loadChildren();
        }
    }

    private void loadChildren() {
        children.clear();
        try {
            Dao<Child, Long> childDao = TweekabooApp.getDBHelper().getDao(Child.class);
            children.addAll(childDao.queryForAll());
        } catch (SQLException e) {
            Log.e(TAG, "Error loading children from DB", e);
        }
        adapter.notifyDataSetChanged();
    }
}
