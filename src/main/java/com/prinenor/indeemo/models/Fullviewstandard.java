package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of one image variant's size, with h and w as longs.
 */
public class Fullviewstandard implements Serializable {
    @Expose
    public long h;
    @Expose
    public long w;
}
