package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * Answer to fetching one entry by id: the common envelope, with the reason in error when status
 * is false.
 */
public class GetEntryResponseModel extends ModelWithError {

    @Expose
    public boolean status;
}
