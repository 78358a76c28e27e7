package com.peltario.txtreaderlib.model;

import java.io.Serializable;

/**
 * A chapter price entry: a zero-based chapter index and its amount.
 */
public class ChapterAmount
  implements Serializable
{
  private static final long serialVersionUID = 1002L;
  public int index;
  public int amount;
}
