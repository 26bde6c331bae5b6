/*
 * Turns a series of x/y entries into pseudo-3D primitives for a line chart. Subclasses supply the
 * entries in iteration order and say whether the line is filled. drawPoints scales each entry
 * through the two axis scales. For every consecutive pair of points whose scaled coordinates are
 * not NaN, it emits a depth face and a flat edge. The face depth comes from getPadding, which
 * multiplies the proportion set through setDepth by the x range of the series.
 */
package org.galteza.graph2;

import java.util.Iterator;
import java.util.Map;

abstract public class AbstractLineSeries extends Series {

    private double depth = 0.1;
    private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    AbstractLineSeries(String name) {
        super(name);
    }

  /**
   * Set the depth to which the line is drawn, as a proportion of
   * the range of the values. The default is 0.1 (10%)
   */
    public void setDepth(double depth) {
        // Zero and negative values are rejected, so the stored proportion is always positive.
        if (depth <= 0) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.depth = depth;
    }

    abstract double func(double x);
    
    abstract boolean isFilled();

    double getPadding() {
        // Example: depth 0.1 with x values from 2 to 12 gives a padding of 0.1 * 10 = 1.0.
        // drawPoints uses that padding as the z thickness of each face.
        return depth * (getMaxX() - getMinX());
    }

    abstract Iterator getEntries();

    // Adds the pseudo-3D faces of the line: for each pair of consecutive points, a face
    // spanning from z0 to z0+depth, and an unstyled edge along the points at z0.

    void drawPoints(PrimitiveList primitives,double z0,AxisScale xRange,AxisScale yRange) {
        double depth = getPadding();
        String name = getName();
        boolean first = true;
        Style style = resolveStyle();
        style.setShared();
        Iterator i = getEntries();
        // An empty series draws nothing, and a single entry has no pair, so it draws nothing
        // either.
        if (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            double x0 = xRange.scale(((Double)e.getKey()).doubleValue());
            double y0 = yRange.scale(((Double)e.getValue()).doubleValue());
            while (i.hasNext()) {
                e = (Map.Entry)i.next();
                double x1 = xRange.scale(((Double)e.getKey()).doubleValue());
                double y1 = yRange.scale(((Double)e.getValue()).doubleValue());
                // The sum is NaN if any coordinate is NaN, and then only this segment is skipped.
                // x0 and y0 still advance, so the next segment starts from the skipped point.
                if (!Double.isNaN(x0+y0+x1+y1)) {
                    Style res = new Style(style);
                    // For an unfilled line, attribute 1 is cleared on every segment but the last,
                    // and attribute 3 on every segment but the first.
                    if (!isFilled()) {
                        if (i.hasNext())
                            res.getAttributes().clear(1);
                        if (first==false)
                            res.getAttributes().clear(3);
                    }
                    res.lock();
                    primitives.add(new Path(strings[1] + name,new Point3D(x0,y0,z0+depth),new Point3D(x1,y1,z0+depth),new Point3D(x1,y1,z0),new Point3D(x0,y0,z0),res));
                    primitives.add(new Path(strings[2] + name,new Point3D(x1,y1,z0),new Point3D(x0,y0,z0),Style.NONE));
                }
                x0=x1;
                y0=y1;
                first=false;
            }
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 31;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i = 0, l=chars.length; i < l; i++) {
            chars[i] = (char)( chars[i] ^ ((i%5==0) ? 48 : (i%5==1) ? 73 : (i%5==2) ? 97 : (i%5==3) ? 116 : 31) );
        }
        return new String(chars).intern();
    }
}
