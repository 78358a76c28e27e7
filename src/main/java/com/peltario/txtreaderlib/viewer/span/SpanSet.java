/*
 * A TreeSet of RangeNode ordered by range start, with two linear scans that stop once a node
 * starts beyond the query. findOverlapping collects valid nodes for which containsRange holds into
 * a new SpanSet; findAt returns the first valid node containing the offset, or null.
 */
package com.peltario.txtreaderlib.viewer.span;

import java.util.Iterator;
import java.util.TreeSet;

public class SpanSet extends TreeSet<RangeNode>
{
  /**
   * Scratch node reused as the intersection argument on every check, so concurrent findOverlapping
   * calls on one set write to the same node.
   */
  private RangeNode probe = new RangeNode();

  public SpanSet findOverlapping(RangeNode query)
  {
    SpanSet result = new SpanSet();
    Iterator iterator = super.iterator();
    while (iterator.hasNext())
    {
      RangeNode node = (RangeNode)iterator.next();
      // Ascending start order lets the scan stop here, because every later node also starts after
      // the query's end.
      if (node.range.start > query.range.end)
        break;
      if (node.isValid())
        if (node.containsRange(query, this.probe))
          result.add(node);
    }
    return result;
  }

  public RangeNode findAt(long offset)
  {
    if (!isEmpty())
    {
      Iterator iterator = super.iterator();
      while (iterator.hasNext())
      {
        RangeNode node = (RangeNode)iterator.next();
        if (node.range.start > offset)
          return null;
        if (node.isValid())
        {
          if (!node.containsOffset(offset))
            continue;
          return node;
        }
      }
    }
    return null;
  }
}
