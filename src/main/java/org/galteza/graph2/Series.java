package org.galteza.graph2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.OrderedMap;

/**
 * Class that represents a data series that can be attached to a graph, of any sort beyond
 * a simple pie or uncorrelated bar graph. Methods of this class
 * allow you to convert from graph coordinates to values, for example with
 * {@link #outputToSeries(double,double,double[])}.
 * <p>
 * Points are added to a Series typically by calling methods like {@link #addMarker(AbstractMarker, double, double)}
 * to draw individual data points, or {@link #addLine(String, double, double, double, double, Style)}
 * to draw a line. The actual controls available depend on the sort of series
 * being used.
 */
public abstract class Series {
    private String name;
    private String prefix="";
    protected Map markers;
    protected List lines;
    private AxesGraph graph;
    private boolean floatingX, floatingY;
    private Style style;
    private Series parent;
    private Dot baseEdge, verticalEdge, topEdge;
    private AffineTransform3D inverseTransform;
    private AxisScale xScale, yScale;
    private int axisIndex;
    
    public String toString() {
        String s = getClass().toString();
        s = s.substring(s.lastIndexOf("")+1);
        return s+""+name;
    }

    protected Series(String name) {
        this.name = name;
        markers = new OrderedMap();
        lines = new ArrayList();
    }
    
    void setParent(Series series) {
        this.parent = series;
    }
    
    /**
     * Set this series to use floating-point values along the X-axis.
     */
    protected final void setFloatingPointX() {
        floatingX = true;
    }
    final boolean isFloatingX() {
        return floatingX;
    }
    /**
     * Set this series to use floating-point values along the Y-axis.
     */
    protected final void setFloatingPointY() {
        floatingY = true;
    }
    final boolean isFloatingY() {
        return floatingY;
    }

    /**
     * Return true if this series has a finite minimum on both axes
     */ 
    boolean hasFiniteRange() {
        return !Double.isInfinite(getMinX()) && !Double.isInfinite(getMinY());
    }

    /**
     * Set the default style to use with this series.
     */
    public final void setStyle(Style style) {
        this.style = style;
    }

	void addLegendEntry(final List legend, final TextStyle st) {
        Marker marker = new Marker(S[7], 0);
        marker.applyStyle(resolveStyle());
		marker.setName(S[8]+name);
        legend.add(new Object[] { marker, new Text(name, st) });
	}
	
    final Style resolveStyle() {
        if (style==null) {
            setStyle(new Style(graph.nextDefaultColor()));
        } else {
            if (style.getPaint()==null) {
                style.setColor(graph.nextDefaultColor());
            }
        }
        return style;
    }
    
    void attach(AxesGraph ag, int index) {
        if (graph!=null && graph!=ag) throw new IllegalStateException(S[13]);
        this.graph=ag;
        this.axisIndex=index;
    }

    final Axis getXAxis() {
        if (parent!=null) return parent.getXAxis();
        return (graph==null ? null : graph.getAxis((axisIndex==AxesGraph.BOTTOMLEFT || axisIndex==AxesGraph.BOTTOMRIGHT) ? Axis.BOTTOM : Axis.TOP));
    }

    final Axis getYAxis() {
        if (parent!=null) return parent.getYAxis();
        return (graph==null ? null : graph.getAxis((axisIndex==AxesGraph.BOTTOMLEFT || axisIndex==AxesGraph.TOPLEFT) ? Axis.LEFT : Axis.RIGHT));
    }

    final AxesGraph getGraph() {
        return graph;
    }
    
    final void setPrefix(String prefix) {
        this.prefix = (prefix==null ? "" : prefix+"");
    }
    
    final String getFullName() {
        return prefix + name;
    }
    
    final String getName() { return name; }
    
    final boolean isOnLeftAxis() {
        return axisIndex==AxesGraph.BOTTOMLEFT || axisIndex==AxesGraph.TOPLEFT;
    }
    
    final boolean isOnTopAxis() {
        return axisIndex==AxesGraph.TOPRIGHT || axisIndex==AxesGraph.TOPLEFT;
    }
    
	final int getAxisIndex() {
		return axisIndex;
	}
	
    double getMaxX() {
        double max=Double.NEGATIVE_INFINITY;
        for (Iterator i=markers.values().iterator(); i.hasNext(); ) {
            double d = ((Double)Array.get(i.next(),0)).doubleValue();
            if (d>max) max=d;
        }
        return max;
    }
    double getMaxY() {
        double max=Double.NEGATIVE_INFINITY;
        for (Iterator i=markers.values().iterator(); i.hasNext(); ) {
            double d = ((Double)Array.get(i.next(),1)).doubleValue();
            if (d>max) max=d;
        }
        return max;
    }
    double getMinX() {
        double min=Double.POSITIVE_INFINITY;
        for (Iterator i=markers.values().iterator(); i.hasNext(); ) {
            double d = ((Double)Array.get(i.next(),0)).doubleValue();
            if (d<min) min=d;
        }
        return min;
    }
    double getMinY() {
        double min=Double.POSITIVE_INFINITY;
        for (Iterator i=markers.values().iterator(); i.hasNext(); ) {
            double d = ((Double)Array.get(i.next(),1)).doubleValue();
            if (d<min) min=d;
        }
        return min;
    }
    
    double getPadMinX() { return 0; }
    double getPadMaxX() { return 0; }
    double getPadMinY() { return 0; }
    double getPadMaxY() { return 0; }
    
    abstract double getPadding();
    abstract void drawPoints(PrimitiveList list, double u, AxisScale scaleX, AxisScale scaleY);

    /**
     * Add a marker to this Series representing a single point in the graph.
     */
    public void addMarker(final AbstractMarker m, double x, double y) {
        markers.put(m, new double[] {x,y});
    }
    
    void drawMarkers(PrimitiveList list, double u, double depth, AxisScale scaleX, AxisScale scaleY, BoundingBox bounds) {
        for (Iterator i = markers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            AbstractMarker m = (AbstractMarker)e.getKey();
            double[] value = (double[])e.getValue();
            m.setPositionAndTarget(new Point3D(scaleX.scale(value[0]), scaleY.scale(value[1]), u-((depth-u)/50)), null);
            if (m instanceof Marker) {
                ((Marker)m).applyStyle(Style.unlockedCopy(resolveStyle()));
            }
            list.add(m);
        }
    }

    /**
     * Draw a line on this Series, between the points <code>(x1,y1)</code>
     * and <code>(x2,y2)</code>. Multiple lines can be added to a series.
     */
    public void addLine(final String name, double x1, double y1, double x2, double y2, Style style) {
        Band band = new Band(x1,y1, x2,y2, false, style);
        band.setLabel(name);
        lines.add(band);
    }
    
    /**
     * Draw a box between the points <code>(x1,y1)</code>
     * and <code>(x2,y2)</code>. Multiple boxes can be added to a series.
     */
    public void addBox(final String name, double x1, double y1, double x2, double y2, Style style) {
        Band band = new Band(x1,y1, x2,y2, true, style);
        band.setLabel(name);
        lines.add(band);
    }

    final void drawLines(PrimitiveList list, double u, double depth, AxisScale scaleX, AxisScale scaleY, BoundingBox bounds) {
        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            Band band = (Band)i.next();
            band.addTo(list, u, depth, scaleX, scaleY, bounds);
        }
    }

    void initAxes(double u, TransformedScene output, AxisScale scaleX, AxisScale scaleY) {
        double minX = getMinX();
        double maxX = getMaxX();
        double minY = getMinY();
        double maxY = getMaxY();
        if (maxX==minX) maxX+=1;
        if (maxY==minY) maxY+=1;
        baseEdge = new Dot(S[9]+getFullName()+S[10], new Point3D(minX, minY, u));
        verticalEdge = new Dot(S[9]+getFullName()+S[12], new Point3D(minX, maxY, u));
        topEdge = new Dot(S[9]+getFullName()+S[11], new Point3D(maxX, maxY, u));
        output.add(baseEdge);
        output.add(verticalEdge);
        output.add(topEdge);
        inverseTransform = output.getTransform().createInverse();
        this.xScale = scaleX;
        this.yScale = scaleY;
    }

    /**
     * Convert X and Y coordinates relative to the graph to values in this series. This
     * is useful for identifying series values  nearest to where the user
     * clicked when reacting to mouse clicks on the graph.
     * <p>
     * @param x the X coordinate of the graph relative to the axis, in pixels.
     * @param y the Y coordinate of the graph relative to the axis, in pixels.
     * @param values if not null, the supplied array will be used to return the values.
     * On exit values[0] is set to the X value of the series and values[1] the Y value.
     */
    public double[] outputToSeries(double x, double y, double[] values) {
        if (values==null) values = new double[2];
        Plane plane = new Plane(baseEdge.getPoint(), verticalEdge.getPoint(), topEdge.getPoint());
        double z = (-(plane.getNormalX()*x)-(plane.getNormalY()*y)-plane.getOffset())/plane.getNormalZ();
        Point3D p = new Point3D(x, y, z);
        AffineTransform3D newM = graph.canvas.getTransform().createInverse();
        newM.concatenate(inverseTransform); // Reverse the *input* first.
        double tx = newM.getTranslateX();
        newM.setTranslateX(tx*newM.getScaleX() + newM.getTranslateY()*newM.getShearXY());
        newM.setTranslateY(newM.getTranslateY()*newM.getScaleY() + tx*newM.getShearYX());
        p.transform(newM);
        values[0] = xScale.unscale(p.getXCoord());
        values[1] = yScale.unscale(p.getYCoord());
        return values;
    }
    
    /**
     * Return a function that would convert a graph X and Y coordinate into a corresponding series value,
     * one line for each axis.
     */
    public String outputToSeriesFunction() {
        AffineTransform3D newM = graph.canvas.getTransform().createInverse();
        newM.concatenate(inverseTransform); // Reverse the *input* first.
        Plane plane = new Plane(baseEdge.getPoint(), verticalEdge.getPoint(), topEdge.getPoint());
        String z = S[4] + (-plane.getNormalX()) + S[6] + (-plane.getNormalY()) + S[3] + (-plane.getOffset()) + S[5] + plane.getNormalZ() + "";
        String x = "" + xScale.scaleLabel (newM.getScaleX() + S[2] + newM.getShearXY() + S[0] + newM.getShearXZ() + "" + z + S[1] + (newM.getTranslateX()*newM.getScaleX() + newM.getTranslateY()*newM.getShearXY()) + "\n");
        String y = yScale.scaleLabel (newM.getShearYX() + S[2] + newM.getScaleY() + S[0] + newM.getShearYZ() + "" + z + S[1] + (newM.getTranslateY()*newM.getScaleY() + newM.getTranslateX()*newM.getShearYX()) + "\n");
        return x+y;
    }

    /**
     * Encoded string constants
     */
    final private static String[] S = new String[] {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               ,decodeString(decodeChars(""))
                               };
    
    
    /**
     * Flips the first character of a single-character input before decoding
     */
    private static char[] decodeChars(String s) {
        char[] c=s.toCharArray();
        if (c.length==1) {
            c[0] ^= 15;
        }
        return c;
    }

    /**
     * Decodes an encoded string constant with a rotating XOR key
     */
    private static String decodeString(final char[] str) {
        final int len = str.length;
        final char[] s = str;
        for (int i=0; i<len; i++) {
            s[i] ^= (char) ( (i % (5))==0 ? 44 : (i %(5))==1 ? 106 : (i%(5))==2 ? 87 : (i%(5))==3 ? 105 : (i%(5))==4 ? 15 : 0);
        }
        return new String(s).intern();
    }
}
