/*
 * Row and column counts stored as bytes, switchable between a 2x1 default through reset and a 3x2
 * layout through expand, with a shallow clone.
 */
package com.peltario.txtreaderlib.viewer.layout;

public final class GridLayout
  implements Cloneable
{
  public byte rows;
  public byte columns;
  public boolean expanded;

  GridLayout()
  {
    reset();
  }

  public Object clone()
  {
    Object copy = null;
    try
    {
      copy = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    return copy;
  }

  void reset()
  {
    this.rows = 2;
    this.columns = 1;
    this.expanded = false;
  }

  void expand()
  {
    this.rows = 3;
    this.columns = 2;
    this.expanded = true;
  }

  /**
   * Compares only rows and columns and ignores expanded. The cast is unchecked, so a null argument
   * throws NullPointerException and any other type throws ClassCastException.
   */
  public boolean equals(Object other)
  {
    GridLayout layout = (GridLayout)other;
    return (this.rows == layout.rows) && (this.columns == layout.columns);
  }
}
