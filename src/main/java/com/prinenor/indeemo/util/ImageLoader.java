/*
 * Builds Glide image requests for app content: local file: URIs load directly, while server paths
 * are resolved with IndeemoService.serverUrl and fetched with every stored cookie and an
 * environment header attached. requestImageWithErrorImage and requestImage return an unstarted
 * RequestBuilder for the caller to finish. requestImageWithErrorImageAndRetry loads into a
 * MomentAdapter view holder itself, falling back to a frame of the local video or retrying with
 * growing delays. requestThumnailImage loads a local video path as a 300 by 300 thumbnail.
 */
package com.prinenor.indeemo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.screens.main.adapter.MomentAdapter;
import com.prinenor.indeemo.services.IndeemoService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.net.HttpCookie;
import java.util.UUID;

/**
 * Image loading class
 *
 */

public class ImageLoader {

    public static RequestBuilder<Drawable> requestImageWithErrorImage(Context context,
                                                                      String imageURL,
                                                                      String errorImageURL) {
        // A null URL still yields an empty drawable request, so callers can chain into() without a
        // null check.
        if (imageURL == null) {
            return Glide.with(TweekabooApp.getContext())
                    .asDrawable();
        }

        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        // Adds one Cookie header per cookie held by the app's cookie manager, so image requests
        // carry the same cookies.
        for (HttpCookie cookie : TweekabooApp.getInstance().getCookieManager()
                .getCookieStore()
                .getCookies()) {
            builder = builder.addHeader("Cookie",
                    cookie.toString());
        }

        builder.addHeader("X-GSD-Indeemo-Env", "prod");

        // Local file: URIs are loaded without the headers, decode options or error image.
        if (imageURL.startsWith("file:")) {
            Uri uri = Uri.parse(imageURL);

            return Glide.with(TweekabooApp.getContext())
                    .load(uri)
                    .dontAnimate();
        }

        RequestOptions requestOptions = new RequestOptions();

        // From Android P the decoder is allowed to use a hardware bitmap config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestOptions =
                    requestOptions.set(Downsampler.ALLOW_HARDWARE_CONFIG, true);
        }
        imageURL = imageURL.replace("httpss", "https");
        GlideUrl imageGlideUrl = new GlideUrl(IndeemoService.serverUrl(imageURL), builder.build());
        // The fallback image is resolved and fetched with the same headers as the main image.
        GlideUrl errorImageUrl = new GlideUrl(IndeemoService.serverUrl(errorImageURL), builder.build());
        return Glide.with(TweekabooApp.getContext())
                .load(imageGlideUrl)
                .error(errorImageUrl)
                .apply(requestOptions)
                .dontAnimate();
    }

    public static void requestImageWithErrorImageAndRetry(String imageURL,
                                                          String errorImageURL,
                                                          String videoLocalPath,
                                                          int placeHolderResource,
                                                          int errorResource,
                                                          MomentAdapter.MomentViewHolder viewHolder,
                                                          int retries, int skip, UUID uuid) {
        // A null URL leaves the view holder's image as it is.
        if (imageURL == null) return;
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        for (HttpCookie cookie : TweekabooApp.getInstance().getCookieManager()
                .getCookieStore()
                .getCookies()) {
            builder = builder.addHeader("Cookie",
                    cookie.toString());
        }

        builder.addHeader("X-GSD-Indeemo-Env", "prod");

        // Local files go straight into the holder's image with the placeholder and no listener, so
        // they are never retried.
        if (imageURL.startsWith("file:")) {
            Uri uri = Uri.parse(imageURL);
            Glide.with(TweekabooApp.getContext())
                    .load(uri)
                    .placeholder(placeHolderResource)
                    .centerCrop()
                    .fitCenter()
                    .dontAnimate()
                    .dontAnimate()
                    .into(viewHolder.vImage);
            return;
        }

        RequestOptions requestOptions = new RequestOptions();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestOptions = requestOptions.set(Downsampler.ALLOW_HARDWARE_CONFIG, true);
        }
        String fixedImageURL = imageURL.replace("httpss", "https");
        GlideUrl imageGlideUrl = new GlideUrl(IndeemoService.serverUrl(fixedImageURL), builder.build());
        GlideUrl errorImageUrl = new GlideUrl(IndeemoService.serverUrl(errorImageURL), builder.build());
        Glide.with(TweekabooApp.getContext())
                .load(imageGlideUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // When the remote image fails but the video still exists locally, a frame
                        // is taken from it with VideoUtils.getFrameAt off the main thread and set
                        // on the UI thread instead of retrying.
                        if (videoLocalPath != null &&
                                new File(videoLocalPath).exists()) {
                            new Thread(() -> {
                                Bitmap thumbnail =
                                        VideoUtils.getFrameAt(videoLocalPath,
                                                1l);
                                Activity mainActivity = TweekabooApp.getInstance().getMainActivity();
                                if(mainActivity != null) {
                                    mainActivity.runOnUiThread(() -> {
                                        // The holder may have been rebound to another item while
                                        // the work ran; the UUID check drops results meant for an
                                        // earlier binding.
                                        if (viewHolder.getUuid().equals(uuid)) {
                                            viewHolder.vImage.setImageBitmap(thumbnail);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            if (retries > 0) {
                                new Thread(() -> {
                                    try {
                                        // The delay grows by 500 ms per attempt: skip 0 waits 1000
                                        // ms, skip 1 waits 1500 ms, skip 2 waits 2000 ms; retries
                                        // counts the attempts left, so retries 3 gives at most
                                        // four loads in all.
                                        Thread.sleep(1000 + (skip * 500));
                                    } catch (InterruptedException e1) {
                                        throw new RuntimeException(e1);
                                    }
                                    Activity mainActivity = TweekabooApp.getInstance().getMainActivity();
                                    if(mainActivity != null) {
                                        mainActivity.runOnUiThread(() -> {
                                            if (viewHolder.getUuid().equals(uuid)) {
                                                requestImageWithErrorImageAndRetry(imageURL,
                                                        errorImageURL,
                                                        videoLocalPath,
                                                        placeHolderResource,
                                                        errorResource,
                                                        viewHolder,
                                                        retries - 1,
                                                        skip + 1,
                                                        uuid);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                        // Returning false lets Glide go on to show the error image as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // false lets Glide set the loaded drawable on the target as usual.
                        return false;
                    }
                })
                .placeholder(placeHolderResource)
                .centerCrop()
                .fitCenter()
                .error(errorImageUrl)
                .apply(requestOptions)
                .dontAnimate()
                .into(viewHolder.vImage);
    }

    /**
     * Works like requestImageWithErrorImage but builds on the given context and sets no error
     * image.
     */
    public static RequestBuilder<Drawable> requestImage(Context context, String url) {
        if (url == null) return Glide.with(context)
                .asDrawable();

        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        for (HttpCookie cookie : TweekabooApp.getInstance().getCookieManager()
                .getCookieStore()
                .getCookies()) {
            builder = builder.addHeader("Cookie",
                    cookie.toString());
        }

        builder.addHeader("X-GSD-Indeemo-Env", "prod");

        if (url.startsWith("file:")) {
            Uri uri = Uri.parse(url);

            return Glide.with(context)
                    .load(uri)
                    .dontAnimate();
        }

        RequestOptions requestOptions = new RequestOptions();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestOptions =
                    requestOptions.set(Downsampler.ALLOW_HARDWARE_CONFIG, true);
        }
        url = url.replace("httpss", "https");
        GlideUrl glideUrl = new GlideUrl(IndeemoService.serverUrl(url), builder.build());

        return Glide.with(context)
                .load(glideUrl)
                .apply(requestOptions)
                .dontAnimate();
    }

    public static RequestBuilder<Drawable> requestThumnailImage(Context context, String videoLocalPath) {
        if (videoLocalPath == null) return Glide.with(context)
                .asDrawable();


        RequestOptions requestOptions = new RequestOptions();
        // Disk caching is AUTOMATIC and the decoded size is fixed at 300 by 300 pixels.
        requestOptions=  requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(300, 300);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestOptions =
                    requestOptions.set(Downsampler.ALLOW_HARDWARE_CONFIG, true);
        }
        Uri url = Uri.parse(videoLocalPath);
        // A path without a scheme, such as "/sdcard/a.mp4", becomes a file: URI; a content: or
        // file: URI is used as given.
        if (url.getScheme() == null) {
            url = Uri.fromFile(new File(videoLocalPath));
        }

        return Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .dontAnimate();
    }
}
