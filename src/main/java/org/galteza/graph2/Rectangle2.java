/*
 * Builds an axis-aligned box between two corner points as a Canvas of up to five four-vertex
 * Paths: the min-Z, max-Z, max-X, min-X and max-Y faces. Each face gets its own attribute set,
 * whose bits are set according to style attribute bits 0 to 3. A pair of faces is added only when
 * the box has extent along both axes of those faces, so a flat box yields fewer faces. Because the
 * faces go through Canvas.add, any empty face is dropped.
 */
package org.galteza.graph2;

import java.awt.GradientPaint;

import org.galteza.util.SuperBitSet;

class Rectangle2 extends Canvas {
    static private String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public Rectangle2(final String name, final Point3D a, final Point3D b,
            final Style style) {
        BoundingBox box = new BoundingBox(a, b);
        SuperBitSet minXEdges = new SuperBitSet(4);
        SuperBitSet maxXEdges = new SuperBitSet(4);
        SuperBitSet maxYEdges = new SuperBitSet(4);
        SuperBitSet minYEdges = new SuperBitSet(4);
        SuperBitSet minZEdges = new SuperBitSet(4);
        SuperBitSet maxZEdges = new SuperBitSet(4);
        // Attribute bit 3 sets bits 3 and 1 of the min-X set, bit 3 of min-Z and bit 1 of max-Z;
        // bit 1 mirrors this onto max-X.
        if (style.getAttributes().get(3)) {
            minXEdges.set(3);
            minXEdges.set(1);
            minZEdges.set(3);
            maxZEdges.set(1);
        }
        if (style.getAttributes().get(1)) {
            maxXEdges.set(3);
            maxXEdges.set(1);
            minZEdges.set(1);
            maxZEdges.set(3);
        }
        // Attribute bit 0 sets all four bits of the max-Y set and bit 0 of each Z and X set; bit 2
        // does the same with min-Y and bit 2.
        if (style.getAttributes().get(0)) {
            maxYEdges.set(0);
            maxYEdges.set(1);
            maxYEdges.set(2);
            maxYEdges.set(3);
            minZEdges.set(0);
            maxZEdges.set(0);
            maxXEdges.set(0);
            minXEdges.set(0);
        }
        if (style.getAttributes().get(2)) {
            minYEdges.set(0);
            minYEdges.set(1);
            minYEdges.set(2);
            minYEdges.set(3);
            minZEdges.set(2);
            maxZEdges.set(2);
            maxXEdges.set(2);
            minXEdges.set(2);
        }
        // The 8 corners of the box, pXYZ with 0 for the minimum and 1 for the maximum of each axis
        Point3D p011 = new Point3D(box.getMinX(), box.getMaxY(), box
                .getMaxZ());
        Point3D p111 = new Point3D(box.getMaxX(), box.getMaxY(), box
                .getMaxZ());
        Point3D p110 = new Point3D(box.getMaxX(), box.getMaxY(), box
                .getMinZ());
        Point3D p010 = new Point3D(box.getMinX(), box.getMaxY(), box
                .getMinZ());
        Point3D p001 = new Point3D(box.getMinX(), box.getMinY(), box
                .getMaxZ());
        Point3D p101 = new Point3D(box.getMaxX(), box.getMinY(), box
                .getMaxZ());
        Point3D p100 = new Point3D(box.getMaxX(), box.getMinY(), box
                .getMinZ());
        Point3D p000 = new Point3D(box.getMinX(), box.getMinY(), box
                .getMinZ());
        // This new Style is built from the given one with its dash pattern removed. The same
        // instance is passed to every face and its attributes are reset before each add.
        Style faceStyle = new Style(style);
        faceStyle.setLineDash(null);
        // The min-Z and max-Z faces need distinct x and y coordinates.
        if (a.getYCoord() != b.getYCoord() && a.getXCoord() != b.getXCoord()) {
            faceStyle.setAttributes(minZEdges);
            add(new Path(name + '\000' + strings[3], p000,
                    p010, p110, p100, faceStyle));
            faceStyle.setAttributes(maxZEdges);
            add(new Path(name + '\000' + strings[4], p101,
                    p111, p011, p001, faceStyle));
        }
        // The max-X and min-X faces need distinct y and z coordinates.
        if (a.getYCoord() != b.getYCoord() && a.getZCoord() != b.getZCoord()) {
            faceStyle.setAttributes(maxXEdges);
            add(new Path(name + '\000' + strings[0], p100,
                    p110, p111, p101, faceStyle));
            faceStyle.setAttributes(minXEdges);
            add(new Path(name + '\000' + strings[2], p001,
                    p011, p010, p000, faceStyle));
        }
        // Only the max-Y face is built here. When the paint is a GradientPaint, the colour is set
        // to the gradient's second colour before this face is added.
        if (a.getXCoord() != b.getXCoord() && a.getZCoord() != b.getZCoord()) {
            faceStyle.setAttributes(maxYEdges);
            if (faceStyle.getPaint() instanceof GradientPaint) {
                faceStyle.setColor(((GradientPaint) faceStyle.getPaint()).getColor2());
            }
            add(new Path(name + '\000' + strings[1], p010,
                    p011, p111, p110, faceStyle));
        }
    }
    /**
     * XORs the only character of a one-character input with a fixed constant.
     */
    static private char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 42;
        }
        return cs;
    }
    /**
     * XORs each character with a key cycling over five values by position, then interns the
     * result.
     */
    static private String decodeString(char[] cs) {
        int c = cs.length;
        for (int i = 0; c > i; i++) {
            cs[i] = (char) (int) (cs[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 29
                    : i % 5 == 2 ? 30 : i % 5 == 3 ? 28 : 42));
        }
        return new String(cs).intern();
    }
}
