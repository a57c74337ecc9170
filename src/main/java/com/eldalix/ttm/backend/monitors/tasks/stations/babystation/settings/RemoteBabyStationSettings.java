package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Settings of another baby station, built from a received message. Local changes are sent back
 * through sendProvider.
 */
public class RemoteBabyStationSettings extends AbstractBabyStationSettings
{
    public final XmppDevice device;

    public RemoteBabyStationSettings(@Nonnull PbComm.DataRemoteSettings remoteSettings, @Nonnull XmppDevice device)
    {
        this.device = device;
        // Applies the received values. The avatar is taken only when the device is my own.
        applyRemoteSettings(remoteSettings, device);
    }

    /**
     * Makes an update of the local settings object and notifies all listeners
     * @param avatar {@link DbAvatar} object to use. Can be null to remove particular avatar.
     */
    public void setAvatar(@Nullable DbAvatar avatar)
    {
        String newAvatarId = avatar != null ? avatar.getServerId() : null;
        // The id is set before sending, so the outgoing message carries the new avatar. A null
        // avatar clears it.
        setAvatarId(newAvatarId);
        sendSettings();
        AnalyticsEventLogger.getInstance().inbound.logEvent("parent_change_avatar", null);
    }

    /** The avatar of the settings (findAvatar), under the name the parent session reads it. */
    public @Nullable DbAvatar getAvatar()
    {
        return findAvatar();
    }

    /** Same avatar means the same server id; two missing avatars count as equal. */
    public boolean isAvatarEqualsTo(@Nullable DbAvatar avatar)
    {
        DbAvatar own = getAvatar();
        if (own == null || avatar == null)
        {
            return own == avatar;
        }
        return Objects.equals(own.getServerId(), avatar.getServerId());
    }
}
