/*
 * Holds a video's width w and height h for Gson serialization.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VideoSize implements Serializable {

    @Expose
    public long w;

    @Expose
    public long h;
}
