/*
 * Turns a running frame count into a frames-per-second value. Every 1000 ms the scheduled timer
 * task reads and resets frameCount under the lock, stores the result in fps and passes it to
 * listeners. stop halts the timer and zeroes both values, and release frees the listeners and the
 * timer.
 */
package com.eldalix.ttm.backend.common.video;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

public class FpsCounter implements ManualRelease {

    public final CurrentThreadListener<Listener> listeners = new CurrentThreadListener<>();

    public int frameCount = 0;
    public float fps = 0;

    /**
     * Guards frameCount so that the timer task's read and reset happen as one step. fps is written
     * outside it.
     */
    public final Object lock = new Object();

    public final SmartTimer timer = new SmartTimer("timer.fpsCounter");

    public FpsCounter() {
        // once a second the counted frames become the current fps
        timer.schedule(() -> {
            float currentFps;
            synchronized (lock) {
                currentFps = frameCount;
                frameCount = 0;
            }
            fps = currentFps;
            listeners.notifyListeners(listener -> listener.onFpsChanged(currentFps));
        }, 1000L, true, false);
    }

    @Override
    public void release() {
        listeners.release();
        timer.release();
    }

    public void stop() {
        // Values are zeroed only when the timer was running, so stopping an already stopped
        // counter leaves them as they are.
        if(timer.isRunning()) {
            timer.stop();
            frameCount = 0;
            fps = 0;
        }
    }

    public interface Listener {
        void onFpsChanged(float fps);
    }
}
