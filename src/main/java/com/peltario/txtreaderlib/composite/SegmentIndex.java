/*
 * Ordered segment list that can be searched by text offset.
 */
package com.peltario.txtreaderlib.composite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SegmentIndex
{
	public List<Segment> segments = new ArrayList<Segment>();

	/**
	 * Scans in order and returns the first segment whose range holds offset, or null when none
	 * does, as for an offset past the last segment.
	 */
	public final Segment findSegment(long offset)
	{
		if (segments != null)
		{
			Iterator<Segment> iterator = this.segments.iterator();

			while (iterator.hasNext())
			{
				Segment segment = iterator.next();

				if (segment.contains(offset))
					return segment;
			}
		}

		return null;
	}
}
