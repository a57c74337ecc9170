/*
 * Tracks whether the app is in the foreground or background or is becoming active or inactive, and
 * forwards changes reported by the platform to registered listeners. The constructor creates the
 * platform inbound class configured in PlatformClasses by reflection and hands it an outbound
 * callback. That callback updates state and broadcasts only when the reported state differs from
 * the current one. One instance is created lazily through getInstance, and release tears down the
 * listener list.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

/**
 * Broadcasts app focus state changes reported by the platform to registered listeners.
 */
public class AppFocus implements ManualRelease {
    
    public static final Logger logger = TMLog.getLogger(AppFocus.class, LogLevel.info.level);

    // State
    
    public enum State {
        FOREGROUND,
        BACKGROUND,
        BECOME_ACTIVE,
        RESIGN_ACTIVE;

        /**
         * Only BACKGROUND counts, so BECOME_ACTIVE and RESIGN_ACTIVE both report false here.
         */
        public boolean isBackground() {
            return this == BACKGROUND;
        }
    }
    
    // Internals

    public static volatile AppFocus instance;
    /**
     * Starts as FOREGROUND, so a first platform report of FOREGROUND counts as no change and is
     * not broadcast.
     */
    public State state = State.FOREGROUND;

    public final MulticastListener<FocusStateListener> listeners = new MulticastListener<>();

    // Constructor

    /**
     * Use getInstance()
     */
    public AppFocus() {
        PlatformClasses classes = PlatformClasses.getInstance();
        AppFocusPlatformInbound inbound;
        try {
            // Any failure to instantiate the configured class, such as a missing no-arg
            // constructor, is rethrown unchecked. getInstance then throws and leaves instance
            // null, so it never returns a half-built object.
            inbound = classes.appFocusPlatformInboundClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        platformInbound = inbound;
        // From here on the platform can push state changes into this instance through the
        // anonymous outbound.
        platformInbound.setPlatformOutbound(new AppFocusPlatformOutbound() {
            @Override
            public void onAppStateChanged(State newState) {
                // Duplicates are dropped, so BACKGROUND followed by BACKGROUND dispatches once.
                // state is written before dispatch, so listeners that read it see the new value.
                if (newState != state) {
                    logger.info("Broadcast app state change: " + newState);
                    state = newState;
                    listeners.dispatch(listener -> listener.onFocusStateChanged(state));
                }
            }
        });
    }

    // Singleton

    public static AppFocus getInstance() {
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance once it is assigned.
        if (instance == null) {
            synchronized (AppFocus.class) {
                if (instance == null) {
                    instance = new AppFocus();
                }
            }
        }
        return instance;
    }
    
    // Listeners
    
    public interface FocusStateListener {
        @ObjectiveCName("onFocusStateChanged:")
        void onFocusStateChanged(State appState);
    }
    
    public interface AppFocusPlatformInbound {
        @ObjectiveCName("setPlatformOutbound:")
        void setPlatformOutbound(AppFocusPlatformOutbound platformOutbound);
    }

    public interface AppFocusPlatformOutbound {
        @ObjectiveCName("onAppStateChanged:")
        void onAppStateChanged(State newState);
    }
    
    public final AppFocusPlatformInbound platformInbound;

    // ManualRelease

    @Override
    public void release() {
        // Only the listener list is released; instance stays set, so getInstance keeps returning
        // this object afterwards.
        listeners.release();
    }
}
