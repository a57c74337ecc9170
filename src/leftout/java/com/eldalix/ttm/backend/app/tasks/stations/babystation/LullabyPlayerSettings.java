/*
 * Loads lullaby player preferences from UserDefaults when constructed, using defaults where a key
 * is missing or unusable, and writes volume and timer duration back through their setters. The
 * other public fields are assigned only in the constructor.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.model.DbLullaby;

public class LullabyPlayerSettings {
    public final LullabiesDao lullabiesDao = new LullabiesDao();
    public final UserDefaults userDefaults = TTMonitorApp.getInstance().userDefaults;

    public long timerDuration;
    public boolean timerEnabled;
    public DbLullaby lullaby;
    public double lullabyVolume;

    public LullabyPlayerSettings()
    {
        String lullabyUid = "";
        if (this.userDefaults.contains("lullaby_id")) {
            lullabyUid = userDefaults.getString("lullaby_id");
            // An unknown identifier makes findByIdentifier return null, which the check below
            // catches.
            lullaby = lullabiesDao.findByIdentifier(lullabyUid);
        }
        if (lullaby == null) {
            // With no saved or matching lullaby, the first stored lullaby is used, so at least one
            // must exist or get(0) throws.
            lullaby = lullabiesDao.getAll().get(0);
        }

        timerEnabled = userDefaults.getBooleanOrDefault("is_timer_enabled", false);
        timerDuration = userDefaults.getLongOrDefault("timer_duration", 600000L);
        // A missing value becomes "" through nullToEmpty, tryParse returns null, and the volume
        // falls back to 0.5: "0.8" gives 0.8, and "abc" gives 0.5.
        lullabyVolume = MoreObjects.firstNonNull(Doubles.tryParse(Strings.nullToEmpty(userDefaults.getString("lullaby_volume"))), .5d);
    }

    public void setLullabyVolume(double lullabyVolume) {
        this.lullabyVolume = lullabyVolume;
        // The volume is stored as a decimal string, the same form the constructor parses.
        this.userDefaults.setString("lullaby_volume", Double.toString(lullabyVolume), false);
    }

    public void setTimerDuration(long timerDuration) {
        this.timerDuration = timerDuration;
        this.userDefaults.setString("timer_duration", Long.toString(timerDuration), false);
    }
}
