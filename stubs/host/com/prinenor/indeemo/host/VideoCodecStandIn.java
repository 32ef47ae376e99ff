/*
 * Stand-in for the device's video codec (MediaCodec, with the OpenGL surfaces between decoder and
 * encoder), which Robolectric cannot run: it takes the place of VideoSlimConverter.convertVideo
 * under the tests and the start command (AppRunner installs it). Not part of the app.
 */
package com.prinenor.indeemo.host;

import com.prinenor.indeemo.util.TrimVideoUtils;
import com.prinenor.indeemo.util.VideoSlimConverter;
import com.prinenor.indeemo.util.VideoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Writes the part of the source between startUs and endUs to the destination with its samples as
 * they are (util/TrimVideoUtils, mp4parser): the range and the files are those the app asked for,
 * only the re-encoding at the profile's size and bit rate is left out.
 */
@Implements(VideoSlimConverter.class)
public class VideoCodecStandIn {

    @Implementation
    protected void convertVideo(String sourcePath, String destinationPath, long startUs, long endUs,
                                int bitRate, int width, int height, VideoSlimConverter.ProgressListener listener)
            throws IOException {
        String[] failure = new String[1];
        TrimVideoUtils.startTrimFile(new File(sourcePath), new File(destinationPath),
                Math.max(startUs, 0) / 1e6, endUs > 0 ? endUs / 1e6 : Double.MAX_VALUE, new VideoUtils.Handler() {
                    @Override
                    public void fail(String error) {
                        failure[0] = error;
                    }

                    @Override
                    public void success() {
                    }

                    @Override
                    public void onProgressChanged(int percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                }, 100);
        if (failure[0] != null) {
            throw new IOException(failure[0]);
        }
    }
}
