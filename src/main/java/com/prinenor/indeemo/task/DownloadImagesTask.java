package com.prinenor.indeemo.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.prinenor.indeemo.services.IndeemoService;
import com.prinenor.indeemo.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the given url in the background and hands it to onPostExecute as
 * Base64 JPEG. Callers override onPostExecute to use the result.
 */
public class DownloadImagesTask extends AsyncTask<String, Void, String> {

    private final String TAG = getClass().getSimpleName();

    /**
     * Only the first url is loaded. The result is "" when the image cannot be downloaded or
     * decoded, the same "nothing" that Base64EncodeRequest gives, since callers take a non-null
     * String.
     */
    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(IndeemoService.serverUrl(urls[0])).openConnection();
            // The same environment header the image loader sends; cookies come from the app's
            // default cookie handler.
            connection.setRequestProperty("X-GSD-Indeemo-Env", "prod");
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                return "";
            }
            String base64 = Utils.encodeToBase64(bitmap);
            bitmap.recycle();
            return base64;
        } catch (IOException e) {
            Log.e(TAG, "Error downloading " + urls[0], e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
