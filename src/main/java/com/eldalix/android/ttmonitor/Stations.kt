/*
 * Holds the app-side lifecycle of the parent and baby station roles on top of the shared
 * StationStateManager. Each start requires that no station exists and the app state is None; it
 * then creates the station, sets the app state and records the selected screen. Each stop releases
 * the station and resets the state to None, and it records the end only while the app is in focus.
 * Since start refuses any existing station, a role must be stopped before the other can start.
 */
package com.eldalix.android.ttmonitor

import com.google.common.base.Preconditions
import com.eldalix.android.ttmonitor.core.avatar_customization.AvatarPreviewsCompositionCache
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.ttm.backend.common.audio.AudioManager
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.monitors.PersistentAppState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager.AppStationState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import pb.PbAppState

object Stations {

    object ParentStation {
        /**
         * A single shared instance, so stop and disconnectSessions can remove the same listener
         * from each session.
         */
        val updateListener = ParentStationUpdateListener()

        /**
         * Checks the app role only, while isRunning asks the manager whether the parent station is
         * active. stop relies on both checks separately.
         */
        fun isActive(): Boolean {
            return StationStateManager.getInstance().appState == AppStationState.ParentStation
        }

        fun isRunning(): Boolean {
            return StationStateManager.getInstance().isParentStationActive
        }

        fun getParentStation(): com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation {
            return StationStateManager.getInstance().parentStation
        }

        /** The parent station, under the property name the notification code reads. */
        val parentStation: com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
            @JvmName("parentStationInstance") get() = getParentStation()

        /**
         * started is set by start and cleared only when disconnectSessions leaves no sessions;
         * stop does not reset it.
         */
        var started = false
        var prepared = false

        /** Set while the home hub's restore of a parent station is under way. */
        var restoreInProgress = false

        fun hasInstance(): Boolean = StationStateManager.getInstance().currentParentStation != null

        fun getInstance() = getParentStation()

        /** A started parent station that still runs is shown again instead of the home hub. */
        fun shouldResume(): Boolean = started && isRunning()

        fun dismiss() = stop()

        fun cleanUp() = stop()

        /**
         * Makes this device a parent station (the first baby station is being connected); like
         * BabyStation.start it requires that no station exists yet.
         */
        fun start() {
            Singletons.crashlytics.log("[MyApp] Start parent station.")
            val manager = StationStateManager.getInstance()
            StationStateManager.logger.info("Starting Parent Station")
            // Any existing station or a non-None state is a hard failure. For example, a second
            // start call throws because appState is already ParentStation.
            if (manager.currentBabyStation != null || manager.currentParentStation != null ||
                manager.appState != AppStationState.None
            ) {
                throw RuntimeException("No station has to exists before preparing new station (has " + manager.appState + ")")
            }
            manager.currentParentStation = com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation()
            manager.appState = AppStationState.ParentStation
            val persistentAppState = StationStateManager.persistentAppState
            if (persistentAppState.state?.selectedScreen != PbAppState.State.Screen.PARENT_STATION) {
                persistentAppState.setSelectedScreen(PbAppState.State.Screen.PARENT_STATION)
            }
            started = true
        }

        fun stop() {
            Singletons.crashlytics.log("[MyApp] Stop parent station.")

            // Detaches the update listener from every session before the station is released
            // below.
            if (isRunning()) {
                getParentStation().run {
                    sessions.forEach { it.removeStateListener(updateListener) }
                }
            }

            if (isActive()) {
                val manager = StationStateManager.getInstance()
                StationStateManager.logger.info("Ending Parent Station")
                // Also fails if the role is set but the instance is null, which the isActive check
                // alone would not catch.
                Preconditions.checkState(
                    manager.appState == AppStationState.ParentStation && manager.currentParentStation != null,
                    "Illegal state - currently not set as Parent Station or PS is null: " + manager.currentParentStation +
                            ", appState: " + manager.appState
                )
                manager.currentParentStation.release()
                manager.appState = AppStationState.None
                val appFocus = AppFocus.getInstance()
                // The end is persisted only while the app is in focus, so a stop from the
                // background leaves the persisted state unchanged.
                if (appFocus.state.isActive) {
                    StationStateManager.persistentAppState.onStationEnded()
                }
                // Cleared after release and the state reset, which leaves the manager ready for
                // either start.
                manager.currentParentStation = null
            }

            // The avatar caches are cleared on every stop, even when no parent station was active.
            AvatarPreviewsCompositionCache.cachedComposition = null
            AvatarPreviewsCompositionCache.cachedPreviews = null
            AvatarPreviewsCompositionCache.cachedAvatars = null
        }

        /**
         * The given sessions only lose the update listener. Whether the station still has any
         * sessions decides the reset below.
         */
        fun disconnectSessions(connectedStations: List<ParentToBabySession>) {
            connectedStations.forEach {
                it.run {
                    removeStateListener(updateListener)
                }
            }
            // With no sessions left, the station counts as not started, so shouldResume turns
            // false. Every sticky bus event, including stop reasons, is dropped.
            if (getParentStation().sessions.isEmpty()) {
                started = false
                BusProvider.bus.removeAllStickyEvents()
            }
        }
    }

    object BabyStation {
        /**
         * The same forwarder is added to each new baby station in start and removed in stop.
         */
        private val stateListener = BabyStationStateForwarder()

        fun isActive() = StationStateManager.getInstance().appState == AppStationState.BabyStation

        fun isReady() = isActive()

        fun hasInstance(): Boolean = StationStateManager.getInstance().currentBabyStation != null

        fun dismiss() = stop()

        fun release() = stop()

        fun cleanUp() = stop()

        /** The home hub opened the baby station's screen: the station starts. */
        fun notifyStarting() = start()
        fun getBabyStation(): com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation =
            StationStateManager.getInstance().babyStation

        /** The baby station, under the property name the station's screens read. */
        val babyStation
            @JvmName("babyStationInstance") get() = getBabyStation()

        fun stop() {
            Singletons.crashlytics.log("[MyApp] Stop baby station.")
            // The controller is stopped on every call, even when no baby station is active, before
            // the station itself is torn down.
            MyApp.babyStationController().stop()
            if (isActive()) {
                // The listener is removed before release, while getBabyStation still reaches the
                // current station.
                getBabyStation().stateListeners.remove(stateListener)
                val manager = StationStateManager.getInstance()
                StationStateManager.logger.info("Ending Baby Station")
                Preconditions.checkState(
                    manager.appState == AppStationState.BabyStation && manager.currentBabyStation != null,
                    "Illegal state - currently not set as Baby Station or BS is null"
                )
                manager.currentBabyStation.release()
                manager.appState = AppStationState.None
                if (AppFocus.getInstance().state.isActive) {
                    StationStateManager.persistentAppState.onStationEnded()
                }
                manager.currentBabyStation = null
                val audioManager = AudioManager.getInstance()
                // Synchronised on the audio manager instance, as in start, around the in-call
                // option change. This ends the in-call audio that start enabled.
                synchronized(audioManager) {
                    audioManager.platformInbound.setAudioOptions(AudioManager.AudioOptions.STOP_ANDROID_IN_CALL)
                }
                Singletons.crashlytics.log("[MyApp] dismissBabyStation()")
            }
        }

        fun start() {
            Singletons.crashlytics.log("[MyApp] Start baby station.")
            val manager = StationStateManager.getInstance()
            StationStateManager.logger.info("Starting Baby Station")
            if (manager.currentBabyStation != null || manager.currentParentStation != null ||
                manager.appState != AppStationState.None
            ) {
                // The message includes both instances, so a leftover station of either role can be
                // identified.
                throw RuntimeException(
                    "No station has to exists before preparing new station (has " + manager.appState +
                            ", " + manager.currentParentStation + ", " + manager.currentBabyStation + ")"
                )
            }
            manager.currentBabyStation = com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation()
            manager.appState = AppStationState.BabyStation
            val persistentAppState = StationStateManager.persistentAppState
            // Remember the baby station screen so it can be restored later
            if (persistentAppState.state?.selectedScreen != PbAppState.State.Screen.BABY_STATION) {
                persistentAppState.setSelectedScreen(PersistentAppState.BABY_STATION_SCREEN)
            }
            // In-call audio is switched on before the station initializes and the controller
            // starts.
            val audioManager = AudioManager.getInstance()
            synchronized(audioManager) {
                audioManager.platformInbound.setAudioOptions(AudioManager.AudioOptions.START_ANDROID_IN_CALL)
            }
            getBabyStation().initialize()
            MyApp.babyStationController().start()
            // The forwarder is added last, so state changes raised during initialize or the
            // controller's start are not forwarded.
            getBabyStation().stateListeners.add(stateListener)
        }
    }
}
