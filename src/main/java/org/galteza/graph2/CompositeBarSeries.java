/*
 * Groups several bar series under one name so they behave as one series on a graph. Setup and
 * drawing calls such as attach, width, depth, categories, axes and markers first run the inherited
 * version where one exists. They then repeat the call on every child in seriesset's iteration
 * order, while the value queries combine the children's answers. add must come before those calls,
 * because a child added later misses settings already pushed down.
 */
package org.galteza.graph2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.galteza.util.OrderedSet;

/**
 * A bar series made up of several other bar series.
 */
class CompositeBarSeries extends GeneralBarSeries {
    
    /**
     * Holds the children; every loop below walks this set, so its iteration order decides the
     * order in which children are set up, drawn and listed in the legend.
     */
    protected Set seriesset = new OrderedSet();
    
    protected CompositeBarSeries(String name) {
        super(name);
    }
    
    /**
     * A series already present raises IllegalArgumentException before anything changes. Otherwise
     * the series gets this composite's name as prefix and this composite as parent before it is
     * stored.
     */
    public void add(BarSeries series) {
        if (seriesset.contains(series)) {
            throw new IllegalArgumentException(messages);
        }
        
        series.setPrefix(getName());
        series.setParent(this);
        
        seriesset.add(series);
    }
    
    /**
     * Linear scan that returns the first direct child whose getName() equals s exactly, or null
     * when none match; children of children are not searched.
     */
    Series findSeries(String s) {
        for (Iterator i = seriesset.iterator(); i.hasNext();) {
            Series aseries = (Series)i.next();
            if (aseries.getName().equals(s)) {
                return aseries;
            }
        }
        
        return null;
    }

    /**
     * Attaches the composite itself first, then each child, all with the same axes and index i.
     */
    void attach(AxesGraph axes, int i) {
        super.attach(axes,i);

        for (Iterator it = seriesset.iterator(); it.hasNext();) {
        	GeneralBarSeries series = (GeneralBarSeries)it.next();
            series.attach(axes,i);
        }
    }
    
    /**
     * The width is stored on the composite and then copied to every child, overwriting any width a
     * child had; setBarDepth does the same for depth.
     */
    public void setBarWidth(double d) {
        super.setBarWidth(d);
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            GeneralBarSeries series = (GeneralBarSeries)it.next();
            series.setBarWidth(d);
        }
    }
    
    public void setBarDepth(double d) {
        super.setBarDepth(d);
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            GeneralBarSeries series = (GeneralBarSeries)it.next();
            series.setBarDepth(d);
        }
    }
    
    void refresh() {
    }
    
    /**
     * Union of the children's categories, appended child by child with repeats dropped by the set,
     * so {a,b} and {b,c} give three categories. The composite's own inherited categories are not
     * included.
     */
    Collection getCategories() {
        OrderedSet orderedset = new OrderedSet();
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            GeneralBarSeries series = (GeneralBarSeries)it.next();
            orderedset.addAll(series.getCategories());
        }
        
        return orderedset;
    }
    
    void setCategories(Collection collection) {
        super.setCategories(collection);
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            GeneralBarSeries series = (GeneralBarSeries)it.next();
            series.setCategories(collection);
        }
    }
    
    /**
     * Smallest child minimum: children with minima 2 and -5 give -5, and with no children the
     * result stays positive infinity.
     */
    double getMinY() {
        double d = Double.POSITIVE_INFINITY;
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            double d1 = series.getMinY();
            if (d1 < d) {
                d = d1;
            }
        }
        
        return d;
    }
    
    /**
     * Largest child maximum, or negative infinity when there are no children.
     */
    double getMaxY() {
        double d = Double.NEGATIVE_INFINITY;
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            double d1 = series.getMaxY();
            if (d1 > d) {
                d = d1;
            }
        }
        
        return d;
    }
    
    /**
     * Starts from zero, so the result is never negative: children with padding -1 and 0.5 give
     * 0.5, and no children give 0.
     */
    double getPadding() {
        double d = 0L;
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            double d1 = series.getPadding();
            if (d1 > d) {
                d = d1;
            }
        }
        
        return d;
    }

    /**
     * Unlike drawMarkers, no inherited drawing runs here; only the children draw points.
     */
    void drawPoints(PrimitiveList primitivelist, double d, AxisScale xScaler, AxisScale yScaler) {
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            series.drawPoints(primitivelist, d , xScaler, yScaler);
        }
    }

    void drawMarkers(PrimitiveList primitivelist, double zclosest, double zfurthest, AxisScale xScaler, AxisScale yScaler, BoundingBox bboxin) {
        super.drawMarkers(primitivelist, zclosest, zfurthest, xScaler, yScaler, bboxin);
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            series.drawMarkers(primitivelist, zclosest, zfurthest, xScaler, yScaler, bboxin);
        }
    }

    /**
     * Only the children add entries; the composite adds no legend line of its own.
     */
    void addLegendEntry(List legend, TextStyle textstyle) {
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            series.addLegendEntry(legend, textstyle);
        }
    }
    
    void initAxes(double z, TransformedScene container, AxisScale xScaler, AxisScale yScaler) {
        super.initAxes(z, container, xScaler, yScaler);
        
        for (Iterator it = seriesset.iterator(); it.hasNext();) {
            Series series = (Series)it.next();
            series.initAxes(z, container, xScaler, yScaler);
        }
    }

    private static String messages = decodeString(toXorChars(""));
    private static char[] toXorChars(String s) { char[] c=s.toCharArray(); if (c.length==1) c[0]^=108; return c; }    
    private static String decodeString(char[] c) { for (int i=0;i<c.length;i++) c[i]=(char)(c[i]^(i%5==0?45:i%5==1?107:i%5==2?32:i%5==3?56:108)); return new String(c).intern(); }
}
