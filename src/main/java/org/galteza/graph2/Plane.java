package org.galteza.graph2;

import java.text.DecimalFormat;

/**
 * Class to represent a plane.
 */

final class Plane {

    private double nx,ny,nz;
    private double d;

    Plane(double nx, double ny, double nz, double d) {
        this.nx=nx; this.ny=ny; this.nz=nz;
        this.d=d;
        normalize();
    }

    Plane(Vector3D v, Point3D p) {
        nx=v.getX(); ny=v.getY(); nz=v.getZ();
        normalize();
        this.d = -(nx*p.getXCoord() + ny*p.getYCoord() + nz*p.getZCoord());
        if (d<1e-5 && d>-1e-5) d=0;
    }

    Plane (Point3D v1, Point3D v2, Point3D v3) {
        this(Vector3D.cross(new Vector3D(v1,v2), new Vector3D(v2,v3)), v1);
    }

    /** Reduce the nx,ny,nz values to a length of 1, and d with them */
    private void normalize() {
        double len=Math.sqrt(nx*nx+ny*ny+nz*nz);
        nx/=len; ny/=len; nz/=len; d/=len;
        if (nx<1e-5 && nx>-1e-5) nx=0;
        if (ny<1e-5 && ny>-1e-5) ny=0;
        if (nz<1e-5 && nz>-1e-5) nz=0;
    }

    /** Normal vector X (perpendicular to the plane) */
    double getNormalX()  { return nx; }

    /** Normal vector Y (perpendicular to the plane) */
    double getNormalY()  { return ny; }

    /** Normal vector Z (perpendicular to the plane) */
    double getNormalZ()  { return nz; }

    /**
     * Offset from the plane to the origin
     * in the normal's direction. ie. if the normal
     * is (0/0/1), the offset is the negated z
     * coordinate of the plane.
     */
    double getOffset() { return d; }

    /** 
     * get the angle between two planes, in degrees. Note this is
     * not signed.
     */
    double angleTo(Plane plane) {
        return Math.acos(nx*plane.nx + ny*plane.ny + nz*plane.nz)*180/Math.PI;
    }

    /** Get the normal, as a vector. */
    Vector3D getNormal() { return new Vector3D(nx,ny,nz);  }

    /** Return the point of intersection between line (p1,p2) and this plane, or null if they don't intersect */
    Point3D intersect(Point3D p1, Point3D p2) {
        // quick check using side()
        if (side(p1)==side(p2)) return null;
        double vectorx = p2.getXCoord()-p1.getXCoord();
        double vectory = p2.getYCoord()-p1.getYCoord();
        double vectorz = p2.getZCoord()-p1.getZCoord();
        double t = - signedDistance(p1);
        double b = nx*vectorx + ny*vectory + nz*vectorz;
        if (b==0F) { 
            System.err.println(p1+strings[1]+side(p1));
            System.err.println(p2+strings[1]+side(p2));
            throw new IllegalStateException(strings[0]);
        }
        t/=b;
        if (t<0.0001) return p1;
        if (t>0.9999) return p2;
        return new Point3D(p1.getXCoord()+vectorx*t,p1.getYCoord()+vectory*t,p1.getZCoord()+vectorz*t);
    }

    /** signed distance between the plane and a point - positive if in front, negative if behind */
    double signedDistance(Point3D p) {
        double v = nx*p.getXCoord() + ny*p.getYCoord() + nz*p.getZCoord() + d;
        if (v>-0.0001 && v<0.0001) v=0;
        return v;
    }

    // Return 1 for one side, 2 for other, or 0 if coplanar
    int side(Point3D p) {
        double v = signedDistance(p);
        return v>0 ? 1 : v<0 ? 2 : 0;
    }

    // Reflect the point p across the plane
    void reflect(Point3D p) {
        double v = nx*p.getXCoord() + ny*p.getYCoord() + nz*p.getZCoord() + d;
        Vector3D v3 = getNormal();
        v3.scale(-2*v);
        p.translate(v3);
    }

    public String toString() {
        DecimalFormat df=new DecimalFormat(strings[6]);
        df.format(nx);
        return strings[2]+df.format(nx)+strings[3]+df.format(ny)+strings[7]+df.format(nz)+strings[4]+df.format(d)+strings[5];
    }
    private static char[] toChars(String s) {
        final char[] chars=s.toCharArray();
        if (chars.length==1) chars[0]^=0x62;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0,len;(len=chars.length)>i;i++)
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x62 : 0x06 : 0x48 : 0x6e : 0x42));
        return new String(chars).intern();
    }
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
    };
}
