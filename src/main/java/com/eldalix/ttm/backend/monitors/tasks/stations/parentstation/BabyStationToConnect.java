package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A baby station the parent station can connect to: its roster device and the avatar its
 * presence names.
 */
public class BabyStationToConnect {
    public static final AvatarsDao avatarsDao = XmppDevice.avatarsDao;

    @Nonnull
    public final XmppDevice device;
    @Nullable
    public final DbAvatar avatar;
    /**
     * The user may pick another avatar for this station (own device, more than one avatar).
     */
    public final boolean allowAvatarSelection;
    /**
     * Set on restore for the station that was shown before the app went to the background.
     */
    public boolean wantsToBeFrontMost = false;

    public BabyStationToConnect(@Nonnull XmppDevice device, @Nullable DbAvatar avatar, boolean allowAvatarSelection) {
        this.device = device;
        this.avatar = avatar;
        this.allowAvatarSelection = allowAvatarSelection;
    }

    /**
     * Two entries are the same station when they name the same device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BabyStationToConnect)) {
            return false;
        }
        return device.equals(((BabyStationToConnect) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return "BabyStationToConnect{" + device + "}";
    }
}
