/*
 * A runnable whose type picks one of two steps in reporting that the app is in the foreground.
 * Type 0 acts only when the station has sessions. It builds a type-1 task and runs it at once if
 * the app session is connected, or parks it in the station's onRestore slot to run later. Any
 * other type sends a FOREGROUND app-state message to all connected sessions and then releases the
 * delayed task.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderStation;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

import pb.PbComm;

public final class AppFocusStateTask implements Runnable {
    public final int type;
    public final BabyStation focusContext;
    /**
     * Released only by the non-zero branch. Type 0 just hands it on to the task it builds.
     */
    public final DelayedTask task;

    public AppFocusStateTask(BabyStation focusContext, DelayedTask task, int type) {
        this.type = type;
        this.focusContext = focusContext;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (type) {
            case 0: {
                // With no sessions this run sends nothing and builds no follow-up task.
                if (focusContext.hasSessions()) {
                    AppFocusStateTask foregroundTask = new AppFocusStateTask(focusContext, task, 1);
                    // Defer reporting the foreground state until the session is connected
                    if (!AppSession.getInstance().isConnected()) {
                        // Plain assignment, so any runnable already parked in onRestore is
                        // replaced.
                        focusContext.onRestore = foregroundTask;
                    } else {
                        foregroundTask.run();
                    }
                }
                break;
            }
            default: {
                focusContext.getClass();
                PbComm.AppStateMessage.AppState appState = PbComm.AppStateMessage.AppState.FOREGROUND;
                SenderStation senderStation = focusContext;
                senderStation.getClass();
                senderStation.sendMessageToAll(new MonitorsMessages.AppStateMessage(appState));
                // Released only after the message has been handed to sendMessageToAll.
                task.release();
                break;
            }
        }
    }
}
