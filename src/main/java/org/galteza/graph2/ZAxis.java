/*
 * An axis over ordered named segments, each stored as a name and a length. Segment boundaries are
 * running sums of lengths from 0; steps fall at segment midpoints, and format turns an exact
 * midpoint back into that segment's name. The data range runs from the first midpoint to the last,
 * and the extent runs from 0 to the end of the last segment. The axis always reports a zero
 * intersection and a range.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link Axis} made up of a series of named segments, each with a
 * length. A value lying at the midpoint of a segment is formatted as
 * the name of that segment.
 */
public final class ZAxis extends Axis
{
    /**
     * Each entry is Object[]{String name, Double length}; the order of addSegment calls is the
     * order along the axis.
     */
    private List segments = new ArrayList();
    private static String valuePrefix = decode(encode(""));

    boolean isZeroIntersection() {
        return true;
    }

    void addSegment(String text, double length) {
        segments.add(new Object[] { text, new Double(length) });
    }

    /**
     * Walks the segments summing their starts and matches v exactly against start + length/2. With
     * lengths 2 and 4 the midpoints are 1 and 4; other values fall through to the prefixed number.
     */
    public String format(double v) {
        double pos = 0;
        for (int i=0; i<segments.size(); i++) {
            Object o[] = (Object[])segments.get(i);
            double length = ((Double)o[1]).doubleValue();
            if (pos+length/2 == v) return ((String)o[0]).trim();
            pos += length;
        }
        return valuePrefix + v;
    }

    /**
     * Half of the first length, which is the first midpoint; with no segments, get(0) throws
     * IndexOutOfBoundsException.
     */
    double getMinData() { return ((Double)((Object[])segments.get(0))[1]).doubleValue()/2; }

    /**
     * Sums all lengths but halves the last one, giving the last midpoint: lengths 2 and 4 give 2 +
     * 2 = 4. A single segment of length 2 gives 1, the same as getMinData.
     */
    double getMaxData() {
        double length =0;
        for (int i=0; i<segments.size(); i++) {
            length += ((Double)((Object[])segments.get(i))[1]).doubleValue()/(i==segments.size()-1?2:1);
        }
        return length;
    }

    double getMinExtent() { return 0; }
    /**
     * The last running boundary; with no segments the array holds a single 0, so the result is 0.
     */
    double getMaxExtent() { // the end of the last segment
        double steps[] = clipSteps(null,0,0); 
        return steps[steps.length-1];
    } 
    boolean hasRange() { return true; }
    /**
     * The bounds a and b are ignored; there is one step per segment. Lengths 2 and 4 give
     * boundaries 0, 2, 6 and steps 1 and 4.
     */
    public double[] steps(double a, double b) {
        double out[] = new double[segments.size()];
        double steps[] = clipSteps(null,0,0);
        for (int i=0; i<out.length; i++) out[i] = (steps[i]+steps[i+1])/2;
        return out;
    }

    /**
     * All three arguments are ignored. This returns segment count + 1 running boundaries, the
     * first left at 0 by array initialisation.
     */
    double[] clipSteps(double steps[], double start, double range) {
        double out[] = new double[segments.size()+1];
        for (int i=0; i<segments.size(); i++) {
            double length = ((Double)((Object[])segments.get(i))[1]).doubleValue();
            out[i+1] = out[i] + length;
        }
        return out;
    }

    private static char[] encode(String v) {
        char _c[] = v.toCharArray();
        if (_c.length==1) _c[0] ^= 0x45;
        return _c;
    }

    private static String decode(char _c[]) {
        for (int i = 0, il = _c.length; i < il; i++) {
            _c[i] ^= "+]\u0015\u0011E".charAt(i % 5);
        }
        return new String(_c).intern();
    }

}
