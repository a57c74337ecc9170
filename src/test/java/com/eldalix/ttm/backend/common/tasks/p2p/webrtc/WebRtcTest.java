package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.junit.Before;
import org.junit.Test;

/**
 * Gathered ICE candidates leave in batches: after the send delay, or at once when asked; the
 * relays get the configured TURN credentials.
 */
public class WebRtcTest {

    private final List<List<String>> sent = new ArrayList<>();
    private final CountDownLatch delivered = new CountDownLatch(1);
    private ICEQueue queue;

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        queue = new ICEQueue(candidates -> {
            List<String> batch = new ArrayList<>();
            for (WebRtcIceCandidate candidate : candidates) {
                batch.add(candidate.sdpMid + "/" + candidate.sdpMLineIndex + "/" + candidate.sdp);
            }
            sent.add(batch);
            delivered.countDown();
        });
    }

    private void gather(String sdp) {
        synchronized (queue.candidates) {
            queue.candidates.add(new WebRtcIceCandidate("0", 0, sdp));
        }
    }

    @Test
    public void candidatesGoOutTogetherAndEachOnlyOnce() throws Exception {
        gather("a");
        gather("b");
        queue.sendTask.setDelay(50L);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(List.of("0/0/a", "0/0/b")), sent);
        assertTrue(queue.candidates.isEmpty());

        gather("c");
        queue.sendTask.runNow();
        queue.sendTask.runNow();
        assertEquals(List.of(List.of("0/0/a", "0/0/b"), List.of("0/0/c")), sent);

        queue.release();
        assertNull(queue.sendAction);
        assertEquals(ImmutableList.of(), ImmutableList.copyOf(queue.candidates));
    }

    @Test
    public void turnRelaysCarryTheConfiguredCredentialsAndStunServersNone() {
        if (CommonConfiguration.instance == null) {
            CommonConfiguration.instance = new CommonConfiguration();
        }
        // The configuration is read once, when the class is first used.
        CommonConfiguration configuration = DefaultWebRtcConfiguration.monitorConfiguration;
        configuration.turnUsername = "user";
        configuration.turnCredential = "secret";
        for (StunConfiguration server : new DefaultWebRtcConfiguration().getStunConfigurations()) {
            boolean turn = server.urls.get(0).startsWith("turn:");
            assertEquals(server.urls.get(0), turn ? "user" : "", server.username);
            assertEquals(server.urls.get(0), turn ? "secret" : "", server.credential);
        }
    }
}
