package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.EntryToChild;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.util.Constants;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The timeline screen limited to the moments tagged with one child (the "childId" extra), titled
 * with the child's name (the "childName" extra). Each moment's date also shows the child's age
 * then, counted from the child's date of birth.
 */
public class ChildFeedActivity extends MainActivity {

    public static final String EXTRA_CHILD_ID = "childId";
    public static final String EXTRA_CHILD_NAME = "childName";

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_CHILD_NAME));
    }

    private long getChildId() {
        return getIntent().getLongExtra(EXTRA_CHILD_ID, 0);
    }

    @Override
    public List<? extends AbstractEntry> pullEntriesFromDB() {
        List<Entry> entries = new ArrayList<>();
        try {
            Dao<EntryToChild, Long> linkDao = TweekabooApp.getDBHelper().getDao(EntryToChild.class);
            Set<Long> entryIds = new HashSet<>();
            for (EntryToChild link : linkDao.queryForEq(EntryToChild.CHILD_FIELD_NAME, getChildId())) {
                if (link.entry != null) {
                    entryIds.add(link.entry.localId);
                }
            }
            // The full timeline keeps its sort order; only this child's moments are kept.
            for (Entry entry : momentManager.getAll()) {
                if (entryIds.contains(entry.localId)) {
                    entries.add(entry);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error loading the child's moments", e);
        }
        return entries;
    }

    /**
     * Null when the child is not stored or its date of birth does not parse, which leaves the
     * dates without an age.
     */
    @Override
    public Date getChildFilterDOB() {
        try {
            Dao<Child, Long> childDao = TweekabooApp.getDBHelper().getDao(Child.class);
            Child child = childDao.queryForId(getChildId());
            if (child != null && child.dateOfBirth != null && !child.dateOfBirth.isEmpty()) {
                return Constants.TWEEKABOO_DB_DATE_FORMAT.parse(child.dateOfBirth);
            }
        } catch (SQLException | ParseException e) {
            Log.e(TAG, "Error reading the child's date of birth", e);
        }
        return null;
    }
}
