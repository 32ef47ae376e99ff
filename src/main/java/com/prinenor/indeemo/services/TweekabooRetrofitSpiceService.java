/*
 * Configures the RoboSpice Retrofit service for the Tweekaboo API. It registers TweekabooApi and
 * builds a RestAdapter from three parts: a Gson converter with a day-only date pattern, fixed JSON
 * and form headers, and an OkHttp client. Every network response passes through a
 * LogoutInterceptHandler, so responses that signal a logout can be acted on in one place. The
 * endpoint comes from IndeemoService.serverUrl.
 */
package com.prinenor.indeemo.services;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.manager.logout.LogoutInterceptHandler;
import com.prinenor.indeemo.manager.logout.LogoutInterceptHandlerImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class TweekabooRetrofitSpiceService extends RetrofitGsonSpiceService {

    private static final String BASE_URL_DEV = "https://api.service.example/webservices/1.8.0/";
    private static final String BASE_URL_PRO = "https://api.service.example/webservices/1.8.0/";

    private LogoutInterceptHandler logoutInterceptHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The network interceptor reads this field only when a response arrives, not when the
        // client is built, so it must be set before any request is executed.
        logoutInterceptHandler = new LogoutInterceptHandlerImpl();
        addRetrofitInterface(TweekabooApi.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Date fields in responses and request bodies are converted with the yyyy-MM-dd pattern,
        // so any time-of-day part is not written.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        return new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(getServerUrl())
                .setClient(new OkClient(getClient())).setConverter(new GsonConverter(gson))
                .setRequestInterceptor(getRequestInterceptor());
    }

    /**
     * Overridable hook: subclasses replace the headers while keeping the rest of the adapter
     * setup.
     */
    protected RequestInterceptor getRequestInterceptor() {

        return new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade facade) {
                facade.addHeader("Accept", "application/json");
                facade.addHeader("User-Agent", "WSClient");
                facade.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }
        };
    }

    /**
     * Builds a new client on each call, so the interceptor is attached to whichever client the
     * adapter receives.
     */
    protected OkHttpClient getClient() {
        OkHttpClient client = new OkHttpClient();

        // Lets the logout handler inspect every network response
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The handler inspects the response after the request has gone out and the reply
                // has come back. The response is then returned unchanged to Retrofit.
                Response response = chain.proceed(chain.request());
                logoutInterceptHandler.checkResponse(response);
                return response;
            }
        });

        return client;
    }

    /** The same server as the live API: app.server, when set, replaces its scheme and host. */
    @Override
    protected String getServerUrl() {
        return IndeemoService.serverUrl(BASE_URL_PRO);
    }
}
