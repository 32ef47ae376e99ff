package com.prinenor.indeemo.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.RequestBuilder;
import com.prinenor.indeemo.util.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one image over the whole screen, zoomable by pinch and double tap. The image comes from the
 * "url" extra (a server URL or a local "file:" URI). When the "secondErrorURL" extra is given, it
 * is loaded instead if the first URL fails.
 */
public class FullscreenImageActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SECOND_ERROR_URL = "secondErrorURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is only the zoomable image on black, so it is built here.
        PhotoView imageView = new PhotoView(this);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String secondErrorURL = getIntent().getStringExtra(EXTRA_SECOND_ERROR_URL);

        // Both loaders send the session cookies with server URLs and read "file:" URIs directly.
        RequestBuilder<Drawable> request = secondErrorURL != null
                ? ImageLoader.requestImageWithErrorImage(this, url, secondErrorURL)
                : ImageLoader.requestImage(this, url);
        request.into(imageView);
    }
}
