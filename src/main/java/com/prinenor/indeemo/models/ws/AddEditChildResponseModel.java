/*
 * Gson reply model carrying a status flag, a message, the family id, the child id as a string and
 * an updated value, on top of the inherited error fields.
 */
package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Msg;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddEditChildResponseModel extends ModelWithError {

    @Expose
    @SerializedName("status")
    public boolean status;

    @Expose
    public Msg msg;

    @Expose
    public int familyId;

    @Expose
    public String childId;

    @Expose
    public int updated;


}
