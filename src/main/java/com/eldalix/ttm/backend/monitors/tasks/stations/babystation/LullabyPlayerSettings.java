/*
 * Loads the lullaby player's settings from user defaults when constructed, and writes the volume
 * and timer duration back as strings when they are set.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.monitors.MonitorsConstants;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao;

public class LullabyPlayerSettings {

  public boolean timerEnabled;
  public long timerDurationMillis;
  public double volume;
  public DbLullaby lullaby;

  public final UserDefaults userDefaults;

  public LullabyPlayerSettings() {
    final LullabiesDao lullabiesDao = new LullabiesDao();
    userDefaults = UserDefaults.getInstance();

    if (userDefaults.contains("lullaby_id")) {
      this.lullaby = lullabiesDao.findByIdentifier(userDefaults.getString("lullaby_id"));
    }
    // Reached when no id is stored or the stored id matches nothing. The first lullaby from getAll
    // is used, so that list must not be empty.
    if (this.lullaby == null) this.lullaby = lullabiesDao.getAll().get(0);

    this.timerEnabled = userDefaults.getBooleanOrDefault("is_timer_enabled", false);
    this.timerDurationMillis =
        userDefaults.getLongOrDefault("timer_duration", MonitorsConstants.LullabyPlayer.DEFAULT_TIMER_DURATION);
    // Volume is stored as text. "0.8" gives 0.8, while a missing value or text that does not parse
    // makes tryParse return null, and the volume falls back to 0.5.
    this.volume =
        MoreObjects.firstNonNull(
                Doubles.tryParse(Strings.nullToEmpty(userDefaults.getString("lullaby_volume"))),
                0.5)
            .doubleValue();
  }

  public void setLullabyVolume(double lullabyVolume) {
    this.volume = lullabyVolume;
    // Double.toString writes a form that tryParse can read, so the constructor reads the same
    // value back.
    this.userDefaults.storeValue("lullaby_volume", Double.toString(lullabyVolume), false);
  }

  public void setTimerDuration(long timerDuration) {
    this.timerDurationMillis = timerDuration;
    this.userDefaults.storeValue("timer_duration", Long.toString(timerDuration), false);
  }
}
