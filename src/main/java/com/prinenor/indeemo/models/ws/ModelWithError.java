package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Error;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Base of the web-service envelopes. error stays null when the response carries no error key, so
 * a null error means the server reported none.
 */
public class ModelWithError implements Serializable {

    @Expose
    public Error error;
}
