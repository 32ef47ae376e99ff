package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of an error, holding a code string and its text.
 */
public class Error implements Serializable {
    @Expose
    public String code;
    @Expose
    public String text;
}
