/*
 * Contract for a check run on an OkHttp response that may fail with IOException.
 */
package com.prinenor.indeemo.manager.logout;

import com.squareup.okhttp.Response;

import java.io.IOException;

public interface LogoutInterceptHandler {

    void checkResponse(Response response) throws IOException;

}
