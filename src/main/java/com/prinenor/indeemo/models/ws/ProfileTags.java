package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The rating set up for the user's project. rating is null when the project has none; an id of 0
 * or below also means no rating.
 */
public class ProfileTags implements Serializable {

    @Expose
    public Rating rating;

    /**
     * The labels of the five rating levels, from higher_level down to lower_level, for the task
     * list tasklist_id. emoji is 1 when the levels are shown as emoji.
     */
    public static class Rating implements Serializable {

        @Expose
        public int id;

        @Expose
        public int tasklist_id;

        @Expose
        public String high_level;

        @Expose
        public String higher_level;

        @Expose
        public String medium_level;

        @Expose
        public String lower_level;

        @Expose
        public String low_level;

        @Expose
        public int emoji;
    }
}
