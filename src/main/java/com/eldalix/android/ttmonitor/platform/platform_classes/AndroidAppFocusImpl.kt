/*
 * Maps process lifecycle events to AppFocus states. Start and resume report FOREGROUND and
 * BECOME_ACTIVE; stop and pause report BACKGROUND and RESIGN_ACTIVE. setOutbound must run before
 * any event arrives, because outbound is lateinit and the observer is added only there. Focus-loss
 * events are dropped while the current time is earlier than ignoreFocusLossUntil.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus.AppFocusPlatformInbound
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus.AppFocusPlatformOutbound
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus.State

class AndroidAppFocusImpl: AppFocusPlatformInbound, LifecycleObserver {
    private lateinit var outbound: AppFocusPlatformOutbound

    override fun setOutbound(outbound: AppFocusPlatformOutbound) {
        this.outbound = outbound
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onAppBackgrounded() {
        // For example, if ignoreFocusLossUntil is set to now plus 30000, a stop within the next 30
        // seconds is not reported. The focus-gain handlers below have no such check and always
        // report.
        if (System.currentTimeMillis() < ignoreFocusLossUntil) return
        outbound.onStateChanged(State.BACKGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onAppForegrounded() {
        outbound.onStateChanged(State.FOREGROUND)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onAppPaused() {
        if (System.currentTimeMillis() < ignoreFocusLossUntil) return
        outbound.onStateChanged(State.RESIGN_ACTIVE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    internal fun onAppResumed() {
        outbound.onStateChanged(State.BECOME_ACTIVE)
    }

    companion object {
        /**
         * Until this time (epoch millis) the app's losing the focus is not told: a screen of another
         * app (picking, cropping a photo) is open on the app's behalf.
         */
        @JvmField
        var ignoreFocusLossUntil = 0L
    }
}
