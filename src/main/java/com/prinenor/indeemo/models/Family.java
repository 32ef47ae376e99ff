/*
 * Gson model for a single-family response: a status flag and its FamilyData.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Family implements Serializable {

    @Expose
    public Boolean status;

    @Expose
    public FamilyData family;
}
