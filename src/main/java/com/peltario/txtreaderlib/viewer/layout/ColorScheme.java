/*
 * Three packed color ints and an enabled flag, with two preset palettes. The alternate palette
 * changes only the colors and leaves enabled as it was.
 */
package com.peltario.txtreaderlib.viewer.layout;

public final class ColorScheme
  implements Cloneable
{
  public int primaryColor;
  public int secondaryColor;
  public int accentColor;
  public boolean enabled;

  public ColorScheme()
  {
    applyDefaultPalette();
  }

  public void applyDefaultPalette()
  {
    this.primaryColor = -16777088;
    this.secondaryColor = -4194304;
    this.accentColor = -8388480;
    this.enabled = true;
  }

  public void applyAlternatePalette()
  {
    this.primaryColor = -6250241;
    this.secondaryColor = -24416;
    this.accentColor = -24321;
  }

  public Object clone()
  {
    // All fields are primitives, so the shallow copy is independent. The class implements
    // Cloneable, so super.clone does not throw.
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
}
