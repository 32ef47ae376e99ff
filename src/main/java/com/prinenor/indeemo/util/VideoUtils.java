/*
 * Trims and compresses MP4 recordings, and offers helpers for reading video metadata and frames
 * and for querying encoder capabilities. transform is the entry point. It builds output names by
 * adding suffixes to the output URI and rewrites the VideoTransformation's input and output URIs
 * in place. On Android versions above 9.0 it does all the work in one compressVideo call that
 * trims while encoding; on older versions it calls TrimVideoUtils first and then compressVideo.
 * Each stage reports progress and its result through its own Handler. transform and both
 * compressVideo branches lock on the VideoUtils class, so only one conversion through these
 * methods runs at a time.
 */
package com.prinenor.indeemo.util;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.VideoTransformation;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VideoUtils {

    private String TAG = getClass().getName();

    public interface ProgressListener {
        void onProgressChanged(int percent);
    }

    /**
     * Adds terminal callbacks to progress reporting; transform uses one instance for the trim
     * stage and another for the compression stage.
     */
    public interface Handler extends ProgressListener {
        void fail(String error);

        void success();
    }

    /**
     * String.replace is literal and replaces every ".mp4", so "a.mp4" becomes "a-trimmed.mp4"; a
     * name without ".mp4" comes back unchanged and the output would then share the input's path.
     */
    public static String getTrimmedVideoName(String fileName) {
        return fileName.replace(".mp4", "-trimmed.mp4");
    }

    public static String getCompressedVideoName(String fileName) {
        return fileName.replace(".mp4", "-compressed.mp4");
    }

    public static String getOriginalVideoName(String fileName) {
        return fileName.replace(".mp4", "-original.mp4");
    }

    public static String getBlurredVideoName(String fileName) {
        return fileName.replace(".mp4", "-blurred.mp4");
    }

    /**
     * Mutates the transformation, so after it returns, getOutputUri holds the last file written.
     * For example, output "clip.mp4" with trimming ends as "clip-trimmed-compressed.mp4". The trim
     * handler gets success in the compress-only branch; in the last branch only compressHandler is
     * called.
     */
    public synchronized static void transform(VideoTransformation transformation,
                                              Handler trimHandler,
                                              Handler compressHandler) throws Exception {
        String videoFileName;

        if (transformation.shouldTrim()) {
            videoFileName = transformation.getInputVideoUri();

            // Stored before branching, because both the combined path and the older two-step path
            // derive their names from this trimmed name.
            String trimmedFileName = VideoUtils.getTrimmedVideoName(transformation.getOutputUri());
            transformation.setOutputUri(trimmedFileName);
            // For android versions above 9.0 trimming and compression run in one step
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String compressedFileName = VideoUtils.getCompressedVideoName(trimmedFileName);
                transformation.setInputVideoUri(videoFileName);
                transformation.setOutputUri(compressedFileName);
                Log.e("Indeemo/", "Compression is started");
                // trim bounds are passed in microseconds
                compressVideo(transformation,
                        (long) (transformation.getFrom() * 1E06),
                        (long) (transformation.getTo() * 1E06),
                        compressHandler);
                FileUtils.notifyMediaStore(compressedFileName);
            } else {
                Log.e("Indeemo/", "Trimming is started");
                // The trimmed file here is a real intermediate file that the compression below
                // reads as its input.
                TrimVideoUtils.startTrimFile(new File(videoFileName), new File(trimmedFileName),
                        transformation.getFrom(), transformation.getTo(),
                        trimHandler, 10);
                FileUtils.notifyMediaStore(trimmedFileName);
                // Skips a second media-store notification when the source and trimmed paths are
                // the same.
                if (!videoFileName.equals(trimmedFileName)) {
                    FileUtils.notifyMediaStore(videoFileName);
                }
                // compress the trimmed file if required, otherwise report the compression step as done
                if (transformation.shouldCompress()) {
                    String compressedFileName = VideoUtils.getCompressedVideoName(trimmedFileName);
                    transformation.setInputVideoUri(trimmedFileName);
                    transformation.setOutputUri(compressedFileName);
                    Log.e("Indeemo/", "Compression is started");
                    compressVideo(transformation, -1, -1, compressHandler);
                    FileUtils.notifyMediaStore(compressedFileName);
                } else {
                    // compression not required, so mark it as succeeded to notify next processes
                    compressHandler.onProgressChanged(50);
                    compressHandler.success();
                }
            }
        } else if (transformation.shouldCompress()) {
            // no trimming required: mark the trim step as done and compress
            videoFileName = transformation.getOutputUri();
            String compressedFileName = VideoUtils.getCompressedVideoName(videoFileName);
            transformation.setOutputUri(compressedFileName);
            Log.e("Indeemo/", "Compression is started");
            // The trim stage is reported as finished before compression starts, so listeners can
            // move on.
            trimHandler.success();
            compressVideo(transformation, -1, -1, compressHandler);
        } else {
            // compression not required, so mark it as succeeded to notify next processes
            compressHandler.onProgressChanged(50);
            compressHandler.success();
        }
    }

    /**
     * On Android 9.0 and below, startTime and endTime are ignored, and an exception from
     * VideoConverter propagates without success or fail being called. Callers pass -1 for both
     * when there is no trim range.
     */
    public static void compressVideo(VideoTransformation transformation, long startTime,
                                     long endTime, Handler handler) throws IOException {
        // For android versions above 9.0 we use VideoSlimConverter
        // In other cases we use VideoConverter
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            synchronized (VideoUtils.class) {
                VideoConverter videoConverter = new VideoConverter(TweekabooApp.getContext(),
                        transformation.getInputVideoUri(), transformation.getOutputUri(),
                        transformation.getWidth(), transformation.getHeight(), handler);
                videoConverter.transform();
            }
            // Runs after the lock is released, and only if transform returned normally.
            handler.success();
        } else {
            synchronized (VideoUtils.class) {
                // The bitrate is read from shared preferences, not from the transformation.
                int bitRate = SharedPreferencesManager.instance()
                        .getVideoAndroidBitrateBps(TweekabooApp.getContext());
                VideoSlimConverter videoSlimConverter = new VideoSlimConverter(transformation.shouldBlurFaces());
                try {
                    videoSlimConverter.convertVideo(transformation.getInputVideoUri(),
                            transformation.getOutputUri(), startTime, endTime, bitRate, percent -> handler.onProgressChanged((int)(percent * 50.0F / 100.0F)));
                    handler.success();
                } catch (Exception exception) {
                    // Every exception is turned into a fail callback whose text is the stack trace
                    // followed by the message, so this branch never throws.
                    handler.fail(Arrays.toString(exception.getStackTrace()) + exception.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * Decodes the frame at 1 microsecond and measures the bitmap, so the result is the decoded
     * frame's width. It returns 0 when no frame can be extracted. The IOException declared by
     * release is rethrown unchecked.
     */
    public static int getVideoWidth(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        Bitmap bmp = retriever.getFrameAtTime(1);
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (bmp != null) {
            return bmp.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Same frame-based approach as getVideoWidth, but returns the bitmap height, or 0 without a
     * frame.
     */
    public static int getVideoHeight(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        Bitmap bmp = retriever.getFrameAtTime(1);
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (bmp != null) {
            return bmp.getHeight();
        } else {
            return 0;
        }
    }

    public static long getVideoDurationInMillisec(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        long timeInMilliSec = 0;
        try {
            retriever.setDataSource(path);
            String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMilliSec = Long.parseLong(timeString);
        } catch (IllegalArgumentException ex) {
            // It is not a video.
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return timeInMilliSec;
    }

    /**
     * Returns null for a null or empty URI and for any extraction error. Errors, including
     * failures to release, are logged instead of thrown.
     */
    public static Bitmap getFrameAt(String videoUri, long timeInMs) {
        Bitmap bitmap = null;
        if (StringUtils.isEmpty(videoUri)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUri);
            // getFrameAtTime expects microseconds
            bitmap = retriever.getFrameAtTime(timeInMs * 1000L);
        } catch (Exception e) {
            Log.e("VideoUtils", "Getting keyframe error", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("VideoUtils", "Getting keyframe error", e);
            }
        }
        return bitmap;
    }

    /**
     * Parses the MP4 box tree and checks the first time-to-sample delta of each track. When a
     * delta is above 150000, it sets it to 3000, rebuilds all tracks into a new movie and
     * overwrites the input file. It returns true only when the file was rewritten, and false for
     * files with no movie box.
     */
    public static Boolean isVideoFramesCorrupted(String inputVideoPath) throws IOException {
        FileDataSourceImpl file = new FileDataSourceImpl(inputVideoPath);
        IsoFile isoFile = new IsoFile(file);
        // Test if the first sample delta of a track is broken
        boolean corruptDataFound = false;
        MovieBox movieBox = isoFile.getMovieBox();
        if (movieBox == null) {
            file.close();
            return false;
        }
        List<TrackBox> boxes = movieBox.getBoxes(TrackBox.class);
        for (TrackBox trackBox : boxes) {
            TimeToSampleBox timeToSampleBox = trackBox.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox();
            // Tracks without a time-to-sample table or without entries are skipped.
            if (timeToSampleBox != null && !timeToSampleBox.getEntries().isEmpty()) {
                TimeToSampleBox.Entry firstEntry = timeToSampleBox.getEntries().get(0);
                if (firstEntry.getDelta() > 150000L) {
                    // Found the issue, now correct it
                    firstEntry.setDelta(3000L);
                    corruptDataFound = true;
                }
            }
        }
        if (corruptDataFound) {
            Log.d("gpinterviewandroid", "Sample error! correcting...");
            Movie movie = new Movie();
            // Every track is re-added, including unchanged ones, so the rewritten file keeps all
            // of its streams.
            for (TrackBox trackBox : boxes) {
                movie.addTrack(new Mp4TrackImpl(file.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }
            // Copies the movie header's display matrix so the rebuilt file keeps the original
            // orientation transform.
            movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());
            Container out = new DefaultMp4Builder().build(movie);
            File outputFile = new File(inputVideoPath);
            // Deleting first matters because opening with "rw" does not truncate, and a shorter
            // rebuilt container would otherwise leave stale bytes at the end.
            outputFile.delete();

            FileChannel fc = new RandomAccessFile(inputVideoPath, "rw").getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
        }
        file.close();
        return corruptDataFound;
    }

    // returns the first encoder supporting the given mime type
    public static MediaCodecInfo selectCodec(String mimeType){
        int numCodec = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodec; i++){
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()){
                continue;
            }

            String[] types = codec.getSupportedTypes();
            for (String type : types){
                if (type.equalsIgnoreCase(mimeType)){
                    return codec;
                }
            }

        }

        return null;
    }

    /**
     * Unlike selectCodec, this keeps scanning and returns the last matching encoder, or null. Both
     * upper bounds are compared with the smaller requested side, so for 1920x1080 each must be at
     * least 1080.
     */
    public static MediaCodecInfo selectVideoCodec(String mimeType, int width, int height){
        int numCodec = MediaCodecList.getCodecCount();
        MediaCodecInfo selectedCodec = null;
        for (int i = 0; i < numCodec; i++){
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()){
                continue;
            }

            String[] types = codec.getSupportedTypes();
            for (String type : types){
                if (type.equalsIgnoreCase(mimeType)){
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCapabilitiesForType(mimeType);
                    int maxWidth = codecCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                    int maxHeight = codecCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                    boolean check = maxWidth >= Math.min(width, height);
                    check = check && maxHeight >= Math.min(width, height);
                    if (check){
                        selectedCodec = codec;
                    }
                }
            }
        }
        return selectedCodec;
    }

    /**
     * Returns the codec's upper supported height for the MIME type, or 0 when the codec does not
     * list that type.
     */
    public static int maxSupportedHeight(MediaCodecInfo codec, String mimeType){
        int max = 0;
        String[] types = codec.getSupportedTypes();
        for (String type : types) {
            if (type.equalsIgnoreCase(mimeType)) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCapabilitiesForType(mimeType);
                int maxHeight = codecCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                max = Math.max(maxHeight, max);
            }
        }
        return max;
    }

    /**
     * Returns the codec's upper supported width for the MIME type, or 0 when the codec does not
     * list that type.
     */
    public static int maxSupportedWidth(MediaCodecInfo codec, String mimeType){
        int max = 0;
        String[] types = codec.getSupportedTypes();
        for (String type : types) {
            if (type.equalsIgnoreCase(mimeType)) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCapabilitiesForType(mimeType);
                int maxWidth = codecCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                max = Math.max(maxWidth, max);
            }
        }
        return max;
    }

    /**
     * Maps upload progress onto a 100 to 60 range: 0 bytes gives 100.0, half gives 80.0, and all
     * bytes give 60.0. A totalBytes of 0 gives NaN or negative infinity under double division, not
     * an exception.
     */
    public static double computeFileUploadProgressPercentage(final long bytesUploaded, final long totalBytes) {
        // (1 - bytesUploaded / totalBytes) * 40 + 60
        return 40.0 - (double) bytesUploaded / totalBytes * 100.0 * 40.0 / 100.0 + 60.0;
    }

    /**
     * For example, 1500 becomes 1.5.
     */
    public static double msToSec(long ms) {
        return ms / 1000.0;
    }

    /**
     * Truncates toward zero, so 1.2345 becomes 1234. Values beyond the int range saturate at
     * Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rules.
     */
    public static int secToMs(double sec) {
        return (int) (sec * 1000);
    }
}
