package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Where to upload a media file. The file is PUT to data.uploadURL, and data.key is then passed
 * as filename when the entry is added. data is null when the server refuses; message says why.
 */
public class GetUploadURLResponseModel implements Serializable {

    @Expose
    public Data data;

    @Expose
    public String message;

    public static class Data implements Serializable {

        @Expose
        public String key;

        @Expose
        public String uploadURL;
    }
}
