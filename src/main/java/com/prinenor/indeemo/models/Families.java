/*
 * Gson model for a families response: a status flag plus FamiliesData entries keyed by long.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;

public class Families implements Serializable {

    @Expose
    public Boolean status;

    @Expose
    public HashMap<Long,FamiliesData> families = new HashMap<>();
}
