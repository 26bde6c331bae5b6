/*
 * Packs a vertical choice (mask bits 6 to 9) and a horizontal choice (mask bits 10 to 12) into one
 * int. The is-tests mask one group and require exactly one flag in it. The with-methods keep the
 * other group and replace this one. Example: TOP|LEFT is 0x440, and withRight turns it into 0x40 +
 * 0x800 = 0x840.
 */
package org.galteza.graph2;

/**
 * Alignment constants 
 */
final public class Align {
    public static final int TOP = 1 << 6;
    public static final int BOTTOM = 1 << 7;
    public static final int MIDDLE = 1 << 8;
    public static final int LEFT = 1 << 10;
    public static final int RIGHT = 1 << 11;
    public static final int CENTER = 1 << 12;

    private Align() {
    }

    static boolean isLeft(int align) {
        // A value with both LEFT and RIGHT set matches none of the horizontal tests.
        return (align & 0x1c00) == LEFT;
    }
    static boolean isRight(int align) {
        return (align & 0x1c00) == RIGHT;
    }
    static boolean isCenterX(int align) {
        return (align & 0x1c00) == CENTER;
    }
    static boolean isTop(int align) {
        return (align & 0x03c0) == TOP;
    }
    static boolean isBottom(int align) {
        return (align & 0x03c0) == BOTTOM;
    }
    static boolean isMiddle(int align) {
        return (align & 0x03c0) == MIDDLE;
    }
    static boolean hasHorizontal(int a) {
        return (a & 0x1c00) != 0;
    }
    static boolean hasVertical(int a) {
        return (a & 0x03c0) != 0;
    }
    static int withTop(int a) {
        // Any earlier vertical flag is discarded before TOP is added, so adding cannot carry into
        // another bit.
        return (a & 0x1c00) + TOP;
    }
    static int withMiddle(int a) {
        return (a & 0x1c00) + MIDDLE;
    }
    static int withBottom(int a) {
        return (a & 0x1c00) + BOTTOM;
    }
    static int withLeft(int a) {
        return (a & 0x03c0) + LEFT;
    }
    static int withCenter(int a) {
        return (a & 0x03c0) + CENTER;
    }
    static int withRight(int a) {
        return (a & 0x03c0) + RIGHT;
    }
}
