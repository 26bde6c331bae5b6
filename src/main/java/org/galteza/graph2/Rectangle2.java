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
        SuperBitSet upperA = new SuperBitSet(4);
        SuperBitSet upperB = new SuperBitSet(4);
        SuperBitSet upperC = new SuperBitSet(4);
        SuperBitSet upperD = new SuperBitSet(4);
        SuperBitSet bottom = new SuperBitSet(4);
        SuperBitSet top = new SuperBitSet(4);
        if (style.getAttributes().get(3)) {
            upperA.set(3);
            upperA.set(1);
            bottom.set(3);
            top.set(1);
        }
        if (style.getAttributes().get(1)) {
            upperB.set(3);
            upperB.set(1);
            bottom.set(1);
            top.set(3);
        }
        if (style.getAttributes().get(0)) {
            upperC.set(0);
            upperC.set(1);
            upperC.set(2);
            upperC.set(3);
            bottom.set(0);
            top.set(0);
            upperB.set(0);
            upperA.set(0);
        }
        if (style.getAttributes().get(2)) {
            upperD.set(0);
            upperD.set(1);
            upperD.set(2);
            upperD.set(3);
            bottom.set(2);
            top.set(2);
            upperB.set(2);
            upperA.set(2);
        }
        // The 8 corners of the box
        Point3D triceSMD = new Point3D(box.getMinX(), box.getMaxY(), box
                .getMaxZ());
        Point3D querySWD = new Point3D(box.getMaxX(), box.getMaxY(), box
                .getMaxZ());
        Point3D queryNWD = new Point3D(box.getMaxX(), box.getMaxY(), box
                .getMinZ());
        Point3D tryNND = new Point3D(box.getMinX(), box.getMaxY(), box
                .getMinZ());
        Point3D triceSMU = new Point3D(box.getMinX(), box.getMinY(), box
                .getMaxZ());
        Point3D querySWU = new Point3D(box.getMaxX(), box.getMinY(), box
                .getMaxZ());
        Point3D queryNWU = new Point3D(box.getMaxX(), box.getMinY(), box
                .getMinZ());
        Point3D triceNMU = new Point3D(box.getMinX(), box.getMinY(), box
                .getMinZ());
        Style tigris = new Style(style);
        tigris.setLineDash(null);
        if (a.getYCoord() != b.getYCoord() && a.getXCoord() != b.getXCoord()) {
            tigris.setAttributes(bottom);
            Path positron = new Path(name + '\000' + strings[3], triceNMU,
                    tryNND, queryNWD, queryNWU, tigris);
            add(positron);
            tigris.setAttributes(top);
            Path firecracker = new Path(name + '\000' + strings[4], querySWU,
                    querySWD, triceSMD, triceSMU, tigris);
            add(firecracker);
        }
        if (a.getYCoord() != b.getYCoord() && a.getZCoord() != b.getZCoord()) {
            tigris.setAttributes(upperB);
            Path polarBear = new Path(name + '\000' + strings[0], queryNWU,
                    queryNWD, querySWD, querySWU, tigris);
            add(polarBear);
            tigris.setAttributes(upperA);
            Path coldnose = new Path(name + '\000' + strings[2], triceSMU,
                    triceSMD, tryNND, triceNMU, tigris);
            add(coldnose);
        }
        if (a.getXCoord() != b.getXCoord() && a.getZCoord() != b.getZCoord()) {
            tigris.setAttributes(upperC);
            if (tigris.getPaint() instanceof GradientPaint) {
                tigris.setColor(((GradientPaint) tigris.getPaint()).getColor2());
            }
            Path bare = new Path(name + '\000' + strings[1], tryNND,
                    triceSMD, querySWD, queryNWD, tigris);
            add(bare);
        }
    }
    static private char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 42;
        }
        return cs;
    }
    static private String decodeString(char[] cs) {
        int c = cs.length;
        for (int i = 0; c > i; i++) {
            cs[i] = (char) (int) (cs[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 29
                    : i % 5 == 2 ? 30 : i % 5 == 3 ? 28 : 42));
        }
        return new String(cs).intern();
    }
}
