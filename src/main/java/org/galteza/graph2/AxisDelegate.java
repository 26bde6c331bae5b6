/*
 * An axis that mirrors another axis. Each style, label and position setter updates both its own
 * inherited state and the wrapped axis, while series, position, range and formatting are read only
 * from the wrapped axis. Tick steps are computed by the wrapped axis on bounds passed through
 * scale, then mapped back with unscale, so callers see untransformed values. The extent methods
 * widen the first and last step by the largest per-series padding along this axis's direction.
 */
package org.galteza.graph2;

import java.awt.Paint;
import java.util.ArrayList;

class AxisDelegate extends Axis
{
    /**
     * The wrapped axis owns the series list and the position, so series added through this
     * delegate are stored on it and both objects see the same list.
     */
    protected Axis axis;

    AxisDelegate(Axis axis) {
        this.axis = axis;
    }
    void setPosition(int pos) {
        super.setPosition(pos);
        axis.setPosition(pos);
    }
    public void setZeroIntersection(boolean b) {
        super.setZeroIntersection(b);
        axis.setZeroIntersection(b);
    }
    public void setToothLength(double a) {
        super.setToothLength(a);
        axis.setToothLength(a);
    }
    public void setSpineStyle(Style s) {
        super.setSpineStyle(s);
        axis.setSpineStyle(s);
    }
    public void setToothTextStyle(TextStyle ts) {
        super.setToothTextStyle(ts);
        axis.setToothTextStyle(ts);
    }
    public void setWallPaint(Paint p) {
        super.setWallPaint(p);
        axis.setWallPaint(p);
    }
    public void setLabel(String text, TextStyle ts) {
        super.setLabel(text,ts);
        axis.setLabel(text,ts);
    }
    /**
     * The bounds are mapped with scale before the call, and each returned step is replaced in
     * place by its unscaled value, so the array returned by the wrapped axis is itself rewritten.
     */
    public final double[] steps(double minVal, double maxVal) {
        double out[] = axis.steps(scale(minVal), scale(maxVal));
        for (int i=0; i<out.length; i++) out[i] = unscale(out[i]);
        return out;
    }
    public String format(double v) { return axis.format(v); }
    double scale(double v) { return axis.scale(v); }
    /**
     * Bottom, top and depth positions use each series' X padding and other positions its Y
     * padding; barWidth starts at 0, so padding never moves the bound inward. The padding is
     * subtracted in scaled space before unscale: a first step of 10 and a widest pad of 0.5 give
     * unscale(9.5). With no steps the scaled lower data bound is unscaled unpadded.
     */
    double getMinExtent() {
        // Extend the range by the widest bar of any series
        double barWidth = 0;
        for (int i=0; i<getSeries().size(); i++) {
            Series s = (Series)getSeries().get(i);
            double tmp;
            int p = getPosition();
            if (p==BOTTOM || p==TOP || p==ZAXIS) {
                tmp = s.getPadMinX();
            } else {
                tmp = s.getPadMinY();
            }
            if (tmp>barWidth) barWidth = tmp;
        }

        double out[] = axis.steps(scale(getMinData()), scale(getMaxData()));
        return unscale(out.length==0? scale(getMinData()) : out[0]-barWidth);
    }
    /**
     * Mirrors getMinExtent at the upper end, adding the widest max padding to the last step; with
     * no steps the upper data bound is used unpadded.
     */
    double getMaxExtent() {
        double barWidth = 0;
        for (int i=0; i<getSeries().size(); i++) {
            Series s = (Series)getSeries().get(i);
            double tmp;
            int p = getPosition();
            if (p==BOTTOM || p==TOP || p==ZAXIS) {
                tmp = s.getPadMaxX();
            } else {
                tmp = s.getPadMaxY();
            }
            if (tmp>barWidth) barWidth = tmp;
        }
        double out[] = axis.steps(scale(getMinData()), scale(getMaxData()));
        return unscale(out.length==0? scale(getMaxData()) : out[out.length-1]+barWidth);
    }

    public void setMaxValue(double m) { axis.setMaxValue(m); super.setMaxValue(m); }
    public void setMinValue(double m) { axis.setMinValue(m); super.setMinValue(m); }

    /**
     * These four read the wrapped axis rather than inherited state, so they stay in step with it.
     */
    boolean hasRange() { return axis.hasRange(); }
    int getPosition() { return axis.getPosition(); }
    void addSeries(Series s) { axis.addSeries(s); }
    ArrayList getSeries() { return axis.getSeries(); }
}
