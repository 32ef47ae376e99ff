package com.prinenor.indeemo.models.ws;

import com.prinenor.indeemo.models.Attachment;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The entry the new API stored: its server id and, for media entries, the attachment paths the
 * server made from the uploaded file (normal for the image, video for the video).
 */
public class AddNewEntryResponseEntryDataModel implements Serializable {

    @Expose
    public Entry entry;

    public static class Entry implements Serializable {

        @Expose
        public int id;

        @Expose
        public Attachment attachment;
    }
}
