package com.prinenor.indeemo.screenrecording.screenrecorder;

import android.media.MediaFormat;

/**
 * 实现音频编码功能。
 *
 * The audio encoder. Its media format comes from the given {@link AudioEncodeConfig}.
 */
public class AudioEncoder extends BaseEncoder {

    AudioEncoder(AudioEncodeConfig config) {
        // Only the codec name goes to the base class; mConfig supplies the format through
        // createMediaFormat.
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    private final AudioEncodeConfig mConfig;

}
