package com.prinenor.indeemo.screenrecording.screenrecorder;

import java.io.IOException;

interface Encoder {

    /**
     * Opens the encoder for recording.
     *
     * @throws IOException
     */
    void prepare() throws IOException;


    /**
     * Stops the recording.
     */
    void stop();


    /**
     * Releases the resources.
     */
    void release();

    /**
     * Set the encoding callback.
     *
     * @param callback
     */
    void setCallback(Callback callback);

    /**
     * Callback for encoder errors.
     */
    interface Callback {
        /**
         * Passes the failing encoder along, so one callback can serve several encoders and tell
         * them apart.
         */
        void onError(Encoder videoEncoder, Exception exception);
    }
}
