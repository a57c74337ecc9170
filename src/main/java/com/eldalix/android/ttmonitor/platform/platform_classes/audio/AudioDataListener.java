package com.eldalix.android.ttmonitor.audio;

public interface AudioDataListener {

    /**
     * Called on the reader thread; the array is reused 32 reads later.
     */
    void onAudioData(short[] buffer);
    void onStarted();
    void onError();

}
