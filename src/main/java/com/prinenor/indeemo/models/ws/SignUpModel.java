package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * Answer to a registration: the common envelope, with the reason in error when status is false.
 */
public class SignUpModel extends ModelWithError {

    @Expose
    public boolean status;
}
