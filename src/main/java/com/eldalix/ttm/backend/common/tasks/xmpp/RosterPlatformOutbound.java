package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;

/**
 * Interface for anything which need to know about any changes in {@link Roster}.
 * Interface used only for {@link Roster} notifications.
 */
public interface RosterPlatformOutbound {
    /**
     * Called when new roster item arrives. This *doesn't mean* that a pairing is ready for this device.
     * @param device A new device from roster list.
     * @param initialLoading When <code>true</code> then this device is one of initial Roster items with which we start working.
     */
    @ObjectiveCName("onDeviceAdded:initialLoading:")
    void onDeviceAdded(@Nonnull XmppDevice device, boolean initialLoading);

    /**
     * Called when there is update in properties listened by roster. In should be presence changes.
     * @param updatedDevice Device which was updated.
     */
    void onDeviceUpdated(@Nonnull XmppDevice updatedDevice);

    /**
     * Called when items removed from Roster. Probably when unpairing happen.
     * @param device A device which was deleted.
     */
    void onDeviceRemoved(@Nonnull XmppDevice device);

    /**
     * Called when VCard on some JID is received.
     * @param jid JID of the VCard. Should always match some JID in {@link Roster}.
     * @param card The VCard content.
     */
    void onVCardReceived(@Nonnull Jid jid, @Nonnull SimpleVCard card);
    /**
     * When XMPP layer disconnects and therefore we don't have valid Roster anymore.
     * Called to notice all observers.
     */
    void onDisconnected();

    /**
     * When all roster items has been removed. You need to know this for example if you keep a copy of some Roster items.
     */
    void onRosterCleared();
}
