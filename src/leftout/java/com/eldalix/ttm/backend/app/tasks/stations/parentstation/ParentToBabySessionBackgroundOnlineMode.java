/*
 * Ties a parent-to-baby session's online background and foreground modes to app focus.
 * Construction stores the session and provider and registers a WatchDogFocusListener with the
 * AppFocus singleton. The RPC callbacks in $1 and $2 report results to listeners. Release detaches
 * from AppFocus, empties session and provider, and releases listeners.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import handlers.WatchDogFocusListener;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ParentToBabySessionBackgroundOnlineMode implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ParentToBabySessionBackgroundOnlineMode.class, logLevel.level);

    @Nonnull
    public OptionalValue<ParentToBabySession> session = (OptionalValue<ParentToBabySession>) OptionalValue.EMPTY;

    @Nonnull
    public OptionalValue<CommunicationProvider> provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

    public boolean enabled = false;

    public interface Listener {
        void onOnlineModeEnabled();

        void onForegroundModeEnabled();

        void onModeFailed();
    }

    public MainThreadListener<Listener> listeners = new MainThreadListener<>();

    public ParentToBabySessionBackgroundOnlineMode(@Nonnull final ParentToBabySession session, @Nonnull final CommunicationProvider provider) {
        this.session = new OptionalValue<>(session);
        this.provider = new OptionalValue<>(provider);

        // focusListener is declared below, but field initializers run before the constructor body,
        // so it is already built when added here.
        AppFocus.getInstance().listeners.addListener(focusListener);
    }

    public AppFocus.FocusStateListener focusListener = new WatchDogFocusListener(this);

    @Override
    public void release() {
        // session and provider become EMPTY rather than null, keeping the @Nonnull contract for
        // code that still holds this object.
        session = (OptionalValue<ParentToBabySession>) OptionalValue.EMPTY;
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

        AppFocus.getInstance().listeners.removeListener(focusListener);
        focusListener = null;

        listeners.release();
    }
}
