package org.galteza.graph2;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.galteza.util.Matrix;

/**
 * A Series that plots a function based on a set of data.
 * The function is either a least-squares line (if the spline
 * matrix is left null) or a custom spline.
 * A Catmull-Rom spline is specified by passing {@link #CATMULLROM_SPLINE}
 * and a B-spline by passing {@link #B_SPLINE} as the constructor argument.
 * <p>
 * Points are added with the {@link #set} method, unless the series
 * takes its data from a LineSeries.
 */
public class SplineSeries extends FunctionLineSeries {
    private final Matrix controlMatrix;
    private SortedMap points;
    private double[] xs,ys;
    private double slope,intercept;

    /**
     * The 4x4 matrix necessary to define a Catmull-Rom cubic spline
     */
    public final static double[][] CATMULLROM_SPLINE = new double[][] {
        {-0.5F, 1.5F, -1.5F, 0.5F},
        {1.0F, -2.5F, 2.0F, -0.5F},
        {-0.5F, 0.0F, 0.5F, 0.0F},
        {0.0F, 1.0F, 0.0F, 0.0F}
    };

    /**
     * The 4x4 matrix necessary to define a basis or B-spline
     */
    public final static double[][] B_SPLINE = new double[][] {
        {-1.0F/6.0F, 3.0F/6.0F, -3.0F/6.0F, 1.0F/6.0F},
        {3.0F/6.0F, -6.0F/6.0F, 3.0F/6.0F, 0.0F},
        {-3.0F/6.0F, 0.0F, 3.0F/6.0F, 0.0F},
        {1.0F/6.0F, 4.0F/6.0F, 1.0F/6.0F, 0.0F}
    };
    
    /**
     * Construct a new SplineSeries with this name and the specified matrix.
     * @param name the name of the LineSeries
     * @param mat the matrix to use, or null for a least-square fit.
     */
    public SplineSeries(String name,double[][] mat) {
        super(name);
        if (mat != null) {
            this.controlMatrix = new Matrix(mat);
            if (this.controlMatrix.getRows() != 4) {
                throw new IllegalArgumentException(messages[0]);
            }
        } else {
            this.controlMatrix = null;
        }
        this.points = new TreeMap();    
        this.minx = Double.POSITIVE_INFINITY;
        this.maxx = Double.NEGATIVE_INFINITY;
    }
    
    /**
     * Add a data point. Both values must be finite, and this may not
     * be called once the series takes its data from a LineSeries.
     */
    public void set(double x,double y) {
        if (getLineSeries() != null) {
            throw new IllegalStateException(messages[3]);
        }
        if (Double.isNaN(x) || Double.isInfinite(x) || Double.isNaN(y) || Double.isInfinite(y)) {
            throw new IllegalArgumentException(messages[4]);
        }
        if (x != (int)x) {
            setFloatingPointX();
        }
        if (x < minx) {
            minx = x;
        }
        if (x > maxx) {
            maxx = x;
        }
        if (y != (int)y && y == y) {
            setFloatingPointY();
        }
        points.put(new Double(x),new Double(y));
    }
    
    /**
     * Signal completion. This method must be called before it is
     * used in any way.
     */
    public void complete() {
        super.complete();
        if (getLineSeries() != null) {
            points = getLineSeries().getData();
        }
        if (controlMatrix == null) {
                                                        // simple least-squares fit on the given data
            double sx=0,sy=0,sxx=0,syy=0,sxy=0;
            int num = points.size();
            for (Iterator i=points.entrySet().iterator();i.hasNext();) {
                Map.Entry me = (Map.Entry)i.next();
                double x = ((Double)me.getKey()).doubleValue();
                double y = ((Double)me.getValue()).doubleValue();
                sx+=x; sxx+=x*x; sxy+=x*y; sy+=y; syy+=y*y;
            }
            slope = (sxy - (sx*sy/num))/(sxx-(sx*sx/num));
            intercept = sy/(num) - (sx/(num))*slope;
            System.out.println(messages[1] + slope + messages[2] + intercept);
        } else {
                                                        // Copy the points, adding an extrapolated point at each end
            this.xs = new double[points.size()+2];
            this.ys = new double[points.size()+2];
            int i = 0;
            for (Iterator e = points.entrySet().iterator();e.hasNext();i++) {
                Map.Entry me = (Map.Entry)e.next();
                xs[i+1] = ((Double)me.getKey()).doubleValue();
                ys[i+1] = ((Double)me.getValue()).doubleValue();
            }
            xs[0] = xs[1] - (xs[i == 1 ? 1:2] - xs[1]);
            ys[0] = ys[1] - (ys[i == 1 ? 1:2] - ys[1]);
            xs[xs.length-1] = xs[xs.length-2] + (xs[xs.length-2] - xs[i == 1 ? 1:xs.length-3]);
            ys[ys.length-1] = ys[ys.length-2] + (ys[ys.length-2] - ys[i == 1 ? 1:ys.length-3]);
        }
    }
    
    /**
     * Returns the interpolated function at the specified point. {@link #complete}
     * must have been called.
     */
    public double func(double x) {
        if (controlMatrix == null) {
            return x * slope + intercept;
        } else {
            if (x < xs[1] || x > xs[xs.length - controlMatrix.getRows() + 2]) {
                return Double.NaN;
            }
            for (int i=1;i<xs.length - controlMatrix.getRows() + 2;i++) {
                if (x <= xs[i+1]) {
                    return interpolate(x,i);
                }
            }
            return Double.NaN;
        }
    }

    private double interpolate(double xi, int offset) {
        double u = (xi - xs[offset]) / (xs[offset+1] - xs[offset]);
        Matrix uu = new Matrix(1,controlMatrix.getRows());
        for (int i=0;i<controlMatrix.getRows();i++) {
            uu.set(0,i, Math.pow(u,controlMatrix.getRows()-i-1));
        }
        Matrix pp = new Matrix(controlMatrix.getRows(),2);
        for (int i=0;i<controlMatrix.getRows();i++) {
            pp.set(i,0,xs[i+offset-1]);
            pp.set(i,1,ys[i+offset-1]);
        }
        return uu.mul(controlMatrix).mul(pp).get(0,1);        
    }
    
    private static String[] messages = {
    /*0*/ unscrambleString(keyChars("")),
    /*1*/ unscrambleString(keyChars("")),
    /*2*/ unscrambleString(keyChars("")),
    /*3*/ unscrambleString(keyChars("")),
    /*4*/ unscrambleString(keyChars("")),
    };
    private static char[] keyChars(String s) { 
        char[] c = s.toCharArray(); 
        if (c.length == 1) c[0] ^= 0x3b; 
        return c; 
    }
    private static String unscrambleString(char[] e) {
        for (int i=0,l=e.length;i<l;i++) {
            e[i] ^= ((char[])new char[] { 0x28, 0x39, 0x7e, 0x79, 0x3b })[i % 5];
        }
        return new String(e).intern();
    }
}
