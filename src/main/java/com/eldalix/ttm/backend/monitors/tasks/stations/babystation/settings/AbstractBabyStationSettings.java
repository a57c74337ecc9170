/*
 * Holds the mic sensitivity and avatar id of a baby station and fans every change out to the
 * registered BabyStationSettingsListener set. Setters assign the field and dispatch; subclasses
 * can override them, and applyRemoteSettings and setMicSensitivityLevel go through those
 * overridden versions. buildSettingsMessage turns the current state into a
 * PbComm.DataRemoteSettings, which sendSettings hands to sendProvider when one is set. The
 * constructor registers on MonitorComm.eventBus and release unregisters, so release must be called
 * to end that registration.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsDidChangeNotification;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;


import pb.PbComm;

/**
 * Base class holding the baby-station settings and notifying listeners about their changes.
 */
public abstract class AbstractBabyStationSettings implements ManualRelease
{
    public static final int DEFAULT_MIC_SENSITIVITY = 0;

    /**
     * Listeners added through addListener; release releases this set.
     */
    public final MulticastListener<BabyStationSettingsListener> listeners = new MulticastListener<>();

    /**
     * Optional outlet for settings messages; while it is null, sendSettings and
     * setMicSensitivityLevel skip sending, and release sets it back to null.
     */
    public BabyStationSettingsSendProvider sendProvider;

    /** Id of the avatar we have in settings. Refers to the server id of a {@link DbAvatar} */
    @Nullable public String avatarId;

    /**
     * Raw level number; getMicSensitivityLevel maps it through MicSensitivityLevel.fromValue and
     * buildSettingsMessage maps it through PbComm.MicSensitivity.forNumber.
     */
    public int micSensitivity;

    public final AvatarsDao avatarsDao;

    public AbstractBabyStationSettings()
    {
        avatarsDao = new AvatarsDao();

        // The bus holds this object until release unregisters it.
        MonitorComm.eventBus.register(this);
    }

    /**
     * Any avatars change notification re-fires onAvatarChanged on every listener even though
     * avatarId is unchanged, so listeners resolve the avatar again.
     */
    @Subscribe
    private void handleAvatarsDidChangeNotification(AvatarsDidChangeNotification event)
    {
        listeners.dispatch(BabyStationSettingsListener::onAvatarChanged);
    }

    public void addListener(@Nonnull BabyStationSettingsListener listener)
    {
        listeners.addListener(listener);

        // make sure that the newly added listener gets a fresh data.
        listener.onSettingsLoaded();
        // Only the mic level is pushed here; the avatar reaches a new listener at the next
        // onAvatarChanged.
        listener.onMicSensitivityChanged(getMicSensitivityLevel());
    }

    public PbComm.DataRemoteSettings buildSettingsMessage()
    {
        PbComm.DataRemoteSettings.Builder builder = PbComm.DataRemoteSettings.newBuilder();
        // micSensitivity must be a number the generated enum defines, since forNumber returns null
        // for other numbers and the builder setter rejects null.
        builder.setMicSensitivity(PbComm.MicSensitivity.forNumber(micSensitivity));
        // With no avatarId, the message carries no avatar field.
        if (avatarId != null)
        {
            builder.setAvatar(
                    PbComm.Avatar.newBuilder()
                            .setObjectId(avatarId)
                            .build()
            );
        }
        return builder.build();
    }

    /**
     * Returns null when avatarId is null. Otherwise it returns the stored avatar, or, when that
     * avatar is missing or flagged deleted, the first avatar that loadFirst gives, which may
     * itself be null. avatarId is left unchanged.
     */
    public @Nullable DbAvatar findAvatar()
    {
        DbAvatar avatar = null;
        if (avatarId != null)
        {
            avatar = avatarsDao.getAvatar(avatarId);
            if (avatar == null || avatar.get(BaseDbAvatar.deleted))
            {
                avatar = avatarsDao.loadFirst();
            }
        }
        return avatar;
    }

    /**
     * The camera's motion sensitivity. Only the baby station's own settings keep it (the remote
     * settings message carries none), so another station's copy reports OFF and keeps no change.
     */
    public @Nonnull CameraMotionDetectionSensitivity getMotionDetectionSensitivity()
    {
        return CameraMotionDetectionSensitivity.OFF;
    }

    public void setMotionDetectionSensitivityValue(@Nonnull CameraMotionDetectionSensitivity sensitivity)
    {
    }

    /**
     * The settings as they are sent to the other station.
     */
    public PbComm.DataRemoteSettings snapshot()
    {
        return buildSettingsMessage();
    }

    public @Nonnull MicSensitivityLevel getMicSensitivityLevel()
    {
        return MicSensitivityLevel.fromValue(micSensitivity);
    }

    public void applyRemoteSettings(@Nonnull PbComm.DataRemoteSettings remoteSettings, @Nonnull XmppDevice device)
    {
        // The avatar is taken only when device.isMyDevice() is true and is otherwise kept; mic
        // sensitivity is always applied, so listeners get onAvatarChanged before
        // onMicSensitivityChanged.
        if (device.isMyDevice())
        {
            setAvatarId(remoteSettings.getAvatar().getObjectId());
        }
        // Unlike setMicSensitivityLevel, applying remote settings sends nothing back.
        setMicSensitivity(remoteSettings.getMicSensitivity().getNumber());
    }

    /**
     * Cannot be overridden; does nothing while sendProvider is null.
     */
    public final void sendSettings()
    {
        if (sendProvider != null)
        {
            sendProvider.send(buildSettingsMessage());
        }
    }

    /**
     * Makes an update of the local settings object and notifies all listeners
     * @param avatarId ID of the {@link BaseDbAvatar} object to use.
     */
    public void setAvatarId(@Nullable String avatarId)
    {
        this.avatarId = avatarId;
        listeners.dispatch(BabyStationSettingsListener::onAvatarChanged);
    }

    @Override
    public void release()
    {
        // After release, sendSettings does nothing because sendProvider is null.
        MonitorComm.eventBus.unregister(this);

        listeners.release();
        sendProvider = null;
    }

    public void setMicSensitivityLevel(@Nonnull MicSensitivityLevel micSensitivityLevel)
    {
        // Goes through the overridable setMicSensitivity, so a subclass that persists the value
        // does so before the message is built from it.
        setMicSensitivity(micSensitivityLevel.value);
        if (sendProvider != null)
        {
            sendProvider.send(buildSettingsMessage());
        }
        AnalyticsEventLogger.getInstance().inbound.logEvent("parent_mic_sensitivity", null);
    }

    public void setMicSensitivity(int micSensitivity)
    {
        this.micSensitivity = micSensitivity;
        listeners.dispatch(listener -> listener.onMicSensitivityChanged(getMicSensitivityLevel()));
    }

    static
    {
        TMLog.getLogger(AbstractBabyStationSettings.class, LogLevel.info.level);
    }
}
