/*
 * Singleton manager for Child rows, built on the dao and TAG inherited from GenericManager. It
 * finds the children linked to an entry through the EntryToChild table and hands web-service
 * payloads to ChildDao for storage. Both methods log SQL failures instead of throwing them.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.dao.ChildDao;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.db.EntryToChild;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChildManager extends GenericManager<Child, Long> {

    private static volatile ChildManager instance = null;

    private ChildManager() {
        super(Child.class, Long.class);
    }

    /**
     * Double-checked locking: the volatile field lets the second null check inside the lock see a
     * fully built instance.
     */
    public static ChildManager instance() {
        if (instance == null) {
            synchronized (ChildManager.class) {
                if (instance == null) {
                    instance = new ChildManager();
                }
            }
        }
        return instance;
    }

    public List<Child> getChildrenByEntry(Entry entity) {
        List<Child> resultList=new ArrayList<>();
        try {
            // Builds a subquery on EntryToChild filtered by entry_id = entity.localId and joins it
            // into the Child query; no links, or an SQL error, gives an empty list.
            QueryBuilder<EntryToChild, ?> queryBuilder = TweekabooApp.getDBHelper().getDao(EntryToChild.class)
                    .queryBuilder();
            queryBuilder.where().eq("entry_id", entity.localId);
            resultList = dao.queryBuilder()
                    .join(queryBuilder)
                    .query();
        }
        catch (SQLException e) {
            Log.e(TAG, "Error load children by entry", e);
        }
        return resultList;
    }

    public void persistDataFromWS(Serializable wsObject) {
        try {
            ((ChildDao) dao).persistRetrievedData(wsObject);
        } catch (SQLException e) {
            Log.e(TAG, "Error persisting WS child data", e);
        }
    }
}
