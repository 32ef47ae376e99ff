/*
 * Abstract base for invite responses, adding a message and a status flag to the error fields it
 * inherits.
 */
package com.prinenor.indeemo.models;

import com.prinenor.indeemo.models.ws.ModelWithError;
import com.google.gson.annotations.Expose;

public abstract class Invite extends ModelWithError{

    @Expose
    public Msg msg;

    @Expose
    public boolean status;
}
