package com.peltario.txtreaderlib.model;

/**
 * Holds a mutable int mode; the constructor and setMode store any value without checking it
 * against the MODE_ constants.
 */
public class ReadMode
{
  public static final int MODE_FIRST = 1;
  public static final int MODE_SECOND = 2;
  public static final int MODE_THIRD = 3;
  private String label;
  private int Mode;
  
  public ReadMode(int mode)
  {
    this.Mode = mode;
  }
  
  public int getMode()
  {
    return this.Mode;
  }
  
  public void setMode(int Mode)
  {
    this.Mode = Mode;
  }
}
