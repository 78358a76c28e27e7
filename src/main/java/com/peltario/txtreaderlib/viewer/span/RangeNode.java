package com.peltario.txtreaderlib.viewer.span;

import com.peltario.txtreaderlib.viewer.geom.Range;

/**
 * Labelled range with a state; ordered by range start for use in sorted sets.
 */
public final class RangeNode
  implements Comparable
{
  public Range range;
  public int state = 0;
  public String label;

  /**
   * Throws ClassCastException for anything but a RangeNode.
   */
  public int compareTo(Object paramObject)
  {
    return compareRange((RangeNode)paramObject);
  }

  public RangeNode(long paramLong1, long paramLong2)
  {
    this.range = new Range(paramLong1, paramLong2);
  }

  /**
   * Copies the range so the two nodes do not share it.
   */
  public RangeNode(RangeNode paramRangeNode)
  {
    this.range = new Range(paramRangeNode.range);
    this.label = paramRangeNode.label;
    this.state = paramRangeNode.state;
  }

  public RangeNode(Range paramRange)
  {
    this.range = new Range(paramRange);
  }

  public RangeNode()
  {
    this(0L, 0L);
  }

  /**
   * Only the start is compared, so in a TreeSet two nodes with equal starts count as one element.
   */
  public int compareRange(RangeNode paramRangeRange)
  {
    return this.range.compareStart(paramRangeRange.range);
  }

  public boolean isEmpty()
  {
    return this.range.isEmpty();
  }

  public void clear()
  {
    this.state = 0;
    this.label = null;
    this.range.clear();
  }

  public boolean isValid()
  {
    return this.range.isNonEmpty();
  }

  /**
   * The second argument receives the intersection; the result tells whether the ranges overlap.
   */
  public boolean containsRange(RangeNode paramRangeNode1, RangeNode paramRangeNode2)
  {
    return this.range.intersect(paramRangeNode1.range, paramRangeNode2.range);
  }

  public boolean containsOffset(long paramLong)
  {
    return this.range.contains(paramLong);
  }

  /**
   * State 0 is the default set by the constructors and clear().
   */
  public boolean isDefault()
  {
    return this.state == 0;
  }
}
