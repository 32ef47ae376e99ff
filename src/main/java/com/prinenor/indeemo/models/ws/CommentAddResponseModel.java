package com.prinenor.indeemo.models.ws;

import com.google.gson.annotations.Expose;

/**
 * commentId is the server id of the comment just added; it is 0 when status is false.
 */
public class CommentAddResponseModel extends ModelWithError {

    @Expose
    public boolean status;

    @Expose
    public long commentId;
}
