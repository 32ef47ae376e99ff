package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * Answer to a sign-in. hash identifies the session in every later call; usertype and
 * opt_in_user_type keep the server's names.
 */
public class LoginResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public String hash;

    @Expose
    public String usertype;

    @Expose
    public String opt_in_user_type;
}
