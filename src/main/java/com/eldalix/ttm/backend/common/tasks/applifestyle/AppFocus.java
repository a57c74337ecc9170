package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

/**
 * Broadcasts app focus state changes to listeners.
 */
public class AppFocus implements ManualRelease {

    // region Constants
    public static final Logger logger = TMLog.getLogger(AppFocus.class, LogLevel.DEFAULT.level);
    // endregion

    // region Singleton
    public static volatile AppFocus instance = null;

    /**
     * Double-checked locking. It relies on instance being volatile so that a thread reading a
     * non-null value also sees a fully built AppFocus. The first call builds the platform object
     * and can throw.
     */
    public static AppFocus getInstance() {
        if (instance == null) {
            synchronized (AppFocus.class) {
                if (instance == null) {
                    instance = new AppFocus();
                }
            }
        }
        return instance;
    }
    // endregion

    // region Inner classes
    public enum State {
        FOREGROUND,
        BACKGROUND,
        BECOME_ACTIVE,
        RESIGN_ACTIVE;

        /**
         * @return true if app state is active
         */
        public boolean isActive() {
            // Only FOREGROUND and BECOME_ACTIVE count as active. BACKGROUND and RESIGN_ACTIVE are
            // both inactive.
            return this == FOREGROUND || this == BECOME_ACTIVE;
        }

        /**
         * @return true unless the app is in the background
         */
        public boolean isInForeground() {
            return this != BACKGROUND;
        }

        @Override
        public String toString() {
            // These lowercase names are what appears in the broadcast log line. The default branch
            // cannot be reached with the four constants above.
            switch (this) {
                case FOREGROUND:
                    return "foreground";

                case BACKGROUND:
                    return "background";

                case BECOME_ACTIVE:
                    return "become_active";

                case RESIGN_ACTIVE:
                    return "resign_active";

                default:
                    return "unknown";
            }
        }
    }

    public interface FocusStateListener {
        @ObjectiveCName("onFocusStateChanged")
        void onFocusStateChanged(State state);
    }

    // region App focus platform
    public interface AppFocusPlatformInbound {
        @ObjectiveCName("setOutbound")
        void setOutbound(AppFocusPlatformOutbound outbound);
    }

    public interface AppFocusPlatformOutbound {
        @ObjectiveCName("onStateChanged")
        void onStateChanged(State newState);
    }
    // endregion
    // endregion

    // region Members
    public State state = State.FOREGROUND;
    // endregion

    // region Listeners
    public final MulticastListener<FocusStateListener> focusStateListeners = new MulticastListener<>();
    // endregion

    // region Platform
    public final AppFocusPlatformInbound platformInbound;
    // endregion

    // region Initialization & platform
    public AppFocus() {
        // Surely apps starts in foreground
        // Subscribe to platform

        try {
            // The platform class is built by reflection through its no-arg constructor. Any
            // reflective failure aborts construction with an unchecked exception, so getInstance()
            // throws as well.
            platformInbound = CommonPlatformClasses.getInstance().appFocusPlatformClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        /*
         * Subscribe outbound notification for platform.
         * Take state from platform and notify multicast listener.
         */
        platformInbound.setOutbound(state -> {

            // Only real changes are broadcast, and repeated reports of the same state are dropped.
            // state starts as FOREGROUND, so a first FOREGROUND report from the platform notifies
            // nobody.
            if (state != this.state) {
                logger.info("Broadcast app state change: " + state);

                // The new state is stored before listeners run, so getState() called from inside a
                // listener already returns it.
                this.state = state;
                focusStateListeners.dispatch(notifier -> {
                    notifier.onFocusStateChanged(state);
                });
            }
        });
    }
    // endregion

    // region Getters & Setters

    /**
     * Get app focus state
     * @return app state
     */
    public State getState() {
        return state;
    }

    /** The state under the name the notifications read it. */
    public State getAppState() {
        return getState();
    }
    // endregion

    // region Listeners interaction

    /**
     * Add focus state listener
     * @param listener listener to add
     */
    @ObjectiveCName("addFocusStateListener")
    public void addFocusStateListener(FocusStateListener listener) {
        focusStateListeners.addListener(listener);
    }

    /**
     * Remove focus state listener
     * @param listener listener to remove
     */
    @ObjectiveCName("removeFocusStateListener")
    public void removeFocusStateListener(FocusStateListener listener) {
        focusStateListeners.removeListener(listener);
    }
    // endregion

    // region Cleanup
    @Override
    public void release() {
        // Not implemented
        throw new NullPointerException();
    }
    // endregion
}
