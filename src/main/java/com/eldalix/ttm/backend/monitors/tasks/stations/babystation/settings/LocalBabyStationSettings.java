/*
 * Keeps the baby station's own settings in UserDefaults under the bs_ keys; each setter writes the
 * store first, then updates the field, then dispatches to listeners. The constructor runs after
 * the base one, which has already created avatarsDao. It reloads mic sensitivity, mic range and
 * avatar through those setters, so absent keys get their defaults written back. No listener is
 * registered at that point, so those dispatches reach nobody. Motion sensitivity and video cache
 * duration are not kept in fields; each read goes to the store.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings;

import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;



/**
 * This class contains settings from the perspective of baby station itself.
 * Baby station can change settings and read its own new state.
 */
public class LocalBabyStationSettings extends AbstractBabyStationSettings
{
    /**
     * Range used, and stored, when no range has been saved yet.
     */
    public final static int DEFAULT_MIC_RANGE = 0;

    private final static String BS_MIC_SENSITIVITY = "bs_mic_sensitivity";
    private final static String BS_MIC_SENSITIVITY_RANGE = "bs_mic_sensitivity_range";
    private final static String BS_AVATAR_ID = "bs_avatar_id";
    private final static String BS_MOTION_SENSITIVITY = "bs_motion_sensitivity";
    private final static String BS_VIDEO_CACHE_DURATION = "bs_video_cache_duration";

    public final UserDefaults userDefaults;

    /**
     * In-memory copy of the stored range; only setMicSensitivityRange updates it.
     */
    public float micSensitivityRange;

    public LocalBabyStationSettings()
    {
        userDefaults = UserDefaults.getInstance();

        // read settings from UserDefaults
        if (!userDefaults.contains(BS_MIC_SENSITIVITY))
        {
            // On first start this falls back to VERY_HIGH, and the setter stores it, so the key
            // exists afterwards.
            setMicSensitivity(MicSensitivityLevel.VERY_HIGH.value);
        }
        else
        {
            setMicSensitivity(userDefaults.getInteger(BS_MIC_SENSITIVITY));
        }

        if (!userDefaults.contains(BS_MIC_SENSITIVITY_RANGE))
        {
            // setMicSensitivityRange stores this default as the text "0.0".
            setMicSensitivityRange(DEFAULT_MIC_RANGE);
        }
        else
        {
            setMicSensitivityRange(userDefaults.getFloat(BS_MIC_SENSITIVITY_RANGE));
        }

        if (!userDefaults.contains(BS_AVATAR_ID))
        {
            // No stored avatar yet, fall back to the first available one.
            BaseDbAvatar avatar = avatarsDao.loadFirst();
            // With no avatars in the dao, avatarId stays null and the key stays absent, so the
            // next start tries again.
            if (avatar != null)
            {
                setAvatarId(avatar.getServerId());
            }
        }
        else
        {
            // The stored id is used even if that avatar was deleted since; findAvatar falls back
            // at read time.
            setAvatarId(userDefaults.getString(BS_AVATAR_ID));
        }
    }

    /**
     * OFF until a sensitivity is stored.
     */
    public CameraMotionDetectionSensitivity getMotionSensitivity()
    {
        String stored = userDefaults.getString(BS_MOTION_SENSITIVITY);
        // The stored text must be an exact constant name, because valueOf throws
        // IllegalArgumentException for anything else; setMotionSensitivity writes name(), so for
        // example OFF round-trips as "OFF".
        return stored != null ? CameraMotionDetectionSensitivity.valueOf(stored) : CameraMotionDetectionSensitivity.OFF;
    }

    @Override
    public @Nonnull CameraMotionDetectionSensitivity getMotionDetectionSensitivity()
    {
        // Lets code holding the base type see the stored value instead of the base class's fixed
        // OFF.
        return getMotionSensitivity();
    }

    @Override
    public void setMotionDetectionSensitivityValue(@Nonnull CameraMotionDetectionSensitivity sensitivity)
    {
        // Routes the base-class setter to the stored version, so the change is persisted and
        // dispatched.
        setMotionSensitivity(sensitivity);
    }

    public void setMotionSensitivity(CameraMotionDetectionSensitivity sensitivity)
    {
        // Stored before dispatch, so a listener that reads getMotionSensitivity sees the new
        // value.
        userDefaults.storeValue(BS_MOTION_SENSITIVITY, sensitivity.name(), false);
        listeners.dispatch(listener -> listener.onMotionSensitivityChanged(sensitivity));
    }

    /**
     * Milliseconds of video kept before an event starts; -1 (the default) keeps none.
     */
    public long getVideoCacheDuration()
    {
        return userDefaults.getLongOrDefault(BS_VIDEO_CACHE_DURATION, -1L);
    }

    public void setMicSensitivityRange(float micSensitivityRange)
    {
        // Stored as Float.toString text; for example 0.5f becomes "0.5".
        userDefaults.storeValue(BS_MIC_SENSITIVITY_RANGE, Float.valueOf(micSensitivityRange).toString(), false);
        this.micSensitivityRange = micSensitivityRange;
        listeners.dispatch(listener -> listener.onMicRangeChanged(micSensitivityRange));
    }

    /**
     * Makes an update of the local settings object and notifies all listeners
     * @param avatarId ID of the {@link BaseDbAvatar} object to use.
     */
    @Override
    public void setAvatarId(@Nullable String avatarId)
    {
        // Unlike the base version, this also persists: a non-null id is stored, while null removes
        // the key, so the next constructor falls back to the first avatar again.
        if (avatarId != null)
        {
            userDefaults.storeValue(BS_AVATAR_ID, avatarId, true);
        }
        else
        {
            userDefaults.remove(BS_AVATAR_ID);
        }
        this.avatarId = avatarId;
        listeners.dispatch(BabyStationSettingsListener::onAvatarChanged);
    }

    @Override
    public void setMicSensitivity(int micSensitivity)
    {
        // Persisted before the field is set and listeners are told.
        userDefaults.setInteger(BS_MIC_SENSITIVITY, micSensitivity);
        this.micSensitivity = micSensitivity;
        listeners.dispatch(listener -> listener.onMicSensitivityChanged(getMicSensitivityLevel()));
    }
}
