/*
 * Base for the per-entity managers: wraps an ORMLite Dao for one entity and id type and exposes
 * create, update, delete and lookup calls that log SQLExceptions instead of throwing them.
 * Subclasses pass their entity and id classes to the constructor, then setContext fetches the dao
 * from the application's database helper; every operation needs that dao to be set first. Saving
 * an Entry also logs its localId and videoStatus.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Entry;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericManager<T, ID> {

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected TweekabooApp application;

    protected Dao<T, ID> dao;

    protected Class<T> entityClass;

    protected Class<ID> idClass;

    protected GenericManager(Class<T> entityClass, Class<ID> idClass) {
        this.entityClass = entityClass;
        this.idClass = idClass;
    }

    /**
     * If getDao throws, the error is only logged and dao keeps whatever value it had before.
     */
    public void setContext(TweekabooApp application) {
        this.application = application;
        try {
            setDao(TweekabooApp.getDBHelper().getDao(entityClass));
        } catch (SQLException e) {
            Log.e(TAG, "Error create dao for class " +
                    entityClass.getSimpleName(), e);
        }
    }

    public void setDao(Dao<T, ID> dao) {
        this.dao = dao;
    }

    /**
     * Same as createOrUpdate, so an entity whose id already exists updates that row rather than
     * failing.
     */
    public void create(T entity) {
        createOrUpdate(entity);
    }

    public void update(T entity) {
        try {
            dao.update(entity);
            if (entity instanceof Entry)
                Log.e("Indeemo/",
                        "On Entry Upserted id = " + ((Entry) entity).localId
                                + " / videoStatus = " + ((Entry) entity).videoStatus);
        } catch (SQLException e) {
            Log.e(TAG, "Upsert error for " + entityClass.getSimpleName(), e);
        }
    }

    public void createOrUpdate(T entity) {
        try {
            dao.createOrUpdate(entity);
            if (entity instanceof Entry)
                Log.e("Indeemo/",
                        "On Entry Upserted id = " + ((Entry) entity).localId
                                + " / videoStatus = " + ((Entry) entity).videoStatus);
        } catch (SQLException e) {
            Log.e(TAG, "Upsert error for " + entityClass.getSimpleName(), e);
        }
    }

    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            Log.e(TAG, "Delete error for " + entityClass.getSimpleName(), e);
        }
    }

    public List<T> getAll() {
        List<T> list = new ArrayList<T>();
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null both when no row has this id and when the query fails, so callers cannot tell
     * the two apart.
     */
    public T findById(ID id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, "Error getting " + entityClass.getSimpleName() + " by id", e);
            return null;
        }
    }
}
