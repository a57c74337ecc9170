/*
 * Holds four tests, picked by kind, with data as the fixed argument that each test compares
 * against. Two tests keep XMPP devices that no session of a parent station matches. One keeps
 * sessions by avatar server id. One keeps sessions whose stop-monitoring result succeeded. The
 * and, or and negate methods fall back to the standard Predicate composition for every kind.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import j$.util.Collection$_EL;
import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final class ParentStationPredicate implements Predicate {

    public final int kind;
    public final Object data;

    public ParentStationPredicate(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            // Keeps a device only when no session of the station matches it under
            // XmppDevicePredicate mode 0.
            case 0:
                ParentStation parentStation = (ParentStation) data;
                XmppDevice xmppDevice = (XmppDevice) obj;
                if (Collection$_EL.stream(parentStation.getSessions()).noneMatch(new XmppDevicePredicate(xmppDevice, 0))) {
                    return true;
                }
                return false;
            case 1:
                MultiParentStation multiParentStation = (MultiParentStation) data;
                XmppDevice device = (XmppDevice) obj;
                multiParentStation.getClass();
                // Any device whose presence is neither SENDER nor SENDER_CONNECTED is rejected
                // before the sessions are checked. The session check then uses mode 1 on the
                // multi-station's inner parent station.
                if (!device.presence.status.equals(PresenceStatus.SENDER) && !device.presence.status.equals(PresenceStatus.SENDER_CONNECTED)) {
                    return false;
                }
                if (Collection$_EL.stream(multiParentStation.parentStation.getSessions()).noneMatch(new XmppDevicePredicate(device, 1))) {
                    return true;
                }
                return false;
            case 2:
                DbAvatar dbAvatar = (DbAvatar) data;
                ParentToBabySession parentToBabySession = (ParentToBabySession) obj;
                // With no avatar given, only sessions whose avatar value is null pass, and a
                // session holding any avatar fails.
                if (dbAvatar == null) {
                    if (parentToBabySession.avatarValue.getValue() == null) {
                        return true;
                    }
                    return false;
                }
                BaseDbAvatar sessionAvatar = (BaseDbAvatar) parentToBabySession.avatarValue.getValue();
                // With an avatar given, the session must hold one with an equal server id, and a
                // session with no avatar fails.
                if (sessionAvatar == null || !sessionAvatar.getServerId().equals(dbAvatar.getServerId())) {
                    return false;
                } else {
                    return true;
                }
            // Kind 3 and any other unlisted kind pass a session whose entry in the stop results
            // reports success.
            default:
                StopMonitoringsResults stopMonitoringsResults = (StopMonitoringsResults) data;
                ParentToBabySession parentToBabySession2 = (ParentToBabySession) obj;
                if (stopMonitoringsResults.results.get(parentToBabySession2).success) {
                    return true;
                }
                return false;
        }
    }

    /**
     * No kind has its own composition, so and, negate and or always use the standard default
     * behavior.
     */
    public final Predicate and(Predicate predicate) {
        switch (kind) {
            default:
                return Predicate$_CC.$default$and(this, predicate);
        }
    }

    public final Predicate negate() {
        switch (kind) {
            default:
                return Predicate$_CC.$default$negate(this);
        }
    }

    public final Predicate or(Predicate predicate) {
        switch (kind) {
            default:
                return Predicate$_CC.$default$or(this, predicate);
        }
    }
}
