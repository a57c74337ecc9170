package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Representation of a roster item and its {@link Presence}. Includes parsed JID and more.
 * Represent one actual device.
 */
public class XmppDevice implements DebugStateReporter {
    /**
     * Access to avatars data.
     */
    public static final AvatarsDao avatarsDao = new AvatarsDao();

    public final Jid jid;
    /**
     * Represents device type from JID.
     */
    public final DeviceType deviceType;

    /**
     * Fixed at construction; reassigning groups later does not change it.
     */
    public final PairingGroup pairingGroup;

    /**
     * Roster groups of this device.
     */
    public ArrayList<String> groups = new ArrayList<>();
    /**
     * Name of this device known by XMPP layer. This could be blank.
     */
    public String name;

    public String familyName = null;

    public boolean isThisDevice = false;

    /**
     * Availability always known object from XMPP layer.
     */
    public Presence presence;

    /**
     * Roster.broadcastMessage sends only to devices whose flag is true.
     */
    public boolean online = false;

    @ObjectiveCName("initWithResourceString:jidObject:groups:presence:online:")
    public XmppDevice(@Nonnull String resourceString, @Nonnull Jid deviceJid, @Nonnull ArrayList<String> groups, @Nullable Presence presence, boolean isOnline) {
        // Only the first roster group decides the pairing group; an empty list gives others.
        // familyName comes from that group. presence may be null.
        PairingGroup pairingGroup = PairingGroup.others;

        if (!groups.isEmpty()) {
            pairingGroup = PairingGroup.fromJson(groups.get(0));
        }

        this.presence = presence;
        this.familyName = pairingGroup.getFamilyName();
        this.name = resourceString;
        this.jid = deviceJid;
        this.online = isOnline;
        this.deviceType = DeviceType.fromIdString(jid.localPart);
        this.pairingGroup = pairingGroup;
        this.groups = groups;
    }

    /**
     * Leaves presence and familyName null, groups empty and online false.
     */
    public XmppDevice(@Nonnull String resourceString, @Nonnull Jid deviceJid, @Nonnull PairingGroup pairingGroup, boolean isThisDevice) {
        this.name = resourceString;
        this.jid = deviceJid;
        this.deviceType = DeviceType.fromIdString(jid.localPart);
        this.pairingGroup = pairingGroup;
        this.isThisDevice = isThisDevice;
    }

    public boolean isCompatible() {
        // A device whose type the id does not name is of an unknown build: its answers are not
        // read and it gets no lullabies.
        return deviceType != DeviceType.unknown;
    }

    /**
     * Roster.broadcastMessage targets only devices for which this returns true.
     */
    public boolean isMyDevice() {
        return pairingGroup == PairingGroup.myDevices;
    }

    /** A device of this family (the paired-devices screen offers renaming it). */
    public boolean isOwnDevice() {
        return isMyDevice();
    }

    /** This device itself: it is listed, but cannot be removed. */
    public boolean isPermanent() {
        return isThisDevice;
    }

    /**
     * For thread safe this object has to keep hashcode and equals based strictly on constant information. Presence etc is mutable state.
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses jid alone; Roster's contains, indexOf and remove rely on this to match a
        // fresh object with the same jid.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XmppDevice that = (XmppDevice) o;
        return jid.equals(that.jid);
    }

    @Override
    public int hashCode() {
        // Hashes jid only, which keeps it consistent with equals.
        return Objects.hash(jid);
    }

    @Override
    public String toString() {
        return "XmppDevice{" +
                "jid='" + jid + '\'' +
                ", presence=" + presence +
                ", name='" + name + '\'' +
                ", familyName='" + familyName + '\'' +
                ", deviceType=" + deviceType +
                ", pairingGroup=" + pairingGroup +
                ", groups=" + groups +
                ", isOnline=" + online +
                ", isThisDevice=" + isThisDevice +
                '}';
    }
}
