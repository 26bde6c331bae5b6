/*
 * Holds an axis-aligned box as six min/max coordinates. Both constructors sort their input
 * coordinates so that each min is at most its max, and expand only ever widens the box. superset
 * and intersection build new boxes and leave this one unchanged. intersection returns null as soon
 * as one axis has no overlap.
 */
package org.galteza.graph2;

import java.text.DecimalFormat;

/**
 * Represents an axis-aligned bounding box in three dimensions.
 *
 */
final class BoundingBox
{
    /**
     * Per axis, min is at most max after construction and expand, so getWidth, getHeight and
     * getDepth are not negative for ordinary numbers.
     */
    private double minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * The two points are opposite corners in either order: (3,0,5) and (1,2,4) give min (1,0,4)
     * and max (3,2,5).
     */
    public BoundingBox(Point3D a, Point3D b) {
        minX = Math.min(a.getXCoord(),b.getXCoord());
        maxX = Math.max(a.getXCoord(),b.getXCoord());
        minY = Math.min(a.getYCoord(),b.getYCoord());
        maxY = Math.max(a.getYCoord(),b.getYCoord());
        minZ = Math.min(a.getZCoord(),b.getZCoord());
        maxZ = Math.max(a.getZCoord(),b.getZCoord());
    }
    /**
     * p[0] seeds both min and max, so the array needs at least one point; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public BoundingBox(Point3D p[]) {
        minX = maxX = p[0].getXCoord();
        minY = maxY = p[0].getYCoord();
        minZ = maxZ = p[0].getZCoord();
        for (int i=1; i<p.length; i++) {
            if (p[i].getXCoord()<minX) minX = p[i].getXCoord();
            if (p[i].getYCoord()<minY) minY = p[i].getYCoord();
            if (p[i].getZCoord()<minZ) minZ = p[i].getZCoord();
            if (p[i].getXCoord()>maxX) maxX = p[i].getXCoord();
            if (p[i].getYCoord()>maxY) maxY = p[i].getYCoord();
            if (p[i].getZCoord()>maxZ) maxZ = p[i].getZCoord();
        }
    }

    /**
     * Each coordinate of p moves only the matching min down or max up; a point already inside
     * leaves the box unchanged.
     */
    public void expand(Point3D p) {
        minX = Math.min(minX, p.getXCoord());
        maxX = Math.max(maxX, p.getXCoord());
        minY = Math.min(minY, p.getYCoord());
        maxY = Math.max(maxY, p.getYCoord());
        minZ = Math.min(minZ, p.getZCoord());
        maxZ = Math.max(maxZ, p.getZCoord());
    }

    /**
     * Inclusive on all six faces, so a box contains itself and any box that shares faces with it.
     */
    public boolean contains(BoundingBox b) {
        return (b.minX>=minX && b.minY>=minY && b.minZ>=minZ &&
                b.maxX<=maxX && b.maxY<=maxY && b.maxZ<=maxZ);
    }
    /**
     * Return the smallest BoundingBox large enough to contain
     * both this box and another one
     */
    public BoundingBox superset(BoundingBox b) {
        return new BoundingBox(new Point3D(Math.min(b.minX,minX),
                            Math.min(b.minY,minY),
                            Math.min(b.minZ,minZ)),
                       new Point3D(Math.max(b.maxX,maxX),
                            Math.max(b.maxY,maxY),
                            Math.max(b.maxZ,maxZ)));
    }
    /**
     * An axis overlaps when the larger min is not above the smaller max. Touching faces count: x
     * ranges [0,2] and [2,5] give x range [2,2], a box of zero width rather than null.
     */
    public BoundingBox intersection(BoundingBox b) {
        if (Math.max(b.minX,minX)>Math.min(b.maxX,maxX)) return null;
        if (Math.max(b.minY,minY)>Math.min(b.maxY,maxY)) return null;
        if (Math.max(b.minZ,minZ)>Math.min(b.maxZ,maxZ)) return null;
        return new BoundingBox(new Point3D(Math.max(b.minX,minX),
                            Math.max(b.minY,minY),
                            Math.max(b.minZ,minZ)),
                       new Point3D(Math.min(b.maxX,maxX),
                            Math.min(b.maxY,maxY),
                            Math.min(b.maxZ,maxZ)));
    }
    public Point3D center() {
        return new Point3D((maxX+minX)/2,(maxY+minY)/2,(maxZ+minZ)/2);
    }
    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }
    public double getWidth() { return maxX-minX; }
    public double getHeight() { return maxY-minY; }
    public double getDepth() { return maxZ-minZ; }

    /**
     * Prints the three min coordinates and then the three max coordinates, space-separated, each
     * through the same DecimalFormat.
     */
    public String toString() {
        DecimalFormat f = new DecimalFormat(_s[0]);
        return _s[2] + f.format(minX) + " " + f.format(minY) + " " + f.format(minZ) + _s[1] + f.format(maxX)  + " " + f.format(maxY)  + " " + f.format(maxZ)+"";
    }

    private static String[] _s = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare(""))
    };

    private static char[] prepare(String value) {
        char v[] = value.toCharArray();
        if (v.length==1) v[0] ^= 0x20;
        return v;
    }

    private static String decrypt(char value[]) {
        for (int i = 0, il = value.length; i < il; i++) {
            value[i] ^= ",Ca\u001e ".charAt(i % 5);
        }
        return new String(value).intern();
    }

}
