/*
 * A list of ListItem rows with a hasCloud flag that only the constructor sets and that defaults to
 * false.
 */
package com.peltario.txtreaderlib.model;

import java.util.ArrayList;

public class ListItemList extends ArrayList<ListItem>{

	private static final long serialVersionUID = 1L;
	private boolean hasCloud;
	public ListItemList(){
	}
	public ListItemList(boolean hasCloud){
		this.hasCloud=hasCloud;
	}
	public boolean isHasCloud(){
		return hasCloud;
	}

}
