/*
 * Singleton for TaskListEntry rows that adds two list queries to GenericManager. getAll runs a
 * query with no ORDER BY, so row order is whatever the database returns, while findByIds returns
 * the rows whose id is in the given collection, sorted by id ascending. Both log an SQLException
 * and return an empty list.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.models.TaskListEntry;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TasklistManager extends GenericManager<TaskListEntry, Long> {

    private static volatile TasklistManager instance;

    private TasklistManager() {
        super(TaskListEntry.class, Long.class);
    }

    public static TasklistManager instance() {
        if (instance == null) {
            synchronized (TasklistManager.class) {
                if (instance == null) {
                    instance = new TasklistManager();
                }
            }
        }
        return instance;
    }

    @Override
    public List<TaskListEntry> getAll() {
        List<TaskListEntry> taskListEntries = new ArrayList<TaskListEntry>();
        try {
            taskListEntries = dao.queryBuilder().query();
        } catch (SQLException e) {
            Log.e(TAG, "Error getting all TaskListEntry", e);
        }

        return taskListEntries;
    }

    /**
     * Ids with no matching row are simply absent from the result, and a repeated id still yields
     * its row once, since the filter is an IN clause.
     */
    public List<TaskListEntry> findByIds(Collection<Long> ids) {
        List<TaskListEntry> taskListEntries = new ArrayList<TaskListEntry>();
        try {
            QueryBuilder<TaskListEntry, Long> qb = dao.queryBuilder();
            Where<TaskListEntry, Long> where = qb.where();
            where.in("id", ids);
            taskListEntries = qb.orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error getting TaskListEntry by id", e);
        }
        return taskListEntries;
    }

}
