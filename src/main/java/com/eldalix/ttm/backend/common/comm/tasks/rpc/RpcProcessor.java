/*
 * Tracks outgoing RPC requests until a response or a timeout resolves them, and dispatches
 * incoming requests to worker tasks. sendRequest registers the request in pendingRequests under
 * its uuid, schedules an expiry check and then sends it. processRpcResponse takes the matching
 * entry out and hands the response to an outcome task, while expireRequests fails entries whose
 * time is up. pendingRequests is shared by callers, bus subscribers and the scheduler thread, so
 * its gets, puts and removes lock on the map itself.
 */
package com.eldalix.ttm.backend.common.comm.tasks.rpc;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import pb.PbComm;
import runnables.RpcOutcomeTask;
import runnables.RpcTask;

public class RpcProcessor {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(RpcProcessor.class, logLevel.level);

    /**
     * Holds the requests that are awaiting a response, keyed by uuid; it is a plain HashMap, so
     * callers lock on it.
     */
    public final HashMap<String, ForProcessingRpcRequest> pendingRequests;
    /**
     * Has a single thread, so scheduled expiry checks run one at a time.
     */
    public final ScheduledExecutorService expiryScheduler;

    public RpcProcessor() {
        pendingRequests = new HashMap<>();
        expiryScheduler = Executors.newSingleThreadScheduledExecutor();
    }

    // region requests

    /**
     * Will send RPC request
     *
     * @param jid    recipient of the request
     * @param rpcRequest request definition
     */
    @ObjectiveCName("sendRequest:request:")
    public void sendRequest(Jid jid, AbstractRpcRequest rpcRequest) {
        // The callback comes from the request itself, and registerRequest rejects a null one with
        // IllegalStateException before anything is sent.
        final IRpcRequestCallback callback = rpcRequest.getCallback();
        // Zero means no override, so registerRequest keeps the request's own timeout or the
        // 5-second default.
        long timeout = 0;
        // Registered before sending so that a fast response already finds its entry.
        registerRequest(jid, rpcRequest, timeout, callback);
        MonitorComm.sendItem(jid, rpcRequest);
    }

    /**
     * Removes all pending RPC requests of the jid that have the same case type
     *
     * @param rpcType type or null for any type
     * @param jid     destination
     */
    public void cancelRequests(PbComm.RPCRequest.RpcRequestCase rpcType, Jid jid) {
        synchronized (pendingRequests) {
            // Iterates over a copy of the keys because entries are removed inside the loop;
            // removing from the map while iterating its live key set would throw
            // ConcurrentModificationException.
            for (String uuid : ImmutableSet.copyOf(pendingRequests.keySet())) {
                ForProcessingRpcRequest rpcRequest = pendingRequests.get(uuid);
                if (rpcRequest.jid.equals(jid) && (rpcType == null || rpcType == rpcRequest.rpcRequest.getPbRpcRequest().getRpcRequestCase())) {
                    // The entry is dropped silently: no RpcOutcomeTask is run, so the callback
                    // never hears of a cancelled request.
                    pendingRequests.remove(uuid);
                }
            }
        }
    }

    /**
     * Same as {@link #cancelRequests}: drops the jid's pending requests of the type (null for all).
     */
    public void unregister(PbComm.RPCRequest.RpcRequestCase rpcType, Jid jid) {
        cancelRequests(rpcType, jid);
    }

    // endregion

    // region private request helpers

    /**
     * Fails and removes requests whose timeout has elapsed
     *
     * @param all expire all pending requests regardless of their timeout
     */
    public final void expireRequests(boolean all) {
        if (logLevel.isVerbose()) {
            logger.fine("Expire old requests!");
        }
        if (pendingRequests.isEmpty()) {
            return; // skip if nothing to do
        }
        long now = System.currentTimeMillis();
        List<String> remove = new ArrayList<>();

        ImmutableCollection<String> pendingRequestsNames;
        synchronized (pendingRequests) {
            // Takes a snapshot of the keys under the lock, then fetches each entry under a brief
            // lock, so outcome tasks are dispatched without holding it.
            pendingRequestsNames = ImmutableSet.copyOf(pendingRequests.keySet());
        }
        for (String uuid : pendingRequestsNames) {
            ForProcessingRpcRequest pendingRequest;
            synchronized (pendingRequests) {
                pendingRequest = pendingRequests.get(uuid);
            }
            // The entry is null when it was answered or cancelled after the snapshot was taken.
            if (pendingRequest != null) {
                // Age in seconds, compared with a timeout in seconds. A request sent 6200 ms ago
                // with timeout 5 gives 6.2 > 5 and expires; at exactly 5.0 it does not.
                double elapsed = (now - pendingRequest.sentTime) / 1000.0;
                if (elapsed > pendingRequest.timeout || all) {
                    RpcException exception = new RpcException(RpcException.Reason.TIMEOUT, "Request timeout!" + pendingRequest.toString());
                    // Hands the request to an RpcOutcomeTask on the main thread together with a
                    // TIMEOUT exception.
                    PlatformThreading.runOnMainThread(new RpcOutcomeTask(pendingRequest, exception));
                    logger.warning("Request expired: " + uuid + " (" + pendingRequest.rpcRequest.asEnvelope() + "), all? " + all);

                    remove.add(uuid);
                }
            }
        }
        // Expired entries are removed in one batch after the scan.
        synchronized (pendingRequests) {
            for (String req : remove) {
                pendingRequests.remove(req);
            }
        }
    }

    /**
     * Registers with the request's own timeout (or the 5-second default).
     */
    public final void registerRequest(Jid jid, AbstractRpcRequest rpcRequest, IRpcRequestCallback callback) {
        registerRequest(jid, rpcRequest, 0, callback);
    }

    @SuppressWarnings("unchecked")
    public final void registerRequest(Jid jid, AbstractRpcRequest rpcRequest, long timeout, IRpcRequestCallback callback) {
        // Fails fast with IllegalStateException when no callback is given, before anything is
        // stored.
        Preconditions.checkState(callback != null, "Callback for " + rpcRequest + " has to be defined.");
        ForProcessingRpcRequest rpcProcessingReq = new ForProcessingRpcRequest(rpcRequest, jid);
        // Only a positive timeout overrides the one that ForProcessingRpcRequest derived from the
        // request.
        if (timeout > 0) {
            rpcProcessingReq.timeout = timeout;
        }
        rpcProcessingReq.callback = callback;

        synchronized (pendingRequests) {
            // A second registration with the same uuid replaces the first entry.
            pendingRequests.put(rpcProcessingReq.uuid, rpcProcessingReq);
        }

        if (logLevel.isVerbose()) {
            logger.fine("Schedule RPC expiration in sec: " + (rpcProcessingReq.timeout + 1));
        }
        // Each registration schedules its own check one second after its timeout. expireRequests
        // fails a request only once its age strictly exceeds the timeout, so with a 5-second
        // timeout a check at 6 seconds finds it due.
        expiryScheduler.schedule(new RpcTask(this), rpcProcessingReq.timeout + 1, TimeUnit.SECONDS);
    }

    // endregion

    // region bus subscribers

    @Subscribe
    public void processRpcRequest(AbstractRpcRequest request) {
        if (logLevel.isVerbose()) {
            logger.fine("Process Rpc request: " + request.asEnvelope());
        }
        // An incoming request runs as an RpcTask, either on the main thread or on the executor the
        // request itself supplies.
        RpcTask rpcTask = new RpcTask(request);

        if (request.getRunOnMainThread()) {
            PlatformThreading.runOnMainThread(rpcTask);
        } else {
            request.getThreadExecutor().execute(rpcTask);
        }
    }

    @Subscribe
    public void processRpcResponse(AbstractRpcResponse response) {
        String uuid = response.getUuid();
        if (logLevel.isVerbose()) {
            logger.fine("Process response: " + response.getUuid() + ", " + response.asEnvelope());
        }

        ForProcessingRpcRequest rpcProcessingReq = null;
        // Get and remove happen under one lock, so at most one response for a uuid claims the
        // entry.
        synchronized (pendingRequests) {
            rpcProcessingReq = pendingRequests.get(uuid);
            if (rpcProcessingReq != null) {
                pendingRequests.remove(uuid); // purge accepted transaction
            }
        }

        if (rpcProcessingReq != null) {
            RpcOutcomeTask task =  new RpcOutcomeTask(rpcProcessingReq, response);
            // The response decides which thread its outcome runs on, as the request does in
            // processRpcRequest.
            if(response.getRunOnMainThread()) {
                PlatformThreading.runOnMainThread(task);
            } else {
                response.getThreadExecutor().execute(task);
            }
        } else {
            // Unknown uuids, including ones already expired or cancelled, are only logged.
            logger.warning("Request " + uuid + " not found - probably expired? " + response.toString());
        }
    }

    // endregion

} // end RpcProcessor class
