/*
 * Wraps a canvas so every drawable added passes through one affine transform first. The canvas's
 * bounding box is mapped back into untransformed coordinates through the inverse. transform
 * replaces the current matrix rather than combining with it, and only drawables added afterwards
 * are affected.
 */
package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * Applies a transform to everything added to a canvas.
 */
class TransformedScene implements PrimitiveList {
    AffineTransform3D transform= new AffineTransform3D();
    Canvas container;

    TransformedScene(Canvas container) {
        this.container=container;
    }

    void transform(AffineTransform3D matrix) {
        transform= matrix;
    }

    AffineTransform3D getTransform() {
    	return transform;
    }

    /**
     * The transform is applied to the drawable itself before the canvas receives it, so the
     * caller's object is handed over already transformed.
     */
    public void add(Drawable drawable) {
        drawable.transform(transform);
        container.add(drawable);
    }

    /**
     * Returns null when the canvas has no box; otherwise all eight corners are mapped back,
     * starting with the min and max corners.
     */
    public BoundingBox getBoundingBox(Output output) {
        BoundingBox bbox = container.getBoundingBox(output);
        if (bbox == null) {
            return null;
        }
        AffineTransform3D inverse = transform.createInverse();
        Point3D pt1= new Point3D(bbox.getMinX(), bbox.getMinY(), bbox.getMinZ());
        Point3D pt2= new Point3D(bbox.getMaxX(), bbox.getMaxY(), bbox.getMaxZ());
        pt1.transform(inverse);
        pt2.transform(inverse);
        BoundingBox box = new BoundingBox(pt1,pt2);
        // The other six corners: a rotation or shear can carry any of them outside
        for (int i=1; i<7; i++) {
            Point3D pt= new Point3D((i&1)==0 ? bbox.getMinX() : bbox.getMaxX(), (i&2)==0 ? bbox.getMinY() : bbox.getMaxY(), (i&4)==0 ? bbox.getMinZ() : bbox.getMaxZ());
            pt.transform(inverse);
            box.expand(pt);
        }
        return box;
    }

    public String toString() {
        return messages[1] + container + messages[0] + transform + "";
    }

    private static String[] messages = {
	    decodeString(toXorChars("")),
	    decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) { char[] c=s.toCharArray(); if (c.length==1) c[0]^=58; return c; }    
    private static String decodeString(char[] c) { for (int i=0;i<c.length;i++) c[i]=(char)(c[i]^(i%5==0?50:i%5==1?49:i%5==2?77:i%5==3?64:58)); return new String(c).intern(); }
}
