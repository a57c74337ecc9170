/*
 * Error-style completion for a BabyStation's startup or release, where a null exception means
 * success. Finishing initialization marks the station INITIALIZED and reports either the error or
 * readiness to its listeners. On success it also replays each persisted connected parent through
 * the after-crash restorer. Each replayed parent is rebuilt from persisted app state into a jid, a
 * feature list, a parent state and build information, then handed to the restorer's listeners, the
 * role CrashRestoreListener implements.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.monitors.PersistentAppState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pb.PbAppState;
import pb.PbComm;

/**
 * Mode 0 ends the release through BabyStation.finishRelease and ignores the exception. Any
 * other mode finishes initialization.
 */
public final class StartupErrorCallback implements ErrorCallback {
    public final int mode;
    public final BabyStation station;

    public StartupErrorCallback(BabyStation station, int mode) {
        this.mode = mode;
        this.station = station;
    }

    private void finishInitialization(Exception exc) {
        BabyStation babyStation = this.station;
        // The state is set before either branch, so failure and success both end as INITIALIZED.
        babyStation.internalState = BabyStationInternalState.INITIALIZED;
        if (exc != null) {
            // On failure, neither the ready notification nor the crash restore happens.
            babyStation.babyStationListeners.notifyListeners(new BabyStationErrorNotifier(1, exc));
            return;
        }
        babyStation.babyStationListeners.notifyListeners(new BabyStationCallbackDispatcher(17));
        // With no restorer there is nothing to replay; the ready notification has already gone
        // out.
        if (babyStation.afterCrashRestorer == null) {
            return;
        }
        BabyStation.LOGGER.info("Starting after crash restorer...");
        AfterCrashRestorer afterCrashRestorer = babyStation.afterCrashRestorer;
        // The whole replay loop runs under the restorer's monitor, and notifyListeners is called
        // while that lock is held.
        synchronized (afterCrashRestorer) {
            // Restore every parent station that was connected before the crash
            for (PbAppState.BabyStationState.ConnectedBabyStationState connectedBabyStationState : PersistentAppState.getInstance().state.getBabyStation().getConnectedBabyStations().values()) {
                Jid jid = Jid.parse(connectedBabyStationState.getJid());
                List<Integer> supportedFeaturesList = connectedBabyStationState.getSupportedFeaturesList();
                ArrayList supportedFeatures = new ArrayList();
                Iterator<Integer> it = supportedFeaturesList.iterator();
                while (it.hasNext()) {
                    // Raw feature numbers are mapped to enum values; forNumber returns null for a
                    // number it does not know, and that null is added to the list as is.
                    supportedFeatures.add(PbComm.SupportedFeaturesType.forNumber(it.next().intValue()));
                }
                PbComm.ParentStationState parentStationState;
                try {
                    parentStationState = PbComm.ParentStationState.parseFrom(connectedBabyStationState.getParentStationState());
                } catch (InvalidProtocolBufferException e) {
                    // A stored parent state that fails to parse aborts the replay with a
                    // RuntimeException, and the parents after it in the loop are not restored.
                    throw new RuntimeException(e);
                }
                // Build information is rebuilt from the three stored strings, and the builder
                // itself, not a built message, is passed on.
                PbComm.DataBuildInformation.Builder buildInformation = PbComm.DataBuildInformation.newBuilder();
                String parentStationVersion = connectedBabyStationState.getParentStationVersion();
                buildInformation.setVersion(parentStationVersion);
                String parentStationBuild = connectedBabyStationState.getParentStationBuild();
                buildInformation.setBuild(parentStationBuild);
                String parentStationPlatform = connectedBabyStationState.getParentStationPlatform();
                buildInformation.setPlatform(parentStationPlatform);
                AfterCrashRestorer.LOGGER.info("Restoring after crash: " + jid);
                afterCrashRestorer.listeners.notifyListeners(new CrashRestoreTask(jid, buildInformation, supportedFeatures, parentStationState));
            }
        }
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
    public final void onError(Exception exc) {
        switch (mode) {
            case 0:
                BabyStation.finishRelease(station);
                return;
            default:
                finishInitialization(exc);
                return;
        }
    }
}
