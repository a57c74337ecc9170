package com.eldalix.android.ttmonitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryResolver;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Pairing with a nearby device: one station advertises itself (name, id, security code as TXT
 * records) through the platform's NSD registration, which a jmDNS responder on the loopback
 * interface publishes the way Android's mDNS daemon would; another discovery manager browses and
 * resolves it there (rx2dnssd stand-in on jmDNS, loopback only).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDiscoveryManagerTest {
    /** Crash reporting as it was before the test. */
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;
    private final String type = new MonitorsConfiguration().serviceType;
    /** Names of this run: other test runs on the machine publish on the same loopback multicast group. */
    private final String baby1 = "baby_1_" + UUID.randomUUID().toString().substring(0, 6);
    private final String noTxt = "no_txt_" + UUID.randomUUID().toString().substring(0, 6);
    private final String livingRoom = "living_room_" + UUID.randomUUID().toString().substring(0, 6);
    private final List<String> heard = new ArrayList<>();
    private AbstractNetworkStatusMonitor monitor;
    private ShadowNsdManager nsd;
    private JmDNS daemon;

    @Before
    public void setUp() throws Exception {
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);
        monitor = new AbstractNetworkStatusMonitor() {
            @Override
            public void startMonitoring() {
            }

            @Override
            public void stopMonitoring() {
            }
        };
        CommonPlatformClasses.getInstance().networkStatusMonitor = monitor;
        nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        daemon = JmDNS.create(InetAddress.getLoopbackAddress(), "daemon");
    }

    @After
    public void tearDown() throws Exception {
        daemon.close();
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
    }

    private static Map<String, String> txt(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** What the platform registered for this service name, or null. */
    private NsdServiceInfo registered(String name) {
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName(name);
        key.setServiceType(type);
        NsdManager.RegistrationListener listener = nsd.getRegistrationListener(key);
        return listener == null ? null : nsd.getRegisteredServiceInfo(listener);
    }

    /** The system daemon's part: publishes the registration on the loopback interface. */
    private ServiceInfo publish(NsdServiceInfo registration) throws Exception {
        Map<String, String> records = new HashMap<>();
        registration.getAttributes().forEach((k, v) -> records.put(k, new String(v, StandardCharsets.UTF_8)));
        ServiceInfo info = ServiceInfo.create(type + ".local.", registration.getServiceName(), registration.getPort(), 0, 0, records);
        daemon.registerService(info);
        return info;
    }

    private void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** A browsing manager that reports what it finds of this station (the JVM's jmDNS cache outlives a test). */
    private DiscoveryManager browser(String station) {
        DiscoveryManager browser = CommonPlatformClasses.getInstance().createDiscoveryManager();
        browser.resolver = new DiscoveryResolver() {
            @Override
            public void onServiceFound(DiscoveryManagerService service) {
                if (service.serviceName.equals(station) || service.serviceName.equals(noTxt)) {
                    heard.add("found " + service.serviceName + " " + service.properties);
                }
            }

            @Override
            public void onServiceLost(DiscoveryManagerService service) {
                if (service.serviceName.equals(station) || service.serviceName.equals(noTxt)) {
                    heard.add("lost " + service.serviceName);
                }
            }
        };
        return browser;
    }

    @Test
    public void advertisedStationIsBrowsedAndResolvedWithItsTxtRecordsAndServicesWithoutTxtAreIgnored() throws Exception {
        DiscoveryManager advertiser = CommonPlatformClasses.getInstance().createDiscoveryManager();
        DiscoveryManagerService station = new DiscoveryManagerService("", type, baby1,
                txt("name", "Nursery", "id", baby1, "code", "c0de"));
        advertiser.registerService(station);
        // one registration at a time: a second one is not registered
        advertiser.registerService(new DiscoveryManagerService("", type, "baby_2", txt("name", "Other")));
        assertNull(registered("baby_2"));

        NsdServiceInfo registration = registered(baby1);
        assertEquals(123, registration.getPort());
        ServiceInfo published = publish(registration);
        daemon.registerService(ServiceInfo.create(type + ".local.", noTxt, 123, ""));

        DiscoveryManager browser = browser(baby1);
        browser.startDiscovery(type);
        await(() -> heard.size() > 0, 15_000);
        await(() -> false, 1_500);
        assertEquals(List.of("found " + baby1 + " " + txt("name", "Nursery", "id", baby1, "code", "c0de")), heard);
        // stored once, the one without TXT not at all (the list also holds any other station on the group)
        assertEquals(1, browser.services.stream().filter(s -> s.serviceName.equals(baby1) || s.serviceName.equals(noTxt)).count());

        // gone from the network: the browser drops it (matched without its TXT records)
        daemon.unregisterService(published);
        await(() -> heard.size() > 1, 15_000);
        assertEquals("lost " + baby1, heard.get(1));
        assertTrue(browser.services.stream().noneMatch(s -> s.serviceName.equals(baby1)));

        advertiser.release();
        browser.release();
    }

    @Test
    public void networkChangesRestartAdvertisingAndBrowsingAndUpdatesRepublish() throws Exception {
        DiscoveryManager advertiser = CommonPlatformClasses.getInstance().createDiscoveryManager();
        DiscoveryManagerService station = new DiscoveryManagerService("", type, livingRoom,
                txt("name", "Nursery", "id", livingRoom, "code", "c0de"));
        advertiser.currentService = station;
        advertiser.useServices = true;
        advertiser.registerService(station);

        // a new family name is published under the same registration name
        advertiser.updateService(new DiscoveryManagerService("", type, livingRoom,
                txt("name", "Nursery", "id", livingRoom, "code", "c0de", "familyName", "Smith")));
        assertEquals("Smith", new String(registered(livingRoom).getAttributes().get("familyName"), StandardCharsets.UTF_8));
        publish(registered(livingRoom));

        DiscoveryManager browser = browser(livingRoom);
        browser.setDiscoveryKey(type);
        browser.setAutoCheckConnectionEnabled(true);
        browser.startDiscovery(type);
        await(() -> heard.size() > 0, 15_000);
        assertEquals(1, heard.size());

        // offline: advertising stops and the found services are dropped
        monitor.listeners.dispatch(l -> l.onNetworkStatusChanged(NetworkStatus.NOT_AVAILABLE));
        assertNull(registered(livingRoom));
        assertEquals("lost " + livingRoom, heard.get(1));
        assertTrue(browser.services.isEmpty());

        // back online: the current service is advertised again and browsing finds the station again
        monitor.listeners.dispatch(l -> l.onNetworkStatusChanged(NetworkStatus.WIFI_AVAILABLE));
        assertNotNull(registered(livingRoom));
        await(() -> heard.size() > 2, 15_000);
        assertTrue(heard.get(2), heard.get(2).startsWith("found " + livingRoom));

        advertiser.release();
        browser.release();
    }
}
