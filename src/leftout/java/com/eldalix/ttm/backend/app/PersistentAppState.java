package com.eldalix.ttm.backend.app;

import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.model.DbUserDefaults;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.val;
import pb.PbAppState.ConnectedParentStationState;
import pb.PbAppState.State;

/**
 * Keeps a protobuf State in memory and stores it as bytes under the "appState" defaults entry.
 * State stays null until something is stored.
 */
public class PersistentAppState {

    private static final Logger logger = TMLog.getLogger(PersistentAppState.class, LogLevel.info.level);

    public static volatile PersistentAppState instance;

    public final UserDefaults userDefaults = TTMonitorApp.getInstance().userDefaults;

    public State state;

    /**
     * If nothing is stored, or the bytes do not parse, state stays null and the getters report no
     * stations.
     */
    public PersistentAppState() {
        val loaded = userDefaults.loadDefaults("appState");
        byte[] data = loaded.get(BaseDbUserDefaults.BYTE_VALUE);
        if (data != null) {
            try {
                state = State.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                // The parse failure is only printed; the next save overwrites the stored bytes.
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

    /**
     * Creates an empty state on first use. Protobuf messages are immutable, so the change goes
     * through a builder and the whole state is saved again.
     */
    public void putConnectedParentStation(@Nonnull Jid parentStationJid, @Nonnull ConnectedParentStationState connectedParentStationState) {
        if (state == null) {
            state = State.newBuilder().g();
        }

        val stateBuilder = state.toBuilder();
        val station = parentStationJid.asString();
        Objects.requireNonNull(station);

        stateBuilder.m();
        State.mutableConnectedParentStationsMap(stateBuilder.d).put(station, connectedParentStationState);

        saveState(stateBuilder.g());
    }

    public void removeConnectedParentStation(@Nonnull Jid parentStationJid) {
        // Does nothing when the station is absent, so no needless write happens.
        if (state == null || getConnectedParentStation(parentStationJid) == null) {
            return;
        }

        val stateBuilder = state.toBuilder();
        val station = parentStationJid.asString();
        Objects.requireNonNull(station);
        stateBuilder.m();
        State.mutableConnectedParentStationsMap(stateBuilder.d).remove(station);
        saveState(stateBuilder.g());
    }

    @Nullable
    public ConnectedParentStationState getConnectedParentStation(Jid parentStationJid) {
        if (state == null || state.getConnectedParentStationsCount() == 0) {
            return null;
        }
        return state.getConnectedParentStationsMap().get(parentStationJid.asString());
    }

    /**
     * Returns null, not an empty map, when nothing is stored; callers must check.
     */
    public Map<String, ConnectedParentStationState> getConnectedParentStations() {
        if (state == null || state.getConnectedParentStationsCount() == 0) {
            return null;
        }
        return state.getConnectedParentStationsMap();
    }

    /**
     * Replaces the in-memory state first, then writes the bytes and marks the record as not
     * synced.
     */
    public final void saveState(@Nonnull State state) {
        this.state = state;
        byte[] bytes = state.toByteArray();
        DbUserDefaults defaults = userDefaults.loadDefaults("appState");
        defaults.set(BaseDbUserDefaults.BYTE_VALUE, bytes);
        defaults.set(BaseDbUserDefaults.SYNCED, Boolean.FALSE);
        userDefaults.database.save(defaults);
    }
}
