/*
 * Single-method interface for handing a TimerTask to a scheduler.
 */
package com.peltario.txtreaderlib.viewer;

import java.util.TimerTask;

public interface TaskScheduler {
	public void schedule(TimerTask task);
}
