package com.eldalix.ttm.backend.common.core.stateprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The noise and motion state machines: debounced HIGH/LOW with their delays, the delayed LOW of
 * the activity log and the auto change to LOW when no state comes.
 */
public class StateMachinesTest {

    private final List<InternalEventState> internal = new ArrayList<>();
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        // listeners are told on the caller's thread
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
    }

    private StateMachineWithObserver machine(int delayBeforeHigh, int delayBeforeLow) {
        return new StateMachineWithObserver(delayBeforeHigh, delayBeforeLow, internal::add, "test");
    }

    @Test
    public void withoutDelaysEachChangeIsAppliedAtOnceAndRepeatsAreIgnored() {
        StateMachineWithObserver m = machine(0, 0);
        m.pushState(EventState.LOW);
        m.pushState(EventState.HIGH);
        m.pushState(EventState.HIGH);
        m.pushState(EventState.LOW);
        assertEquals(Arrays.asList(InternalEventState.HIGH, InternalEventState.LOW), internal);
    }

    @Test
    public void highNeedsTheDelaySinceTheLastLowAndALowInBetweenFallsBack() throws Exception {
        StateMachineWithObserver m = machine(300, 0);
        m.pushState(EventState.HIGH);
        m.pushState(EventState.HIGH);
        assertEquals(Arrays.asList(InternalEventState.MAY_GO_HIGH), internal);
        m.pushState(EventState.LOW);
        assertEquals(InternalEventState.LOW, m.configuration.currentState);

        m.pushState(EventState.HIGH);
        Thread.sleep(400);
        m.pushState(EventState.HIGH);
        assertEquals(Arrays.asList(InternalEventState.MAY_GO_HIGH, InternalEventState.LOW,
                InternalEventState.MAY_GO_HIGH, InternalEventState.HIGH), internal);
    }

    @Test
    public void lowNeedsTheDelaySinceTheLastHighAndAHighInBetweenReturnsAtOnce() throws Exception {
        StateMachineWithObserver m = machine(0, 300);
        m.pushState(EventState.HIGH);
        m.pushState(EventState.LOW);
        m.pushState(EventState.HIGH);
        m.pushState(EventState.LOW);
        m.pushState(EventState.LOW);
        assertEquals(InternalEventState.MAY_GO_LOW, m.configuration.currentState);
        Thread.sleep(400);
        m.pushState(EventState.LOW);
        assertEquals(Arrays.asList(InternalEventState.HIGH, InternalEventState.MAY_GO_LOW,
                InternalEventState.HIGH, InternalEventState.MAY_GO_LOW, InternalEventState.LOW), internal);
    }

    @Test
    public void releasedMachineKeepsTrackingButTellsNobody() {
        StateMachineWithObserver m = machine(0, 0);
        m.release();
        m.pushState(EventState.HIGH);
        assertTrue(internal.isEmpty());
        assertEquals(InternalEventState.HIGH, m.configuration.currentState);
    }

    @Test
    public void delayedLowStateMachineGoesHighAtOnceAndLowOnlyAfterTheDelay() throws Exception {
        DelayedLowStateMachine m = new DelayedLowStateMachine(300);
        m.listeners.setListener(events::add);

        m.updateState(EventState.LOW);
        assertEquals(EventState.LOW, events.poll());
        m.updateState(EventState.HIGH);
        assertEquals(EventState.HIGH, events.poll());

        // a HIGH within the delay cancels the pending LOW
        m.updateState(EventState.LOW);
        Thread.sleep(50);
        m.updateState(EventState.HIGH);
        assertNull(events.poll(400, TimeUnit.MILLISECONDS));
        assertEquals(EventState.HIGH, m.state);

        long start = System.currentTimeMillis();
        m.updateState(EventState.LOW);
        assertEquals(EventState.LOW, events.poll(2, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 290);
        m.release();
    }

    @Test
    public void tooLongHighIsToldOnceHighOutlastsTheTimeoutButNotAfterLow() throws Exception {
        DelayedLowStateMachine m = new DelayedLowStateMachine(10, 400);
        m.tooLongHighListeners.setListener(() -> events.add("tooLong"));

        m.updateState(EventState.HIGH);
        m.updateState(EventState.LOW);
        assertNull(events.poll(600, TimeUnit.MILLISECONDS));

        m.updateState(EventState.HIGH);
        assertEquals("tooLong", events.poll(2, TimeUnit.SECONDS));
        m.release();
    }

    @Test
    public void autoChangeGoesLowWhenNoStateComesAndReportsOnlyHighAndLow() throws Exception {
        AutoChangeStateMachineWithObserver m = new AutoChangeStateMachineWithObserver(0, 100L, events::add, "auto");
        m.pushState(EventState.HIGH);
        assertEquals(EventState.HIGH, events.poll());
        assertEquals(EventState.LOW, events.poll(2, TimeUnit.SECONDS));
        m.release();
        // the 2 s delay before LOW of the awake/sleeping machine reports no MAY_GO_LOW step
        AutoChangeStateMachineWithObserver awake = new AutoChangeStateMachineWithObserver(2000, 100L, events::add, "awake");
        awake.pushState(EventState.HIGH);
        assertEquals(EventState.HIGH, events.poll());
        assertNull(events.poll(400, TimeUnit.MILLISECONDS));
        assertEquals(InternalEventState.MAY_GO_LOW, awake.configuration.currentState);
        awake.release();
    }
}
