package com.prinenor.indeemo.models;

import com.prinenor.indeemo.models.ws.ModelWithError;
import com.google.gson.annotations.Expose;

/**
 * Gson response of a sync call, holding a status flag and a Result, plus the error fields from
 * ModelWithError.
 */
public class SyncData extends ModelWithError {
    @Expose
    public Boolean status;
    @Expose
    public Result result;
}
