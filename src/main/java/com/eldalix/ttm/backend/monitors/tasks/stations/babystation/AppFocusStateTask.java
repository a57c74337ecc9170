package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderStation;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

import pb.PbComm;

/**
 * Type 0 checks for sessions and runs or defers the foreground report. Type 1 broadcasts the
 * FOREGROUND state and then releases the delayed task.
 */
public final class AppFocusStateTask implements Runnable {
    public final int type;
    public final BabyStation focusContext;
    public final DelayedTask task;

    public AppFocusStateTask(BabyStation babyStationFocusContext, DelayedTask delayedTask, int i) {
        this.type = i;
        this.focusContext = babyStationFocusContext;
        this.task = delayedTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        DelayedTask delayedTask = this.task;
        BabyStation babyStationFocusContext = this.focusContext;
        switch (i) {
            case 0: {
                BabyStation babyStation = babyStationFocusContext;
                // With no sessions nothing is broadcast, and the delayed task is not released
                // here.
                if (babyStation.hasSessions()) {
                    AppFocusStateTask foregroundTask = new AppFocusStateTask(babyStationFocusContext, delayedTask, 1);
                    // Defer reporting the foreground state until the session is connected
                    if (!AppSession.getInstance().isConnected()) {
                        // Assigning replaces any earlier pending task, so only the latest deferred
                        // report is kept.
                        babyStation.onRestore = foregroundTask;
                    } else {
                        foregroundTask.run();
                    }
                }
                break;
            }
            default: {
                babyStationFocusContext.getClass();
                PbComm.AppStateMessage.AppState appState = PbComm.AppStateMessage.AppState.FOREGROUND;
                LogLevel logLevel = BabyStation.LOG_LEVEL;
                SenderStation senderStation = babyStationFocusContext;
                senderStation.getClass();
                senderStation.sendMessageToAll(new MonitorsMessages.AppStateMessage(appState));
                // Released only after the broadcast, so the delayed task is held until the
                // foreground state has been sent.
                delayedTask.release();
                break;
            }
        }
    }
}
