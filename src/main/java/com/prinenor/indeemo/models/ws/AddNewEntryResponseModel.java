package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Answer of the new API's addEntry. On success data.entryData holds the stored entry; otherwise
 * data is null and message carries the server's error code (for example
 * _ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH).
 */
public class AddNewEntryResponseModel implements Serializable {

    @Expose
    public Data data;

    @Expose
    public String message;

    public static class Data implements Serializable {

        @Expose
        public AddNewEntryResponseEntryDataModel entryData;
    }
}
