package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model grouping the dimensions of each image variant.
 */
public class Size implements Serializable {
    /**
     * Each field starts as an empty object, so JSON that omits a variant still leaves a readable
     * object with zero h and w.
     */
    @Expose
    public Large large = new Large();
    @Expose
    public Timelinestandard timelinestandard = new Timelinestandard();
    @Expose
    public Timelineretina timelineretina = new Timelineretina();
    @Expose
    public Fullviewstandard fullviewstandard = new Fullviewstandard();
    @Expose
    public Fullviewretina fullviewretina = new Fullviewretina();
    /**
     * The variant stored under the key "normal" uses the Timelinenormal type.
     */
    @Expose
    public Timelinenormal normal = new Timelinenormal();
}
