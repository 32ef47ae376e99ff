/*
 * Concatenates several MP4 recordings into one file that holds only their video. Each input path
 * is parsed into a Movie, and every track whose handler matches the video key is collected in
 * input order. Those tracks are joined end to end by one AppendTrack and written as a new MP4.
 * mergeVideoFiles is the entry point and turns IO or runtime failures into false.
 */
package com.prinenor.indeemo.screenrecording.devicelayer;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaMerger {

    /**
     * Handler type that ISO base media files give to video tracks; audio and other tracks fail the
     * match in mergeFiles and are dropped from the output.
     */
    private static final String MEDIA_KEY_VIDEO = "vide";

    public MediaMerger() {
    }

    /**
     * Returns false when reading or writing fails, or an input is no MP4 file (an empty recording);
     * the output is then not written. The order of inputFilePaths is the playback order.
     */
    public boolean mergeVideoFiles(final String outputFilePath, final String... inputFilePaths) {
        try {
            return mergeFiles(MEDIA_KEY_VIDEO, outputFilePath, inputFilePaths);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean mergeFiles(final String mediaKey, final String outputFilePath, final String... inputFilePaths) throws IOException {
        final List<Movie> movies = new ArrayList<>();
        for (String file : inputFilePaths) {
            movies.add((MovieCreator.build(file)));
        }

        // Order is input-file order, then track order within each file, and AppendTrack plays them
        // in that order.
        final List<Track> videoTracks = new LinkedList<>();
        for (Movie movie : movies)
            for (Track track : movie.getTracks())
                if (track.getHandler().equals(mediaKey)) {
                    videoTracks.add(track);
                }

        final Movie result = new Movie();
        // With no video track among the inputs, or no inputs at all, the movie stays empty; it is
        // still written and the call returns true.
        if (!videoTracks.isEmpty()) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        final Container out = new DefaultMp4Builder().build(result);
        final FileChannel fc = new RandomAccessFile(outputFilePath, "rw").getChannel();
        // The finally closes the channel even when writing throws; the exception still reaches
        // mergeVideoFiles, which then returns false.
        try {
            out.writeContainer(fc);
        } finally {
            fc.close();
        }
        return true;
    }

}
