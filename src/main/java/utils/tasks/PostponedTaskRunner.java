/*
 * Runs a PostponedTask when its timer fires: type 0 logs at fine level if that level is enabled
 * and posts a type-1 runner through PlatformThreading, and any other type calls the task's
 * runIfScheduled.
 */
package utils.tasks;

import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.utils.PostponedTask;

public final class PostponedTaskRunner implements Runnable {
  public final int type;

  public final PostponedTask task;

  public PostponedTaskRunner(PostponedTask task, int type) {
    this.type = type;
    this.task = task;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        if (PostponedTask.LOG_LEVEL.isEnabled()) {
          PostponedTask.logger.fine("Posponed task " + this.task.name + ", run from timer " + this.task.timer.name);
        }
        PlatformThreading.post(new PostponedTaskRunner(this.task, 1));
        return;
      }
      default: {
        this.task.runIfScheduled();
        return;
      }
    }
  }
}
