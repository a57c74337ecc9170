package com.eldalix.ttm.backend.common.tasks.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;

import org.junit.Test;

/** Pairing: which group a paired device's roster entry puts it in. */
public class PairingTest {

    @Test
    public void rosterGroupsReadFromTheirJson() {
        assertSame(PairingGroup.myDevices, PairingGroup.fromJson("{\"type\":\"myDevices\"}"));

        PairingGroup others = PairingGroup.fromJson("{\"type\":\"others\",\"familyName\":\"Smith\"}");
        assertSame(PairingGroup.others, others);
        assertEquals("Smith", others.getFamilyName());
        assertNull(PairingGroup.fromJson("{\"type\":\"x\"}").getFamilyName());
        // A group name that is no JSON counts as another family's.
        assertSame(PairingGroup.others, PairingGroup.fromJson("not json"));
    }
}
