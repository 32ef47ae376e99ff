package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * The plain envelope: a status flag beside the inherited error. A 2xx reply can still carry
 * status false, with the reason in error.code.
 */
public class BaseResponseModel extends ModelWithError {

    @Expose
    public boolean status;
}
