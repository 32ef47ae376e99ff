/*
 * Gson response holding Child objects keyed by a Long, plus a status and a message; the
 * constructor starts an empty map so a fresh instance can be iterated.
 */
package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.Msg;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class ChildrenResponseModel extends ModelWithError{
    @Expose
    public boolean status;
    @Expose
    public Map<Long,Child> children;
    @Expose
    public Msg msg;


    public ChildrenResponseModel() {
        children = new HashMap<>();
    }
}
