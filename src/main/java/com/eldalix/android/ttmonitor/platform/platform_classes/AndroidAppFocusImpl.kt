package com.eldalix.android.ttmonitor.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus.AppFocusPlatformInbound
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus.AppFocusPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus.State

class AndroidAppFocusImpl: AppFocusPlatformInbound, LifecycleObserver {
    private lateinit var outbound: AppFocusPlatformOutbound

    override fun setPlatformOutbound(outbound: AppFocusPlatformOutbound) {
        this.outbound = outbound
        // addObserver replays the current lifecycle state at once, so outbound must already be
        // assigned.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * ON_STOP/ON_START map to background/foreground; ON_PAUSE/ON_RESUME map to resign/become
     * active.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onAppBackgrounded() {
        outbound.onAppStateChanged(State.BACKGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onAppForegrounded() {
        outbound.onAppStateChanged(State.FOREGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onAppPaused() {
        outbound.onAppStateChanged(State.RESIGN_ACTIVE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    internal fun onAppResumed() {
        outbound.onAppStateChanged(State.BECOME_ACTIVE)
    }
}
