/*
 * Represents a single 3D point as a Drawable that takes part in depth sorting and plane splitting
 * but never paints anything. It keeps its own copy of the point. It lazily builds a one-point
 * bounding box and a horizontal plane through the point, and transform discards both.
 */
package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * Internal class, representing a single point. When rendering, this point
 * will cause nothing to appear.
 */
final class Dot extends Drawable {

    private Point3D point;
    private BoundingBox boundingBox;
    private Plane plane;

    /**
     * Text pieces for toString, each built once at class load by passing a literal through
     * xorChars and then decode.
     */
    private static String[] strings = new String[]{
        decode(xorChars("")),
        decode(xorChars("")),
    };

    Dot(String name, Point3D point) {
        // Copies the point, so later changes to the caller's object don't move the dot; getPoint,
        // though, hands out this internal copy.
        this.point = new Point3D(point);
        setName(name);
    }

    Point3D getPoint() {
        return point;
    }

    boolean isEmpty() {
        return false;
    }

    BoundingBox getBoundingBox(Output output) {
        if (boundingBox == null)
            boundingBox = new BoundingBox(point, point);
        return boundingBox;
    }

    Plane getPlane() {
        // Horizontal plane through the dot with coefficients (0, 0, 1, -z); for a point at z = 5
        // these are (0, 0, 1, -5).
        if (plane == null)
            plane = new Plane(0.0, 0.0, 1.0, - point.getZCoord());
        return plane;
    }
    
    void transform(AffineTransform3D matrix) {
        point.transform(matrix);
        // The cached plane and box describe the old position, so both are cleared and rebuilt on
        // the next request.
        plane = null;
        boundingBox = null;
    }

    public boolean equals(Object o) {
        return o == this;
    }
    
    public String toString() {
        return strings[0]+getName()+strings[1]+point+"";
    }

    Drawable[] split(Plane plane) {
        int side = plane.side(point);
        Drawable[] split = new Drawable[2];
        split[0] = split[1] = null;
        // A side of 1 puts the dot in the first slot and any other value puts it in the second, so
        // exactly one slot is non-null.
        if (side == 1)
            split[0] = this;
        else
            split[1] = this;
        return split;
    }

    void draw(Output output, Graph graph) {
    }

    // Must not allow this to be shown
    boolean isHidden() {
        return true;
    }

    private static char[] xorChars(String s) {
        char[] ch = s.toCharArray();
        // A one-character string gets one extra XOR before decode.
        if (ch.length == 1) 
            ch[0]^=32;
        return ch;
    }
    private static String decode(char[] ch) {
        // XORs each character with one of five keys, chosen by its index modulo 5, then interns
        // the result.
        for (int i=0, len=ch.length; i<len; i++)
          switch (i%5) {
            case 0: ch[i]^=83;
                break;
            case 1: ch[i]^=67;
                break;
            case 2: ch[i]^=67;
                break;
            case 3: ch[i]^=92;
                break;
            default: ch[i]^=32;
                break;
        }
        return new String(ch).intern();
    }
}
