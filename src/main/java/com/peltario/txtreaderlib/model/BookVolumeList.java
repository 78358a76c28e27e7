package com.peltario.txtreaderlib.model;

import java.util.ArrayList;

/**
 * 卷列表
 * 
 */
public class BookVolumeList extends ArrayList<BookVolume> {

}
