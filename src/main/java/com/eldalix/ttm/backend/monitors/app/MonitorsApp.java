/*
 * Builds the monitors variant of the common app. The constructor hands the database and defaults
 * to the parent, adds an auto-pairing broadcaster and installs the monitors sync configuration as
 * the shared one. getInstance returns the shared instance held by the parent, cast to this type.
 * registerDatabaseModels runs the parent's step first, then queries each monitors model class once
 * through the common database.
 */
package com.eldalix.ttm.backend.monitors.app;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.AppDatabase;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingBroadcaster;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.common.utils.AppLog;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbNightLightImage;
import com.yahoo.squidb.data.SquidDatabase;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class MonitorsApp extends CommonApp {

    @SuppressWarnings("unused")
    public static final Logger logger = TMLog.getLogger(MonitorsApp.class, LogLevel.DEFAULT.level);
    public static final AppLog appLog = new AppLog(LogLevel.DEFAULT, "App");

    @SuppressWarnings({"unused"})
    public PairingRequestReceiver pairingRequestReceiver;

    /**
     * The app makes it once its platform classes are set, and sets it as the shared instance.
     */
    public MonitorsApp(AppDatabase database, UserDefaults defaults) {
        super(database, defaults);
        this.autoPairingBroadcaster = new AutoPairingBroadcaster();
        // Overwrites the static configuration slot, so sync item lists built afterwards include
        // the avatars, commands and lullabies entries; the last app constructed decides which
        // configuration is used.
        CommonCloudAccountSyncItemConfiguration.instance = new MonitorsCloudAccountSyncItemsConfiguration();
    }

    @Nonnull
    public static MonitorsApp getInstance() {
        // Guava throws NullPointerException with this message when no app has been set; the cast
        // below throws ClassCastException if the shared instance is another CommonApp subclass.
        Preconditions.checkNotNull(instance, "MonitorsApp not configures");
        return (MonitorsApp) instance;
    }

    @Override
    public final void registerDatabaseModels() {
        super.registerDatabaseModels();
        SquidDatabase db = CommonDatabase.getDatabase();
        // The super call has already handled the parent's models; from here each monitors model
        // class is queried once, with a null criterion, through the shared SquidDatabase.
        db.fetchByCriterion(DbAvatar.class, null);
        db.fetchByCriterion(DbCommand.class, null);
        db.fetchByCriterion(DbActivityLogEvent.class, null);
        db.fetchByCriterion(DbActivityLogSession.class, null);
        db.fetchByCriterion(DbLullaby.class, null);
        db.fetchByCriterion(DbNightLightImage.class, null);
    }
}
