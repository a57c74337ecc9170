package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Listener holders deliver on the main thread and fan out to all. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    interface Listener {
        void onEvent(String value);
    }

    @Before
    public void setUp() {
        PlatformThreading.instance = new AndroidPlatformThreading();
    }

    @Test
    public void notificationFromWorkerThreadArrivesOnMainThread() throws Exception {
        MainThreadListener<Listener> holder = new MainThreadListener<>();
        List<String> received = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        holder.setListener(value -> {
            received.add(value);
            threads.add(Thread.currentThread());
        });

        Thread worker = new Thread(() -> holder.notifyListeners(l -> l.onEvent("ping")));
        worker.start();
        worker.join();
        assertTrue("not delivered before the main looper runs", received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ping"), received);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        holder.release();
        holder.notifyListeners(l -> l.onEvent("after release"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void multicastReachesEveryListenerOnceAndRejectsDuplicates() {
        MainThreadMulticastListener<Listener> listeners = new MainThreadMulticastListener<>();
        List<String> received = new ArrayList<>();
        Listener a = value -> received.add("a " + value);
        Listener b = value -> received.add("b " + value);
        listeners.addListener(a);
        listeners.addListener(b);
        try {
            listeners.addListener(a);
            fail("a listener is registered once");
        } catch (IllegalStateException expected) {
        }

        listeners.notifyListeners(l -> l.onEvent("1"));
        shadowOf(Looper.getMainLooper()).idle();
        listeners.removeListener(a);
        listeners.notifyListeners(l -> l.onEvent("2"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("a 1", "b 1", "b 2"), received);
    }
}
