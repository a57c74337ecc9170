package com.eldalix.ttm.backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.XmppConnection;
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import pb.PbComm;

/**
 * The app against the local backend of build/backend.sh, found through the app's settings
 * (ttm.parseServerUrl, by default 127.0.0.1): a fresh app process signed in as the start signs it
 * in, cloud calls through the app's ParseCloud, and other devices ({@link Peer}) that use the
 * same REST API and XMPP server as a second phone would.
 */
public final class LocalBackend {
    private LocalBackend() {
    }

    /** Robolectric keeps static state between tests: start as a new process would. */
    public static void freshProcess() {
        // The monitor service keeps its connection in a static field: the last test's goes.
        XmppConnection connection = BaseMonitorService.Companion.getXmppConnection();
        if (connection != null) {
            connection.changeState(4);
            BaseMonitorService.Companion.setXmppConnection(null);
        }
        UserDefaults.instance = null;
        CommonApp.instance = new MonitorsApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
        ParseCurrentUser.instance = new ParseCurrentUser();
        XmppLoginManager.instance = null;
        AppSession.instance = null;
        AppFocus.instance = null;
        MonitorComm.instance = null;
        MemoryCache.instance = null;
        CloudAccount.premiumCache = null;
        // The account (a static) reads its subscription from this process's database: none is paid.
        try {
            java.lang.reflect.Field database = AbstractDao.class.getField("database");
            database.setAccessible(true);
            database.set(CloudAccount.getInstance().subscriptionDao, CommonDatabase.getDatabase());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The stations keep the process's app state in a static (StationStateManager): a new process's starts empty.
        PersistentAppState.instance = com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager.persistentAppState;
        PersistentAppState.instance.state = null;
        MonitorsAppState.instance = null;
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps each authority's roots (the app's directories) in a static cache, as a
     * process does; each Robolectric test has directories of its own, so a new process starts without it.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's session as the start runs it: a new XMPP account, an anonymous account, online on XMPP. */
    public static void signIn() throws Exception {
        AppSession session = AppSession.getInstance();
        BlockingQueue<Object> failed = new LinkedBlockingQueue<>();
        session.connectionStartCallbacks.add(failed::add);
        session.connectWithoutCallback();
        assertTrue("signed in and online (is build/backend.sh running?)", StartedServices.await(
                () -> !failed.isEmpty() || (CloudAccount.hasCurrentUser() && session.isConnected()), 60000));
        assertTrue("session failed: " + failed, failed.isEmpty());
    }

    public static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        assertTrue("no answer in time", StartedServices.await(() -> !queue.isEmpty(), 30000));
        return queue.poll();
    }

    /** A cloud function through the app's ParseCloud (with the app's session): its answer, or the ParseException. */
    public static Object call(String name, Map<String, Object> params) throws InterruptedException {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        ParseCloud.callFunction(name, params, (json, e) -> result.add(e != null ? e : json), true);
        return await(result);
    }

    public static JSONObject result(String name, Map<String, Object> params) throws Exception {
        Object answer = call(name, params);
        if (answer instanceof ParseException) throw (ParseException) answer;
        return (JSONObject) answer;
    }

    /** The local backend's database (ttm.backendDatabaseUrl), where a test changes or adds entries by SQL. */
    public static Connection database() throws SQLException {
        return DriverManager.getConnection(CommonConfiguration.setting("backendDatabaseUrl",
                "jdbc:postgresql://127.0.0.1:5432/ttmonitor"), "ttmonitor", "ttmonitor");
    }

    /** The app's own device JID. */
    public static Jid appJid() {
        return XmppLoginManager.getInstance().getJid();
    }

    /** Another device on the backend: registered, with an anonymous account of its own, online on XMPP. */
    public static final class Peer implements AutoCloseable {
        private static final OkHttpClient http = new OkHttpClient();
        public final String login;
        public final String password;
        public String session;
        public final XMPPTCPConnection xmpp;
        public final BlockingQueue<PbComm.Envelope> received = new LinkedBlockingQueue<>();

        public Peer(String deviceName) throws Exception {
            JSONObject account = call("registerXmppDevice", new JSONObject().put("deviceType", 6).put("deviceName", deviceName));
            login = account.getString("username");
            password = account.getString("password");
            session = call("createAnonymousAccount", new JSONObject().put("xmppLogin", login)).getString("sessionToken");
            CommonConfiguration configuration = CommonConfiguration.getInstance();
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(configuration.xmppDomain)
                    .setHostAddress(InetAddress.getByName(configuration.xmppServerHost))
                    .setPort(configuration.xmppServerPort)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(login, password)
                    .setResource("android")
                    .build());
            xmpp.addAsyncStanzaListener(stanza -> {
                Message message = (Message) stanza;
                if ("pb".equals(message.getSubject())) {
                    try {
                        received.add(PbComm.Envelope.parseFrom(Base64.getMimeDecoder().decode(message.getBody())));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, stanza -> stanza instanceof Message);
            xmpp.connect().login();
        }

        public Jid jid() {
            return Jid.parse(login + "@" + CommonConfiguration.getInstance().xmppDomain + "/android");
        }

        /** A cloud function as this device calls it: its result, or a ParseException with the server's code. */
        public JSONObject call(String name, JSONObject params) throws Exception {
            Request.Builder request = new Request.Builder()
                    .url(CommonConfiguration.setting("parseServerUrl", "http://127.0.0.1:1337/parse") + "/functions/" + name)
                    .header("X-Parse-Application-Id", CommonConfiguration.setting("parseApplicationId", "ttmonitor"))
                    .header("X-Parse-Installation-Id", "peer-" + (login == null ? "new" : login))
                    .post(RequestBody.create(params.toString(), MediaType.get("application/json")));
            if (session != null) request.header("X-Parse-Session-Token", session);
            try (Response response = http.newCall(request.build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                if (!response.isSuccessful()) throw new ParseException(json.optInt("code"), json.optString("error"));
                return json.optJSONObject("result");
            }
        }

        /** An item sent over XMPP as the app's XMPP plugin sends it. */
        public void send(Jid to, AbstractItem item) throws Exception {
            Message message = xmpp.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.from(to.getFullJid()))
                    .ofType(Message.Type.chat)
                    .setSubject("pb")
                    .setBody(Base64.getMimeEncoder().encodeToString(item.asEnvelope().toByteArray()))
                    .build();
            xmpp.sendStanza(message);
        }

        public PbComm.Envelope next() throws InterruptedException {
            PbComm.Envelope envelope = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("nothing arrived at " + login, envelope);
            return envelope;
        }

        @Override
        public void close() {
            xmpp.disconnect();
        }
    }
}
