/*
 * Holds branding values that Gson reads and writes, each as a string: URLs, a drawer image, and
 * menu labels and icons; toString yields tocUrl alone.
 */
package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Branding implements Serializable{

    @Expose
    public String tocUrl;
    @Expose
    public String webviewUrl;
    @Expose
    public String drawerMenuImage;
    @Expose
    public String timelineMenuLabel;
    @Expose
    public String webviewMenuLabel;
    @Expose
    public String timelineMenuIcon;
    @Expose
    public String webviewMenuIcon;

    /**
     * Returns null when tocUrl was never set, since no default is assigned.
     */
    @Override
    public String toString() {
        return tocUrl;
    }
}
