/*
 * Classifies video as OK, SLOW or NOT_INCOMING from the once-a-second fps readings of its own
 * FpsCounter. The fps listener keeps the last five readings, newest first, and turns them into a
 * vote. updateCondition changes the condition only after repeated identical votes and then
 * notifies listeners. The one shortcut is that any positive reading while NOT_INCOMING switches
 * straight back to OK.
 */
package com.eldalix.ttm.backend.common.video;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoConditionMeter implements ManualRelease {

    public static final int defaultCount;

    static {
        defaultCount = 0;
        TMLog.getLogger(VideoConditionMeter.class, LogLevel.info.level);
    }

    public final FpsCounter fpsCounter = new FpsCounter();

    public VideoCondition condition = VideoCondition.OK;
    public VideoCondition pendingCondition = null;
    public int pendingCount = 0;

    public final CurrentThreadListener<VideoConditionMeterListener> listeners = new CurrentThreadListener<>();

    public final CopyOnWriteArrayList<Float> fpsHistory = new CopyOnWriteArrayList<>();

    public final FpsCounter.Listener fpsListener;

    public VideoConditionMeter() {
        fpsListener = new FpsCounter.Listener() {
            @Override
            public void onFpsChanged(float fps) {

                // The newest reading goes in at index 0, and the sixth entry is dropped, so the
                // history never holds more than five readings.
                fpsHistory.add(0, fps);
                if(fpsHistory.size() > 5) {
                    fpsHistory.remove(5);
                }

                int lowFpsCount = 0;
                for (Float fpsHistoryItem : fpsHistory) {
                    // Zero readings count as low too. For example, the history [1, 2, 5, 0, 2] has
                    // three readings of 2 or less, so it votes SLOW.
                    if (fpsHistoryItem <= 2) {
                        lowFpsCount++;
                    }
                }

                // if video was NOT_INCOMING, one incoming frame is enough to switch back to OK
                if (fps > 0 && condition == VideoCondition.NOT_INCOMING) {
                    condition = VideoCondition.OK;
                    pendingCondition = null;
                    listeners.notifyListeners(l -> l.onVideoConditionChanged(VideoCondition.OK));
                    // Returning here skips the vote, so this reading does not also count toward
                    // any pending condition.
                    return;
                }

                int zeroFpsCount = 0;
                for (Float fpsHistoryItem : fpsHistory) {
                    if(fpsHistoryItem == 0) {
                        zeroFpsCount++;
                    }
                }

                // NOT_INCOMING needs a full history of five zero readings. Four zeros and one
                // positive reading fall through to the low-fps test instead.
                if(zeroFpsCount == 5) {
                    updateCondition(VideoConditionMeter.this, VideoCondition.NOT_INCOMING);
                } else {
                    if(lowFpsCount >= 3) {
                        updateCondition(VideoConditionMeter.this, VideoCondition.SLOW);
                    } else {
                        updateCondition(VideoConditionMeter.this, VideoCondition.OK);
                    }
                }
            }
        };
        fpsCounter.listeners.addListener(fpsListener);
    }

    /**
     * Static, and works on the given meter's fields. A vote equal to the current condition clears
     * any pending one, so the count starts over at 1 with the next differing vote.
     */
    public static void updateCondition(VideoConditionMeter meter, VideoCondition newVideoCondition) {
        if (meter.condition == newVideoCondition) {
            // discard votes for different condition, won't be used anyway
            meter.pendingCondition = null;
            return;
        }
        // A vote that differs from the pending one replaces it. For example, from OK, the votes
        // SLOW, SLOW, NOT_INCOMING restart the count at 1 for NOT_INCOMING.
        if (meter.pendingCondition != null && meter.pendingCondition == newVideoCondition) {
            meter.pendingCount++;
        } else {
            meter.pendingCondition = newVideoCondition;
            meter.pendingCount = 1;
        }
        // a new condition is accepted after 5 consecutive votes
        if (meter.pendingCount == 5) {
            meter.condition = newVideoCondition;
            meter.pendingCondition = null;
            meter.listeners.notifyListeners(l -> l.onVideoConditionChanged(newVideoCondition));
        }
    }

    @Override
    public void release() {
        // The listener is removed before the counter is released, so no reading reaches this meter
        // during release.
        fpsCounter.listeners.removeListener(fpsListener);
        fpsCounter.release();
        listeners.release();
    }
}
