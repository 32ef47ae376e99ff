package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The server ids of every entry still on the user's timeline. Local entries whose id is not
 * listed have been deleted on the server.
 */
public class EntriesIdsModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public List<Long> ids = new ArrayList<>();

    /**
     * The same ids, for callers that read them as entriesIds.values().
     */
    public EntriesIds getEntriesIds() {
        return new EntriesIds(ids);
    }

    /**
     * A read view over the ids of this response.
     */
    public static class EntriesIds {

        private final List<Long> ids;

        EntriesIds(List<Long> ids) {
            this.ids = ids;
        }

        public Collection<Long> values() {
            return ids;
        }
    }
}
