/*
 * Decides which parent-station error to show and tells one listener about it. Errors without a
 * delay go straight into the active set. Delayed ones wait in a DelayedTask keyed by the error,
 * and removing an error cancels its pending task too. Each change to the active set goes through
 * updateErrorState, which picks the highest-priority error and notifies the listener. When the set
 * becomes empty or holds a single error, it also plays a tune from the notification settings.
 * release cancels pending tasks and releases the listener holder and the player.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.files.OggParseException;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ParentStationErrorManager implements ManualRelease {

    public final static Logger LOGGER = TMLog.getLogger(ParentStationErrorManager.class, LogLevel.info.level);

    /**
     * The manager's single listener; after every change it gets onError with the current top
     * error, or onErrorsCleared.
     */
    public interface ParentStationErrorManagerListener {
        /**
         * Notifies that error was cleared and nothing should be shown additionally
         */
        void onErrorsCleared();

        /**
         * Active notification method for all error - this is the main error to be shown...
         *
         * @param e Error to present
         */
        void onError(ParentStationError e);
    }

    /**
     * When true, loadTune returns at once; errors and listener calls are unaffected.
     */
    public boolean muted = false;

    /**
     * Highest-priority active error after the last update, or null when none is active.
     */
    public ParentStationError currentError = null;

    /**
     * Active errors; a HashSet, so each error is held at most once.
     */
    final public Set<ParentStationError> errors = new HashSet<>();

    /**
     * At most one pending task per error; the map also serves as the lock for scheduling and
     * cancelling.
     */
    final public Map<ParentStationError, DelayedTask> delayedTasks = new HashMap<>();

    final public MainThreadListener<ParentStationErrorManagerListener> listeners = new MainThreadListener<>();
    final public OggPlayer oggPlayer = new OggPlayer();

    public ParentStationErrorManager(ParentStationErrorManagerListener listener) {
        listeners.setListener(listener);
    }

    public final void addError(ParentStationError error) {
        // A pending delayed task for the same error is cancelled first, so it won't fire after the
        // error is already active.
        cancelDelayedTask(error);

        // A duplicate is only logged; the state and listener are not touched.
        if (!errors.contains(error)) {
            errors.add(error);
            updateErrorState();
        } else {
            LOGGER.warning("Failed to add error, already added: " + error);
        }
    }

    /**
     * Reports error to be shown
     * Delayed errors are not set immediately
     *
     * @param error to be reported
     */
    public void reportError(ParentStationError error) {
        LOGGER.info("Add error " + error);
        synchronized (delayedTasks) {
            // Errors with zero delay, such as the audio and background ones, are added at once.
            if (!error.hasDelay()) {
                addError(error);
            } else {
                // A report while the same error is pending keeps the first timer: MY_NETWORK_ERROR
                // reported at 0 ms and again at 4000 ms stays on the 10000 ms schedule made at 0
                // ms.
                if (!delayedTasks.containsKey(error)) {
                    DelayedTask delayTask = new DelayedTask("delayedError");
                    delayTask.schedule(error.getDelay(), new DeferredCallTask(this, 1, error));
                    delayedTasks.put(error, delayTask);
                }
            }
        }
    }

    public void cancelAllDelayedTasks() {
        synchronized (delayedTasks) {
            // The keys are copied first, since cancelDelayedTask removes entries from the map
            // being walked; the same thread may take the lock again inside it.
            for (ParentStationError error : ImmutableList.copyOf(delayedTasks.keySet())) {
                cancelDelayedTask(error);
            }
        }
    }

    public void removeError(ParentStationError error) {
        LOGGER.info("Remove error " + error);
        // Cancelling first means that removing a delayed error before it shows stops it from ever
        // appearing; in that case the warning below is still logged because the error was never
        // active.
        cancelDelayedTask(error);

        if (errors.contains(error)) {
            errors.remove(error);
            updateErrorState();
        } else {
            LOGGER.warning("Failed to remove error, already removed: " + error);
        }
    }

    public void removeNetworkErrors() {
        // Covers active and pending errors; the list is collected first because removeError
        // changes both collections.
        Stream<ParentStationError> concat = Stream.concat(errors.stream(), delayedTasks.keySet().stream());
        List<ParentStationError> parentStationErrors = concat.distinct().collect(Collectors.toList());
        for (ParentStationError error : parentStationErrors) {
            boolean networkError = error == ParentStationError.HIS_NETWORK_ERROR || error == ParentStationError.MY_NETWORK_ERROR;
            if (networkError) {
                removeError(error);
            }
        }
    }

    /**
     * Removes every active or pending error the test matches, as removeNetworkErrors does for the
     * network errors.
     */
    public void removeErrorsIf(Predicate<ParentStationError> test) {
        // Collected before the loop for the same reason; each match goes through removeError, so
        // its pending task is cancelled too.
        List<ParentStationError> parentStationErrors = Stream.concat(errors.stream(), delayedTasks.keySet().stream()).distinct().collect(Collectors.toList());
        for (ParentStationError error : parentStationErrors) {
            if (test.test(error)) {
                removeError(error);
            }
        }
    }

    public final void cancelDelayedTask(ParentStationError error) {
        synchronized (delayedTasks) {
            DelayedTask previousTask = delayedTasks.remove(error);
            if (previousTask != null) {
                previousTask.cancel();
            }
        }
    }

    @Override
    public void release() {
        cancelAllDelayedTasks();
        listeners.release();
        oggPlayer.release();
    }

    public final void updateErrorState() {
        if (errors.isEmpty()) {
            // With no errors left, the tune's main file plays if audio notifications are on and
            // the manager is not muted.
            currentError = null;
            if (ParentStation.settings.isAudioNotificationEnabled()) {
                AudioNotificationTune tune = ParentStation.settings.getAudioNotificationTune();
                // A tune value outside these three plays nothing.
                switch (tune) {
                    case DEFAULT:
                        loadTune(AudioNotificationTune.DEFAULT.getFileName());
                        break;
                    case DISCREET:
                        loadTune(AudioNotificationTune.DISCREET.getFileName());
                        break;
                    case MELODIC:
                        loadTune(AudioNotificationTune.MELODIC.getFileName());
                        break;
                }
            }
        } else {
            ParentStationError bestError = null;
            for (ParentStationError error : errors) {
                // Strict > keeps the first of equal priorities in the HashSet's order, as with the
                // two BabyStation audio errors at 10. For example, {HIS_BACKGROUND_INTERRUPTION
                // 50, MY_NETWORK_ERROR 100} gives MY_NETWORK_ERROR.
                if (bestError == null || error.getPriority() > bestError.getPriority()) {
                    bestError = error;
                }
            }
            currentError = bestError;
            // The alternate file plays only when exactly one error is active, whether the count
            // rose from zero or fell from two.
            if (errors.size() == 1) {
                if (ParentStation.settings.isAudioNotificationEnabled()) {
                    AudioNotificationTune tune = ParentStation.settings.getAudioNotificationTune();
                    switch (tune) {
                        case DEFAULT:
                            loadTune(AudioNotificationTune.DEFAULT.getAlternateFileName());
                            break;
                        case DISCREET:
                            loadTune(AudioNotificationTune.DISCREET.getAlternateFileName());
                            break;
                        case MELODIC:
                            loadTune(AudioNotificationTune.MELODIC.getAlternateFileName());
                            break;
                    }
                }
            }
        }
        // Listeners are notified on every update, even when currentError did not change.
        if (currentError == null) {
            LOGGER.info("Error dismissed");
            listeners.notifyListeners(ParentStationErrorManagerListener::onErrorsCleared, false);
        } else {
            listeners.notifyListeners(new ParentStationErrorDispatcher(currentError, 0), false);
        }
    }

    public final void loadTune(String tuneFileName) {

        if (muted) {
            return;
        }

        try {
            // The name is used as a file path, with relative names resolving against the working
            // directory as java.io.File does.
            File file = new File(tuneFileName);

            // Load and parse failures are logged, reported and then swallowed, so updateErrorState
            // still notifies listeners.
            oggPlayer.loadFile(file);
            oggPlayer.play();

        } catch (IOException e) {
            LOGGER.severe("Cannot load OGG!");
            CrashlyticsLogger.logException(e);
            e.printStackTrace();
        } catch (OggParseException e) {
            LOGGER.severe("Cannot parse OGG!");
            CrashlyticsLogger.logException(e);
            e.printStackTrace();
        }
    }
}
