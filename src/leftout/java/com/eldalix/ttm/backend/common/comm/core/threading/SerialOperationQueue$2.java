package com.eldalix.ttm.backend.common.comm.core.threading;

/**
 * A listener with Integer results and Object tasks whose three callbacks all do nothing.
 */
public class SerialOperationQueue$2 implements SerialOperationQueue.OperationQueueListener<Integer, Object> {

    @Override
    public void onTaskSucceeded(Object task, Integer data) {
    }

    @Override
    public void onQueueEmpty() {
    }

    @Override
    public void onTaskFailed(Object task, Exception exception) {
    }
}
