/*
 * Pairs a pairing group with its devices for the paired-devices list. group and pairingGroup hold
 * the same object. The list is stored as passed, not copied, so later changes to it show here.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class PairedDevicesGroup {

    @Nonnull public final PairingGroup group;
    @Nonnull public final ArrayList<XmppDevice> devices;
    /** The group, under the name the paired-devices screen reads. */
    @Nonnull public final PairingGroup pairingGroup;

    public PairedDevicesGroup(PairingGroup group, ArrayList<XmppDevice> list) {
        this.group = group;
        this.devices = list;
        this.pairingGroup = group;
    }

}
