/*
 * Refreshes a producer's volume data in two steps: type 0 checks for listeners and posts a type-1
 * task through PlatformThreading, and any other type computes and stores the data and then
 * notifies listeners.
 */
package app.audio;

import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

public final class VolumeUpdateTask implements Runnable {
  public final int type;

  public final AudioVolumeDataProducer producer;

  public VolumeUpdateTask(AudioVolumeDataProducer audioVolumeDataProducer, int n) {
    this.type = n;
    this.producer = audioVolumeDataProducer;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        // Only compute the volume when someone is listening
        if (!this.producer.listeners.isEmpty()) {
          PlatformThreading.post(new VolumeUpdateTask(this.producer, 1));
        }
        return;
      }
      default: {
        // notifyLock spans both the write and the notification, so among these tasks each stored
        // value is announced before the next one is written; volumeLock covers only the field
        // write.
        synchronized (this.producer.notifyLock) {
          synchronized (this.producer.volumeLock) {
            this.producer.volumeData = this.producer.computeVolumeData();
          }
          this.producer.listeners.notifyListeners(new DispatchingCallback(14, this.producer));
        }
        return;
      }
    }
  }
}
