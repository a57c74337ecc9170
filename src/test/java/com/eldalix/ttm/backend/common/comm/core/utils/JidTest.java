package com.eldalix.ttm.backend.common.comm.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** A device is addressed as login@domain/resource; the parts feed logins, device types and per-sender state. */
public class JidTest {

    @Test
    public void fullAddressSplitsIntoLoginDomainAndResource() {
        // Built the way the login manager builds its own address; the resource names the device type.
        Jid jid = Jid.parse("u123@xmpp.local/ab@c/d__5");
        assertEquals("u123", jid.localPart);
        assertEquals("xmpp.local", jid.domain);
        assertEquals("ab@c/d__5", jid.getResource());
        assertEquals("u123@xmpp.local", jid.getBare());
        assertEquals("u123@xmpp.local/ab@c/d__5", jid.asString());
    }

    @Test
    public void bareAndDomainAddressesHaveNoResource() {
        Jid bare = Jid.parse("u123@xmpp.local");
        assertNull(bare.getResource());
        assertEquals("u123@xmpp.local", bare.toBareString());

        Jid server = Jid.fromString("xmpp.local/admin");
        assertEquals("", server.getLocalPart());
        assertEquals("xmpp.local", server.getBareJid());
        assertEquals("admin", server.resource);
    }

    @Test
    public void malformedTextIsRejected() {
        for (String text : new String[] {null, "", "@xmpp.local", "u123@", "u123@xmpp.local/", "/res"}) {
            assertNull(text, Jid.parse(text));
        }
        assertThrows(IllegalArgumentException.class, () -> Jid.fromString("u123@"));
    }

    @Test
    public void devicesOfOneAccountAreDifferentSenders() {
        Map<Jid, String> bySender = new HashMap<>();
        bySender.put(Jid.parse("u1@xmpp.local/phone__5"), "phone");
        bySender.put(Jid.parse("u1@xmpp.local/tablet__6"), "tablet");

        assertEquals("phone", bySender.get(Jid.fromString("u1@xmpp.local/phone__5")));
        assertEquals(2, bySender.size());
        assertNotEquals(Jid.parse("u1@xmpp.local/phone__5").getKey(), Jid.parse("u1@xmpp.local").getKey());
    }
}
