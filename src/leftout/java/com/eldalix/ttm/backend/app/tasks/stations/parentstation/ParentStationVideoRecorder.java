/*
 * Holds the shared state of one video recording and reacts to the finish message published on the
 * provider's event bus. The $1 and $2 RPC callbacks write state, startTime, recordingLimit and the
 * timer directly, and call resetState to return to STOPPED. The constructor registers the instance
 * on the event bus, so release must be called to unregister it, release the timer and drop
 * listeners.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParentStationVideoRecorder implements ManualRelease {
    
    @Nonnull
    public final SmartTimer timer = new SmartTimer("timer.videoRecording");
    
    @Nonnull
    public final WeakMainThreadListener<ParentStationVideoRecordingListener> listeners = new WeakMainThreadListener<>();
    
    @Nonnull
    public OptionalValue<CommunicationProvider> provider;
    
    @Nonnull
    public ParentStationVideoRecordingState state = ParentStationVideoRecordingState.STOPPED;

    @Nullable
    public Long recordingLimit = null;
    
    @Nullable
    public Long startTime = null;

    /**
     * Kept apart from provider so release unregisters from the exact bus registered in the
     * constructor. It is null after release, so a second release skips unregistering.
     */
    @Nullable
    private CommunicationProvider registeredProvider;
    
    public ParentStationVideoRecorder(@Nonnull final CommunicationProvider provider) {
        this.provider = new OptionalValue<>(provider);
        this.registeredProvider = provider;
        provider.getEventBus().register(this);
    }
    
    public final void stopTimer() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    public final void resetState() {
        this.state = ParentStationVideoRecordingState.STOPPED;
        this.startTime = null;
        this.recordingLimit = null;
    }

    /**
     * Invoked by the event bus. The timer is stopped before the state check, so a pending limit
     * task is halted even when already STOPPED. State is reset before listeners run, so they
     * observe STOPPED.
     */
    @Subscribe
    public void handleVideoRecordingDidFinishMessage(@Nonnull final Messages.VideoRecordingDidFinishMessage message) {
        stopTimer();
        
        if (state == ParentStationVideoRecordingState.STOPPED) {
            return; // already stopped
        }
        
        resetState();

        switch (message.getPb().getResult().ordinal()) {
            case 2:
                listeners.dispatch(listener -> listener.onRecordingStopped(), false);
                break;
            case 1:
                listeners.dispatch(listener -> listener.onRecordingFailed(), false);
                break;
            case 0:
                final ActivityLogVideoPreview videoPreview = ActivityLogVideoPreview.fromProto(message.getPb().getVideo());
                listeners.dispatch(listener -> listener.onPreviewAvailable(videoPreview), false);
                break;
        }
    }
    
    @Override
    public void release() {
        if (registeredProvider != null) {
            registeredProvider.getEventBus().unregister(this);
            registeredProvider = null;
        }
        timer.release();
        listeners.release();
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
