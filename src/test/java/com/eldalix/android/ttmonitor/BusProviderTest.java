package com.eldalix.android.ttmonitor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bus as the screens use it: sticky station events wait for the screen that registers later. */
@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    public static class RestoreRequest {}

    public static class Screen {
        final List<Object> received = new ArrayList<>();

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onRestoreRequest(RestoreRequest event) {
            received.add(event);
        }
    }

    private final Screen screen = new Screen();

    @After
    public void tearDown() {
        BusProvider.unregister(screen);
        BusProvider.clear();
    }

    @Test
    public void stickyEventReachesLaterScreenUntilRemoved() {
        RestoreRequest event = new RestoreRequest();
        BusProvider.getBus().postSticky(event);

        BusProvider.register(screen);
        BusProvider.register(screen); // a second register in the same resume is ignored
        assertEquals(1, screen.received.size());

        BusProvider.unregister(screen);
        BusProvider.removeStickyEvent(event);
        BusProvider.register(screen);
        assertEquals(1, screen.received.size());
    }

    @Test
    public void clearAndResetDropPendingStickyEvents() {
        BusProvider.getBus().postSticky(new RestoreRequest());
        BusProvider.clear();
        BusProvider.register(screen);
        assertEquals(0, screen.received.size());

        BusProvider.unregister(screen);
        BusProvider.getBus().postSticky(new RestoreRequest());
        BusProvider.reset();
        BusProvider.register(screen);
        assertEquals(0, screen.received.size());
    }

    @Test
    public void plainEventsReachOnlyRegisteredScreens() {
        BusProvider.register(screen);
        BusProvider.post(new RestoreRequest());
        BusProvider.unregister(screen);
        BusProvider.post(new RestoreRequest());
        assertEquals(1, screen.received.size());
    }
}
