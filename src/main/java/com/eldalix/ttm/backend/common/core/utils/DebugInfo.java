/*
 * Builds plain-text diagnostic reports. formatAppLogs renders the stored app log rows oldest
 * first, one line per row. getDebugInfo reads network, XMPP, roster and station session state from
 * the app singletons into string maps. It then emits each map through appendSection as a titled
 * block with sorted keys.
 */
package com.eldalix.ttm.backend.common.core.utils;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.dao.AppLogDao;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionWatchDog;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.DbAppLog;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DebugInfo {

    /**
     * Its database handle is queried directly by formatAppLogs rather than through a DAO method.
     */
    public final AppLogDao appLogDao = new AppLogDao();

    public String formatAppLogs() {
        StringBuilder appLogs = new StringBuilder();
        Query query = new Query(BaseDbAppLog.properties);
        // Ascending time order makes the output read chronologically, oldest entry first.
        query.orderBy(Order.asc(BaseDbAppLog.time));
        ArrayList<DbAppLog> logs = appLogDao.database.queryModels(DbAppLog.class, query);
        // The pattern has no year: each line starts with day.month. hours:minutes:seconds. The
        // formatter is created per call because SimpleDateFormat keeps mutable state.
        DateFormat sdf = new SimpleDateFormat("dd.MM. HH:mm:ss");
        Iterator<DbAppLog> it = logs.iterator();

        while(it.hasNext()) {
            DbAppLog log = it.next();
            // The stored time is passed to Date(long), so it is read as epoch milliseconds.
            appLogs.append(sdf.format(new Date(log.get(BaseDbAppLog.time))));
            appLogs.append(": ")
                    .append(log.get(BaseDbAppLog.componentName)).append(": ");
            // The id is added in parentheses only when present, with no space before the message,
            // giving a line such as "<time>: <component>: (<id>)<message>".
            if(log.get(BaseDbAppLog.componentId) != null) {
                appLogs.append("(")
                        .append(log.get(BaseDbAppLog.componentId))
                        .append(")");
            }
            appLogs.append(log.get(BaseDbAppLog.message));
            // The separator goes only between entries, so there is no trailing newline and an
            // empty table yields an empty string.
            if(it.hasNext()) {
                appLogs.append(System.lineSeparator());
            }

        }
        return appLogs.toString();
    }

    public String getDebugInfo() {
        AppSession appSession = AppSession.getInstance();
        StationStateManager stateManager = StationStateManager.getInstance();

        StringBuilder result = new StringBuilder();

        AbstractNetworkStatusMonitor networkMonitor = CommonPlatformClasses.getInstance().networkStatusMonitor;
        HashMap<String, String> networkDebug = new HashMap<>();
        networkDebug.put("currentStatus", networkMonitor.currentStatus.name());
        // Keys are built from hashCode, so two listeners with equal hash codes overwrite each
        // other and only one appears. Values come from each listener's toString.
        networkMonitor.listeners.listeners.forEach(listener -> networkDebug.put("listener#" + listener.hashCode(), String.valueOf(listener)));
        appendSection("NETWORK_STATUS", networkDebug, result);


        XmppClient xmppClient = appSession.xmppClient;
        {
            HashMap<String, String> xmppDebug = new HashMap<>();
            xmppDebug.put("presence", xmppClient.presence.toString());

            XmppConnection connection = xmppClient.xmppConnection;
            Jid jid = connection.jid;
            // The jid may be null, for example before login; in that case the literal text "null"
            // is written instead of calling asString.
            String jidString = jid == null ? "null" : jid.asString();
            xmppDebug.put("server", connection.server + ":" + connection.port);
            xmppDebug.put("jid", jidString);
            xmppDebug.put("connectionState", connection.state.name());
            xmppDebug.put("startConnectionTime", new Date(connection.connectionStartTime).toString());
            XmppConnectionWatchDog watchDog = connection.watchDog;
            xmppDebug.put("watchDog.enabled", String.valueOf(watchDog.enabled));
            xmppDebug.put("watchDog.isInError", String.valueOf(watchDog.inError));

            Roster roster = xmppClient.roster;
            xmppDebug.put("roster.devicesCount", String.valueOf(roster.devices.size()));
            UserDefaults rosterDefaults = roster.userDefaults;
            xmppDebug.put("roster.initialPairingDone", String.valueOf(rosterDefaults.getBooleanOrDefault("Roster.initialPairingDone", false)));
            xmppDebug.put("roster.anyPairingDone", String.valueOf(roster.userDefaults.getBooleanOrDefault("Roster.anyPairingDone", false)));
            // Devices are first mixed into the XMPP map under "XmppDevice#" keys and moved to
            // their own map below.
            for (XmppDevice device : roster.devices) {
                xmppDebug.put("XmppDevice#" + device.hashCode(), device.toString());
            }

            HashMap<String, String> xmppDevicesDebugMap = new HashMap<>();


            // The keys are copied to an array first so that removing entries while looping does
            // not throw ConcurrentModificationException. Each removed value is carried into the
            // device map, which leaves the XMPP section with only connection and roster fields.
            for (String key : xmppDebug.keySet().toArray(new String[]{})) {
                if (key.startsWith("XmppDevice")) {
                    xmppDevicesDebugMap.put(key, xmppDebug.remove(key));
                }
            }

            appendSection("XMPP", xmppDebug, result);
            appendSection("XMPP_DEVICES", xmppDevicesDebugMap, result);
        }

        BabyStation babyStation = stateManager.babyStation;
        // The field is null-checked before getBabyStation is called. Each session then gets its
        // own BABY_TO_PARENT_SESSION block.
        if(babyStation != null && babyStation.hasSessions()) {
            BabyStation station = stateManager.getBabyStation();
            for(BabyToParentSession session: station.getSessions()) {
                appendSection("BABY_TO_PARENT_SESSION", session.getDebugState(), result);
            }
        }


        // Parent sessions are listed only while the parent station is active, each as a separate
        // block.
        if (stateManager.isParentStationActive()) {
            for (AbstractConnectedSession<?> session : stateManager.getParentStation().getSessions()) {
                appendSection("PARENT_TO_BABY_SESSION", session.getDebugState(), result);
            }
        }

        return result.toString();
    }

    /**
     * Writes a blank line, ">>> " and the title, then a blank line, then each "key: value"
     * followed by a blank line. Keys are sorted lexicographically, so HashMap order never affects
     * the output; for example "currentStatus" comes before "listener#…".
     */
    public final void appendSection(@Nonnull String title, @Nonnull HashMap<String, String> content, @Nonnull StringBuilder result) {
        result.append(System.lineSeparator());
        result.append(">>> ");
        result.append(title);
        result.append(System.lineSeparator());
        result.append(System.lineSeparator());


        String[] sortedIds = content.keySet().toArray(new String[]{});
        Arrays.sort(sortedIds);
        for(String id: sortedIds) {
            result.append(id);
            result.append(": ");
            result.append(content.get(id));
            result.append(System.lineSeparator());
            result.append(System.lineSeparator());
        }
    }

}
