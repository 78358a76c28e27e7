/*
 * Mutable, cloneable bundle of paging settings. It holds a mode cycled through 1 to 3 and an
 * orientation in 1 to 4 with helpers for the next, previous and opposite values, plus scroll,
 * scale, display and tool-id fields. reset sets every field except level and pending, and copyFrom
 * copies only mode, orientation, lastIndex, offset, the two allow flags, speed, pending and scale.
 */
package com.peltario.txtreaderlib.viewer.layout;

public final class PanSettings
  implements Cloneable
{
  public static final byte MODE_1 = 1;
  public static final byte MODE_2 = 2;
  public static final byte MODE_3 = 3;
  public static final byte DIRECTION_1 = 1;
  public static final byte DIRECTION_2 = 2;
  public static final byte DIRECTION_3 = 3;
  public static final byte DIRECTION_4 = 4;
  public int mode;
  public int level;
  public int orientation;
  public int lastIndex;
  public int offset;
  public int speed;
  public int scale;
  public String textToolId;
  public String picToolId;
  public boolean visible;
  public boolean allowHorizontal;
  public boolean allowVertical;
  public long timestamp;
  public boolean pending;
  public boolean autoScroll;
  public int brightness;
  public int screenTimeout;
  public int themeMode;
  public int size;

  public PanSettings()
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

  public void reset()
  {
    this.mode = 2;
    this.orientation = 2;
    this.lastIndex = -1;
    this.offset = 0;
    this.allowHorizontal = true;
    this.allowVertical = true;
    this.speed = 0;
    this.scale = 1;
    this.timestamp = 0L;
    this.visible = true;
    this.textToolId = "Text.PanTool";
    this.picToolId = "Pic.PanTool";
    this.autoScroll = true;
    this.brightness = -1;
    this.screenTimeout = 1;
    this.themeMode = 0;
    this.size = -1;
  }

  public void copyFrom(PanSettings other)
  {
    this.mode = other.mode;
    this.orientation = other.orientation;
    this.lastIndex = other.lastIndex;
    this.offset = other.offset;
    this.allowHorizontal = other.allowHorizontal;
    this.allowVertical = other.allowVertical;
    this.speed = other.speed;
    this.pending = other.pending;
    this.scale = other.scale;
  }

  public void setMode(byte mode)
  {
    this.mode = mode;
  }

  public int getMode()
  {
    return this.mode;
  }

  public boolean isPrimaryMode()
  {
    return this.mode == 1;
  }

  public int nextMode()
  {
    // Cycles 1 to 2 to 3 and back to 1, storing the result; 0 becomes 1, and any mode of 3 or more
    // wraps to 1.
    byte b = (byte)(1 + this.mode);
    if (b > 3)
      b = 1;
    this.mode = b;
    return this.mode;
  }

  public boolean differsFrom(PanSettings other)
  {
    // Only mode is compared.
    return this.mode != other.mode;
  }

  public void setOrientation(byte orientation)
  {
    this.orientation = orientation;
  }

  public int getOrientation()
  {
    return this.orientation;
  }

  /**
   * Returns the next direction without storing it: 1 to 2, 2 to 3, 3 to 4, and 4 wraps to 1.
   */
  public byte nextOrientation()
  {
    if (this.orientation < 4)
      return (byte)(1 + this.orientation);
    return DIRECTION_1;
  }

  public byte orientationPlusTwo()
  {
    // Steps two places around the 1 to 4 cycle: 1 to 3, 2 to 4, 3 to 1, 4 to 2.
    return (byte)(1 + this.orientation < 4 ? 2 + this.orientation : this.orientation - 2);
  }

  public byte previousOrientation()
  {
    // 2 to 1, 3 to 2, 4 to 3, and 1 or anything below wraps to 4.
    return (byte)(this.orientation > DIRECTION_1 ? this.orientation - DIRECTION_1 : DIRECTION_4);
  }
}
