package com.eldalix.ttm.backend.app;

import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.helpers.RemoteConfig;
import com.eldalix.ttm.backend.app.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.app.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingBroadcaster;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.utils.AppLog;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.db.TTMDatabase;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import lombok.val;

/**
 * This is Singleton class that is kept running during lifetime of the app alive.
 */
public class TTMonitorApp {

    public static final Logger logger = TMLog.getLogger(TTMonitorApp.class, LogLevel.info.level);

    public static final AppLog appLog = new AppLog(LogLevel.info, "App");

    public final AppDatabase database;

    public final UserDefaults userDefaults;

    public AbstractHardwareDevice hardwareDevice;
    public RemoteConfig remoteConfig;

    /**
     * Created lazily under the class lock, with a new TTMDatabase shared by the app and its
     * UserDefaults.
     */
    public static volatile TTMonitorApp instance;

    public final AutoPairingBroadcaster autoPairingBroadcaster;

    public PairingRequestReceiver pairingRequestReceiver = null;

    @Nonnull
    public MonitorConfiguration monitorConfiguration;

    @Nonnull
    public static TTMonitorApp getInstance() {
        if (instance == null) {
            synchronized (TTMonitorApp.class) {
                if (instance == null) {
                    val appDatabase = new TTMDatabase();
                    instance = new TTMonitorApp(appDatabase, new UserDefaults(appDatabase));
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
    public TTMonitorApp(AppDatabase database, UserDefaults defaults) {
        this.autoPairingBroadcaster = new AutoPairingBroadcaster();

        this.userDefaults = defaults;
        this.database = database;
    }

    /**
     * Created once from the platform's configured class through its no-arg constructor. Any
     * failure throws a RuntimeException. Synchronized so that two threads cannot create two
     * devices.
     */
    @Nonnull
    public synchronized AbstractHardwareDevice getHardwareDevice() {
        if (hardwareDevice == null) {
            PlatformClasses classes = PlatformClasses.getInstance();
            AbstractHardwareDevice device;
            try {
                device = classes.hardwareDeviceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException();
            }
            hardwareDevice = device;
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
            PlatformClasses classes = PlatformClasses.getInstance();
            RemoteConfigProvider provider;
            try {
                provider = classes.remoteConfigProviderClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException();
            }

            remoteConfig = new RemoteConfig(provider, getHardwareDevice());
        }

        return remoteConfig;
    }

}
