package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

/** 
 * Represents a single axis on a graph
 */
public abstract class Axis extends AxisScale {
  /**
   * A density constant giving the normal spacing of ticks.
   */
    public static final int DENSITY_NORMAL = 10;
    
  /**
   * A density constant giving sparsely drawn ticks.
   */
    public static final int DENSITY_SPARSE = 5;
    
  /**
   * A density constant giving as few ticks as possible.
   */
    public static final int DENSITY_MINIMAL = 2;
    
    /**
     * Axis constant
     * @see #setPosition
     */
    public static final int LEFT = 2, RIGHT = 3, BOTTOM = 1, TOP = 0, ZAXIS = 4;
    private double maxValue = -Double.MAX_VALUE, minValue = Double.MAX_VALUE;
    private int position = -1;
    private boolean zeroIntersection;
    private boolean locked;
    private ArrayList series;
    private Object wallPaint;
    protected Style spinestyle;
    private TextStyle toothTextStyle, labelTextStyle;
    private double toothLength = 0.01;
    private String label;

    protected Axis() {
        series = new ArrayList();
    }

    final void lock() { locked = true; }
    final boolean isLocked() { return locked; }

    void setPosition(int position) {
        if (this.position != -1) {
            throw new IllegalStateException(new StringBuffer().append(strings[9]).append(getName()).toString());
        }
        this.position = position;
        if (spinestyle == null) {
            setSpineStyle(new Style(Style.DEFAULT_BORDER));
        }
        if (toothTextStyle == null) {
            setToothTextStyle(new TextStyle(strings[10],10,Style.DEFAULT_BORDER));
        }
    }
    /**
     * Set the zero-intersection property of the axis. If set to
     * true, the axis will cross the other axis at zero.
     */
    public void setZeroIntersection(boolean flag) {
        zeroIntersection = flag;
    }
    boolean isZeroIntersection() {
        return zeroIntersection;
    }

    /**
     * Set the style used to draw the spine and ticks of this axis.
     * @param style the style of the spine
     */
    public void setSpineStyle(Style style) {
        spinestyle = new Style(style);
        spinestyle.lock();
    }

    /**
     * Set the length of the ticks as a fraction of the range of the perpendicular axis. The default value is 0.01.
     */
    public void setToothLength(double l) {
        this.toothLength = l;
    }

    /**
     * Set the style of the text to be used in the labels.
     * @param style The style of the text
     */
    public void setToothTextStyle(TextStyle style) {
		int a = style.getAlign();

        // If not specified, choose the text alignment depending on
        // the position of the axis.
		if (! Align.hasHorizontal(a)) {
            if (position == LEFT)
                a = Align.withRight(a);
            else if (position == RIGHT || position == ZAXIS)
                a = Align.withLeft(a);
            else
                a = Align.withCenter(a);
        }
		if (! Align.hasVertical(a)) {
            if (position == TOP)
                a = Align.withBottom(a);
            else if (position == BOTTOM)
                a = Align.withTop(a);
            else
                a = Align.withMiddle(a);
        }

        toothTextStyle = new TextStyle(style);

        // Pad the side of the text facing the axis, unless
        // padding was already set on that side
        if ((position == RIGHT || position == ZAXIS) && style.getPaddingLeft() == 0)
            toothTextStyle.setPaddingLeft(5);
        if (position == LEFT && style.getPaddingRight() == 0)
            toothTextStyle.setPaddingRight(5);
        if (position == TOP && style.getPaddingBottom() == 0)
            toothTextStyle.setPaddingBottom(5);
        if (position == BOTTOM && style.getPaddingTop() == 0)
            toothTextStyle.setPaddingTop(5);

		toothTextStyle.setAlign(a);
        toothTextStyle.seal();
    }

    /**
     * Set the paint used to fill the wall behind this axis.
     * @param wallPaint the paint of the wall
     */
    public void setWallPaint(Paint wallPaint) {
        this.wallPaint = wallPaint;
    }

    /**
     * Set the wall behind this axis to be filled with a different paint for each range of values.
     * @param paints The paints to fill the wall with
     * @param outline The color to use for outlines, or <code>null</code> for none
     * @param stops The values at which the paints change
     */
    public void setWallPaint(Paint[] paints, Color outline, double[] stops) {
        wallPaint = new FaceBuilder(paints,outline,stops);
    }
    
    /**
     * Calculate the values between min and max at which ticks are drawn along this axis.
     * @param min The lowest value to labelled
     * @param max The highest value to be labelled
     * @return the tick mark values to be used
     */
    public abstract double[] steps(double min, double max);

    double[] clipSteps(double[] steps, double start, double end) {
        if (steps.length > 0) {
            boolean startextend = steps[0] > start;
            boolean endextend = steps[steps.length-1] < end;
            if (startextend || endextend) {
                double[] newsteps = new double[steps.length + (startextend? 1:0) + (endextend? 1:0)];
                System.arraycopy(steps, 0, newsteps, startextend?1:0, steps.length);
                if (startextend)
                    newsteps[0] = start;
                if (endextend)
                    newsteps[newsteps.length-1] = end;
                steps = newsteps;
            }
        }
        return steps;
    }

    /**
     * Format a value on this axis to be displayed as a label.
     * @param value The raw value to be formatted
     * @return The String to be output
     */
    public abstract String format(double value);

    AbstractMarker createLabel(double value) {
        return new Text(format(value), toothTextStyle);
    }


    /**
     * Set a label to be displayed alongside this axis.
     * @param content The label to be shown
     * @param ts The style to use
     */
    public void setLabel(String content, TextStyle ts) {
        this.label = content;
        this.labelTextStyle = new TextStyle(ts);
    }

    /**
     * Scale a value in the axis' space into a value suitable for displaying in the graph.
     * @param val a raw value to be used
     * @return the scaled value
     */
    double scale(double val) { return val; }
    double unscale(double val) { return val; }
    String scaleLabel(String orig) { return orig; }

    /**
     * Called during layout, returns the lowest value shown on this axis,
     * including the space below the data required by the series.
     */
    double getMinExtent() {
        double amt = 0;
        for (int i=0;i < getSeries().size();i++) {
            Series s = ((Series)getSeries().get(i));
            double d = position == TOP || position == BOTTOM || position == ZAXIS ? s.getPadMinX() : s.getPadMinY();
            if (d > amt)
                amt = d;
        }
        double min = getMinData();
        double[] ticks = steps(min, getMaxData());
        return (ticks.length == 0 ? min - 1 : Math.min(min,ticks[0])) - amt;
    }

    double getMaxExtent() {
        double amt = 0;
        for (int i=0;i < getSeries().size();i++) {
            Series s = ((Series)getSeries().get(i));
            double d = position == TOP || position == BOTTOM || position == ZAXIS ? s.getPadMaxX() : s.getPadMaxY();
            if (d > amt)
                amt = d;
        }
        double max = getMaxData();
        double[] ticks = steps(getMinData(), max);
        if (ticks.length == 0)
            return max + 1;
                                
        double mt = Math.max(max,ticks[ticks.length-1]) + amt;
        if (ticks.length == 1 && mt == ticks[0])
            mt++;
        return mt;
    }

    boolean hasRange() {
        boolean rc = series.size() > 0 && minValue != Double.MAX_VALUE && maxValue != -Double.MAX_VALUE;
        for (int i=0;i < series.size();i++)
            rc |= ((Series)series.get(i)).hasFiniteRange();
        return rc;
    }

    // Draw the spine, the ticks and the labels of the axis
    void layoutAxis(PrimitiveList orb, Axis crossAxis, double zval, double zexclude, double minorigin, double maxorigin, Output o, AxesGraph graph) {

        double val = crossAxis.scale(isZeroIntersection() ? 0 : (position == ZAXIS || position == BOTTOM || position == LEFT) ? crossAxis.getMinExtent() : crossAxis.getMaxExtent());

        double toothheight = (crossAxis.scale(crossAxis.getMaxExtent()) - crossAxis.scale(crossAxis.getMinExtent())) * toothLength;

        double[] ticks = steps(getMinData(),getMaxData());
        double toothmaxh = 0;

        double mino = scale(minorigin), maxo = scale(maxorigin);

        if (wallPaint != null)
            drawWall(orb, val, zval, zexclude, mino, maxo, ticks);
        
        Point3D p1;
        Point3D p2;
        if (position == TOP || position == BOTTOM) {
            p1 = new Point3D(mino,val,zval);
            p2 = new Point3D(maxo,val,zval);
        }
        else if (position == LEFT || position == RIGHT) {
            p1 = new Point3D(val,mino,zval);
            p2 = new Point3D(val,maxo,zval);
        }
        else {
            p1 = new Point3D(zval, val, mino);
            p2 = new Point3D(zval, val, maxo);
        }

        if (! p1.equals(p2)) {
            orb.add(new Path(new StringBuffer().append(strings[11]).append(getName()).toString(),
                             p1,p2,spinestyle));
        }

        for (int i=0;i<ticks.length;i++) {
            Point3D base = null, tip = null;
            double pos = scale(ticks[i]);
            if (Double.isNaN(pos))
                continue;

            if (position == LEFT) {
                base = new Point3D(val, pos, zval);
                tip = new Point3D(val - toothheight, pos, zval);
            }
            else if (position == RIGHT) {
                base = new Point3D(val, pos, zval);
                tip = new Point3D(val + toothheight, pos, zval);
            }
            else if (position == TOP) {
                base = new Point3D(pos, val, zval);
                tip = new Point3D(pos, val + toothheight, zval);
            }
            else if (position == BOTTOM) {
                base = new Point3D(pos, val, zval);
                tip = new Point3D(pos, val - toothheight, zval);
            }
            else if (position == ZAXIS) {
                base = new Point3D(zval, val, pos);
                tip = new Point3D(zval + toothheight, val, pos);
            }

            if (toothheight != 0 && ! base.equals(tip)) {
                orb.add(new Path(null,
                                 base,tip,spinestyle));
            }
            AbstractMarker ma = createLabel(ticks[i]);
            
            ma.setAlignment(this.toothTextStyle.getAlign());
            ma.setPositionAndTarget(tip,null);
            double mx = ma.getBoundingBox(o).getWidth();
            double mh = ma.getBoundingBox(o).getHeight();
            double sin = Math.sin(Math.PI * graph.getZRotation()/180.0);
            double cos = Math.cos(Math.PI * graph.getZRotation()/180.0);
            double toothh = (position!=RIGHT && position!=LEFT) ? (mx * sin + mh * cos) : (mx * cos + mh * sin);
            if (toothh > toothmaxh)
                toothmaxh = toothh;
            orb.add(ma);
        }
        // Draw the axis label, if applicable
        if (label != null && labelTextStyle != null) {
            TextStyle labelTextStyle = new TextStyle(this.labelTextStyle);
            int orientation = (int)graph.getZRotation();
            Point3D p = null;
            int halign = labelTextStyle.getAlign();
            double mid = (maxo + mino)/2;

            // Swap left and right alignment if the graph is rotated 180 degrees
            if (Align.isLeft(halign)) {
                halign = orientation == 180 ? Align.withRight(halign) : Align.withLeft(halign);
                mid = mino;
                labelTextStyle.setAlign(halign);
            }
            else if (Align.isRight(halign)) {
                halign = orientation == 180 ? Align.withLeft(halign) : Align.withRight(halign);
                mid = maxo;
                labelTextStyle.setAlign(halign);
            }
            if (position == LEFT) {
                p = new Point3D(val-toothheight, mid, zval);
                labelTextStyle.setRotate(labelTextStyle.getRotate() - 90);
            }
            else if (position == BOTTOM) {
                p = new Point3D(mid, val-toothheight, zval);
            }
            else if (position == RIGHT) {
                p = new Point3D(val+toothheight, mid, zval);
                labelTextStyle.setRotate(labelTextStyle.getRotate() - 90);
            }
            else if (position == TOP) {
                p = new Point3D(mid, val+toothheight, zval);
            }

            // Rotate position if it's 90 degrees
            int pos = position;
            if (orientation == 90) {
                if (pos == LEFT)
                    pos = TOP;
                else if (pos == BOTTOM)
                    pos = LEFT;
                else if (pos == TOP)
                    pos = RIGHT;
                else if (pos == RIGHT)
                    pos = BOTTOM;
            }
            if (pos == LEFT) {
                labelTextStyle.setPaddingBottom(labelTextStyle.getPaddingBottom() + toothmaxh + 4);
                if (! Align.hasVertical(halign))
                    labelTextStyle.setAlign(halign = Align.withBottom(halign));
                if (! Align.hasHorizontal(halign))
                    labelTextStyle.setAlign(halign = Align.withCenter(halign));
            }
            else if (pos == BOTTOM) {
                labelTextStyle.setPaddingTop(labelTextStyle.getPaddingTop() + toothmaxh + 4);
                if (! Align.hasVertical(halign))
                    labelTextStyle.setAlign(halign = Align.withTop(halign));
                if (! Align.hasHorizontal(halign))
                    labelTextStyle.setAlign(halign = Align.withCenter(halign));
            }
            else if (pos == RIGHT) {
                labelTextStyle.setPaddingTop(labelTextStyle.getPaddingTop() + toothmaxh + 4);
                if (! Align.hasVertical(halign))
                    labelTextStyle.setAlign(halign = Align.withTop(halign));
                if (! Align.hasHorizontal(halign))
                    labelTextStyle.setAlign(halign = Align.withCenter(halign));
            }
            else if (pos == TOP) {
                labelTextStyle.setPaddingBottom(labelTextStyle.getPaddingBottom() + toothmaxh + 4);
                if (! Align.hasVertical(halign))
                    labelTextStyle.setAlign(halign = Align.withBottom(halign));
                if (! Align.hasHorizontal(halign))
                    labelTextStyle.setAlign(halign = Align.withCenter(halign));
            }
            orb.add(new Text(label, p, labelTextStyle));
        }
    }

    // Draw the wall behind the axis
    private final void drawWall(PrimitiveList orb, double val, double zval, double zexclude, double mino, double maxo, double[] ticks) {
        boolean horiz = position==LEFT||position==RIGHT;
        if (wallPaint instanceof FaceBuilder) {
            FaceBuilder fb = (FaceBuilder)wallPaint;
            fb.setAxes(position,0);
            double[] minmax = new double[] { zval, zexclude };
            fb.addFaces(orb, val, clipSteps(ticks,mino,maxo), minmax, this, null, new StringBuffer().append(strings[4]).append(getName()).toString(),horiz?0:1);
        }
        else {
            Point3D p1,p2,p3,p4;
            if (horiz) {
                p1 = new Point3D(val,mino,zval);
                p2 = new Point3D(val,maxo,zval);
                p3 = new Point3D(val,maxo,zexclude);
                p4 = new Point3D(val,mino,zexclude);
            }
            else {
                p1 = new Point3D(mino, val, zexclude);
                p2 = new Point3D(maxo, val, zexclude);
                p3 = new Point3D(maxo, val, zval);
                p4 = new Point3D(mino, val, zval);
            }
            orb.add(new Path(new StringBuffer().append(strings[4]).append(getName()).toString(),
                             p1,p2,p3,p4,
                             new Style((Paint)wallPaint)));
        }
    }
    
    final String getName() {
        return new String[]{strings[7],strings[5],strings[6],strings[8],""}[getPosition()];
    }

    int getPosition() {
        return position;
    }
    
    double getMinData() {
        double amt = minValue;
        for (int i=0;i < getSeries().size();i++) {
            Series s = ((Series)getSeries().get(i));
            double d = position == TOP || position == BOTTOM || position == ZAXIS ? s.getMinX() : s.getMinY();
            if (d < amt)
                amt = d;
        }
        return amt;
    }
    
    double getMaxData() {
        double amt = maxValue;
        for (int i=0;i < getSeries().size();i++) {
            Series s = ((Series)getSeries().get(i));
            double d = position == TOP || position == BOTTOM || position == ZAXIS ? s.getMaxX() : s.getMaxY();
            if (d  > amt)
                amt = d;
        }
        return amt;
    }
    
    /**
     * Set the minimum value on this axis. Data below this value still extends the axis.
     * @param d the minimum value
     */
    public void setMinValue(double d) {
        minValue = d;
    }

    double getMinValue() {
        return minValue;
    }

    /**
     * Set the maximum value on this axis. Data above this value still extends the axis.
     * @param d the maximum value
     */
    public void setMaxValue(double d) {
        maxValue = d;
    }

    void addSeries(Series series) {
        this.series.add(series);
    }

    ArrayList getSeries() {
        return series;
    }

    /**
     * Returns the current configuration of the <code>Axis</code> as a String
     */
    public String toString() {
        return new StringBuffer().append(strings[1]).
            append(getClass().toString().substring(getClass().toString().lastIndexOf('.')+1)).
            append(strings[2]).append(locked).
            append(strings[0]).append(position).
            append(strings[3]).append(series).
            append("").toString();
    }

    /* String protector and decoder */

    private static String[] strings=
    {decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode("")),
     decode(encode(""))
    };

    private static char[] encode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 7;
        return c;
    }

    private static String decode(char[] c) {
        for (int i=0, l=c.length;i < l;i++) {
            c[i] ^= ((i%5) == 0) ? 61 : ((i%5) == 1) ? 100 : ((i%5) == 2) ? 83 : ((i%5) == 3) ? 25 : 7;
        }
        return new String(c).intern();
    }
}
