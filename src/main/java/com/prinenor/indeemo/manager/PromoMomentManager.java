/*
 * Singleton manager for locally stored promoted entries. getAll returns them newest id first,
 * replaceAllPromoEntries swaps the whole stored set for a new collection inside one ORMLite batch,
 * and deleteAll clears entries together with their attachments. SQL errors are logged rather than
 * thrown.
 */
package com.prinenor.indeemo.manager;

import android.util.Log;

import com.prinenor.indeemo.dao.PromoEntryDao;
import com.prinenor.indeemo.models.PromotedEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class PromoMomentManager extends GenericManager<PromotedEntry, Long> {
    private static volatile PromoMomentManager instance = null;
    private PromoMomentManager() {
        super(PromotedEntry.class, Long.class);
    }

    public static PromoMomentManager instance() {
        if (instance == null) {
            synchronized (PromoMomentManager.class) {
                if (instance == null) {
                    instance = new PromoMomentManager();
                }
            }
        }
        return instance;
    }

    @Override
    public List<PromotedEntry> getAll(){
        List<PromotedEntry> resultList = new ArrayList<>();
        try {
            // Passing false to orderBy sorts promoted_entry_id in descending order; on error the
            // empty list is returned.
            resultList=dao.queryBuilder().orderBy("promoted_entry_id",false).query();
        } catch (SQLException e) {
            Log.e(TAG, "Delete error for " + entityClass.getSimpleName(), e);
        }
        return resultList;
    }

    public void replaceAllPromoEntries(final Collection<PromotedEntry> newPromoEntries) {
        try {
            // callBatchTasks runs the delete and the inserts as one batch; an exception from any
            // create leaves call, is logged below, and the remaining entries are not created.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ((PromoEntryDao) dao).deletePromoEntriesAndAttachments();
                    for (PromotedEntry entry : newPromoEntries) {
                        create(entry);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error replacing promo moments", e);
        }
    }

    public void deleteAll() {
        try {
            ((PromoEntryDao) dao).deletePromoEntriesAndAttachments();
        } catch (SQLException e) {
            Log.e(TAG, "Removing all " + entityClass.getSimpleName() + " error", e);
        }
    }
}
