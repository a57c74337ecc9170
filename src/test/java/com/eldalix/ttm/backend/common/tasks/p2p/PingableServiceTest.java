package com.eldalix.ttm.backend.common.tasks.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Pings go out through the provider; a missing pong expires by mode, and the next pong brings it back. */
public class PingableServiceTest {

    private final List<CommonRpcRequests.PingRpcRequest> sent = Collections.synchronizedList(new ArrayList<>());
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private PingableService service;
    private final EventBusExtended bus = new EventBusExtended((exception, context) -> { throw new AssertionError(exception); });

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        service = new PingableService(new CommunicationProvider() {
            public EventBusExtended getEventBus() { return bus; }
            public Jid getJid() { return null; }
            public void sendMessage(AbstractMessage message) { }
            public void sendRpcRequest(AbstractRpcRequest request) { sent.add((CommonRpcRequests.PingRpcRequest) request); }
        });
        service.listeners.addListener(new PingableService.PingListener() {
            public void onPingRoundtrip(PingableService.PingMode mode, float timeMillis) { heard.add("roundtrip " + mode); }
            public void onPingExpired(PingableService.PingMode mode) { heard.add("expired " + mode); }
            public void onPingRecovered() { heard.add("recovered"); }
            public void onPingBackOk(PingableService.PingMode mode) { heard.add("back " + mode); }
        });
    }

    @After
    public void tearDown() {
        service.listeners.listeners.clear();
        service.release();
    }

    private void pong() {
        sent.get(sent.size() - 1).getCallback().onResponse(new CommonRpcResponses.PingRpcResponse());
    }

    @Test
    public void aMissingPongExpiresByModeAndTheNextPongBringsItBack() {
        long now = new Date().getTime();
        service.pingMode = PingableService.PingMode.FAST;
        service.startTime = now - 4000;
        service.checkPong();
        assertEquals(PingableService.PingState.OK, service.pingState);
        service.startTime = now - 6000;
        service.checkPong();
        service.checkPong();
        assertEquals(PingableService.PingState.EXPIRED_FAST, service.pingState);

        service.forcePing.set(true);
        service.checkPong();
        assertEquals(1, sent.size());
        service.requestStateNotification();
        pong();
        pong();
        assertEquals(PingableService.PingState.OK, service.pingState);

        service.pingMode = PingableService.PingMode.SLOW;
        service.startTime = 0;
        service.lastPongTimeMillis = now - 15000;
        service.checkPong();
        service.lastPongTimeMillis = now - 21000;
        service.checkPong();
        assertEquals(PingableService.PingState.EXPIRED_SLOW, service.pingState);
        assertEquals(List.of("expired FAST", "back FAST", "roundtrip FAST", "recovered", "roundtrip FAST", "expired SLOW"), heard);
    }

    @Test
    public void aPingArrivingOnTheProvidersBusIsAnswered() {
        List<CommonRpcResponses.PingRpcResponse> answers = new ArrayList<>();
        bus.post(new CommonRpcRequests.PingRpcRequest() {
            @Override
            public void response(CommonRpcResponses.PingRpcResponse response) {
                answers.add(response);
            }
        });
        assertEquals(1, answers.size());
    }

    @Test
    public void restartingPingsAtOnceAndStoppingStopsBothTimers() {
        service.running.set(true);
        service.startTime = new Date().getTime();
        service.restartTimers();
        assertTrue(!sent.isEmpty());
        assertTrue(service.pingTimer.isRunning() && service.timeoutTimer.isRunning());
        service.stopPinging();
        assertFalse(service.pingTimer.isRunning() || service.timeoutTimer.isRunning());
    }
}
