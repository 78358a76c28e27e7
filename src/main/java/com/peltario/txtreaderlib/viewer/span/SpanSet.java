package com.peltario.txtreaderlib.viewer.span;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Nodes sorted by range start; lookups stop early once a start passes the query.
 */
public class SpanSet extends TreeSet<RangeNode>
{
  /**
   * Reused scratch range for intersections, so findOverlapping is not safe to run from several
   * threads at once.
   */
  private RangeNode probe = new RangeNode();

  public SpanSet findOverlapping(RangeNode paramRangeNode)
  {
    SpanSet localSpan = new SpanSet();
    Iterator localIterator = super.iterator();
    while (localIterator.hasNext())
    {
      RangeNode localRangeNode = (RangeNode)localIterator.next();
      // Sorted by start, so no later node can overlap once a start passes the query end.
      if (localRangeNode.range.start > paramRangeNode.range.end)
        break;
      if (localRangeNode.isValid())
        if (localRangeNode.containsRange(paramRangeNode, this.probe))
          localSpan.add(localRangeNode);
    }
    return localSpan;
  }

  public RangeNode findAt(long paramLong)
  {
    if (!isEmpty())
    {
      Iterator localIterator = super.iterator();
      while (localIterator.hasNext())
      {
        RangeNode localRangeNode = (RangeNode)localIterator.next();
        // Returns null as soon as a node starts after the offset; earlier empty nodes are skipped.
        if (localRangeNode.range.start > paramLong)
          return null;
        if (localRangeNode.isValid())
        {
          if (!localRangeNode.containsOffset(paramLong))
            continue;
          return localRangeNode;
        }
      }
    }
    return null;
  }
}
