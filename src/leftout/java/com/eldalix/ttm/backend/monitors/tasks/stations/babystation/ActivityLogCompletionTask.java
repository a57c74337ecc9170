/*
 * Runs one of two jobs, picked by taskType, which each constructor fixes. With taskType 0 it
 * finishes an activity-log step: it either takes the camera's last frame and hands it, with the
 * event and callback, to an ActivityLogCaptureTask on the worker thread, or it calls the callback
 * at once. With taskType 1 it sends one camera frame on to several consumers: the video processor
 * of each session that broadcasts video, the motion detector, the video encoder while encoding,
 * and finally the platform frame listener. The three Object fields and flag hold different values
 * for each taskType, so run casts them back according to taskType.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.VideoProcessor;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.video.VideoEncoder;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetection;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;

public final class ActivityLogCompletionTask implements Runnable {

  /**
   * Holds the photo context for taskType 0 or the BabyStation for taskType 1; secondArg and
   * thirdArg are the event and callback, or the frame and frame info.
   */
  public final Object firstArg;
  /**
   * Carries captureFrame for taskType 0 and liveUpdate for taskType 1.
   */
  public final boolean flag;
  public final Object secondArg;
  public final Object thirdArg;
  public final int taskType;

  /**
   * Builds a taskType 0 job, which run handles in the default branch.
   */
  public ActivityLogCompletionTask(
      BabyStationPhotoContext photoContext,
      boolean captureFrame,
      CurrentActivityLogEvent event,
      SimpleCallback callback) {
    this.taskType = 0;
    this.firstArg = photoContext;
    this.flag = captureFrame;
    this.secondArg = event;
    this.thirdArg = callback;
  }

  @Override
  public final void run() {
    // The constructors set only 0 or 1, so the default branch serves taskType 0.
    switch (this.taskType) {
      default:
        {
          final BabyStationPhotoContext photoContext = (BabyStationPhotoContext) this.firstArg;
          final boolean captureFrame = this.flag;
          final CurrentActivityLogEvent event = (CurrentActivityLogEvent) this.secondArg;
          final SimpleCallback callback = (SimpleCallback) this.thirdArg;
          if (captureFrame) {
            final Object frame = photoContext.station.camera.getLastFrame();
            // The callback is handed to the capture task instead of being called here, and the
            // early return keeps it from also being called below.
            DefinedThreads.WORKER.execute(new ActivityLogCaptureTask(photoContext,
                frame, event, callback));
            return;
          }
          callback.call();
          break;
        }
      case 1:
        {
          BabyStation babyStation = (BabyStation) this.firstArg;

          LogLevel logLevel = BabyStation.LOG_LEVEL;
          final ImmutableList<BabyToParentSession> sessions =
              babyStation.getSessions();
          final Object frame = this.secondArg;
          final Object frameInfo = this.thirdArg;
          final boolean liveUpdate = this.flag;
          boolean motionDetected = false;
          // Sessions that are not broadcasting video, or that have no video processor, skip the
          // frame.
          for (BabyToParentSession session : sessions) {
            final WebRtcDirectChannel webRtcDirectChannel = session.directChannel;
            if (webRtcDirectChannel.videoBroadcasting) {
              final VideoProcessor videoProcessor = webRtcDirectChannel.videoProcessor;
              if (videoProcessor != null) {
                videoProcessor.processFrame(frame, frameInfo, liveUpdate);
              }
            }
          }
          final CameraMotionDetector yuvMotionDetector = babyStation.motionDetector;
          boolean motionDetectionEnabled =
              yuvMotionDetector.sensitivity != CameraMotionDetectionSensitivity.OFF;
          // This unsynchronized check avoids taking the lock when detection is off or paused. The
          // same test is repeated under the lock and again after analysis, so a sensitivity or
          // pause change seen at either point stops the update.
          if (motionDetectionEnabled && yuvMotionDetector.pauseReasons.isEmpty()) {
            if (liveUpdate) {
              final CameraMotionDetector detector = babyStation.motionDetector;
              synchronized (detector) {
                if (detector.sensitivity != CameraMotionDetectionSensitivity.OFF
                    && detector.pauseReasons.isEmpty()) {
                  Preconditions.checkNotNull(
                      detector.sensitivity.getConfiguration(),
                      "Missing motion detection configuration.");
                  // With lastCheckTime 10000, a frame at 10400 is skipped because 400 is less than
                  // 500. A frame at 10500 is analysed and becomes the new lastCheckTime. A null
                  // lastCheckTime lets the first frame through.
                  long currentTimeMillis = System.currentTimeMillis();
                  // frames are analysed at most once per 500 ms
                  if (detector.lastCheckTime == null
                      || currentTimeMillis - detector.lastCheckTime >= 500L) {
                    detector.lastCheckTime = currentTimeMillis;
                    CameraMotionDetection detection =
                        detector.frameAnalyzer.detect(
                            frame, detector.sensitivity.getConfiguration());
                    if (detector.sensitivity != CameraMotionDetectionSensitivity.OFF
                        && detector.pauseReasons.isEmpty()) {
                      // With the simulator debug setting on, the simulated flag replaces the score
                      // test entirely.
                      if (detector.debugSettings.isEnabled("motionDetectionSimulatorEnabled")) {
                        motionDetected = detector.simulator.motionSimulated;
                      } else if (detection.score
                          >= detector.sensitivity.getConfiguration().threshold) {
                        motionDetected = true;
                      }
                      CameraMotionDetector.MotionState state;
                      if (motionDetected) {
                        // Consecutive motion frames are counted. If requiredFrames is 3, the first
                        // two frames only report MOTION_DETECTED and the third sets both state
                        // machines HIGH. Any still frame resets the count to 0 and sets both
                        // machines LOW at once.
                        long motionFrames = detector.motionFrameCount += 1L;
                        state = CameraMotionDetector.MotionState.MOTION_DETECTED;
                        if (motionFrames
                            >= detector.sensitivity.getConfiguration().requiredFrames) {
                          DelayedLowStateMachine stateMachine = detector.motionState;
                          EventState eventState = EventState.HIGH;
                          stateMachine.setState(eventState);
                          detector.motionEvents.setState(eventState);
                        }
                      } else {
                        detector.motionFrameCount = 0L;
                        state = CameraMotionDetector.MotionState.NO_MOTION;
                        DelayedLowStateMachine stateMachine = detector.motionState;
                        EventState eventState = EventState.LOW;
                        stateMachine.setState(eventState);
                        detector.motionEvents.setState(eventState);
                      }
                      // The detector, the resulting state and the detection are posted to the main
                      // thread, so that work runs outside this lock.
                      PlatformThreading.runOnMainThread(
                          new androidx.camera.core.processing.a_2(18, detector, state, detection));
                    }
                  }
                }
              }
            } else {
              // While detection is on, a frame without liveUpdate resets the detector instead of
              // being analysed.
              babyStation.motionDetector.reset();
            }
          }
          if (babyStation.isVideoEncoding()) {
            final VideoEncoder videoEncoder = babyStation.videoEncoder;
            // BabyStationNotifier kind 2 is passed to the encoder along with this frame.
            final BabyStationNotifier processSingleFrame =
                new BabyStationNotifier(babyStation,
                    2);
            videoEncoder.frameEncoder.encode(frame, processSingleFrame);
          }
          // Every frame reaches the platform frame listener, whatever happened above.
          CommonPlatformClasses.getInstance().frameListener.onFrame(frame);
          return;
        }
    }
  }

  /**
   * Builds a taskType 1 job for a single camera frame.
   */
  public ActivityLogCompletionTask(
      BabyStation babyStation, Object frame, Object frameInfo, boolean liveUpdate) {
    this.taskType = 1;
    this.firstArg = babyStation;
    this.secondArg = frame;
    this.thirdArg = frameInfo;
    this.flag = liveUpdate;
  }
}
