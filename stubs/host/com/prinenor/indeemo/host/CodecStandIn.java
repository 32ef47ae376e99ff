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
import android.media.MediaExtractor;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Stand-in for the device's media codecs and MP4 files, which cannot run under Robolectric: a
 * plain video codec whose "H.264" frames are JPEG stills (an encoder takes the pictures posted to
 * its input Surface, a decoder draws them to its output Surface), an AAC encoder that passes the
 * microphone's samples through, a muxer that writes the samples into a file of its own simple
 * container (magic "HOSTMP4"), and an extractor and a metadata retriever that read that container
 * back (duration, size, rotation, frames). It also gives the cameras their camcorder profiles
 * (1080p, 720p, 480p). Files in other formats go to Robolectric's own stand-ins.
 */
public final class CodecStandIn {

    static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final String MAGIC = "HOSTMP4";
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
            return ReflectionHelpers.callConstructor(CamcorderProfile.class,
                    ClassParameter.from(int.class, 30), ClassParameter.from(int.class, quality),
                    ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 2),
                    ClassParameter.from(int.class, size[1] * size[2] * 4), ClassParameter.from(int.class, 30),
                    ClassParameter.from(int.class, size[1]), ClassParameter.from(int.class, size[2]),
                    ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 96000),
                    ClassParameter.from(int.class, 44100), ClassParameter.from(int.class, 1));
        }

        @Implementation
        protected static EncoderProfiles native_get_camcorder_profiles(int cameraId, int quality, boolean advanced) {
            int[] size = size(quality);
            if (size == null) {
                return null;
            }
            Object video = ReflectionHelpers.callConstructor(EncoderProfiles.VideoProfile.class,
                    ClassParameter.from(int.class, 2), ClassParameter.from(int.class, size[1]),
                    ClassParameter.from(int.class, size[2]), ClassParameter.from(int.class, 30),
                    ClassParameter.from(int.class, size[1] * size[2] * 4),
                    ClassParameter.from(int.class, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
                    ClassParameter.from(int.class, EncoderProfiles.VideoProfile.YUV_420),
                    ClassParameter.from(int.class, 8), ClassParameter.from(int.class, EncoderProfiles.VideoProfile.HDR_NONE));
            Object audio = ReflectionHelpers.callConstructor(EncoderProfiles.AudioProfile.class,
                    ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 1),
                    ClassParameter.from(int.class, 44100), ClassParameter.from(int.class, 96000),
                    ClassParameter.from(int.class, MediaCodecInfo.CodecProfileLevel.AACObjectLC));
            EncoderProfiles.VideoProfile[] videos = {(EncoderProfiles.VideoProfile) video};
            EncoderProfiles.AudioProfile[] audios = {(EncoderProfiles.AudioProfile) audio};
            return ReflectionHelpers.callConstructor(EncoderProfiles.class,
                    ClassParameter.from(int.class, 30), ClassParameter.from(int.class, 2),
                    ClassParameter.from(EncoderProfiles.VideoProfile[].class, videos),
                    ClassParameter.from(EncoderProfiles.AudioProfile[].class, audios));
        }
    }

    /**
     * MediaCodec, on Robolectric's buffer-passing codec: an encoder also takes pictures from an
     * input Surface (each becomes a JPEG frame stamped with the picture's time), and a decoder
     * configured with an output Surface draws each frame released for rendering to it.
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

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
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
            HostSurfaces.consume(surface, new HostSurfaces.Consumer() {
                @Override
                public void onFrame(Bitmap picture, long timestampNs) {
                    if (started) {
                        byte[] frame = jpeg(picture, size);
                        queue(frame, timestampNs / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    }
                }

                @Override
                public Size size() {
                    return size;
                }
            });
        }

        @Override
        @Implementation
        protected void native_start() {
            endOfStream = false;
            super.native_start();
            started = true;
        }

        @Implementation
        protected void native_stop() {
            started = false;
        }

        @Implementation
        protected synchronized void signalEndOfInputStream() {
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
            Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (picture != null) {
                HostSurfaces.post(output, picture,
                        timestampNs >= 0 ? timestampNs : infos[index].presentationTimeUs * 1000);
            }
        }
    }

    /** A file of the stand-in's container: the tracks' formats and their samples, in order. */
    static final class Container {
        final List<Map<String, Object>> tracks = new ArrayList<>();
        final List<Sample> samples = new ArrayList<>();
        int orientation;

        static final class Sample {
            final int track;
            final long timeUs;
            final int flags;
            final byte[] data;

            Sample(int track, long timeUs, int flags, byte[] data) {
                this.track = track;
                this.timeUs = timeUs;
                this.flags = flags;
                this.data = data;
            }
        }

        /** Writes the container; times start at 0, from the earliest sample (as an MP4 writer does). */
        void write(OutputStream stream) throws IOException {
            long first = Long.MAX_VALUE;
            for (Sample sample : samples) {
                first = Math.min(first, sample.timeUs);
            }
            DataOutputStream out = new DataOutputStream(stream);
            out.write(MAGIC.getBytes(StandardCharsets.US_ASCII));
            out.writeInt(orientation);
            out.writeInt(tracks.size());
            for (Map<String, Object> track : tracks) {
                List<Map.Entry<String, Object>> kept = new ArrayList<>();
                for (Map.Entry<String, Object> entry : track.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Integer || value instanceof Long || value instanceof Float
                            || value instanceof String || value instanceof ByteBuffer) {
                        kept.add(entry);
                    }
                }
                out.writeInt(kept.size());
                for (Map.Entry<String, Object> entry : kept) {
                    out.writeUTF(entry.getKey());
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        out.writeByte(0);
                        out.writeInt((Integer) value);
                    } else if (value instanceof Long) {
                        out.writeByte(1);
                        out.writeLong((Long) value);
                    } else if (value instanceof Float) {
                        out.writeByte(2);
                        out.writeFloat((Float) value);
                    } else if (value instanceof String) {
                        out.writeByte(3);
                        out.writeUTF((String) value);
                    } else {
                        ByteBuffer bytes = ((ByteBuffer) value).duplicate();
                        bytes.rewind();
                        out.writeByte(4);
                        out.writeInt(bytes.remaining());
                        byte[] copy = new byte[bytes.remaining()];
                        bytes.get(copy);
                        out.write(copy);
                    }
                }
            }
            out.writeInt(samples.size());
            for (Sample sample : samples) {
                out.writeInt(sample.track);
                out.writeLong(sample.timeUs - first);
                out.writeInt(sample.flags);
                out.writeInt(sample.data.length);
                out.write(sample.data);
            }
            out.flush();
        }

        /** Reads a container, or null when the stream holds something else. */
        static Container read(InputStream stream) throws IOException {
            DataInputStream in = new DataInputStream(stream);
            byte[] magic = new byte[MAGIC.length()];
            if (in.read(magic) != magic.length || !MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            Container container = new Container();
            container.orientation = in.readInt();
            int trackCount = in.readInt();
            for (int t = 0; t < trackCount; t++) {
                Map<String, Object> track = new HashMap<>();
                int keys = in.readInt();
                for (int k = 0; k < keys; k++) {
                    String key = in.readUTF();
                    switch (in.readByte()) {
                        case 0: track.put(key, in.readInt()); break;
                        case 1: track.put(key, in.readLong()); break;
                        case 2: track.put(key, in.readFloat()); break;
                        case 3: track.put(key, in.readUTF()); break;
                        default:
                            byte[] bytes = new byte[in.readInt()];
                            in.readFully(bytes);
                            track.put(key, ByteBuffer.wrap(bytes));
                    }
                }
                container.tracks.add(track);
            }
            int sampleCount = in.readInt();
            for (int s = 0; s < sampleCount; s++) {
                int track = in.readInt();
                long timeUs = in.readLong();
                int flags = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                container.samples.add(new Sample(track, timeUs, flags, data));
            }
            return container;
        }

        static Container read(File file) {
            try (InputStream in = new FileInputStream(file)) {
                return read(in);
            } catch (IOException e) {
                return null;
            }
        }

        static Container read(Context context, Uri uri) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? null : read(in);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** Duration: the last sample's time (the first is at 0). */
        long durationUs() {
            long last = 0;
            for (Sample sample : samples) {
                last = Math.max(last, sample.timeUs);
            }
            return last;
        }

        int videoTrack() {
            for (int i = 0; i < tracks.size(); i++) {
                Object mime = tracks.get(i).get(MediaFormat.KEY_MIME);
                if (mime != null && mime.toString().startsWith("video/")) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** MediaMuxer: keeps the tracks and samples, and writes the container when stopped. */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        private static final Map<Long, Container> OPEN = new HashMap<>();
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
            File file = java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number)).toFile();
            long handle = next++;
            OPEN.put(handle, new Container());
            FILES.put(handle, file);
            return handle;
        }

        @Implementation
        protected static synchronized int nativeAddTrack(long handle, String[] keys, Object[] values) {
            Map<String, Object> track = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                track.put(keys[i], values[i]);
            }
            OPEN.get(handle).tracks.add(track);
            return OPEN.get(handle).tracks.size() - 1;
        }

        @Implementation
        protected static void nativeStart(long handle) {
        }

        @Implementation
        protected static synchronized void nativeSetOrientationHint(long handle, int degrees) {
            OPEN.get(handle).orientation = degrees;
        }

        @Implementation
        protected static void nativeSetLocation(long handle, int latitude, int longitude) {
        }

        @Implementation
        protected static synchronized void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset,
                int size, long timeUs, int flags) {
            byte[] data = new byte[size];
            ByteBuffer source = buffer.duplicate();
            source.limit(offset + size);
            source.position(offset);
            source.get(data);
            OPEN.get(handle).samples.add(new Container.Sample(track, timeUs, flags, data));
        }

        @Implementation
        protected static synchronized void nativeStop(long handle) throws IOException {
            Container container = OPEN.get(handle);
            File file = FILES.get(handle);
            if (container != null && file != null) {
                try (OutputStream out = new FileOutputStream(file)) {
                    container.write(out);
                }
            }
        }

        @Implementation
        protected static synchronized void nativeRelease(long handle) {
            OPEN.remove(handle);
            FILES.remove(handle);
        }
    }

    /** MediaExtractor over the container (other files go to Robolectric's extractor). */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private Container container;
        private final Set<Integer> selected = new HashSet<>();
        private int at = -1;

        private boolean open(Container read) {
            container = read;
            return read != null;
        }

        @Override
        @Implementation
        protected void setDataSource(String path) {
            if (!open(Container.read(new File(path.startsWith("file://") ? path.substring(7) : path)))) {
                super.setDataSource(path);
            }
        }

        @Override
        @Implementation
        protected void setDataSource(String path, Map<String, String> headers) {
            if (!open(Container.read(new File(path)))) {
                super.setDataSource(path, headers);
            }
        }

        @Override
        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            Container read = "file".equals(uri.getScheme()) ? Container.read(new File(uri.getPath()))
                    : Container.read(context, uri);
            if (!open(read)) {
                super.setDataSource(context, uri, headers);
            }
        }

        @Override
        @Implementation
        protected int getTrackCount() {
            return container != null ? container.tracks.size() : super.getTrackCount();
        }

        @Override
        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            if (container == null) {
                return super.getTrackFormat(index);
            }
            MediaFormat format = new MediaFormat();
            for (Map.Entry<String, Object> entry : container.tracks.get(index).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    format.setInteger(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    format.setLong(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    format.setFloat(entry.getKey(), (Float) value);
                } else if (value instanceof String) {
                    format.setString(entry.getKey(), (String) value);
                } else if (value instanceof ByteBuffer) {
                    format.setByteBuffer(entry.getKey(), ((ByteBuffer) value).duplicate());
                }
            }
            if (index == container.videoTrack()) {
                format.setInteger(MediaFormat.KEY_ROTATION, container.orientation);
            }
            format.setLong(MediaFormat.KEY_DURATION, container.durationUs());
            return format;
        }

        @Override
        @Implementation
        protected void selectTrack(int index) {
            if (container == null) {
                super.selectTrack(index);
                return;
            }
            selected.add(index);
            at = following(-1);
        }

        @Override
        @Implementation
        protected void unselectTrack(int index) {
            if (container == null) {
                super.unselectTrack(index);
                return;
            }
            selected.remove(index);
        }

        /** The index of the first sample of a selected track after the given one, or -1. */
        private int following(int index) {
            for (int i = index + 1; i < container.samples.size(); i++) {
                if (selected.contains(container.samples.get(i).track)) {
                    return i;
                }
            }
            return -1;
        }

        private Container.Sample current() {
            return container == null || at < 0 ? null : container.samples.get(at);
        }

        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (container == null) {
                return super.readSampleData(buffer, offset);
            }
            Container.Sample sample = current();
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
            if (container == null) {
                return super.advance();
            }
            at = at < 0 ? -1 : following(at);
            return at >= 0;
        }

        @Override
        @Implementation
        protected int getSampleTrackIndex() {
            if (container == null) {
                return super.getSampleTrackIndex();
            }
            Container.Sample sample = current();
            return sample == null ? -1 : sample.track;
        }

        @Implementation
        protected long getSampleTime() {
            Container.Sample sample = current();
            return sample == null ? -1 : sample.timeUs;
        }

        @Implementation
        protected long getSampleSize() {
            Container.Sample sample = current();
            return sample == null ? -1 : sample.data.length;
        }

        @Implementation
        protected int getSampleFlags() {
            Container.Sample sample = current();
            return sample == null ? 0 : (sample.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                    ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        /** Goes to the last key frame of a selected track at or before the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            if (container == null) {
                return;
            }
            int found = following(-1);
            for (int i = found; i >= 0; i = following(i)) {
                Container.Sample sample = container.samples.get(i);
                if (sample.timeUs > timeUs) {
                    break;
                }
                if ((sample.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || sample.track != container.videoTrack()) {
                    found = i;
                }
            }
            at = found;
        }

        @Implementation
        protected void release() {
        }
    }

    /** MediaMetadataRetriever over the container: duration, size, rotation and frames. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private Container container;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            container = Container.read(new File(path));
            if (container == null) {
                super.setDataSource(path);
            }
        }

        @Override
        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            container = "file".equals(uri.getScheme()) ? Container.read(new File(uri.getPath()))
                    : Container.read(context, uri);
            if (container == null) {
                super.setDataSource(context, uri);
            }
        }

        @Override
        @Implementation
        protected String extractMetadata(int key) {
            if (container == null) {
                return super.extractMetadata(key);
            }
            int video = container.videoTrack();
            Map<String, Object> format = video < 0 ? new HashMap<>() : container.tracks.get(video);
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(container.durationUs() / 1000);
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                    return video < 0 ? null : "yes";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(format.get(MediaFormat.KEY_WIDTH));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(format.get(MediaFormat.KEY_HEIGHT));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                    return String.valueOf(container.orientation);
                case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                    return "video/mp4";
                default:
                    return null;
            }
        }

        private Bitmap frame(long timeUs) {
            Container.Sample chosen = null;
            int video = container.videoTrack();
            for (Container.Sample sample : container.samples) {
                if (sample.track == video && sample.data.length > 0 && (chosen == null || sample.timeUs <= timeUs)) {
                    chosen = sample;
                }
            }
            return chosen == null ? null : BitmapFactory.decodeByteArray(chosen.data, 0, chosen.data.length);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return container != null ? frame(timeUs) : super.getFrameAtTime(timeUs, option);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return container != null ? frame(timeUs) : super.getFrameAtTime(timeUs, option, params);
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime() {
            return container != null ? frame(0) : super.getFrameAtTime();
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = container == null ? null : frame(timeUs);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }

        @Override
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            if (container == null) {
                return super.getScaledFrameAtTime(timeUs, option, width, height);
            }
            Bitmap frame = frame(timeUs);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }
    }
}
