/*
 * Six public boolean flags, all set to true by the constructor and by enableAll, with a shallow
 * clone.
 */
package com.peltario.txtreaderlib.viewer.layout;

public final class FlagSet
  implements Cloneable
{
  public boolean visible;
  public boolean enabled;
  public boolean clickable;
  public boolean focusable;
  public boolean selected;
  public boolean checked;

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

  public FlagSet()
  {
    enableAll();
  }

  public void enableAll()
  {
    this.visible = true;
    this.enabled = true;
    this.clickable = true;
    this.focusable = true;
    this.selected = true;
    this.checked = true;
  }
}
