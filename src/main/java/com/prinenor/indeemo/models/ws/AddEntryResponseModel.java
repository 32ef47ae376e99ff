package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.EntryData;
import com.google.gson.annotations.Expose;

/**
 * Answer to adding or editing an entry. On success entryData.entry is the entry as the server
 * stored it, with its server id; on failure entryData is null and error says why.
 */
public class AddEntryResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public EntryData entryData;
}
