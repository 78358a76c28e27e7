/*
 * Boolean that starts false; its synchronized methods can read it or set it to true, but cannot
 * clear it.
 */
package com.peltario.txtreaderlib.viewer;

public final class OneShotFlag {
	public boolean flag = false;

	public final synchronized boolean getFlag() {
		return this.flag;
	}

	public final synchronized void setFlag() {
		this.flag = true;
	}
}
