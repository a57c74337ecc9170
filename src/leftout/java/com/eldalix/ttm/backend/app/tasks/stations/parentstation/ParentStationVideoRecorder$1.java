/*
 * Handles the reply to a start-recording request and updates the shared ParentStationVideoRecorder
 * to match. On an RPC error or a failure result, it resets the recorder and reports a
 * StartVideoRecordingError. On success, it arms the recorder's timer, stores the start time and
 * limit, marks the recorder STARTED, then passes the limit to the caller.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

import callbacks.RecordingLimitTask;

public class ParentStationVideoRecorder$1 implements IRpcRequestCallback {
    public final ParentStationVideoRecorder recorder;
    public final StartVideoRecordingCallback callback;

    public ParentStationVideoRecorder$1(ParentStationVideoRecorder recorder, StartVideoRecordingCallback callback) {
        this.recorder = recorder;
        this.callback = callback;
    }

    @Override
    public void onError(RpcException error) {
        callback.onFailed(StartVideoRecordingError.FAILED);
        recorder.resetState();
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        final RpcResponses.StartVideoRecordingRpcResponse rpcResponse = (RpcResponses.StartVideoRecordingRpcResponse) response;
        // The branch is chosen by the result's ordinal, so reordering that enum changes which
        // branch runs. An unlisted ordinal leaves both the recorder and the callback untouched.
        switch (rpcResponse.getResult().ordinal()) {
            case 0:
                final long recordingTimeLimit = rpcResponse.getPb().getRecordingLimit();
                recorder.stopTimer();
                // Any earlier timer is stopped first so only one limit task is pending. The task
                // is due 1000*8 = 8000 after the limit, so a limit of 60000 schedules it at 68000.
                recorder.timer.schedule(new RecordingLimitTask(recorder), recordingTimeLimit + 1000*8, false, false);
                recorder.timer.start();

                recorder.startTime = System.currentTimeMillis();
                recorder.recordingLimit = recordingTimeLimit;
                recorder.state = ParentStationVideoRecordingState.STARTED;
                callback.onRecordingStarted(recordingTimeLimit);
                break;
            case 1:
                recorder.resetState();
                callback.onFailed(StartVideoRecordingError.ALREADY_RUNNING);
                break;
            case 2:
                recorder.resetState();
                callback.onFailed(StartVideoRecordingError.FAILED);
                break;
        }
    }
}
