/*
 * Tests a start-related value by code. Code 0 is true when the result has an error, codes 1 and 3
 * when it has none, and code 2 when its request was preferred. Any other code treats the input as
 * a session and checks whether it supports online background mode.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import java.util.function.Predicate;

import pb.PbComm;

public final class StartResultPredicate implements Predicate {
    public final int kind;

    public StartResultPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        switch (kind) {
            case 0:
                return ((StartCallbacks.StartResult) o).error != null;
            case 1:
                return !(((StartCallbacks.StartResult) o).error != null);
            case 2:
                // Only the request flag is checked here; a preferred result may still have failed,
                // so callers filter on the session as well.
                return ((StartCallbacks.StartResult) o).request.preferred;
            case 3:
                return !(((StartCallbacks.StartResult) o).error != null);
            default:
                return ((ParentToBabySession) o).supportedFeatures.isSupported(PbComm.SupportedFeaturesType.ONLINE_BACKGROUND_MODE);
        }
    }
}
