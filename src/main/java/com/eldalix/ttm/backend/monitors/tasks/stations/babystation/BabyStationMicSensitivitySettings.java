/*
 * Connects local baby-station settings to an audio volume producer. The constructor adds a
 * MicSensitivityVolumeListener to the producer's listeners, and release() removes it before
 * dropping its references. Sensitivity listeners are kept in a weak main-thread listener set.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.LocalBabyStationSettings;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import handlers.MicSensitivityVolumeListener;

public class BabyStationMicSensitivitySettings implements ManualRelease {

    public LocalBabyStationSettings settings;
    public AudioVolumeDataProducer.AudioVolumeListener volumeListener;

    public final WeakMainThreadListener<BabyStationMicSensitivitySettingsListener> listeners = new WeakMainThreadListener<>();

    /**
     * volumeProducer is stored before the listener is added because release() needs it to remove
     * that listener.
     */
    public BabyStationMicSensitivitySettings(LocalBabyStationSettings settings, AudioVolumeDataProducer volumeProducer) {
        this.settings = settings;
        this.volumeProducer = volumeProducer;
        settings.getMicSensitivityLevel();

        volumeListener = new MicSensitivityVolumeListener(this);
        volumeProducer.listeners.addListener(volumeListener);
    }

    public AudioVolumeDataProducer volumeProducer;

    @Override
    public void release() {
        listeners.release();

        // Must happen before volumeProducer is set to null, since the removal goes through the
        // producer.
        volumeProducer.listeners.removeListener(volumeListener);
        volumeListener = null;

        volumeProducer = null;
        settings = null;
    }
}
