package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.TaskListEntry;
import com.prinenor.indeemo.models.ws.TaskListData;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Stores the tasks of a task list response as TaskListEntry rows.
 */
public class TasklistDao extends WsResponseDao<TaskListEntry, Long> {

    public TasklistDao(Class<TaskListEntry> dataClass) throws SQLException {
        super(dataClass);
    }

    public TasklistDao(ConnectionSource connectionSource, Class<TaskListEntry> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public TasklistDao(ConnectionSource connectionSource, DatabaseTableConfig<TaskListEntry> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public void persistRetrievedData(Serializable data) throws SQLException {
        // Only TaskListData is accepted; anything else, including null, throws
        // IllegalArgumentException.
        if (!(data instanceof TaskListData)) {
            throw new IllegalArgumentException("Expected " + TaskListData.class);
        }
        TaskListData taskListData = (TaskListData) data;
        if (taskListData.getTasks() == null) {
            return;
        }
        // Tasks are keyed by their server id, so a repeat sync updates the existing rows. Tasks
        // missing from the response are not deleted.
        for (TaskListEntry task : taskListData.getTasks()) {
            createOrUpdate(task);
        }
    }
}
