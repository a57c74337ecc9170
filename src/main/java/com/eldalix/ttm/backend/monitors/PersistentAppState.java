/*
 * Keeps one protobuf State in memory and mirrors it as bytes under the "appState" user defaults
 * entry. The constructor loads and parses those bytes. If they are absent or unreadable, state
 * stays null, and every reader treats null as empty. Each change copies the current State, edits
 * the copy through the generated helpers, and hands it to saveState, which replaces the reference
 * and then persists it. Connected parent stations are kept in a map keyed by the string form of
 * their Jid.
 */
package com.eldalix.ttm.backend.monitors;

import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.common.database.model.DbUserDefaults;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState.ParentStationState;
import pb.PbAppState.ParentStationState.ConnectedParentStationState;
import pb.PbAppState.State;

public class PersistentAppState {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(PersistentAppState.class, logLevel.level);

    /**
     * The state a station starts from when no other screen's state is kept.
     */
    public static final State defaultState = State.getDefaultInstance();

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object.
     */
    public static volatile PersistentAppState instance;

    public final UserDefaults userDefaults = UserDefaults.getInstance();

    public State state;

    public PersistentAppState() {
        DbUserDefaults loaded = userDefaults.loadDefaults("appState");
        byte[] data = loaded.get(BaseDbUserDefaults.byteValue);
        if (data != null) {
            try {
                state = State.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                // Parse failures are only printed, and state stays null, as if nothing had been
                // saved.
                e.printStackTrace();
            }
        }
    }

    @Nonnull
    public static PersistentAppState getInstance() {
        if (instance == null) {
            synchronized (PersistentAppState.class) {
                if (instance == null) {
                    instance = new PersistentAppState();
                }
            }
        }
        return instance;
    }

    public void putConnectedParentStation(@Nonnull Jid parentStationJid, @Nonnull ConnectedParentStationState connectedParentStationState) {
        // Starts from an empty State when nothing has been loaded or saved yet.
        if (state == null) {
            state = State.newBuilder().build();
        }

        // Edits a copy rather than the current state, so readers keep the old value until
        // saveState swaps in the new one.
        State newState = state.toBuilder().build();
        String station = parentStationJid.asString();
        // The map key must be non-null, so a Jid with no string form fails here before anything is
        // saved.
        Objects.requireNonNull(station);

        ParentStationState parentStation = newState.getParentStation().toBuilder().build();
        // Adding a station that is already present replaces its previous entry under the same key.
        ParentStationState.getMutableConnectedParentStationsOf(parentStation).put(station, connectedParentStationState);
        State.setParentStationOf(newState, parentStation);

        saveState(newState);
    }

    public void removeConnectedParentStation(@Nonnull Jid parentStationJid) {
        // Returns without writing when there is no state or the station is not stored.
        if (state == null || getConnectedParentStation(parentStationJid) == null) {
            return;
        }

        State newState = state.toBuilder().build();
        String station = parentStationJid.asString();
        Objects.requireNonNull(station);
        ParentStationState parentStation = newState.getParentStation().toBuilder().build();
        ParentStationState.getMutableConnectedParentStationsOf(parentStation).remove(station);
        State.setParentStationOf(newState, parentStation);
        saveState(newState);
    }

    @Nullable
    public ConnectedParentStationState getConnectedParentStation(Jid parentStationJid) {
        // The count check only short-cuts the lookup. Absent stations also return null.
        if (state == null || state.getParentStation().getConnectedParentStationsCount() == 0) {
            return null;
        }
        return state.getParentStation().getConnectedParentStationsMap().get(parentStationJid.asString());
    }

    /**
     * Returns null rather than an empty map when nothing is stored, so callers must check for
     * null.
     */
    public Map<String, ConnectedParentStationState> getConnectedParentStations() {
        if (state == null || state.getParentStation().getConnectedParentStationsCount() == 0) {
            return null;
        }
        return state.getParentStation().getConnectedParentStationsMap();
    }

    /**
     * Replaces the in-memory state first, then writes the bytes.
     */
    public final void saveState(@Nonnull State state) {
        // The in-memory state is replaced before persisting, so readers see the new value even if
        // writing then throws.
        this.state = state;
        byte[] bytes = state.toByteArray();
        // Reloads the same "appState" entry the constructor read, sets its bytes and persists it.
        DbUserDefaults defaults = userDefaults.loadDefaults("appState");
        defaults.set(BaseDbUserDefaults.byteValue, bytes);
        userDefaults.database.persist(defaults);
    }

    // Second names the Android shell calls (home hub, Stations): the screen the app reopens.
    public static final State.Screen BABY_STATION_SCREEN = State.Screen.BABY_STATION;

    public void setSelectedScreen(@Nonnull State.Screen screen) {
        // A missing state is treated as an empty State before the screen is set.
        State newState = (state == null ? State.newBuilder().build() : state).toBuilder().build();
        State.setSelectedScreenOf(newState, screen);
        saveState(newState);
    }

    public void resetSelectedScreen() {
        // MAIN_SCREEN is the screen that counts as reset.
        setSelectedScreen(State.Screen.MAIN_SCREEN);
    }

    /**
     * A station ended: the app opens on the home hub next time.
     */
    public void onStationEnded() {
        // Same as resetSelectedScreen, so the next launch opens MAIN_SCREEN.
        resetSelectedScreen();
    }
}
