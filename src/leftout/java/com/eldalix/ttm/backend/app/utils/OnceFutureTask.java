/*
 * A postponed task that runs only once, because oneShot stops pending from being reset.
 */
package com.eldalix.ttm.backend.app.utils;

public class OnceFutureTask extends PostponedTask {

	public OnceFutureTask(Runnable task, long delay, String name) {
		super(task, delay, name);
		oneShot = true;
	}

}
