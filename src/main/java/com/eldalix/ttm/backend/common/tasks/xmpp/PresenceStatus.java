/*
 * Names the presence states with their wire strings. fromValue maps a string back by exact,
 * case-sensitive match and falls back to UNKNOWN, which has no string.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

public enum PresenceStatus {
    UNKNOWN(),

    SENDER("sender"),
    SENDER_CONNECTED("sender_connected"),
    RECEIVER("receiver"),
    RECEIVER_CONNECTED("receiver_connected"),
    NOT_CHOSEN_YET("not_chosen_yet"),
    ;

    private final String strPresence;

    PresenceStatus() {
        strPresence = null;
    }

    PresenceStatus(String strPresence) {
        this.strPresence = strPresence;
    }

    public static PresenceStatus fromValue(String value) {
        PresenceStatus fromValue = UNKNOWN;

        for (PresenceStatus status: PresenceStatus.values()) {
            // Because UNKNOWN's null string is skipped, a null or unmatched value such as "Sender"
            // ends the loop with UNKNOWN.
            if (status.strPresence != null && status.strPresence.equals(value)) {
                fromValue =  status;
                break;
            }
        }

        return fromValue;
    }

    @Override
    public String toString() {
        return strPresence;
    }
}
