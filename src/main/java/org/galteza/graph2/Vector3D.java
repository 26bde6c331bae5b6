/*
 * Three-dimensional vector math for the graph code. scale, divide and normalize change a vector in
 * place, while cross, dot, angleTo and isParallelTo leave their inputs unchanged.
 * segmentsIntersect is a standalone 2D test that does not use the fields.
 */
package org.galteza.graph2;

import java.text.DecimalFormat;

/**
 * Holds a three-dimensional vector with double coordinates.
 * 
 */
final class Vector3D {

	private double x;
    private double y;
    private double z;

    /**
     * The vector runs from p1 to p2, each component being p2 minus p1.
     */
    Vector3D(Point3D p1, Point3D p2) {
        x=p2.getXCoord()-p1.getXCoord();
        y=p2.getYCoord()-p1.getYCoord();
        z=p2.getZCoord()-p1.getZCoord();
    }
    
    Vector3D(double x, double y, double z) {
        this.x=x;
        this.y=y;
        this.z=z;
    }
    
    public Object clone(){
        return new Vector3D(x, y, z);
    }

    double getX() {
        return x;
    }
    
    double getY() {
        return y;
    }
    
    double getZ() {
        return z;
    }
    
    double length() {
        return Math.sqrt(x*x+y*y+z*z);
    }
    
    void scale(double d) {
        x*=d;
        y*=d;
        z*=d;
    }
    
    void divide(double d) {
        x/=d;
        y/=d;
        z/=d;
    }    
    
    void normalize() {
        divide(length());
    }

    public boolean equals(Object o) {
        if (!(o instanceof Vector3D)) return false;
        Vector3D v=(Vector3D)o;
        return x==v.x && y==v.y && z==v.z;
    }
    
    /**
     * Vectors count as parallel when the cross product is under a thousandth of the product of the
     * lengths, so opposite directions count too. For example, (1,0,0) and (2,0.001,0) give 0.001 <
     * 0.002. The equals test covers two zero vectors, which fail the strict comparison.
     */
    boolean isParallelTo(Vector3D v) {
    	Vector3D c=new Vector3D(y*v.z-z*v.y, z*v.x-x*v.z, x*v.y-y*v.x);
    	return equals(v) || c.length()<0.001*length()*v.length();
    }
    
    public String toString() {
        DecimalFormat fmt=new DecimalFormat(messages[3]);
        DecimalFormat intfmt=new DecimalFormat(messages[2]);
        String s="";
        // Whole values such as 3.0 use the integer pattern, the rest the decimal one.
        s+=x==Math.floor(x) ? intfmt.format(x) : fmt.format(x); s+=" ";
        s+=y==Math.floor(y) ? intfmt.format(y) : fmt.format(y); s+=" ";
        s+=z==Math.floor(z) ? intfmt.format(z) : fmt.format(z);
        return s;
    }
    
    /**
     * Unit normal of v1 then v2. An exactly zero product, as for parallel or zero input, raises
     * IllegalStateException.
     */
    static Vector3D cross(Vector3D v1, Vector3D v2){
        double x=v1.getY()*v2.getZ()-v2.getY()*v1.getZ();
        double y=v1.getZ()*v2.getX()-v2.getZ()*v1.getX();
        double z=v1.getX()*v2.getY()-v2.getX()*v1.getY();
        if (x==0 && y==0 && z==0) {
            throw new IllegalStateException(messages[0] + v1.x + "" + v1.y + "" + v1.z + messages[1] + v2.x + "" + v2.y + "" + v2.z);
        }
        Vector3D ret=new Vector3D(x,y,z);
        ret.normalize();
        return ret;
    }
    
    static double dot(Vector3D v1, Vector3D v2) {
        return v1.x*v2.x + v1.y*v2.y + v1.z*v2.z;
    }
    
    /** Returns the angle between a vector in degrees
     * Performs using the formula
     * <PRE>
     *      v1.v2
     * cos a=--------
     *      |v1||v2|
     * </PRE>
     * @param v2 The vector which the angle is to be measured.
     */
    double angleTo(Vector3D v2) {
    	// Working on normalized copies leaves both vectors unchanged; the result is at most 180
    	// degrees.
    	Vector3D v1=(Vector3D)clone();
    	v2=(Vector3D)v2.clone();
    	v1.normalize();
    	v2.normalize();
    	double cosa=dot(v1,v2);
    	return Math.acos(cosa)*180/Math.PI;
    }
    
    double azimuth() {
    	return Angles.headingOf(y,x);
    }
    
    /**
     * s and t are the positions along the first and second segment where the lines cross, and both
     * lying in [0,1] means the segments meet. For (0,0)-(2,2) and (0,2)-(2,0) the denominator is
     * -8 and s = t = 0.5. For parallel lines the denominator is zero, so s and t become infinite
     * or NaN and the test returns false.
     */
    static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
    	double s=((x4-x3)*(y1-y3)-(y4-y3)*(x1-x3))/((y4-y3)*(x2-x1)-(x4-x3)*(y2-y1));
    	double t=((x2-x1)*(y1-y3)-(y2-y1)*(x1-x3))/((y4-y3)*(x2-x1)-(x4-x3)*(y2-y1));
    	return (s>=0 && s<=1 && t>=0 && t<=1);
    }

    private static String[] messages = {
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) { char[] c=s.toCharArray(); if (c.length==1) c[0]^=48; return c; }    
    private static String decodeString(char[] c) { for (int i=0;i<c.length;i++) c[i]=(char)(c[i]^(i%5==0?107:i%5==1?14:i%5==2?28:i%5==3?55:48)); return new String(c).intern(); }

	static final Vector3D BELOW = new Vector3D(0, 0, -100000);
	static final Vector3D ABOVE = new Vector3D(0, 0, 100000);
}
