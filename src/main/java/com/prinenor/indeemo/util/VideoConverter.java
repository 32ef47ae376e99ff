package com.prinenor.indeemo.util;

import android.content.Context;

import com.prinenor.indeemo.services.SharedPreferencesManager;

import java.io.IOException;

/**
 * Re-encodes a whole video to a given size (H.264, at the project's video bit rate) for the older
 * Android versions, where VideoUtils trims first and compresses the trimmed file afterwards.
 * Progress goes to the handler on the 0 to 50 scale of the compression step; the caller reports
 * success, and failures come out as exceptions.
 */
public class VideoConverter {
    private final Context context;
    private final String inputPath;
    private final String outputPath;
    private final int width;
    private final int height;
    private final VideoUtils.Handler handler;

    /** width and height of the result; 0 keeps the source's size. */
    public VideoConverter(Context context, String inputPath, String outputPath, int width, int height,
                          VideoUtils.Handler handler) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    /** Converts the input file into the output file. */
    public void transform() throws IOException {
        int bitRate = SharedPreferencesManager.instance().getVideoAndroidBitrateBps(context);
        new VideoSlimConverter(false).convertVideo(inputPath, outputPath, -1, -1, bitRate, width, height,
                percent -> handler.onProgressChanged((int) (percent * 50.0F / 100.0F)));
    }
}
