package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.media.MediaFormat;

/**
 * Settings of the microphone audio encoder. channelCount also decides whether the microphone is
 * recorded in mono (1) or stereo; profile is the AAC profile (a MediaCodecInfo.CodecProfileLevel
 * AACObject* value).
 */
public class AudioEncodeConfig {

    public final String codecName;
    public final String mimeType;
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    public final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                             int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    /**
     * A new format on every call.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
