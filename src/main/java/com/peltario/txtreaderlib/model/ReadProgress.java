/*
 * A plain holder for an index, a name, and a start and end position.
 */
package com.peltario.txtreaderlib.model;

public class ReadProgress {

	public int index;
	public String name;
	public int start;
	public int end;
	
}
