package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of an image, with one string per size variant, their dimensions in Size, and a status
 * flag.
 */
public class KeyframeImage implements Serializable {
    /**
     * Every field starts with an empty value, so JSON that omits a key leaves "", false or an
     * empty Size instead of null.
     */
    @Expose
    public Size size = new Size();
    @Expose
    public String large = "";
    @Expose
    public String timelinestandard = "";
    @Expose
    public String timelineretina = "";
    @Expose
    public String fullviewstandard = "";
    @Expose
    public String fullviewretina = "";
    @Expose
    public String normal = "";
    @Expose
    public Boolean status = false;
}
