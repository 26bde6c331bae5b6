/*
 * Mutable three-dimensional point whose coordinates are checked for NaN at construction. An affine
 * transform or an added vector can then change them in place. equals treats points within a
 * millionth on every axis as the same, and format renders each coordinate for toString with one of
 * three number formats chosen by size.
 */
package org.galteza.graph2;

import java.text.DecimalFormat;

import org.galteza.util.AffineTransform3D;

final class Point3D implements Cloneable {
	private double xCoord,yCoord,zCoord;
    Point3D(Point3D p) { 
        xCoord=p.xCoord; yCoord=p.yCoord; zCoord=p.zCoord; 
    }
	public Object clone() {
	    Point3D p=null;
	    try { p=(Point3D)super.clone(); } catch (CloneNotSupportedException e) { }
	    return p;
	}

	Point3D(double x, double y) {
		this(x,y,0);
	}
	static final Point3D ORIGIN=new Point3D(0,0,0);
	/**
	 * The NaN check runs on the sum, so it also fails when opposite infinities cancel, as with x =
	 * +infinity and y = -infinity.
	 */
	Point3D(double x, double y, double z) {
		xCoord=x;
		yCoord=y;
		zCoord=z;
		if (Double.isNaN(x+y+z))
            throw new IllegalStateException(messages[2] + x + messages[1] + y + messages[3] + z);
	}
 
 	public boolean equals(Object o) {
 	    if (!(o instanceof Point3D))
 	        return false;
 	    Point3D p=(Point3D) o;
 	    return Math.abs(xCoord-p.xCoord)<0.000001 && Math.abs(yCoord-p.yCoord)<0.000001 && Math.abs(zCoord-p.zCoord)<0.000001;
    }

    // equals() allows a tolerance, so no hash of the coordinates can agree with it
    public int hashCode() {
        return 0;
    }

	double getXCoord() {
		return xCoord;
	}
	double getYCoord() {
		return yCoord;
	}
	double getZCoord() {
		return zCoord;
	}
	
	void transform(AffineTransform3D matrix) {
	    double coords[] = matrix.transform(xCoord, yCoord, zCoord, null);
		xCoord = coords[0];
		yCoord = coords[1];
		zCoord = coords[2];
	}

	void translate(Vector3D v) {
	    xCoord+=v.getX();
	    yCoord+=v.getY();
	    zCoord+=v.getZ();
    }
	
	public String toString() {
		return "" + format(xCoord) + " " + format(yCoord) + " " + format(zCoord) + "";
	}

    private static final DecimalFormat tinyFormat  = new DecimalFormat(decodeString(toXorChars("")));
    private static final DecimalFormat plainFormat = new DecimalFormat(decodeString(toXorChars("")));
    private static final DecimalFormat wholeFormat = new DecimalFormat(decodeString(toXorChars("")));
    /**
     * Integer-valued numbers and those under 0.0005 in size use wholeFormat, others under 0.1 use
     * tinyFormat, and the rest use plainFormat: 3.0 and 0.0003 go to whole, 0.05 to tiny and 2.5
     * to plain. The shared DecimalFormat objects are not synchronized, so the work runs under a
     * lock.
     */
    static String format(double d) {
		synchronized (cachedClass==null ? (cachedClass=messages[0].length()==0 ? Point3D.class : loadClass(messages[0])) : cachedClass) {
	        // -0.0 compares equal to 0.0, so this stores positive zero and no minus sign is
	        // printed for it.
	        if (d == 0.0d) {
	            d = 0.0;
	        }
	        return d == (int)d || Math.abs(d)<0.0005 ? wholeFormat.format(d) :
	            Math.abs(d) < 0.1d ? tinyFormat.format(d) : plainFormat.format(d);
	    }
    }

    static Class cachedClass;
	/**
	 * A class that cannot be found becomes a NoClassDefFoundError.
	 */
	static Class loadClass(String s) { 
        try { 
            return Class.forName(s); 
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String[] messages = {
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) { char[] c=s.toCharArray(); if (c.length==1) c[0]^=64; return c; }    
    private static String decodeString(char[] c) { for (int i=0;i<c.length;i++) c[i]=(char)(c[i]^(i%5==0?6:i%5==1?71:i%5==2?59:i%5==3?88:64)); return new String(c).intern(); }
}
