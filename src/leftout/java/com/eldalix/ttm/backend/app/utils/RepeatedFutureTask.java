/*
 * A postponed task that keeps oneShot false, so it can run repeatedly.
 */
package com.eldalix.ttm.backend.app.utils;

public class RepeatedFutureTask extends PostponedTask {

	public RepeatedFutureTask(Runnable task, long delay, String name) {
		super(task, delay, name);
	}

}
