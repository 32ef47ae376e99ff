package com.prinenor.indeemo.util;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a time range out of an mp4 file without re-encoding (mp4parser): the samples of every track
 * between the two times are copied into a new file. The video can only start on a key frame, so the
 * start moves back to the last key frame at or before the requested start, and every track is cut
 * from that time on, which keeps sound and picture together.
 */
public class TrimVideoUtils {

    private TrimVideoUtils() {
    }

    /**
     * Writes the part of src between fromSec and toSec (seconds) to dst. Progress goes to the
     * handler from 0 to progressRange (the share of the whole video processing this step stands
     * for) as the new file is written; then success(), or fail() with the reason.
     */
    public static void startTrimFile(File src, File dst, double fromSec, double toSec,
                                     VideoUtils.Handler handler, int progressRange) throws IOException {
        FileDataSourceImpl source = new FileDataSourceImpl(src);
        try {
            Movie movie = MovieCreator.build(source);
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            handler.onProgressChanged(0);

            double start = fromSec;
            for (Track track : tracks) {
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    start = Math.min(start, keyFrameTimeAtOrBefore(track, fromSec));
                }
            }

            List<Track> cropped = new ArrayList<>();
            for (Track track : tracks) {
                long[] range = sampleRange(track, start, toSec);
                if (range[1] > range[0]) {
                    cropped.add(new CroppedTrack(track, range[0], range[1]));
                }
            }
            if (cropped.isEmpty()) {
                handler.fail("Nothing to keep between " + fromSec + " s and " + toSec + " s");
                return;
            }
            movie.setTracks(cropped);

            DefaultMp4Builder builder = new DefaultMp4Builder();
            // mp4parser's default chunking (BetterFragmenter) leaves out every sample of a track
            // with a single key frame, which a short cut often has.
            builder.setFragmenter(new DefaultFragmenterImpl(2));
            Container out = builder.build(movie);
            long total = 0;
            for (Box box : out.getBoxes()) {
                total += box.getSize();
            }
            try (FileOutputStream stream = new FileOutputStream(dst);
                 FileChannel channel = stream.getChannel()) {
                out.writeContainer(new ProgressChannel(channel, total, handler, progressRange));
            }
            handler.onProgressChanged(progressRange);
            handler.success();
        } catch (IOException | RuntimeException e) {
            handler.fail(e.getLocalizedMessage());
        } finally {
            source.close();
        }
    }

    /** Time in seconds of the last key frame that starts at or before the given time. */
    private static double keyFrameTimeAtOrBefore(Track track, double timeSec) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        double result = 0;
        int syncIndex = 0;
        double sampleTime = 0;
        for (int sample = 0; sample < durations.length && sampleTime <= timeSec; sample++) {
            // Sync sample numbers count from 1.
            while (syncIndex < syncSamples.length && syncSamples[syncIndex] < sample + 1) {
                syncIndex++;
            }
            if (syncIndex < syncSamples.length && syncSamples[syncIndex] == sample + 1) {
                result = sampleTime;
            }
            sampleTime += durations[sample] / timescale;
        }
        return result;
    }

    /**
     * First (inclusive) and last (exclusive) sample of the track that start in
     * [fromSec, toSec).
     */
    private static long[] sampleRange(Track track, double fromSec, double toSec) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        long first = -1;
        long end = durations.length;
        double sampleTime = 0;
        for (int sample = 0; sample < durations.length; sample++) {
            if (first < 0 && sampleTime >= fromSec) {
                first = sample;
            }
            if (sampleTime >= toSec) {
                end = sample;
                break;
            }
            sampleTime += durations[sample] / timescale;
        }
        if (first < 0) {
            first = durations.length;
        }
        return new long[]{first, end};
    }

    /** Passes bytes on to a file and reports how much of the expected size has been written. */
    private static class ProgressChannel implements WritableByteChannel {
        private final WritableByteChannel target;
        private final long total;
        private final VideoUtils.Handler handler;
        private final int progressRange;
        private long written = 0;
        private int lastReported = -1;

        ProgressChannel(WritableByteChannel target, long total, VideoUtils.Handler handler, int progressRange) {
            this.target = target;
            this.total = total;
            this.handler = handler;
            this.progressRange = progressRange;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            int count = target.write(src);
            written += count;
            if (total > 0) {
                int progress = (int) Math.min(progressRange, written * progressRange / total);
                if (progress != lastReported) {
                    lastReported = progress;
                    handler.onProgressChanged(progress);
                }
            }
            return count;
        }

        @Override
        public boolean isOpen() {
            return target.isOpen();
        }

        @Override
        public void close() throws IOException {
            target.close();
        }
    }
}
