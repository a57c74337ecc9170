package com.eldalix.ttm.backend.common.tasks.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What a device learns about a peer from its XMPP user name, resource and presence. */
public class XmppIdentityTest {

    @Test
    public void deviceTypeFromUserName() {
        // registerXmppDevice hands out "<id>__<device type code>"
        assertEquals(DeviceType.android, DeviceType.fromIdString("3f2a9c__5"));
        assertEquals(DeviceType.androidTablet, DeviceType.fromIdString("3f2a9c__6"));
        assertEquals(DeviceType.iPhone, DeviceType.fromIdString("3f2a9c__1"));
        assertEquals(DeviceType.webDevice, DeviceType.fromIdString("3f2a9c__9"));
        // codes without a type and codes that are no number give unknown
        assertEquals(DeviceType.unknown, DeviceType.fromIdString("3f2a9c__7"));
        assertEquals(DeviceType.unknown, DeviceType.fromIdString("3f2a9c__x"));
        // a name without the separator is not a device's name
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DeviceType.fromIdString("3f2a9c"));
        // the code sent to the cloud function is the type's value
        assertEquals(5, DeviceType.android.value);
    }

    @Test
    public void deviceTypeFromResource() {
        assertEquals(DeviceType.android, DeviceType.fromResource("android"));
        assertEquals(DeviceType.androidTablet, DeviceType.fromResource("androidTablet"));
        assertEquals(DeviceType.unknown, DeviceType.fromResource("smack"));
        assertEquals(DeviceType.unknown, DeviceType.fromResource(null));
    }

    @Test
    public void presenceFromStatusAndPayload() {
        Presence baby = new Presence("sender_connected", "{\"avatar_id\":\"a1\",\"monitoring_id\":\"m1\"}");
        assertEquals(PresenceStatus.SENDER_CONNECTED, baby.status);
        assertEquals("m1", baby.payload.optString("monitoring_id"));
        assertFalse(baby.isNotConnected());

        Presence parent = new Presence("receiver", null);
        assertEquals(PresenceStatus.RECEIVER, parent.status);
        assertNull(parent.payload);
        assertTrue(parent.isNotConnected());

        // unknown status and a broken payload are kept as unknown / no payload
        Presence odd = new Presence("away", "{broken");
        assertEquals(PresenceStatus.UNKNOWN, odd.status);
        assertNull(odd.payload);
        assertNull(PresenceStatus.UNKNOWN.toString());
        assertEquals("not_chosen_yet", Presence.empty().status.toString());
    }
}
