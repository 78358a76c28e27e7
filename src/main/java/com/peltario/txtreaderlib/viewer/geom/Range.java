/*
 * Holds a pair of long positions, start and end. contains and intersect treat them as a half-open
 * span where start is included and end is not. Ordering compares start only.
 */
package com.peltario.txtreaderlib.viewer.geom;

/**
 * Ranges contain position values
 */
public final class Range implements Comparable<Object>
{
    public long  start;
    public long  end;

    @Override
    public int compareTo(Object arg0) {
        return compareStart((Range)arg0);
    }

    public Range()
    {
        clear();
    }

    public Range(long s, long e)
    {
        this.start = s;
        this.end = e;
    }

    public Range(Range obj)
    {
        this.start = obj.start;
        this.end = obj.end;
    }

    public boolean isEmpty()
    {
        // True only for (0,0); a range such as (5,5) is not empty here, yet isNonEmpty is false
        // for it.
        return start == end && end == 0;
    }

    public void clear()
    {
        end = start = 0;
    }

    public boolean isNonEmpty()
    {
        return start < end;
    }

    public void normalize()
    {
        if (start > end)
        {
            long tmp = start;
            start = end;
            this.end = tmp;
        }
    }

    public int compareStart(Range obj)
    {
        // Ignores end, so two ranges with the same start and different ends compare as 0.
        return start < obj.start? -1 : start == obj.start? 0 : 1;
    }

    @Override
    public boolean equals(Object arg)
    {
        Range po = (Range)arg;
        return start == po.start && end == po.end;
    }

    public boolean intersect(Range pc, Range dest)
    {
        // Takes the larger start and the smaller end. For (2,8) and (5,12) dest becomes (5,8) and
        // the result is true; for (2,4) and (6,9) dest becomes (6,4) and the result is false.
        dest.start = start > pc.start ? start : pc.start;
        dest.end = end < pc.end ? end : pc.end;
        return dest.isNonEmpty();
    }

    public boolean contains(long offset)
    {
        // end itself is outside, so (3,7) contains 6 but not 7.
        return start <= offset && offset < end;
    }

}
