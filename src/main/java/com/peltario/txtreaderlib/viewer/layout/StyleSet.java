/*
 * Ten TextStyle slots: title, subtitle, and plain and alternate pairs for left, right, center and
 * top. resetDefaults fills them by copying kind and width from TextStyle's static presets.
 * setAllWidths writes one width into every slot, and the left, right and top apply methods set
 * kinds on a pair through applyKindPair.
 */
package com.peltario.txtreaderlib.viewer.layout;

public class StyleSet
  implements Cloneable
{
  public static final int CODE_100 = 100;
  public static final int CODE_101 = 101;
  public static final int CODE_102 = 102;
  public static final int CODE_103 = 103;
  public static final int CODE_104 = 104;
  public static final int CODE_105 = 105;
  public static final int CODE_106 = 106;
  public static final int CODE_107 = 107;
  public TextStyle titleStyle = new TextStyle();
  public TextStyle subtitleStyle = new TextStyle();
  public TextStyle leftStyle = new TextStyle();
  public TextStyle leftAltStyle = new TextStyle();
  public TextStyle rightStyle = new TextStyle();
  public TextStyle rightAltStyle = new TextStyle();
  public TextStyle centerStyle = new TextStyle();
  public TextStyle centerAltStyle = new TextStyle();
  public TextStyle topStyle = new TextStyle();
  public TextStyle topAltStyle = new TextStyle();
  public boolean modified = false;

  public StyleSet()
  {
    resetDefaults();
  }

  public Object clone()
  {
    Object copy = null;
    try
    {
      // The copy is shallow, so the clone holds the same ten TextStyle objects, and a kind or
      // width changed through either one shows in both.
      copy = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    return copy;
  }

  public void resetDefaults()
  {
    // Values are copied into the existing slots rather than sharing the presets, so later edits to
    // a slot leave the static presets as they are.
    this.centerAltStyle.copyFrom(TextStyle.DEFAULT_STYLE);
    this.centerStyle.copyFrom(TextStyle.DEFAULT_STYLE);
    this.rightStyle.copyFrom(TextStyle.STYLE_2);
    this.rightAltStyle.copyFrom(TextStyle.STYLE_1);
    this.leftStyle.copyFrom(TextStyle.STYLE_15);
    this.leftAltStyle.copyFrom(TextStyle.STYLE_14);
    this.topStyle.copyFrom(TextStyle.STYLE_12);
    this.topAltStyle.copyFrom(TextStyle.STYLE_13);
    this.titleStyle.copyFrom(TextStyle.STYLE_9);
    this.subtitleStyle.copyFrom(TextStyle.STYLE_10);
    this.modified = false;
  }

  public void setAllWidths(int width)
  {
    this.titleStyle.width = width;
    this.subtitleStyle.width = width;
    this.rightStyle.width = width;
    this.rightAltStyle.width = width;
    this.centerStyle.width = width;
    this.centerAltStyle.width = width;
    this.leftStyle.width = width;
    this.leftAltStyle.width = width;
    this.topStyle.width = width;
    this.topAltStyle.width = width;
    this.titleStyle.width = width;
    this.subtitleStyle.width = width;
  }

  public void applyLeftKind(int kind)
  {
    applyKindPair(this.leftAltStyle, this.leftStyle, kind);
  }

  public void applyRightKind(int kind)
  {
    applyKindPair(this.rightAltStyle, this.rightStyle, kind);
  }

  public void applyTopKind(int kind)
  {
    // Top is passed first, so topStyle gets the odd kind and topAltStyle the even one; for left
    // and right it is the Alt slot that gets the odd kind.
    applyKindPair(this.topStyle, this.topAltStyle, kind);
  }

  // paired kinds (odd/even) are split between the two styles; others apply to both
  private void applyKindPair(TextStyle oddStyle, TextStyle evenStyle, int kind)
  {
    // E.g. kind 4 sets oddStyle to 3 and evenStyle to 4. Kinds 0, 11 and any value above 15 fall
    // to default and go to both styles unchanged.
    switch (kind)
    {
    default:
      oddStyle.kind = kind;
      evenStyle.kind = kind;
      break;
    case 1:
    case 2:
      oddStyle.kind = TextStyle.KIND_1;
      evenStyle.kind = TextStyle.KIND_2;
      break;
    case 3:
    case 4:
      oddStyle.kind = TextStyle.KIND_3;
      evenStyle.kind = TextStyle.KIND_4;
      break;
    case 5:
    case 6:
      oddStyle.kind = TextStyle.KIND_5;
      evenStyle.kind = TextStyle.KIND_6;
      break;
    case 7:
    case 8:
      oddStyle.kind = TextStyle.KIND_7;
      evenStyle.kind = TextStyle.KIND_8;
      break;
    case 9:
    case 10:
      oddStyle.kind = TextStyle.KIND_9;
      evenStyle.kind = TextStyle.KIND_10;
      break;
    case 12:
    case 13:
      oddStyle.kind = TextStyle.KIND_12;
      evenStyle.kind = TextStyle.KIND_13;
      break;
    case 14:
    case 15:
      oddStyle.kind = TextStyle.KIND_14;
      evenStyle.kind = TextStyle.KIND_15;
    }
  }
}
