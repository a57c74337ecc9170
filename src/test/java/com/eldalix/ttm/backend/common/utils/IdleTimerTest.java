package com.eldalix.ttm.backend.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The baby station's dim-screen and camera-sleep countdown: the tick the 1 s timer runs raises the
 * warning once per run, then the idle callback once, and stops the countdown.
 */
public class IdleTimerTest {

    private final List<String> calls = new ArrayList<>();
    private IdleTimer timer;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        timer = new IdleTimer(() -> calls.add("warning"), () -> calls.add("idle"));
    }

    @After
    public void tearDown() {
        timer.release();
    }

    @Test
    public void warningFiresOncePerRunBeforeTheDeadline() {
        // idle in 60 s, warning due 10 s ago
        timer.start(60000L, 0L, 70000L);
        timer.idleAction.get().run();
        timer.idleAction.get().run();
        assertEquals(List.of("warning"), calls);

        // a restart arms the warning again
        timer.start(60000L, 0L, 70000L);
        timer.idleAction.get().run();
        assertEquals(List.of("warning", "warning"), calls);
    }

    @Test
    public void idleFiresOnceAtTheDeadlineAndEndsTheCountdown() {
        List<Long> ticks = new ArrayList<>();
        IdleTimer.Listener listener = ticks::add;
        timer.listeners.addListener(listener);
        timer.start(0L, 0L, null);
        timer.idleAction.get().run();
        timer.idleAction.get().run();

        assertEquals(List.of("idle"), calls);
        assertNull(timer.deadline);
        // the stopping tick still reports the remaining time, later ticks report nothing
        assertEquals(1, ticks.size());
        timer.listeners.removeListener(listener);
    }
}
