/*
 * Variant of the Tweekaboo spice service that swaps the JSON and form Content-Type headers for a
 * browser-style Accept header and a gzip/deflate Accept-Encoding header. Everything else in the
 * adapter setup is inherited.
 */
package com.prinenor.indeemo.services;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class MultipartRetrofitSpiceService extends TweekabooRetrofitSpiceService {

    @Override
    protected RequestInterceptor getRequestInterceptor() {

        return new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade facade) {
                facade.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                facade.addHeader("User-Agent", "WSClient");
                facade.addHeader("Accept-Encoding", "gzip, deflate");
            }
        };
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Delegating to super still installs the headers above, because the parent builder calls
        // getRequestInterceptor() and so reaches this override.
        return super.createRestAdapterBuilder();
    }
}
