/*
 * A Predicate whose type picks one of four tests. Type 0 defers to a session condition. Type 1
 * checks whether a jid's bare form appears in a JSON list stored in user defaults. Type 2 is true
 * when no session in a list has the jid as its remote jid, which it tests with a nested type-3
 * predicate. Type 3 and any other type compare a session's remote jid with the jid argument. and,
 * negate and or use the interface defaults for every type.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.MoreObjects;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;


import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;

public final class JidPredicate implements Predicate {
    public final int type;
    /**
     * Its expected class depends on type: a session condition for 0, the notifications
     * configuration for 1, a list of sessions for 2, and a Jid otherwise.
     */
    public final Object argument;

    public JidPredicate(int type, Object argument) {
        this.type = type;
        this.argument = argument;
    }

    public final Predicate and(Predicate predicate) {
        switch (this.type) {
            case 0:
                return Predicate.super.and(predicate);
            case 1:
                return Predicate.super.and(predicate);
            case 2:
                return Predicate.super.and(predicate);
            default:
                return Predicate.super.and(predicate);
        }
    }

    public final Predicate negate() {
        switch (this.type) {
            case 0:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
            case 2:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    public final Predicate or(Predicate predicate) {
        switch (this.type) {
            case 0:
                return Predicate.super.or(predicate);
            case 1:
                return Predicate.super.or(predicate);
            case 2:
                return Predicate.super.or(predicate);
            default:
                return Predicate.super.or(predicate);
        }
    }

    @Override
    public final boolean test(Object obj) {
        switch (type) {
            case 0:
                return ((BabyStation.SessionCondition) argument).matches((BabyToParentSession) obj);
            case 1: {
                IndependentRunNotificationsConfiguration independentRunNotificationsConfiguration = (IndependentRunNotificationsConfiguration) argument;
                Jid jid = (Jid) obj;
                independentRunNotificationsConfiguration.getClass();
                // The stored list is read again on every test, so a change to the user default
                // applies from the next call.
                String key = IndependentRunNotificationsConfiguration.SEND_TO_JIDS_KEY;
                UserDefaults userDefaults = IndependentRunNotificationsConfiguration.USER_DEFAULTS;
                userDefaults.getClass();
                JSONArray jsonArray;
                try {
                    // A missing value falls back to "[]" and text that does not parse to an empty
                    // array. Either way the loop finds nothing and the test returns false.
                    jsonArray = new JSONArray(MoreObjects.firstNonNull(userDefaults.getString(key), "[]"));
                } catch (JSONException unused) {
                    jsonArray = new JSONArray();
                }
                // Each stored element is compared whole, so one jid never matches another that
                // contains it.
                for (int index = 0; index < jsonArray.length(); index++) {
                    if (jid.getBare().equals(jsonArray.optString(index))) {
                        return true;
                    }
                }
                return false;
            }
            case 2: {
                List list = (List) argument;
                Jid jid = (Jid) obj;
                // Example: with sessions whose remote jids are A and B, jid C gives true and jid A
                // gives false. Each list element must be a BabyToParentSession, since the type-3
                // test casts it.
                return !list.stream().anyMatch(new JidPredicate(3, jid));
            }
            default: {
                Jid jid = (Jid) argument;
                AbstractConnectedSession session = (BabyToParentSession) obj;
                // Uses Jid.equals on the session's remote jid, rather than comparing bare forms as
                // type 1 does.
                return session.remoteJid.equals(jid);
            }
        }
    }
}
