package com.eldalix.android.ttmonitor

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus (greenrobot EventBus): screens register in their resume/start and receive
 * `@Subscribe` events; station events that must outlive a screen are posted sticky.
 */
object BusProvider {

    @JvmStatic
    val bus: EventBus = EventBus.getDefault()

    @JvmStatic
    fun post(event: Any) {
        bus.post(event)
    }

    @JvmStatic
    fun register(subscriber: Any) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
    }

    @JvmStatic
    fun removeStickyEvent(event: Any) {
        bus.removeStickyEvent(event)
    }

    /** Drops the sticky events left by stations that were torn down. */
    @JvmStatic
    fun clear() {
        bus.removeAllStickyEvents()
    }

    /** Called after a lost connection cleaned up both stations: no station event stays pending. */
    @JvmStatic
    fun reset() {
        bus.removeAllStickyEvents()
    }

    /** The parent station's restore of its saved connections ended: the home hub may start one again. */
    @JvmStatic
    fun notifyRestoreFinished() {
        Stations.ParentStation.restoreInProgress = false
    }
}
