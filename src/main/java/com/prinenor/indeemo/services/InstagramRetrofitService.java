/*
 * Spice service whose Retrofit requests are sent to the Instagram v1 API root.
 */
package com.prinenor.indeemo.services;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

public class InstagramRetrofitService extends RetrofitGsonSpiceService {

    @Override
    protected String getServerUrl() {
        return "https://api.instagram.com/v1";
    }
}
