package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.common.utils.Throttler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** SmartTimer runs its task once per start, and the tasks built on it keep only the latest run. */
public class TimersTest {

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
    }

    @Test
    public void oneShotTimerFiresOnceAndCanBeScheduledAgain() throws Exception {
        SmartTimer timer = new SmartTimer("test.oneShot");
        CountDownLatch first = new CountDownLatch(1);
        timer.schedule(first::countDown, 10, false, false);
        timer.start();
        assertTrue(first.await(2, TimeUnit.SECONDS));
        waitUntilStopped(timer);

        CountDownLatch second = new CountDownLatch(2);
        timer.schedule(second::countDown, 10, false, true);
        timer.start();
        assertTrue("runWhenStarts runs the task at start and again when it fires",
                second.await(2, TimeUnit.SECONDS));

        waitUntilStopped(timer);
        try {
            timer.stop();
            fail("stop on a timer that is not running");
        } catch (IllegalStateException expected) {
        }
        timer.release();
        try {
            timer.start();
            fail("a released timer cannot start");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void repeatedTimerFirstRunsAfterOnePeriod() throws Exception {
        SmartTimer timer = new SmartTimer("test.repeated");
        List<Long> runs = new CopyOnWriteArrayList<>();
        CountDownLatch fired = new CountDownLatch(1);
        timer.schedule(() -> {
            runs.add(System.nanoTime());
            fired.countDown();
        }, 500, true, false);
        long started = System.nanoTime();
        timer.start();
        assertTrue(fired.await(3, TimeUnit.SECONDS));
        timer.release();
        assertTrue("first run after one period, not at start",
                TimeUnit.NANOSECONDS.toMillis(runs.get(0) - started) >= 400);
    }

    @Test
    public void delayedTaskRunsOnlyTheLatestSchedule() throws Exception {
        DelayedTask task = new DelayedTask("test.delayed");
        List<String> runs = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        task.schedule(200, () -> runs.add("first"));
        task.schedule(20, () -> {
            runs.add("second");
            done.countDown();
        });
        assertTrue(done.await(2, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(List.of("second"), runs);
        task.release();
    }

    @Test
    public void throttlerRunsAtOnceThenDelaysAndReplacesCallsInsideTheInterval() throws Exception {
        Throttler throttler = new Throttler(150);
        List<String> runs = new CopyOnWriteArrayList<>();
        CountDownLatch delayed = new CountDownLatch(1);

        throttler.throttle(() -> runs.add("now"));
        throttler.throttle(() -> runs.add("dropped"));
        throttler.throttle(() -> {
            runs.add("later");
            delayed.countDown();
        });
        assertEquals(List.of("now"), runs);

        assertTrue(delayed.await(2, TimeUnit.SECONDS));
        assertEquals(List.of("now", "later"), runs);
        throttler.release();
    }

    private static void waitUntilStopped(SmartTimer timer) throws InterruptedException {
        for (int i = 0; i < 200 && timer.isRunning(); i++) {
            Thread.sleep(5);
        }
        assertFalse(timer.isRunning());
    }
}
