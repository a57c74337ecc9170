package com.eldalix.ttm.backend;

import static com.eldalix.ttm.backend.LocalBackend.appJid;
import static com.eldalix.ttm.backend.LocalBackend.await;
import static com.eldalix.ttm.backend.LocalBackend.result;
import static com.eldalix.ttm.backend.LocalBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.ui.parent_station.Stations;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingBroadcaster;
import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError;
import com.eldalix.ttm.backend.common.tasks.pairing.IPairingCodeInfoCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingConfirmation;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingFailureCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingParseCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestNotifier;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderError;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingSenderFailureCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pb.PbComm;

/**
 * Pairing through the app's pairing receiver and sender against the local backend
 * (build/backend.sh), with another device as a second phone would take part; the rosters the
 * server makes on XMPP; wrong and expired pairing codes and one-time logins.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingBackendTest {

    @Before
    public void freshProcess() {
        LocalBackend.freshProcess();
    }

    /** The device with this login on the app's roster, once it is there. */
    private static XmppDevice onRoster(String login) throws InterruptedException {
        List<XmppDevice> devices = AppSession.getInstance().xmppClient.roster.devices;
        assertTrue(login + " on the roster", StartedServices.await(
                () -> devices.stream().anyMatch(device -> device.jid.localPart.equals(login)), 20000));
        return devices.stream().filter(device -> device.jid.localPart.equals(login)).findFirst().get();
    }

    /** A user who accepts every request and confirms every pairing, as the wizard lets one do. */
    private static class Accepting implements PairingRequestReceiverListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override public void onIncomingPairingRequest(@Nonnull PairingRequestReceiver r, @Nonnull SimpleCallback accept, @Nonnull SimpleCallback reject) { accept.onDone(); }
        @Override public void onPairingRequest(@Nonnull PairingRequestReceiver r, @Nonnull String name, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { confirm.onDone(); }
        @Override public void onPairingAccepted(@Nonnull PairingRequestReceiver r, @Nonnull String jid, @Nonnull String name, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { confirm.onDone(); }
        @Override public void onPairingConfirmed(@Nonnull PairingRequestReceiver r, @Nonnull String jid, String name, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { confirm.onDone(); }
        @Override public void onAutoPairing(@Nonnull PairingRequestReceiver r, @Nonnull String name, @Nonnull DeviceType type, boolean immediately, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { confirm.onDone(); }
        @Override public void onPairingTypeChanged(@Nonnull PairingRequestReceiver r, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device) { }
        @Override public void onPairingResult(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingFailureCallback callback) { events.add("result"); }
        @Override public void onPairingFailed(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("failed"); }
        @Override public void onPairingCancelled(@Nonnull PairingRequestReceiver r) { events.add("cancelled"); }
        @Override public void onPairingFinished(@Nonnull PairingRequestReceiver r) { events.add("finished"); }
        @Override public void onPairingSucceeded(PairingRequestReceiver r, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device) { events.add("succeeded " + type); }
        @Override public void onPairingError(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier retry, @Nonnull PairingFailureCallback cancel) { events.add("error"); }
    }

    @Test
    public void requestFromAnotherDeviceIsConfirmedAndTheAppJoinsItsAccount() throws Exception {
        signIn();
        PairingRequestReceiver receiver = new PairingRequestReceiver();
        Accepting user = new Accepting();
        receiver.pairingListeners.setListener(user);
        try (LocalBackend.Peer tablet = new LocalBackend.Peer("Kitchen tablet")) {
            // The tablet asks the cloud, then sends the request with a one-time login to its account.
            JSONObject request = tablet.call("requestDevicePairing", new JSONObject()
                    .put("myJID", tablet.jid().getFullJid()).put("requestedJID", appJid().getBareJid()));
            assertEquals("INITIAL", request.getString("pairingType"));
            JSONObject otp = tablet.call("generateOtp", new JSONObject());
            tablet.send(appJid(), new CommonMessages.RequestPairingMessage(PbComm.PairingType.INITIAL,
                    PbComm.PairingSource.MANUAL_PAIRING, request.getString("requestId"), "Kitchen tablet", null,
                    otp.getString("authId"), otp.getString("otp"), null));

            assertEquals("succeeded INITIAL", await(user.events));
            PbComm.RequestPairingResponseMessage answer = tablet.next().getMessage().getRequestPairingResponseMessage();
            assertEquals(PbComm.RequestPairingResult.ACCEPTED, answer.getResult());
            assertEquals(request.getString("requestId"), answer.getRequestId());
            // Paired on the server: on the app's roster, among its own devices (one account now).
            assertEquals(DeviceType.androidTablet, onRoster(tablet.login).deviceType);
            assertTrue(StartedServices.await(() -> onRosterGroup(tablet.login) == PairingGroup.myDevices, 20000));

            // Taken out of the account again, it leaves the roster.
            assertTrue(result("removeDeviceFromFamily", Map.<String, Object>of("xmppLogin", tablet.login)).getBoolean("result"));
            List<XmppDevice> devices = AppSession.getInstance().xmppClient.roster.devices;
            assertTrue(StartedServices.await(devices::isEmpty, 20000));
        }
    }

    private static PairingGroup onRosterGroup(String login) {
        return AppSession.getInstance().xmppClient.roster.devices.stream()
                .filter(device -> device.jid.localPart.equals(login)).map(device -> device.pairingGroup)
                .findFirst().orElse(null);
    }

    @Test
    public void appRequestsPairingWithAFamilyDeviceAndJoinsTheFamily() throws Exception {
        signIn();
        try (LocalBackend.Peer monitor = new LocalBackend.Peer("Nursery")) {
            String email = "family-" + UUID.randomUUID() + "@localhost";
            monitor.session = monitor.call("signUp", new JSONObject().put("familyName", "Meyer").put("email", email)
                    .put("password", "secret-1")).getString("sessionToken");

            PairingRequestSender sender = new PairingRequestSender();
            MonitorComm.eventBus.register(sender);
            BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
            PairingRequestSenderListener listener = new PairingRequestSenderListener() {
                @Override public void onPairingAccepted(@Nonnull PairingRequestSender s) { }
                @Override public void onPairingRejected(@Nonnull PairingRequestSender s, @Nonnull DeviceType type) { heard.add("rejected"); }
                @Override public void onSendingSettings(@Nonnull PairingRequestSender s) { }
                @Override public void onPairingNotPossible(@Nonnull PairingRequestSender s, @Nonnull DeviceType type, @Nonnull PairingRequestSenderError error) { heard.add(error); }
                @Override public void onPairingSuccessful(@Nonnull PairingRequestSender s, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device, @Nullable Promotion promotion) { heard.add(type); }
                @Override public void onConfirmationRequired(@Nonnull PairingRequestSender s, @Nonnull String name, @Nonnull DeviceType type, @Nonnull PairingConfirmation confirm, @Nonnull PairingSenderFailureCallback reject) { heard.add("confirm?"); }
            };
            sender.listeners.setListener(listener);
            BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
            sender.requestDevicePairing(PbComm.PairingSource.MANUAL_PAIRING, monitor.jid(), null, null,
                    error -> sent.add(error == null ? "sent" : error));
            assertEquals("sent", await(sent));

            // The family's device gets the request, confirms it and lets the app in with a one-time login.
            PbComm.RequestPairingMessage request = monitor.next().getMessage().getRequestPairingMessage();
            assertEquals(PbComm.PairingType.THEIR_FAMILY, request.getPairingType());
            monitor.call("confirmDevicePairing", new JSONObject().put("pairingRequestId", request.getRequestId())
                    .put("confirmingDeviceJID", monitor.jid().getFullJid()).put("confirmingPairingType", "THEIR_FAMILY"));
            JSONObject otp = monitor.call("generateOtp", new JSONObject());
            monitor.send(appJid(), new CommonMessages.RequestPairingResponseMessage(PbComm.PairingType.THEIR_FAMILY,
                    request.getRequestId(), PbComm.RequestPairingResult.ACCEPTED, otp.getString("authId"),
                    otp.getString("otp"), "Nursery", "Meyer", null));

            assertEquals(PbComm.PairingType.THEIR_FAMILY, await(heard));
            assertEquals(email, CloudAccount.getCurrentAccount().getEmail());
            assertEquals("Meyer", CloudAccount.getCurrentAccount().getFamilyName());
            assertTrue(StartedServices.await(() -> onRosterGroup(monitor.login) == PairingGroup.myDevices, 20000));
            MonitorComm.eventBus.unregister(sender);
        }
    }

    private static Object codeInfo(String code) throws InterruptedException {
        BlockingQueue<Object[]> answer = new LinkedBlockingQueue<>();
        IPairingCodeInfoCallback callback = (info, error) -> answer.add(new Object[]{info, error});
        ParseCloud.callFunction("getPairingCodeInfo", Map.<String, Object>of("code", code), new PairingParseCallback(3, callback), true);
        Object[] result = await(answer);
        return result[1] != null ? result[1] : result[0];
    }

    @Test
    public void wrongOrExpiredCodesAndOneTimeLoginsAreRefused() throws Exception {
        signIn();
        String userId = ParseCurrentUser.instance.getObjectId();
        try (LocalBackend.Peer tablet = new LocalBackend.Peer("Hall tablet")) {
            String code = tablet.call("generatePairingCode", new JSONObject().put("xmppLogin", tablet.login)
                    .put("deviceName", "Hall tablet")).getString("code");
            PairingCodeInfo info = (PairingCodeInfo) codeInfo(code);
            assertEquals("Hall tablet", info.name);
            assertEquals(tablet.login, info.jid.localPart);
            assertFalse(info.paired);
            assertEquals(GetPairingCodeInfoError.codeNotFound, codeInfo(code.equals("000000000") ? "000000001" : "000000000"));

            // An hour later the code has run out.
            try (Connection database = LocalBackend.database();
                 PreparedStatement age = database.prepareStatement(
                         "UPDATE \"PairingCode\" SET \"expiresAt\" = now() - interval '1 minute' WHERE code = ?")) {
                age.setString(1, code);
                assertEquals(1, age.executeUpdate());
            }
            assertEquals(GetPairingCodeInfoError.codeExpired, codeInfo(code));

            // A one-time login with a wrong password leaves the app's account as it was.
            JSONObject otp = tablet.call("generateOtp", new JSONObject());
            BlockingQueue<Object> login = new LinkedBlockingQueue<>();
            String wrong = otp.getString("otp").equals("123456") ? "654321" : "123456";
            CloudAccount.logInWithOtp(otp.getString("authId"), wrong, error -> login.add(error == null ? "signed in" : error), null);
            assertTrue(await(login) instanceof Exception);
            assertEquals(userId, ParseCurrentUser.instance.getObjectId());
            assertNull(onRosterGroup(tablet.login));
            Map<String, Object> params = new HashMap<>();
            params.put("xmppLogin", XmppLoginManager.getInstance().getUsername());
            assertTrue(result("getSyncState", params).getJSONObject("result").getBoolean("cloudAccount"));
        }
    }

    /**
     * Nearby pairing: the app advertises itself with a new security code while it is online in
     * the foreground, and not while it is in the background, where no nearby request can match.
     */
    @Test
    public void nearbyAdvertisingStopsInTheBackgroundAndStartsAgainInTheForeground() throws Exception {
        Lifecycle before = Stations.foreground();
        try {
            // The app's backend as the process makes it, on this process's session and focus.
            CommonApp.instance = new MonitorsApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
            AutoPairingBroadcaster broadcaster = CommonApp.getInstance().autoPairingBroadcaster;
            signIn();
            assertTrue("advertised once online", StartedServices.await(() -> broadcaster.broadcasting, 20000));
            String code = broadcaster.securityCode;

            LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            assertFalse(broadcaster.broadcasting);
            assertNull(broadcaster.securityCode);

            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            assertTrue(broadcaster.broadcasting);
            assertNotEquals(code, broadcaster.securityCode);
        } finally {
            Stations.background(before);
        }
    }
}
