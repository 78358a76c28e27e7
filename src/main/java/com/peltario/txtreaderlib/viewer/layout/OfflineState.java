/*
 * Mutable holder for an offline flag, a highlight flag and a label string for the offline state.
 */
package com.peltario.txtreaderlib.viewer.layout;

public class OfflineState {
	public boolean offline = false;
	  public boolean highlighted = false;
	  public String offlineLabel = " [离线]";
}
