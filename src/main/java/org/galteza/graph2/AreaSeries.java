/*
 * Stacks a set of line series into an area chart: each child is drawn as a band whose top is its
 * own values plus, unless marked pre-accumulated, the values of the children added before it, and
 * whose bottom is the outline of the band beneath. X extents, padding, legend entries, axis setup
 * and markers are gathered from or forwarded to the children. The Y extents are computed over
 * stacked sums and cached. Children should be added before attach and initAxes run, since those
 * forward only to series already in the set.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.galteza.util.OrderedSet;

public class AreaSeries extends Series {
    /**
     * Kept in insertion order; that order decides which series lies beneath which in drawPoints
     * and drawMarkers.
     */
    private Set stackedSeries = new OrderedSet();
    private double stackedMax, stackedMin = Double.NaN;
    private boolean accumulated = true;

    public AreaSeries(String name) {
        super(name);
        // The field initializer sets only stackedMin to NaN, so stackedMax is set here; NaN in
        // either makes the first getMinY or getMaxY compute the extents.
        stackedMax = Double.NaN;
    }

    public void setPreAccumulated(boolean preacc) {
        // The flag is stored inverted: pre-accumulated data must not have the other series' values
        // added again.
        accumulated = !preacc;
    }

    public void add(AbstractLineSeries series) {
        // Adding the same series twice is rejected, so no band can be stacked on itself.
        if (stackedSeries.contains(series))
            throw new IllegalArgumentException(strings[5]);
        series.setParent(this);
        stackedSeries.add(series);
    }

    /**
     * Searches only the children, in insertion order, and returns the first whose name matches, or
     * null when none does.
     */
    Series findSeries(String name) {
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            Series series = (Series)i.next();
            if (series.getName().equals(name))
                return series;
        }
        return null;
    }

    /**
     * Each child is attached to the same graph with the same index as this series.
     */
    void attach(AxesGraph graph, int index) {
        super.attach(graph, index);
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            ((Series)i.next()).attach(graph, index);
        }
    }

    double getMinX() {
        // With no children this stays positive infinity, just as getMaxX stays negative infinity.
        double min = Double.POSITIVE_INFINITY;
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            double v = ((Series)i.next()).getMinX();
            if (v < min)
                min = v;
        }
        return min;
    }

    double getMaxX() {
        double max = Double.NEGATIVE_INFINITY;
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            double v = ((Series)i.next()).getMaxX();
            if (v > max)
                max = v;
        }
        return max;
    }

    double getMinY() {
        // NaN means not yet computed; once computed, both extents are reused on later calls.
        if (Double.isNaN(stackedMin))
            computeStackedExtents();
        return stackedMin;
    }

    double getMaxY() {
        if (Double.isNaN(stackedMax))
            computeStackedExtents();
        return stackedMax;
    }

    // Compute the lowest and highest values of the stack. For every point
    // of every series, the values of all the other series at that point
    // are added when the series are not pre-accumulated. The minimum starts
    // from the minimum value of the axis the series is plotted against.
    
    private void computeStackedExtents() {
        AbstractLineSeries[] series = (AbstractLineSeries[])
            stackedSeries.toArray(new AbstractLineSeries[0]);
        stackedMax = Double.NEGATIVE_INFINITY;
        // The minimum starts at the axis's minimum value, so the stack never reports a floor above
        // it. An axis whose minimum was never set holds Double.MAX_VALUE, which the next test
        // replaces with 0.
        stackedMin = getGraph().getAxis(isOnLeftAxis() ? Axis.LEFT : Axis.RIGHT).getMinValue();
        if (stackedMin >= Double.MAX_VALUE)
            stackedMin = 0;

        for (int n=0;n < series.length;n++) {
            for (Iterator j=series[n].getEntries();j.hasNext();) {
                Map.Entry entry = (Map.Entry)j.next();
                double x = ((Double)entry.getKey()).doubleValue();
                double y = ((Double)entry.getValue()).doubleValue();
                if (accumulated) {
                    // For the extents, every other series is added, not just the ones beneath.
                    // With three series worth 1, 2 and 3 at some x, each of them reports 6 there.
                    for (int m=0;m < series.length;m++) {
                        if (m != n)
                            y += series[m].func(x);
                    }
                }
                if (y > stackedMax)
                    stackedMax = y;
                if (y < stackedMin)
                    stackedMin = y;
            }
        }
    }

    /**
     * The widest padding among the children, and never below 0. drawPoints uses it as the depth of
     * the stack.
     */
    double getPadding() {
        double span = 0;
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            double s = ((Series)i.next()).getPadding();
            if (s > span)
                span = s;
        }
        return span;
    }
        
    // Draw all the segments of the series
    
    void drawPoints(PrimitiveList face, double z, AxisScale x, AxisScale y) {
        List lastseries = null;
        List thisseries = null;
        Style style = null;
        String prefix = null;

        // The bands are extruded from z to z plus this depth.
        double maxspan = getPadding();
        AbstractLineSeries[] series = (AbstractLineSeries[])stackedSeries.toArray(new AbstractLineSeries[0]);
        for (int n=0;n < series.length;n++) {
            AbstractLineSeries s = series[n];

            // The first band sits on a flat two-point baseline at the lowest stacked Y, running
            // from the lowest to the highest X.
            if (lastseries == null) {
                lastseries = new ArrayList(2);
                lastseries.add(new Point3D(x.scale(getMinX()), y.scale(getMinY()), z));
                lastseries.add(new Point3D(x.scale(getMaxX()), y.scale(getMinY()), z));
            }
            else {
                lastseries = thisseries;
            }
            thisseries = new ArrayList();

            prefix = new StringBuffer().append(getName()).append("").append(s.getName()).toString();
            style = s.resolveStyle();
            Iterator j = s.getEntries();
            // A series with no points draws nothing, and the next series stacks on the outline
            // beneath it.
            if (!j.hasNext()) {
                thisseries = lastseries;
                continue;
            }
            Map.Entry entry = (Map.Entry)j.next();
            double lx = ((Double)entry.getKey()).doubleValue();
            double ly = ((Double)entry.getValue()).doubleValue();
            // When drawing, only the series beneath (indices below n) are added. For n equal to 2,
            // the values of series 0 and 1 at lx are added.
            if (accumulated) {
                for (int m=0;m < n;m++)
                    ly += series[m].func(lx);
            }
            lx = x.scale(lx);
            ly = y.scale(ly);

            // Walk along the series two points at a time, adding a four
            // cornered polygon for each segment that spans the depth of the
            // stack, and collecting the outline of this series
            
            while(j.hasNext()) {
                entry = (Map.Entry)j.next();
                double cx = ((Double)entry.getKey()).doubleValue();
                double cy = ((Double)entry.getValue()).doubleValue();
                if (accumulated) {
                    for (int m=0;m < n;m++)
                        cy += series[m].func(cx);
                }
                cx = x.scale(cx);
                cy = y.scale(cy);

                // A segment touching a NaN coordinate is skipped, but lx and ly still advance,
                // which leaves a gap in that band and its outline.
                if (!Double.isNaN(lx + ly + cx + cy)) {
                    // Start by creating a customized style
                    Style segmentstyle = new Style(style);

                    // Hide the edges shared with the neighbouring segments,
                    // then lock the style
                    if (j.hasNext())
                        segmentstyle.getAttributes().clear(1);
                    // Flag 1 is cleared only when another point follows, and flag 3 only after a
                    // segment has been added. The first and last segments therefore keep their
                    // outer edges.
                    if (thisseries.size() != 0)
                        segmentstyle.getAttributes().clear(3);
                    segmentstyle.lock();

                    Point3D topleft = new Point3D(lx, ly, z+maxspan);
                    Point3D topright = new Point3D(cx, cy, z+maxspan);
                    Point3D botleft = new Point3D(lx, ly, z);
                    Point3D botright = new Point3D(cx, cy, z);

                    // The outline begins with the left bottom corner of the first drawn segment,
                    // then gains one right corner per segment.
                    if (thisseries.size() == 0)
                        thisseries.add(botleft);
                    thisseries.add(botright);

                    face.add(new Path(new StringBuffer().append(strings[2]).append(prefix).append( '\0').append(strings[1]).toString(),
                                      topleft,topright, botright,botleft,
                                      segmentstyle));
                }
                lx = cx;
                ly = cy;
            }
            // If every segment was skipped, the band beneath becomes the outline for the next
            // series.
            if (thisseries.size() == 0) {
                thisseries = lastseries;
                continue;
            }

            // The top outline alone is added with Style.NONE.
            face.add(new Path(new StringBuffer().append(strings[0]).append(prefix).toString(),
                              (Point3D[])thisseries.toArray(new Point3D[0]),
                              Style.NONE));
                     
            // The fill polygon runs forward along this outline and back along the one beneath,
            // closing the band.
            List allpts = new ArrayList(thisseries.size() + lastseries.size());
            allpts.addAll(thisseries);
            for (int m=lastseries.size()-1;m >= 0;m--) {
                allpts.add(lastseries.get(m));
            }

            Style fillstyle = new Style(style);
            // With 3 outline points and 2 beneath, there are 5 points: flags 2, 3 and 4 are
            // cleared, leaving only 0 and 1 set.
            fillstyle.getAttributes().resize(allpts.size());
            fillstyle.getAttributes().setAll();
            fillstyle.getAttributes().clear(allpts.size() - 3);
            fillstyle.getAttributes().clear(allpts.size() - 2);
            fillstyle.getAttributes().clear(allpts.size() - 1);
                
            face.add(new Path(new StringBuffer().append(strings[2]).append(prefix).append( '\0').append(strings[3]).toString(),
                              (Point3D[])allpts.toArray(new Point3D[0]),
                              fillstyle));

            // The right end cap joins the last point of this outline and the last point beneath,
            // rising from z to z plus the depth.
            Point3D at=(Point3D)thisseries.get(thisseries.size()-1);
            Point3D et=(Point3D)lastseries.get(lastseries.size()-1);
            Point3D ab=new Point3D(at.getXCoord(),at.getYCoord(),z+maxspan);
            Point3D eb=new Point3D(et.getXCoord(),et.getYCoord(),z+maxspan);
            face.add(new Path(new StringBuffer().append(strings[2]).append(prefix).append( '\0').append(strings[4]).toString(),
                              at,ab,eb,et,
                              style));
        }
    }

    /**
     * This series adds no entry of its own; each child adds its own, in insertion order.
     */
    void addLegendEntry(List v, TextStyle ts) {
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            ((AbstractLineSeries)i.next()).addLegendEntry(v, ts);
        }
    }
    
    void initAxes(double z, TransformedScene scene, AxisScale x, AxisScale y) {
        super.initAxes(z, scene, x, y);
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            Series s = (Series)i.next();
            // Children without a finite range are not given the axes.
            if (s.hasFiniteRange())
                s.initAxes(z, scene, x, y);
        }
    }

    void drawMarkers(PrimitiveList face, double zclosest, double zfurthest, AxisScale x, AxisScale y, BoundingBox box) {
        super.drawMarkers(face, zclosest, zfurthest, x, y, box);
        // A list copy lets the loop below walk the children in insertion order, by index.
        List list = new ArrayList(stackedSeries);
        for (Iterator i=stackedSeries.iterator();i.hasNext();) {
            Series s = (Series)i.next();
            for (Iterator j=s.markers.entrySet().iterator();j.hasNext();) {
                Map.Entry marker = (Map.Entry)j.next();
                AbstractMarker ma = (AbstractMarker)marker.getKey();
                double[] pt = (double[])marker.getValue();
                double basey = pt[1];

                for (int m=0;m < list.size();m++) {
                    AbstractLineSeries l = (AbstractLineSeries)list.get(m);
                    // The walk stops on reaching the marker's own series, so only the series
                    // beneath lift the marker. When not accumulated, it stops at once and the raw
                    // value is used.
                    if (l == s || !accumulated)
                        break;
                    basey += l.func(pt[0]);
                }
                
                Point3D start = new Point3D(x.scale(pt[0]), y.scale(basey),
                                            zclosest - (zfurthest-zclosest)/50);
                ma.setPositionAndTarget(start, null);
                if (ma instanceof Marker)
                    ((Marker)ma).applyStyle(Style.unlockedCopy(resolveStyle()));
                face.add(ma);
            }
        }
    }


    /*
     * String protector and decoder
     */


    private static String[] strings=
    {decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode(""))
    };

    private static char[] encode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 9;
        return c;
    }

    private static String decode(char[] c) {
        for (int i=0, l=c.length;i < l;i++) {
            c[i] ^= ((i%5) == 0) ? 37 : ((i%5) == 1) ? 39 : ((i%5) == 2) ? 19 : ((i%5) == 3) ? 14 : 9;
        }
        return new String(c).intern();
    }
    
}
