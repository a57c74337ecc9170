/*
 * Holds a single listener of type T, either in a strong field or in a field annotated @Weak for
 * j2objc, and useWeak chooses which field is read and cleared. notifyListener looks up the current
 * listener and, if one is set, invokes the callback either at once or posted through
 * PlatformThreading, depending on dispatchAsync and the caller's sync flag. release drops both
 * references whatever useWeak says.
 */
package com.eldalix.ttm.backend.common.core.utils.listeners;

import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

public class SafeListener<T> implements ManualRelease {
    public static final int NONE = 0;
    public T strongListener;
    /**
     * Use this listener if you want to store listener as weak reference
     */
    @Weak
    public T weakListener;
    /**
     * Defaults to true, and the no-argument constructor keeps that, so notifications are posted
     * unless the caller passes sync.
     */
    public boolean dispatchAsync = true;
    /**
     * Selects the field that getCurrentListener, getListener and clearListener use; the other
     * field is touched only by release and toString.
     */
    public boolean useWeak = false;

    static {
        TMLog.getLogger(SafeListener.class, LogLevel.info.level);
    }

    public SafeListener() {
    }

    public SafeListener(boolean dispatchAsync) {
        this.dispatchAsync = dispatchAsync;
    }

    public SafeListener(boolean dispatchAsync, boolean useWeak) {
        this.dispatchAsync = dispatchAsync;
        this.useWeak = useWeak;
    }

    /**
     * The listener is read once before posting, so the posted task calls the listener present at
     * notify time even if it is cleared or replaced first. Only dispatchAsync true with sync false
     * posts; every other combination calls in place, and nothing happens when no listener is set.
     */
    public final void notifyListener(SafeListenerCallback<T> listenerCallback, boolean sync) {
        T listener = getCurrentListener();
        if (listener != null) {
            if (dispatchAsync && !sync) {
                PlatformThreading.post(() -> {
                    listenerCallback.call(listener);
                });
            } else {
                listenerCallback.call(listener);
            }
        }
    }

    public final T getCurrentListener() {
        return useWeak ? weakListener : strongListener;
    }

    public T getListener() {
        return useWeak ? weakListener : strongListener;
    }

    /**
     * Clears only the field selected by useWeak.
     */
    public void clearListener(T l) {
        if (useWeak) {
            weakListener = null;
        } else {
            strongListener = null;
        }
    }

    @Override
    public void release() {
        strongListener = null;
        weakListener = null;
    }

    @Override
    public String toString() {
        return "SafeListener{" +
                "listener=" + strongListener +
                ", weakListener=" + weakListener +
                '}';
    }

    public interface SafeListenerCallback<T> {
        void call(T listener);
    }
}
