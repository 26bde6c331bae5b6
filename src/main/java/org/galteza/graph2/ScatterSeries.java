/*
 * Stores scatter points and draws each one as a separately styled marker. set() both records a
 * point and widens the running x and y bounds. The getMin/getMax overrides merge those bounds with
 * those of any markers the superclass holds. Drawing and legend entries rely on resolveStyle,
 * which needs the series attached to a graph when no colour has been set.
 */
package org.galteza.graph2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScatterSeries extends Series {

    private final Set points;
    private final String markerName;
    private double markerSize, minX, minY, maxX, maxY, rotation;
    
    public ScatterSeries(String name, String markerName, double markerSize) {
        super(name);
        this.markerName = markerName;
        this.markerSize = markerSize;
        this.points = new HashSet();
        // Infinite starting bounds mean the first set() replaces both min and max.
        maxY = maxX = Double.NEGATIVE_INFINITY;
        minY = minX = Double.POSITIVE_INFINITY;
    }
    
    public void setRotate(double rotation) {
        this.rotation = rotation;
    }

    /**
     * Add a point to the series at the specified position.
     */
    public void set(double x, double y) {
        // Points are kept in a HashSet, so they are drawn in set iteration order, not insertion
        // order.
        points.add(new DoublePair(x,y));
        if (x<minX) minX = x;
        if (x>maxX) maxX = x;
        if (y<minY) minY = y;
        if (y>maxY) maxY = y;
    }

    /**
     * Widens the point bounds with those of markers added through addMarker.
     */
    double getMaxX() {
        return Math.max(super.getMaxX(), maxX);
    }

    double getMinX() {
        return Math.min(super.getMinX(), minX);
    }

    double getMaxY() {
        return Math.max(super.getMaxY(), maxY);
    }

    double getMinY() {
        return Math.min(super.getMinY(), minY);
    }
    
    double getPadding() {
        // Pads by 5% of the x span: points from x=10 to x=30 give 1.0.
        return (maxX-minX)*0.05;
    }

    void drawPoints(PrimitiveList list, double u, AxisScale scaleX, AxisScale scaleY) {
        for (Iterator i=points.iterator(); i.hasNext(); ) {
            DoublePair dpair = (DoublePair)i.next();
            Marker m = new Marker(markerName, markerSize);
            // The int cast truncates the rotation, so 45.9 becomes 45.
            m.setRotate((int)rotation);
            m.setStyle(resolveStyle());
            m.setPositionAndTarget(new Point3D(scaleX.scale(dpair.p1),
                                               scaleY.scale(dpair.p2), u), null);
            list.add(m);
        }
    }
    
	void addLegendEntry(List legend, TextStyle st) {
		Marker marker = new Marker(markerName, markerSize);
		marker.applyStyle(resolveStyle());
        legend.add(new Object[] { marker, new Text(getFullName(), st) });
	}
}
