/*
 * Plain Gson model of one family's details; unlike FamiliesData it has no ORMLite mapping.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FamilyData implements Serializable {

    @Expose
    public long id;

    @Expose
    public int updated;

    @Expose
    public String familyName;

    @Expose
    public String familyCountry;

    @Expose
    public String photo;
}
