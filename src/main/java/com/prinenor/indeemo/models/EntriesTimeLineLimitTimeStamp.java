/*
 * Generic Gson response holding a status flag and a string-keyed map of entries of type T, plus
 * the error fields inherited from ModelWithError.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.ModelWithError;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class EntriesTimeLineLimitTimeStamp<T extends AbstractEntry> extends ModelWithError {

    @Expose
    public Boolean status;

    @Expose
    public Map<String, T> entries = new HashMap<String, T>();

}
