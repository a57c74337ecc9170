package com.eldalix.android.ttmonitor.platform.platform_classes;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's focus as the backend sees it, from the process lifecycle: started/stopped is
 * foreground/background, resumed/paused is active/inactive.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAppFocusImplTest {

    @Test
    public void processLifecycleEventsBecomeFocusStates() throws Exception {
        // A fresh process lifecycle: the one of the JVM still carries the app-focus observers of
        // earlier tests' sessions
        Field registry = ProcessLifecycleOwner.class.getDeclaredField("registry");
        registry.setAccessible(true);
        registry.set(ProcessLifecycleOwner.get(), new LifecycleRegistry(ProcessLifecycleOwner.get()));
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        List<AppFocus.State> states = new ArrayList<>();

        new AndroidAppFocusImpl().setOutbound(states::add);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        assertEquals(List.of(AppFocus.State.FOREGROUND, AppFocus.State.BECOME_ACTIVE,
                AppFocus.State.RESIGN_ACTIVE, AppFocus.State.BACKGROUND), states);
    }
}
