/*
 * Stand-in for the device's media codecs and its MP4 reader and writer, which cannot run under
 * Robolectric. Installed by AppHost (the codec list) and AppRunner (the shadows), never by the
 * app. Not part of the app.
 */
package com.prinenor.indeemo.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.CamcorderProfile;
import android.media.EncoderProfiles;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.view.Surface;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The device's codecs and MP4 files on the host: a plain video codec whose "H.264" frames are JPEG
 * stills (an encoder takes the pictures posted to its input Surface, or the frames a virtual
 * display composes, ScreenCaptureStandIn; a decoder draws JPEG frames to its output Surface), an
 * AAC encoder that passes the microphone's samples through, a muxer that writes the samples as
 * they come into a real MP4 file (mp4parser), and an extractor and a metadata retriever that read
 * MP4 files (duration, size, rotation, samples, frames) with mp4parser, and a MediaRecorder that
 * puts what its input Surface receives through that encoder and muxer. It also gives the cameras
 * their camcorder profiles (1080p, 720p, 480p). Files that are not MP4 go to Robolectric's own
 * stand-ins.
 */
public final class CodecStandIn {

    static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BUFFER_SIZE = 1 << 20;

    private CodecStandIn() {
    }

    /** Lists the host's codecs and sizes their buffers for whole JPEG frames. */
    public static void install() {
        MediaFormat video = new MediaFormat();
        video.setString(MediaFormat.KEY_MIME, AVC);
        video.setInteger("max-width", 1920);
        video.setInteger("max-height", 1088);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        int[] colors = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible};
        for (boolean encoder : new boolean[] {true, false}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(encoder ? "host.avc.encoder" : "host.avc.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(video).setIsEncoder(encoder)
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {baseline})
                            .setColorFormats(colors).build())
                    .build());
        }
        MediaFormat audio = new MediaFormat();
        audio.setString(MediaFormat.KEY_MIME, AAC);
        MediaCodecInfo.CodecProfileLevel lowComplexity = new MediaCodecInfo.CodecProfileLevel();
        lowComplexity.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(audio).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {lowComplexity}).build())
                .build());
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(AVC, passThrough);
        ShadowMediaCodec.addEncoder("host.avc.encoder", passThrough);
        // An AAC encoder's input buffers hold some 50 ms of sound.
        ShadowMediaCodec.CodecConfig sound = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(AAC, sound);
        ShadowMediaCodec.addEncoder("host.aac.encoder", sound);
        ShadowMediaCodec.addDecoder(AVC, passThrough);
        ShadowMediaCodec.addDecoder("host.avc.decoder", passThrough);
    }

    /** The JPEG bytes of the picture at the given size (the stand-in's compressed frame). */
    static byte[] jpeg(Bitmap picture, Size size) {
        Bitmap frame = size == null || (picture.getWidth() == size.getWidth() && picture.getHeight() == size.getHeight())
                ? picture : Bitmap.createScaledBitmap(picture, size.getWidth(), size.getHeight(), true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return jpeg.toByteArray();
    }

    /** Camcorder profiles of the two cameras: 1080p (high), 720p and 480p (low), H.264 and AAC. */
    @Implements(CamcorderProfile.class)
    public static class Profiles {
        private static final int[][] QUALITIES = {
            {CamcorderProfile.QUALITY_HIGH, 1920, 1080}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
            {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_480P, 640, 480},
            {CamcorderProfile.QUALITY_LOW, 640, 480}};

        private static int[] size(int quality) {
            for (int[] entry : QUALITIES) {
                if (entry[0] == quality) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Only camera ids 0 and 1 and the five listed qualities have a profile. For example,
         * camera 2, or QUALITY_2160P, gives false, where a device answers from its own media
         * profiles.
         */
        @Implementation
        protected static boolean native_has_camcorder_profile(int cameraId, int quality) {
            return (cameraId == 0 || cameraId == 1) && size(quality) != null;
        }

        @Implementation
        protected static CamcorderProfile native_get_camcorder_profile(int cameraId, int quality) {
            int[] size = size(quality);
            if (size == null) {
                return null;
            }
            // The video bit rate is width × height × 4, so 1920 × 1080 gives 8,294,400 bit/s, at a
            // fixed 30 fps. Audio is AAC at 96 kbit/s, 44.1 kHz, mono. A device's profiles carry
            // its own figures.
            return ReflectionHelpers.callConstructor(CamcorderProfile.class,
                    ClassParameter.from(int.class, 30), ClassParameter.from(int.class, quality),
                    ClassParameter.from(int.class, MediaRecorder.OutputFormat.MPEG_4),
                    ClassParameter.from(int.class, MediaRecorder.VideoEncoder.H264),
                    ClassParameter.from(int.class, size[1] * size[2] * 4), ClassParameter.from(int.class, 30),
                    ClassParameter.from(int.class, size[1]), ClassParameter.from(int.class, size[2]),
                    ClassParameter.from(int.class, MediaRecorder.AudioEncoder.AAC), ClassParameter.from(int.class, 96000),
                    ClassParameter.from(int.class, 44100), ClassParameter.from(int.class, 1));
        }

        @Implementation
        protected static EncoderProfiles native_get_camcorder_profiles(int cameraId, int quality, boolean advanced) {
            int[] size = size(quality);
            if (size == null) {
                return null;
            }
            EncoderProfiles.VideoProfile video = ReflectionHelpers.callConstructor(EncoderProfiles.VideoProfile.class,
                    ClassParameter.from(int.class, MediaRecorder.VideoEncoder.H264), ClassParameter.from(int.class, size[1]),
                    ClassParameter.from(int.class, size[2]), ClassParameter.from(int.class, 30),
                    ClassParameter.from(int.class, size[1] * size[2] * 4),
                    ClassParameter.from(int.class, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
                    ClassParameter.from(int.class, EncoderProfiles.VideoProfile.YUV_420),
                    ClassParameter.from(int.class, 8), ClassParameter.from(int.class, EncoderProfiles.VideoProfile.HDR_NONE));
            EncoderProfiles.AudioProfile audio = ReflectionHelpers.callConstructor(EncoderProfiles.AudioProfile.class,
                    ClassParameter.from(int.class, MediaRecorder.AudioEncoder.AAC), ClassParameter.from(int.class, 1),
                    ClassParameter.from(int.class, 44100), ClassParameter.from(int.class, 96000),
                    ClassParameter.from(int.class, MediaCodecInfo.CodecProfileLevel.AACObjectLC));
            EncoderProfiles.VideoProfile[] videos = {video};
            EncoderProfiles.AudioProfile[] audios = {audio};
            return ReflectionHelpers.callConstructor(EncoderProfiles.class,
                    ClassParameter.from(int.class, 30), ClassParameter.from(int.class, MediaRecorder.OutputFormat.MPEG_4),
                    ClassParameter.from(EncoderProfiles.VideoProfile[].class, videos),
                    ClassParameter.from(EncoderProfiles.AudioProfile[].class, audios));
        }
    }

    /**
     * MediaCodec, on Robolectric's buffer-passing codec: an encoder also takes pictures from an
     * input Surface (each becomes a JPEG frame stamped with the picture's time), and a decoder
     * configured with an output Surface draws each frame released for rendering to it. As on a
     * device, an encoder fed from a Surface tells its output format with its first frame (never,
     * when its input ends before one came).
     */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private MediaCodecInfo info;
        private Surface output;
        private Size size;
        private volatile boolean started;
        private boolean endOfStream;
        private boolean surfaceInput;
        private volatile int frames;

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            // The first listed codec that matches by name, or by type and direction, is kept. When
            // none matches, info stays null, and getOwnCodecInfo and getCanonicalName return null.
            for (MediaCodecInfo candidate : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                boolean matches = nameIsType
                        ? candidate.isEncoder() == encoder && Arrays.asList(candidate.getSupportedTypes()).contains(name)
                        : candidate.getName().equals(name);
                if (matches && info == null) {
                    info = candidate;
                }
            }
        }

        @Implementation
        protected MediaCodecInfo getOwnCodecInfo() {
            return info;
        }

        @Implementation
        protected String getCanonicalName() {
            return info == null ? null : info.getName();
        }

        @Override
        @Implementation(minSdk = 27)
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
            output = surface;
            Integer width = null;
            Integer height = null;
            for (int i = 0; i < keys.length; i++) {
                if (MediaFormat.KEY_WIDTH.equals(keys[i])) {
                    width = (Integer) values[i];
                } else if (MediaFormat.KEY_HEIGHT.equals(keys[i])) {
                    height = (Integer) values[i];
                }
            }
            size = width == null || height == null ? null : new Size(width, height);
            super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        }

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface();
            takeInput(surface);
            return surface;
        }

        @Implementation
        protected static Surface native_createPersistentInputSurface() {
            Class<?> persistent = ReflectionHelpers.loadClass(MediaCodec.class.getClassLoader(),
                    "android.media.MediaCodec$PersistentSurface");
            return (Surface) ReflectionHelpers.callConstructor(persistent);
        }

        @Implementation
        protected static void native_releasePersistentInputSurface(Surface surface) {
            HostSurfaces.forget(surface);
        }

        @Implementation
        protected void native_setInputSurface(Surface surface) {
            takeInput(surface);
        }

        private void takeInput(Surface surface) {
            surfaceInput = true;
            HostSurfaces.consume(surface, new Input());
        }

        /** What an encoder's input Surface is fed: pictures, or frames a virtual display composed. */
        final class Input implements HostSurfaces.Consumer {
            @Override
            public void onFrame(Bitmap picture, long timestampNs) {
                compose(jpeg(picture, size), timestampNs / 1000);
            }

            @Override
            public Size size() {
                return size;
            }

            /** Takes a frame as it is while the codec runs; false when it does not. */
            boolean compose(byte[] frame, long timeUs) {
                if (!started) {
                    return false;
                }
                queue(frame, timeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                frames++;
                return true;
            }
        }

        @Override
        @Implementation
        protected void native_start() {
            endOfStream = false;
            super.native_start();
            started = true;
        }

        /**
         * Stopping only makes the input Surface drop frames. The underlying shadow's stop is not
         * called, unlike a device's MediaCodec.stop, which returns the codec to the uninitialized
         * state.
         */
        @Implementation
        protected void native_stop() {
            started = false;
        }

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // With Surface input and no frame yet, each call sleeps its whole timeout before
            // reporting INFO_TRY_AGAIN_LATER. For example, a 10000 µs timeout sleeps 10 ms.
            if (surfaceInput && frames == 0) {
                if (!endOfStream) {
                    try {
                        Thread.sleep(timeoutUs / 1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return MediaCodec.INFO_TRY_AGAIN_LATER;
                }
                ReflectionHelpers.setField(ShadowMediaCodec.class, this, "pendingOutputFormat", null);
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        @Implementation
        protected synchronized void signalEndOfInputStream() {
            // Frames that reach the Surface after this are dropped. The end is queued as an empty
            // buffer flagged end of stream, and a second call queues nothing.
            started = false;
            if (!endOfStream) {
                endOfStream = true;
                queue(new byte[0], 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        /** Queues a frame of the input Surface as the codec's input, in a buffer the app does not use. */
        private synchronized void queue(byte[] frame, long timeUs, int flags) {
            Queue<Integer> free = ReflectionHelpers.getField(this, "inputBuffersPendingDequeue");
            List<Integer> handedOut = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
            // When every input buffer is already handed out, the frame overwrites the oldest
            // handed-out one. When the codec holds no buffer at all, the frame is lost.
            Integer index = free.poll();
            if (index != null) {
                handedOut.add(index);
            } else if (!handedOut.isEmpty()) {
                // With a Surface as input the app never fills the buffers handed to it.
                index = handedOut.get(0);
            } else {
                return;
            }
            ByteBuffer[] inputs = ReflectionHelpers.getField(this, "inputBuffers");
            inputs[index].clear();
            inputs[index].put(frame);
            native_queueInputBuffer(index, 0, frame.length, timeUs, flags);
        }

        @Override
        @Implementation
        protected synchronized void releaseOutputBuffer(int index, boolean render) {
            if (render) {
                render(index, -1);
            }
            super.releaseOutputBuffer(index, render);
        }

        @Override
        @Implementation
        protected synchronized void releaseOutputBuffer(int index, long renderTimestampNs) {
            render(index, renderTimestampNs);
            super.releaseOutputBuffer(index, renderTimestampNs);
        }

        /** Draws a decoded frame to the output Surface. */
        private void render(int index, long timestampNs) {
            if (output == null) {
                return;
            }
            ByteBuffer[] outputs = ReflectionHelpers.getField(this, "outputBuffers");
            MediaCodec.BufferInfo[] infos = ReflectionHelpers.getField(this, "outputBufferInfos");
            ByteBuffer frame = outputs[index].duplicate();
            frame.position(infos[index].offset);
            frame.limit(infos[index].offset + infos[index].size);
            byte[] jpeg = new byte[frame.remaining()];
            frame.get(jpeg);
            // Output bytes that are not a JPEG decode to null, and nothing is drawn.
            Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (picture != null) {
                HostSurfaces.post(output, picture,
                        timestampNs >= 0 ? timestampNs : infos[index].presentationTimeUs * 1000);
            }
        }
    }

    /** The input of an encoder that the Surface feeds, or null. */
    static Codec.Input input(Surface surface) {
        HostSurfaces.Consumer consumer = HostSurfaces.consumer(surface);
        return consumer instanceof Codec.Input ? (Codec.Input) consumer : null;
    }

    /**
     * An MP4 file as mp4parser reads it: its tracks' formats, all their samples in time order (a
     * track's times start at 0), the video's rotation and the length of the longest track.
     */
    static final class Mp4 {
        final List<MediaFormat> tracks = new ArrayList<>();
        final List<Mp4Sample> samples = new ArrayList<>();
        int orientation;
        long durationUs;

        static final class Mp4Sample {
            final int track;
            final long timeUs;
            final boolean sync;
            final byte[] data;

            Mp4Sample(int track, long timeUs, boolean sync, byte[] data) {
                this.track = track;
                this.timeUs = timeUs;
                this.sync = sync;
                this.data = data;
            }
        }

        /** Reads the file, or null when it is not an MP4 file. */
        static Mp4 read(File file) {
            try (FileInputStream in = new FileInputStream(file)) {
                return read(in.getChannel());
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        static Mp4 read(Context context, Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return read(new File(uri.getPath()));
            }
            try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(uri, "r");
                 FileInputStream in = new FileInputStream(file.getFileDescriptor())) {
                return read(in.getChannel());
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** An MP4 file starts with its file type box. */
        private static Mp4 read(FileChannel channel) throws IOException {
            ByteBuffer head = ByteBuffer.allocate(8);
            if (channel.read(head, 0) < 8 || !"ftyp".equals(new String(head.array(), 4, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            Movie movie = MovieCreator.build(new FileDataSourceImpl(channel));
            Mp4 mp4 = new Mp4();
            for (Track track : movie.getTracks()) {
                int index = mp4.tracks.size();
                long timescale = track.getTrackMetaData().getTimescale();
                // Track units become microseconds: with timescale 90000, a sample at 3000 units
                // lands at 3000 × 1,000,000 / 90000 = 33,333 µs.
                long durationUs = track.getDuration() * 1_000_000 / timescale;
                mp4.durationUs = Math.max(mp4.durationUs, durationUs);
                MediaFormat format = format(track.getSampleDescriptionBox().getSampleEntry());
                format.setLong(MediaFormat.KEY_DURATION, durationUs);
                if ("vide".equals(track.getHandler())) {
                    mp4.orientation = rotation(track.getTrackMetaData().getMatrix());
                }
                Set<Long> sync = new HashSet<>();
                if (track.getSyncSamples() != null) {
                    for (long number : track.getSyncSamples()) {
                        // Sync sample numbers count from 1 and sample indexes from 0. A track
                        // without a sync table has every sample marked sync.
                        sync.add(number - 1);
                    }
                }
                long[] durations = track.getSampleDurations();
                long time = 0;
                int largest = 0;
                for (int i = 0; i < track.getSamples().size(); i++) {
                    ByteBuffer data = track.getSamples().get(i).asByteBuffer();
                    byte[] bytes = new byte[data.remaining()];
                    data.get(bytes);
                    largest = Math.max(largest, bytes.length);
                    mp4.samples.add(new Mp4Sample(index, time * 1_000_000 / timescale,
                            track.getSyncSamples() == null || sync.contains((long) i), bytes));
                    time += durations[i];
                }
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, largest);
                mp4.tracks.add(format);
            }
            mp4.samples.sort(Comparator.comparingLong(sample -> sample.timeUs));
            return mp4;
        }

        /** The format of a track's samples (H.264 or AAC, as the boxes name them). */
        private static MediaFormat format(AbstractSampleEntry entry) {
            MediaFormat format = new MediaFormat();
            if (entry instanceof VisualSampleEntry) {
                VisualSampleEntry video = (VisualSampleEntry) entry;
                format.setString(MediaFormat.KEY_MIME, entry.getType().startsWith("avc") ? AVC : "video/" + entry.getType());
                format.setInteger(MediaFormat.KEY_WIDTH, video.getWidth());
                format.setInteger(MediaFormat.KEY_HEIGHT, video.getHeight());
            } else if (entry instanceof AudioSampleEntry) {
                AudioSampleEntry audio = (AudioSampleEntry) entry;
                format.setString(MediaFormat.KEY_MIME, "mp4a".equals(entry.getType()) ? AAC : "audio/" + entry.getType());
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, (int) audio.getSampleRate());
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audio.getChannelCount());
            } else {
                format.setString(MediaFormat.KEY_MIME, "application/" + entry.getType());
            }
            return format;
        }

        private static int rotation(Matrix matrix) {
            return Matrix.ROTATE_90.equals(matrix) ? 90 : Matrix.ROTATE_180.equals(matrix) ? 180
                    : Matrix.ROTATE_270.equals(matrix) ? 270 : 0;
        }

        private static Matrix matrix(int rotation) {
            return rotation == 90 ? Matrix.ROTATE_90 : rotation == 180 ? Matrix.ROTATE_180
                    : rotation == 270 ? Matrix.ROTATE_270 : Matrix.ROTATE_0;
        }

        int videoTrack() {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    return i;
                }
            }
            return -1;
        }

        int width() {
            return videoTrack() < 0 ? 0 : tracks.get(videoTrack()).getInteger(MediaFormat.KEY_WIDTH);
        }

        int height() {
            return videoTrack() < 0 ? 0 : tracks.get(videoTrack()).getInteger(MediaFormat.KEY_HEIGHT);
        }
    }

    /**
     * The samples of one track that the muxer writes, as they came, timed by their presentation
     * times (in microseconds). Every frame of the stand-in codecs stands alone.
     */
    private static final class WrittenTrack extends AbstractTrack {
        final List<Sample> samples = new ArrayList<>();
        private final List<Long> times = new ArrayList<>();
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData metaData = new TrackMetaData();
        private final boolean video;

        WrittenTrack(MediaFormat format) {
            super(format.getString(MediaFormat.KEY_MIME));
            video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            metaData.setTimescale(1_000_000);
            if (video) {
                VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
                entry.setWidth(format.getInteger(MediaFormat.KEY_WIDTH, 0));
                entry.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT, 0));
                entry.setDataReferenceIndex(1);
                description.addBox(entry);
                metaData.setWidth(entry.getWidth());
                metaData.setHeight(entry.getHeight());
            } else {
                AudioSampleEntry entry = new AudioSampleEntry(AudioSampleEntry.TYPE3);
                entry.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 1));
                entry.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100));
                entry.setSampleSize(16);
                entry.setDataReferenceIndex(1);
                description.addBox(entry);
                metaData.setVolume(1);
            }
        }

        synchronized void add(byte[] data, long presentationTimeUs) {
            samples.add(new SampleImpl(ByteBuffer.wrap(data)));
            times.add(presentationTimeUs);
        }

        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[times.size()];
            for (int i = 0; i + 1 < times.size(); i++) {
                // Each sample lasts until the next one's time, and at least 1 µs. The last repeats
                // the duration before it, and a lone sample gets 33,333 µs. For example, times 0,
                // 40000 and 70000 give durations 40000, 30000 and 30000.
                durations[i] = Math.max(times.get(i + 1) - times.get(i), 1);
            }
            durations[durations.length - 1] = durations.length > 1 ? durations[durations.length - 2] : 33_333;
            return durations;
        }

        @Override public SampleDescriptionBox getSampleDescriptionBox() { return description; }
        @Override public TrackMetaData getTrackMetaData() { return metaData; }
        @Override public String getHandler() { return video ? "vide" : "soun"; }
        @Override public List<Sample> getSamples() { return samples; }
        @Override public void close() { }
    }

    /**
     * MediaMuxer: keeps the tracks and their samples, and writes a real MP4 file (mp4parser) to
     * the path or descriptor it was made for when it stops, the video turned by the orientation
     * hint. As on a device, stopping with no sample fails and leaves the file empty.
     */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        private static final Map<Long, List<WrittenTrack>> OPEN = new HashMap<>();
        private static final Map<Long, Integer> ORIENTATIONS = new HashMap<>();
        private static final Map<Long, File> FILES = new HashMap<>();
        private static long next = 1;

        @RealObject
        private MediaMuxer muxer;

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            if (path == null) {
                throw new IllegalArgumentException("path must not be null");
            }
            ReflectionHelpers.setField(MediaMuxer.class, muxer, "mCloseGuard", dalvik.system.CloseGuard.get());
            ReflectionHelpers.setField(MediaMuxer.class, muxer, "mLastTrackIndex", -1);
            try (FileOutputStream out = new FileOutputStream(path)) {
                ReflectionHelpers.callInstanceMethod(MediaMuxer.class, muxer, "setUpMediaMuxer",
                        ClassParameter.from(FileDescriptor.class, out.getFD()), ClassParameter.from(int.class, format));
            }
        }

        /** The file the descriptor is open on (the host's /proc tells). */
        @Implementation
        protected static synchronized long nativeSetup(FileDescriptor fd, int format) throws IOException {
            int number = ReflectionHelpers.getField(fd, "fd");
            // The descriptor is resolved to a path through /proc/self/fd, so the muxer needs a
            // host that has that directory.
            File file = java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number)).toFile();
            long handle = next++;
            OPEN.put(handle, new ArrayList<>());
            ORIENTATIONS.put(handle, 0);
            FILES.put(handle, file);
            return handle;
        }

        @Implementation
        protected static synchronized int nativeAddTrack(long handle, String[] keys, Object[] values) {
            MediaFormat format = new MediaFormat();
            for (int i = 0; i < keys.length; i++) {
                // Only Integer and String entries are kept. Long, Float and ByteBuffer values,
                // such as codec-specific data, are dropped, unlike on a device's muxer.
                if (values[i] instanceof Integer) {
                    format.setInteger(keys[i], (Integer) values[i]);
                } else if (values[i] instanceof String) {
                    format.setString(keys[i], (String) values[i]);
                }
            }
            OPEN.get(handle).add(new WrittenTrack(format));
            return OPEN.get(handle).size() - 1;
        }

        @Implementation
        protected static void nativeStart(long handle) {
        }

        @Implementation
        protected static synchronized void nativeSetOrientationHint(long handle, int degrees) {
            ORIENTATIONS.put(handle, degrees);
        }

        /**
         * The location is ignored, so none is written to the file.
         */
        @Implementation
        protected static void nativeSetLocation(long handle, int latitude, int longitude) {
        }

        @Implementation
        protected static synchronized void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset,
                int size, long timeUs, int flags) {
            // The flags are ignored. Samples are only collected here and reach the file when the
            // muxer stops, where a device writes them as they arrive.
            byte[] data = new byte[size];
            ByteBuffer source = buffer.duplicate();
            source.limit(offset + size);
            source.position(offset);
            source.get(data);
            OPEN.get(handle).get(track).add(data, timeUs);
        }

        @Implementation
        protected static synchronized void nativeStop(long handle) {
            Movie movie = new Movie();
            // Tracks that got no sample are left out of the file.
            for (WrittenTrack track : OPEN.get(handle)) {
                if (!track.samples.isEmpty()) {
                    if (track.video) {
                        track.metaData.setMatrix(Mp4.matrix(ORIENTATIONS.get(handle)));
                    }
                    movie.addTrack(track);
                }
            }
            if (movie.getTracks().isEmpty()) {
                throw new IllegalStateException("Failed to stop the muxer");
            }
            try (FileChannel file = new FileOutputStream(FILES.get(handle)).getChannel()) {
                new DefaultMp4Builder().build(movie).writeContainer(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected static synchronized void nativeRelease(long handle) {
            OPEN.remove(handle);
            ORIENTATIONS.remove(handle);
            FILES.remove(handle);
        }
    }

    /** MediaExtractor over MP4 files (other files go to Robolectric's extractor). */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private Mp4 file;
        private final Set<Integer> selected = new HashSet<>();
        private int at = -1;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            file = Mp4.read(new File(path.startsWith("file://") ? path.substring(7) : path));
            if (file == null) {
                super.setDataSource(path);
            }
        }

        @Override
        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            file = Mp4.read(context, uri);
            if (file == null) {
                super.setDataSource(context, uri, headers);
            }
        }

        @Override
        @Implementation
        protected int getTrackCount() {
            return file != null ? file.tracks.size() : super.getTrackCount();
        }

        @Override
        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            if (file == null) {
                return super.getTrackFormat(index);
            }
            MediaFormat format = new MediaFormat(file.tracks.get(index));
            if (index == file.videoTrack()) {
                format.setInteger(MediaFormat.KEY_ROTATION, file.orientation);
            }
            return format;
        }

        @Override
        @Implementation
        protected void selectTrack(int index) {
            if (file == null) {
                super.selectTrack(index);
                return;
            }
            selected.add(index);
            // Selecting a track moves the position back to the first sample of any selected track.
            at = following(-1);
        }

        @Override
        @Implementation
        protected void unselectTrack(int index) {
            if (file == null) {
                super.unselectTrack(index);
                return;
            }
            selected.remove(index);
        }

        /** The index of the first sample of a selected track after the given one, or -1. */
        private int following(int index) {
            for (int i = index + 1; i < file.samples.size(); i++) {
                if (selected.contains(file.samples.get(i).track)) {
                    return i;
                }
            }
            return -1;
        }

        private Mp4.Mp4Sample current() {
            return file == null || at < 0 ? null : file.samples.get(at);
        }

        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (file == null) {
                return super.readSampleData(buffer, offset);
            }
            Mp4.Mp4Sample sample = current();
            if (sample == null) {
                return -1;
            }
            buffer.clear();
            buffer.position(offset);
            buffer.put(sample.data);
            buffer.limit(offset + sample.data.length);
            buffer.position(offset);
            return sample.data.length;
        }

        @Override
        @Implementation
        protected boolean advance() {
            if (file == null) {
                return super.advance();
            }
            // Once past the end, at stays -1 and advance keeps returning false.
            at = at < 0 ? -1 : following(at);
            return at >= 0;
        }

        @Override
        @Implementation
        protected int getSampleTrackIndex() {
            if (file == null) {
                return super.getSampleTrackIndex();
            }
            Mp4.Mp4Sample sample = current();
            return sample == null ? -1 : sample.track;
        }

        @Implementation
        protected long getSampleTime() {
            Mp4.Mp4Sample sample = current();
            return sample == null ? -1 : sample.timeUs;
        }

        @Implementation
        protected long getSampleSize() {
            Mp4.Mp4Sample sample = current();
            return sample == null ? -1 : sample.data.length;
        }

        @Implementation
        protected int getSampleFlags() {
            Mp4.Mp4Sample sample = current();
            return sample != null && sample.sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        /** Goes to the last sync sample of a selected track at or before the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            if (file == null) {
                return;
            }
            // The mode is ignored: the extractor always goes to the last sync sample at or before
            // the time, where MediaExtractor also honours SEEK_TO_NEXT_SYNC and
            // SEEK_TO_CLOSEST_SYNC. For example, with sync samples at 0 and 1,000,000 µs, seeking
            // to 1,500,000 lands on 1,000,000, and seeking before the first sample stays on the
            // first.
            int found = following(-1);
            for (int i = found; i >= 0; i = following(i)) {
                Mp4.Mp4Sample sample = file.samples.get(i);
                if (sample.timeUs > timeUs) {
                    break;
                }
                if (sample.sync) {
                    found = i;
                }
            }
            at = found;
        }

        @Implementation
        protected void release() {
        }
    }

    /** MediaMetadataRetriever over MP4 files: duration, size, rotation and frames (JPEG stills). */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private Mp4 file;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            file = Mp4.read(new File(path));
            if (file == null) {
                super.setDataSource(path);
            }
        }

        @Override
        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            file = Mp4.read(context, uri);
            if (file == null) {
                super.setDataSource(context, uri);
            }
        }

        @Override
        @Implementation
        protected String extractMetadata(int key) {
            if (file == null) {
                return super.extractMetadata(key);
            }
            int video = file.videoTrack();
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // The duration is that of the longest track, in ms, so 2,500,000 µs gives
                    // "2500". The MIME type is always video/mp4, and the rotation is reported even
                    // without a video track.
                    return String.valueOf(file.durationUs / 1000);
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                    return video < 0 ? null : "yes";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return video < 0 ? null : String.valueOf(file.width());
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return video < 0 ? null : String.valueOf(file.height());
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                    return String.valueOf(file.orientation);
                case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                    return "video/mp4";
                default:
                    return null;
            }
        }

        /** The last video frame at or before the time (the first, when none is). */
        private Bitmap frame(long timeUs) {
            Mp4.Mp4Sample chosen = null;
            int video = file.videoTrack();
            for (Mp4.Mp4Sample sample : file.samples) {
                // The option is ignored. With frames at 0, 100000 and 200000 µs, asking for 150000
                // gives the frame at 100000, and asking for a time before 0 gives the first frame.
                if (sample.track == video && sample.data.length > 0 && (chosen == null || sample.timeUs <= timeUs)) {
                    chosen = sample;
                }
            }
            return chosen == null ? null : BitmapFactory.decodeByteArray(chosen.data, 0, chosen.data.length);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return file != null ? frame(timeUs) : super.getFrameAtTime(timeUs, option);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return file != null ? frame(timeUs) : super.getFrameAtTime(timeUs, option, params);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime() {
            return file != null ? frame(0) : super.getFrameAtTime();
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = file == null ? null : frame(timeUs);
            // The frame is scaled to exactly width × height, whereas the platform keeps the
            // frame's aspect ratio within those bounds.
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }

        @Override
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            if (file == null) {
                return super.getScaledFrameAtTime(timeUs, option, width, height);
            }
            Bitmap frame = frame(timeUs);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }
    }

    /**
     * MediaRecorder with a Surface as its video source: what is posted to that Surface goes through
     * the stand-in's video encoder and muxer into an MP4 file at the output path, turned by the
     * orientation hint. Stopping, resetting or releasing a recording finishes the file, as a
     * device's recorder does. The file has no sound track (the microphone records silence).
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private int orientation;
        private MediaCodec encoder;
        private Surface input;
        private Thread writer;

        @Implementation
        protected void setOrientationHint(int degrees) {
            orientation = degrees;
        }

        @Override
        @Implementation
        protected void prepare() {
            super.prepare();
            // Only a Surface video source gets the encoder; other sources record no video here. No
            // audio is encoded in either case.
            if (getVideoSource() != MediaRecorder.VideoSource.SURFACE) {
                return;
            }
            MediaFormat format = MediaFormat.createVideoFormat(AVC, getVideoWidth(), getVideoHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, getVideoEncodingBitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, getVideoFrameRate());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            try {
                encoder = MediaCodec.createEncoderByType(AVC);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            input = encoder.createInputSurface();
        }

        @Override
        @Implementation
        protected Surface getSurface() {
            return input != null ? input : super.getSurface();
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            if (encoder == null) {
                return;
            }
            MediaCodec codec = encoder;
            String path = getOutputPath();
            int degrees = orientation;
            codec.start();
            // The path and orientation are read now, so changing them after start does not affect
            // this recording.
            writer = new Thread(() -> write(codec, path, degrees), "MediaRecorder");
            writer.start();
        }

        /** Writes the encoder's frames to the file until its input ends. */
        private static void write(MediaCodec codec, String path, int degrees) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            try {
                MediaMuxer muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(degrees);
                while (true) {
                    int index = codec.dequeueOutputBuffer(info, 10000);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        track = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                    } else if (index >= 0) {
                        if (track >= 0 && info.size > 0) {
                            muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                        }
                        codec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    } else {
                        Thread.sleep(10);
                    }
                }
                // A recording whose Surface got no frame never gets a track. The muxer is then
                // released without stopping, and the file stays as empty as the muxer's
                // constructor left it.
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Ends the recording (the file is written) or drops the prepared encoder. */
        private void finish() {
            if (encoder == null) {
                return;
            }
            if (writer != null) {
                // The Surface input is ended first, then the writer thread is joined so that it
                // drains the encoder and writes the file before the encoder is stopped and
                // released.
                encoder.signalEndOfInputStream();
                try {
                    writer.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                encoder.stop();
                writer = null;
            }
            encoder.release();
            HostSurfaces.forget(input);
            encoder = null;
            input = null;
        }

        @Override
        @Implementation
        protected void stop() {
            finish();
            super.stop();
        }

        @Override
        @Implementation
        protected void reset() {
            finish();
            super.reset();
        }

        @Override
        @Implementation
        protected void release() {
            finish();
            super.release();
        }
    }
}
