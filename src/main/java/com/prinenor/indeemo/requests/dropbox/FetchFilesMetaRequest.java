/*
 * Lists the contents of one Dropbox folder, which is the root "/" by default, and returns the
 * child entries sorted with folders before files. Within each group, entries are ordered by path,
 * ignoring case.
 */
package com.prinenor.indeemo.requests.dropbox;

import com.prinenor.indeemo.util.Dropbox;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FetchFilesMetaRequest extends SpiceRequest<List> {

    private String path = "/";
    /**
     * Passed as the file-limit argument of metadata.
     */
    private int fetchAllFilesCode = 0;

    public FetchFilesMetaRequest() {
        super(List.class);
    }

    public FetchFilesMetaRequest(String path) {
        this();
        this.path = path;
    }

    @Override
    public List<DropboxAPI.Entry> loadDataFromNetwork() throws Exception {
        DropboxAPI<AndroidAuthSession> dropboxApi = Dropbox.getDropboxApi();
        List<DropboxAPI.Entry> entries = new ArrayList<>();
        try {
            // With list set to true, Dropbox fills contents with the folder's direct children.
            DropboxAPI.Entry dirent = dropboxApi.metadata(path, fetchAllFilesCode, null, true, null);
            // The children are copied into a new list, which the sort then reorders.
            entries = new ArrayList<>(dirent.contents);

            // sort folders first
            Collections.sort(entries, new Comparator<DropboxAPI.Entry>() {
                @Override
                public int compare(DropboxAPI.Entry entry1, DropboxAPI.Entry entry2) {
                    if (entry1.isDir && !entry2.isDir) return -1;
                    if (!entry1.isDir && entry2.isDir) return 1;
                    return entry1.path.compareToIgnoreCase(entry2.path);
                }
            });

        } catch (DropboxException e) {
            // A Dropbox failure is passed on to the caller as a request failure.
            e.printStackTrace();
            // The exception is rethrown after logging so the request fails instead of returning an
            // empty list.
            throw e;
        }

        return entries;
    }
}
