package com.eldalix.ttm.backend.common.tasks.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback;
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Products of getAvailableInAppPurchases read into the app's products: trial periods and the required fields.
 * A store purchase is only checked with the cloud: its answer never makes the account premium.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @Test
    public void productsReadWithTheirTrial() throws Exception {
        PurchaseProduct weekly = PurchaseProduct.fromJson(new JSONObject(
                "{\"productId\":\"premium_year\",\"platform\":\"android_billing5\",\"trialPeriod\":\"week\",\"trialDuration\":2}"));
        assertEquals("premium_year", weekly.productId);
        assertEquals(TrialPeriod.week, weekly.trialPeriod);
        assertEquals(Integer.valueOf(2), weekly.trialDuration);

        // An unknown period keeps the duration but gives no period.
        PurchaseProduct odd = PurchaseProduct.fromJson(new JSONObject(
                "{\"productId\":\"p\",\"platform\":\"a\",\"trialPeriod\":\"year\",\"trialDuration\":1}"));
        assertNull(odd.trialPeriod);
        assertEquals(Integer.valueOf(1), odd.trialDuration);
    }

    @Test
    public void productWithoutIdOrPlatformIsDropped() throws Exception {
        assertNull(PurchaseProduct.fromJson(new JSONObject("{\"platform\":\"android_billing5\"}")));
        assertNull(PurchaseProduct.fromJson(new JSONObject("{\"productId\":\"premium_year\"}")));
    }

    private final MockWebServer server = new MockWebServer();

    public static class EmptyRemoteConfig implements RemoteConfigProvider {
        @Override public HashMap<String, String> getConfig() { return new HashMap<>(); }
        @Override public void fetch(GetRemoteConfigCallback callback) { }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private InAppPurchaseService serviceAgainstServer() throws Exception {
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        CommonDatabase.instance = new MonitorsDatabase();
        CommonPlatformClasses platform = new CommonPlatformClasses();
        Map<String, String> keychain = new HashMap<>();
        platform.keychain = new IKeychain() {
            @Override public void put(String key, String value) { keychain.put(key, value); }
            @Override public String get(String key) { return keychain.get(key); }
            @Override public void remove(String key) { keychain.remove(key); }
        };
        platform.httpClientClass = HttpImplementation.class;
        platform.remoteConfigProviderClass = EmptyRemoteConfig.class;
        PlatformThreading.instance = new AndroidPlatformThreading();
        CommonPlatformClasses.instance = platform;
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);
        return new InAppPurchaseService();
    }

    /** Verifies one purchase against the next server answer; [result, error]. */
    private Object[] verify(InAppPurchaseService service, MockResponse answer) throws Exception {
        server.enqueue(answer);
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        service.verifyAndroidSubscription("token", "subscription_premium.p1y", "com.eldalix.android.ttmonitor",
                (result, error) -> outcome.set(new Object[]{result, error}));
        long end = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(outcome.get());
        return outcome.get();
    }

    @Test
    public void storePurchaseVerifiedWithoutMakingThePremium() throws Exception {
        InAppPurchaseService service = serviceAgainstServer();

        Object[] none = verify(service, new MockResponse().setBody("{\"result\":{\"availability\":\"noActiveSubscription\"}}"));
        assertEquals(SubscriptionVerificationResult.Availability.noActiveSubscription,
                ((SubscriptionVerificationResult) none[0]).availability);
        assertNull(none[1]);
        assertEquals("token", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("purchaseToken"));

        Object[] other = verify(service, new MockResponse().setBody(
                "{\"result\":{\"availability\":\"belongsToUser\",\"userEmail\":\"a@b.example\"}}"));
        assertEquals("a@b.example", ((SubscriptionVerificationResult) other[0]).userId);

        // An availability the app does not know gives no result; a failed call an error.
        assertNull(verify(service, new MockResponse().setBody("{\"result\":{\"availability\":\"maybe\"}}"))[0]);
        Object[] failed = verify(service, new MockResponse().setResponseCode(500).setBody("{\"code\":141,\"error\":\"x\"}"));
        assertNull(failed[0]);
        assertNotNull(failed[1]);

        assertFalse(CloudAccount.isCurrentPremium());
        assertFalse(CloudAccount.isPurchaseSynced());
    }
}
