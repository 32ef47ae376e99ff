package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Person;
import com.google.gson.annotations.Expose;

/**
 * The signed-in user's profile; profile stays null when status is false.
 */
public class ProfileResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public Person profile;
}
