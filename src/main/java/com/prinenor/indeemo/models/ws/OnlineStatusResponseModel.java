package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * A bare status flag. As the answer to checkifonline, false means the session is no longer valid;
 * the same shape also carries the blur_faces switch of a sync.
 */
public class OnlineStatusResponseModel extends ModelWithError {

    @Expose
    public boolean status;
}
