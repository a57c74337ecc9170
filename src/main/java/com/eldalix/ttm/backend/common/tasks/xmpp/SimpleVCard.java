package com.eldalix.ttm.backend.common.tasks.xmpp;

/**
 * The part of a device's vCard the roster uses: its nickname, or null.
 */
public class SimpleVCard {
    public String nickname;
}
