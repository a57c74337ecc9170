package com.eldalix.ttm.backend;

import static com.eldalix.ttm.backend.LocalBackend.await;
import static com.eldalix.ttm.backend.LocalBackend.result;
import static com.eldalix.ttm.backend.LocalBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountCloudCode;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountSynchronizationProvider;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService;
import com.eldalix.ttm.backend.common.tasks.purchases.PurchaseProduct;
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult;
import com.eldalix.ttm.backend.common.tasks.purchases.TrialPeriod;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppConnectionType;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.google.common.util.concurrent.SettableFuture;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.annotation.Nonnull;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud functions of the account, the device's XMPP account, free time, sync and purchases,
 * through the app's own classes against the local backend (build/backend.sh), checking what the
 * app then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBackendTest {

    @Before
    public void freshProcess() {
        LocalBackend.freshProcess();
    }

    private static Object logIn(String name, Map<String, Object> params) throws InterruptedException {
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        ParseCloud.callFunction(name, params, (json, e) -> CloudAccount.handleLogInResult(json, e,
                error -> done.add(error == null ? "signed in" : error), null, false), true);
        return await(done);
    }

    @Test
    public void anonymousAccountBecomesTheFamilyAccountAndItsPasswordLogsIn() throws Exception {
        signIn();
        CloudAccount account = CloudAccount.getCurrentAccount();
        assertFalse(account.hasEmail());
        String userId = ParseCurrentUser.instance.getObjectId();

        String email = "family-" + UUID.randomUUID() + "@localhost";
        Map<String, Object> signUp = new HashMap<>();
        signUp.put("familyName", "Smith");
        signUp.put("email", email);
        signUp.put("password", "secret-1");
        assertEquals("signed in", logIn("signUp", signUp));
        assertTrue(CloudAccount.isLoggedIn());
        assertEquals(email, account.getEmail());
        assertEquals("Smith", account.getFamilyName());
        assertEquals(userId, ParseCurrentUser.instance.getObjectId());

        // Signed out, only the account's password signs this device in again.
        ParseCurrentUser.instance.logout();
        assertNull(CloudAccount.getCurrentAccount());
        Map<String, Object> logIn = new HashMap<>();
        logIn.put("xmppLogin", XmppLoginManager.getInstance().getUsername());
        logIn.put("username", email);
        logIn.put("password", "secret-2");
        assertEquals(CloudAccountLogInError.invalidEmailOrPassword, logIn("logIn", logIn));
        assertNull(CloudAccount.getCurrentAccount());
        logIn.put("password", "secret-1");
        assertEquals("signed in", logIn("logIn", logIn));
        assertEquals(email, CloudAccount.getCurrentAccount().getEmail());
        assertEquals(userId, ParseCurrentUser.instance.getObjectId());
    }

    private static boolean canLogIn(XmppLoginManager.XmppAccount account) throws Exception {
        CommonConfiguration configuration = CommonConfiguration.getInstance();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(configuration.xmppDomain)
                .setHostAddress(InetAddress.getByName(configuration.xmppServerHost))
                .setPort(configuration.xmppServerPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(account.jid.localPart, account.password)
                .setResource("check")
                .build());
        try {
            connection.connect().login();
            return true;
        } catch (Exception refused) {
            return false;
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void deviceAccountWithoutCloudAccountIsReplacedByANewOne() throws Exception {
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        XmppLoginManager.XmppLoginInformationCallback callback = new XmppLoginManager.XmppLoginInformationCallback() {
            @Override
            public void onConnectionInfo(@Nonnull String server, int port, XmppConnectionType type,
                                         @Nonnull XmppLoginManager.XmppAccount account, @Nonnull String storageId) {
                answers.add(new Object[]{server, port, account});
            }

            @Override
            public void onError(ParseException e) {
                answers.add(new Object[]{e});
            }
        };
        XmppLoginManager manager = XmppLoginManager.getInstance();
        manager.requestXmppServer(callback);
        Object[] first = await(answers);
        assertEquals(CommonConfiguration.getInstance().xmppServerHost, first[0]);
        assertEquals(CommonConfiguration.getInstance().xmppServerPort, first[1]);
        XmppLoginManager.XmppAccount account = (XmppLoginManager.XmppAccount) first[2];
        assertEquals(DeviceType.android, DeviceType.fromIdString(account.jid.localPart));
        assertEquals(account.jid.localPart, manager.getUsername());
        assertTrue(canLogIn(account));

        // No cloud account was made for it: the next start gives the account up and registers anew.
        manager.requestXmppServer(callback);
        XmppLoginManager.XmppAccount next = (XmppLoginManager.XmppAccount) await(answers)[2];
        assertNotEquals(account.jid.localPart, next.jid.localPart);
        assertEquals(next.jid.localPart, manager.getUsername());
        assertTrue(canLogIn(next));
        assertTrue("the old account is removed", StartedServices.await(() -> {
            try {
                return !canLogIn(account);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }

    private static Object freeTime() throws InterruptedException {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        ParseCloud.callFunction("getFreeTime", null, (json, e) -> CloudAccountCloudCode.fetchFreeTime(json, e,
                (value, error) -> result.add(error != null ? error : value)), true);
        return await(result);
    }

    private static void refreshAccount() throws Exception {
        SettableFuture<Object> synced = SettableFuture.create();
        new CloudAccountSynchronizationProvider().execute(synced);
        assertTrue(StartedServices.await(synced::isDone, 30000));
        synced.get();
    }

    @Test
    public void trialTimeIsSpentOnTheServerAndOnlyThere() throws Exception {
        signIn();
        long initial = CloudAccount.getCurrentAccount().getFreeTime();
        assertTrue(initial > 600000);
        assertEquals(CloudAccountType.FREEMIUM, CloudAccount.getCurrentAccount().getAccountType());
        assertEquals(initial, freeTime());

        Map<String, Object> consumed = new HashMap<>();
        consumed.put("consumedTime", 600000L);
        result("consumeFreeTime", consumed);
        assertEquals(initial - 600000, freeTime());
        refreshAccount();
        assertEquals(initial - 600000, CloudAccount.getCurrentAccount().getFreeTime());

        // The app cannot give itself time back.
        BlockingQueue<Object> saved = new LinkedBlockingQueue<>();
        ParseCurrentUser.instance.put("freeTime", initial * 10);
        ParseCurrentUser.instance.save((object, e) -> saved.add(e == null ? "saved" : e));
        assertEquals(ParseException.class, await(saved).getClass());
        refreshAccount();
        assertEquals(initial - 600000, CloudAccount.getCurrentAccount().getFreeTime());

        // Spending more than is left leaves nothing, not a debt.
        consumed.put("consumedTime", initial);
        result("consumeFreeTime", consumed);
        assertEquals(0L, freeTime());
    }

    @Test
    public void devicesOfOneAccountShareSettingsAndFetchWhatChangedElsewhere() throws Exception {
        signIn();
        BlockingQueue<Object> otp = new LinkedBlockingQueue<>();
        CloudAccount.requestOtp(new OtpLoginDataCallback() {
            @Override public void onOtpGenerated(@Nonnull String authId, @Nonnull String code) { otp.add(new String[]{authId, code}); }
            @Override public void onError(@Nonnull Exception err) { otp.add(err); }
        });
        String[] login = (String[]) await(otp);
        try (LocalBackend.Peer phone = new LocalBackend.Peer("Phone")) {
            // A second device joins this account with the one-time login; each sees the other as its own.
            phone.session = phone.call("logInWithOtp", new JSONObject().put("xmppLogin", phone.login)
                    .put("authId", login[0]).put("otp", login[1])).getString("sessionToken");
            List<XmppDevice> devices = AppSession.getInstance().xmppClient.roster.devices;
            assertTrue("the phone on the app's roster", StartedServices.await(() -> !devices.isEmpty(), 20000));
            assertEquals(phone.login, devices.get(0).jid.localPart);
            assertEquals(PairingGroup.myDevices, devices.get(0).pairingGroup);

            CloudSettings settings = AppSession.getInstance().cloudSettings;
            settings.putString("nightLightColor", "red");
            settings.syncToServer();
            assertTrue(StartedServices.await(() -> !settings.syncInProgress.get(), 20000));
            JSONObject onPhone = phone.call("syncCloudSettings", new JSONObject().put("settings", new JSONObject()));
            assertEquals("red", onPhone.getString("nightLightColor"));
            phone.call("syncCloudSettings", new JSONObject().put("settings", new JSONObject().put("volume", "7")));
            settings.refresh();
            assertTrue(StartedServices.await(() -> "7".equals(settings.getString("volume")), 20000));

            // The phone makes the account a family account: the app learns it is to fetch the account again.
            String xmppLogin = XmppLoginManager.getInstance().getUsername();
            Map<String, Object> device = new HashMap<>();
            device.put("xmppLogin", xmppLogin);
            assertTrue(result("getSyncState", device).getJSONObject("result").getBoolean("cloudAccount"));
            phone.call("signUp", new JSONObject().put("familyName", "Novak").put("email", "novak-" + UUID.randomUUID() + "@localhost")
                    .put("password", "secret-1"));
            assertFalse(result("getSyncState", device).getJSONObject("result").getBoolean("cloudAccount"));
            assertFalse(CloudAccount.isLoggedIn());
            CloudAccountSyncManager.instance.fetchSyncState();
            assertTrue(StartedServices.await(CloudAccount::isLoggedIn, 20000));
            assertEquals("Novak", CloudAccount.getCurrentAccount().getFamilyName());
            assertTrue(StartedServices.await(() -> {
                try {
                    return result("getSyncState", device).getJSONObject("result").getBoolean("cloudAccount");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, 20000));
        }
    }

    @Test
    public void storeOffersTheSubscriptionButNoPurchaseMakesThePremium() throws Exception {
        signIn();
        InAppPurchaseService service = new InAppPurchaseService();
        BlockingQueue<Object> products = new LinkedBlockingQueue<>();
        service.getAvailableInAppPurchases(new ArrayList<>(), "android_billing5",
                (list, e) -> products.add(e != null ? e : list));
        @SuppressWarnings("unchecked")
        List<PurchaseProduct> offered = (List<PurchaseProduct>) await(products);
        assertEquals(1, offered.size());
        assertEquals("subscription_premium.p1y", offered.get(0).productId);
        assertEquals(TrialPeriod.week, offered.get(0).trialPeriod);
        assertEquals(Integer.valueOf(1), offered.get(0).trialDuration);

        BlockingQueue<Object> verified = new LinkedBlockingQueue<>();
        service.verifyAndroidSubscription("purchase-token-1", "subscription_premium", "com.eldalix.android.ttmonitor",
                (result, e) -> verified.add(e != null ? e : result));
        assertEquals(SubscriptionVerificationResult.Availability.noActiveSubscription,
                ((SubscriptionVerificationResult) await(verified)).availability);
        refreshAccount();
        assertFalse(CloudAccount.isCurrentPremium());
        assertEquals(CloudAccountType.FREEMIUM, CloudAccount.getCurrentAccount().getAccountType());
    }

    /**
     * An error the backend logs goes to the crash log with the app's state as it is then (the
     * session's connection, the station role), besides the device's.
     */
    @Test
    public void aLoggedErrorsReportCarriesTheAppsState() throws Exception {
        signIn();
        Map<String, Object> keys = new HashMap<>();
        CrashlyticsLoggerInbound app = CrashlyticsLogger.backend;
        // The app's crash log does the reporting; this one only sees the keys set on it.
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 2) keys.put((String) args[0], args[1]);
                    return method.getName().equals("reportDeviceState") ? method.invoke(app, args) : null;
                });
        try {
            CrashlyticsLogger.logException(new Exception("logged"));
        } finally {
            CrashlyticsLogger.backend = app;
        }
        assertEquals("CONNECTED", keys.get("CONNECTION_STATE"));
        assertEquals("None", keys.get("APP_STATION_STATE"));
        assertEquals(false, keys.get("anythingToRestore"));
    }
}
