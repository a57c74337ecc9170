/*
 * Callbacks through which audio capture delivers sample buffers, readiness and errors.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.audio;

public interface AudioDataListener {

    void onAudioData(short[] buffer);
    void onAudioReady();
    void onAudioError();

}
