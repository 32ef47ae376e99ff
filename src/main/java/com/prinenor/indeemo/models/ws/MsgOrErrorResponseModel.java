package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Msg;
import com.google.gson.annotations.Expose;

/**
 * The envelope of calls that answer either with a message (msg) or with an error. Whichever key
 * is absent stays null.
 */
public class MsgOrErrorResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public Msg msg;
}
