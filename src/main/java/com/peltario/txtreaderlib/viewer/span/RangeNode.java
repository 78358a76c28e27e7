/*
 * Wraps a Range with a state code and a label, and orders nodes by the range's compareStart, which
 * SpanSet relies on as a TreeSet. Each constructor builds a new Range object, so a node never
 * holds its source's Range object.
 */
package com.peltario.txtreaderlib.viewer.span;

import com.peltario.txtreaderlib.viewer.geom.Range;

public final class RangeNode
  implements Comparable
{
  public Range range;
  public int state = 0;
  public String label;

  public int compareTo(Object other)
  {
    // When compareStart returns 0 for two nodes, a TreeSet treats them as duplicates and keeps
    // only the first one added.
    return compareRange((RangeNode)other);
  }

  public RangeNode(long start, long end)
  {
    this.range = new Range(start, end);
  }

  public RangeNode(RangeNode other)
  {
    this.range = new Range(other.range);
    this.label = other.label;
    this.state = other.state;
  }

  public RangeNode(Range range)
  {
    // Unlike the copy constructor, this leaves state at 0 and label null.
    this.range = new Range(range);
  }

  public RangeNode()
  {
    this(0L, 0L);
  }

  public int compareRange(RangeNode other)
  {
    return this.range.compareStart(other.range);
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

  public boolean containsRange(RangeNode other, RangeNode intersection)
  {
    // Returns whatever Range.intersect gives for the two ranges, and also passes it the range of
    // the intersection node.
    return this.range.intersect(other.range, intersection.range);
  }

  public boolean containsOffset(long offset)
  {
    return this.range.contains(offset);
  }

  public boolean isDefault()
  {
    return this.state == 0;
  }
}
