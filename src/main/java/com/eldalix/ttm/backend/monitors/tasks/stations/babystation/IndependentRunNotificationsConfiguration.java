/*
 * Works out which roster devices receive independent-run notifications, based on one stored
 * boolean. When that setting is true, or has never been stored, every roster device is mapped to a
 * jid. When it is false, devices are mapped another way and kept only if a predicate bound to this
 * configuration accepts them. getNotificationJidsFor then narrows that list to the jids accepted
 * by a predicate over the given sessions.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.utils.MyStreams;


import java.util.List;
import java.util.logging.Logger;

/**
 * For storage of persisted settings related to independent run notification mechanism.
 */
public class IndependentRunNotificationsConfiguration {

  public static final Logger LOGGER =
      TMLog.getLogger(IndependentRunNotificationsConfiguration.class, LogLevel.DEFAULT.level);

  public static final String ENABLE_TO_EVERYBODY_KEY = "independentRun_enableToEverybody";
  public static final String SEND_TO_JIDS_KEY = "independentRun_sendNotificationsToThoseJids";

  public static final UserDefaults USER_DEFAULTS = UserDefaults.getInstance();
  /**
   * This is read once when the class initializes, so the app session's XMPP client must exist by
   * then, and a roster assigned to it later is not seen here.
   */
  public static final Roster ROSTER = AppSession.getInstance().xmppClient.roster;

  public static IndependentRunNotificationsConfiguration instance;

  /** @return jids of the parents that receive notifications */
  public final ImmutableList<Jid> getNotificationJids() {

    boolean enableToEverybody = USER_DEFAULTS.getBooleanOrDefault(ENABLE_TO_EVERYBODY_KEY, true);

    final Roster roster = ROSTER;
    if (enableToEverybody) {
      return (ImmutableList)
          roster.devices.stream()
              .map(new JidMapper(0))
              .collect(MyStreams.toImmutableList());
    } else {
      return (ImmutableList)
          roster.devices.stream()
              .map(new JidMapper(1))
              .filter(new JidPredicate(1, this))
              .collect(MyStreams.toImmutableList());
    }
  }

  /** @return notification jids filtered by the given sessions */
  public final ImmutableList<Jid> getNotificationJidsFor(
      List<BabyToParentSession> jidGroupsWithOnlineStates) {
    // Each call reads the setting and the roster again before filtering.
    return (ImmutableList)
        getNotificationJids().stream()
            .filter(new JidPredicate(2, jidGroupsWithOnlineStates))
            .collect(MyStreams.toImmutableList());
  }
}
