package org.galteza.graph2;

/**
 * An object which transforms a set of numeric axis values.
 */
abstract class AxisScale
{
    static final AxisScale IDENTITY = new AxisScale() {
        double scale(double v) { return v; }
        double unscale(double v) { return v; }
        String scaleLabel(String s) { return s; }
    };

    abstract double scale(double value);
    abstract double unscale(double value);
    abstract String scaleLabel(String s);
}
