package com.eldalix.ttm.backend.common.app;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.AppDatabase;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingBroadcaster;
import com.eldalix.ttm.backend.common.utils.AppLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * This is Singleton class that is kept running during lifetime of the app alive.
 */
public class CommonApp {

    public static final Logger logger = TMLog.getLogger(CommonApp.class, LogLevel.info.level);

    public static final AppLog appLog = new AppLog(LogLevel.info, "App");

    public final AppDatabase database;

    public final UserDefaults userDefaults;

    public AbstractHardwareDevice hardwareDevice;
    public RemoteConfig remoteConfig;
    public final HotelConfiguration hotelConfiguration = new HotelConfiguration();

    /**
     * Set by the app at start (its subclass); created lazily under the class lock otherwise, on the
     * app's database and its UserDefaults.
     */
    public static volatile CommonApp instance;

    /** Made by the app's subclass, once the platform classes and the session can be had. */
    public AutoPairingBroadcaster autoPairingBroadcaster;

    @Nonnull
    public static CommonApp getInstance() {
        if (instance == null) {
            synchronized (CommonApp.class) {
                if (instance == null) {
                    instance = new CommonApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
                }
            }
        }

        return instance;
    }

    /**
     * Takes the database and defaults as arguments, so another pair can be supplied instead of the
     * ones getInstance builds.
     */
    @Nonnull
    public CommonApp(AppDatabase database, UserDefaults defaults) {
        this.userDefaults = defaults;
        this.database = database;
    }

    /**
     * The device the platform classes hold, taken on the first call. Synchronized so that all
     * callers get the same device.
     */
    @Nonnull
    public synchronized AbstractHardwareDevice getHardwareDevice() {
        if (hardwareDevice == null) {
            hardwareDevice = CommonPlatformClasses.getInstance().hardwareDevice;
        }

        return hardwareDevice;
    }

    /**
     * Built on first call with a provider from the platform classes. This also creates the
     * hardware device if it does not exist yet.
     */
    @Nonnull
    public synchronized RemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
            RemoteConfigProvider provider;
            try {
                provider = classes.remoteConfigProviderClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            remoteConfig = new RemoteConfig(provider, getHardwareDevice());
        }

        return remoteConfig;
    }

    @Nonnull
    public HotelConfiguration getHotelConfiguration() {
        return hotelConfiguration;
    }

    /** The app's subclass adds its own models after these. */
    public void registerDatabaseModels() {
    }

}
