package com.eldalix.android.ttmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the services the app asks to start, as the system does (Robolectric only records the
 * requests): each created once per application, then given every start command. The monitor
 * service is what logs the device in on the XMPP server.
 */
public final class StartedServices {
    private static Application application;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private StartedServices() {
    }

    public static void run() {
        Application app = ApplicationProvider.getApplicationContext();
        if (app != application) {
            application = app;
            services.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
            if (resolved == null) continue;
            String name = resolved.serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError("service " + name + " is not in the build", e);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Lets the main looper and the started services run until the condition holds; false when the time ran out. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            run();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
        }
    }
}
