/*
 * Maps a start-related value by code. Code 0 copies a List into an ImmutableList, codes 1 to 3
 * take a start result's session, and any other code reads a session's remoteDevice.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

public final class StartResultMapper implements Function {
    public final int kind;


    public StartResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(final Object o) {
        switch (kind) {
            case 0:
                return ImmutableList.copyOf((List) o);
            case 1:
                return ((StartCallbacks.StartResult) o).session;
            case 2:
                return ((StartCallbacks.StartResult) o).session;
            case 3:
                return ((StartCallbacks.StartResult) o).session;
        }
        // Any code outside 0 to 3 treats the input as a ParentToBabySession, not as a start
        // result.
        return ((ParentToBabySession) o).remoteDevice;
    }
}
