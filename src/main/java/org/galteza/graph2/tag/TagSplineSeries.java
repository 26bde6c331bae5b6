/*
 * Spline series tag with sixteen string attributes: the constructor passes strings[6] to TagSeries
 * as the element name, and each setter forwards its value to the inherited setAttribute under its
 * own entry of strings. This private table is separate from the TagSeries table of the same name.
 */
package org.galteza.graph2.tag;

public class TagSplineSeries extends TagSeries {

    /**
     * Seventeen entries, each index used once: index 6 for the element name and the other sixteen
     * by the setters, in an order unlike the setters' order, so reordering the table means
     * rechecking every index.
     */
    private static String[] strings = { xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")) };

    public TagSplineSeries() {
        super(strings[6]);
    }

    public void setDepth(String s) { setAttribute(strings[15], s); }

    public void setSpline(String s) { setAttribute(strings[8], s); }

    public void setSeries(String s) { setAttribute(strings[2], s); }

    public void setOnclick(String s) { setAttribute(strings[1], s); }

    public void setOndblclick(String s) { setAttribute(strings[11], s); }

    public void setOnmousedown(String s) { setAttribute(strings[12], s); }

    public void setOnmouseup(String s) { setAttribute(strings[16], s); }

    public void setOnmouseover(String s) { setAttribute(strings[10], s); }

    public void setOnmousemove(String s) { setAttribute(strings[7], s); }

    public void setOnmouseout(String s) { setAttribute(strings[4], s); }

    public void setOnkeypress(String s) { setAttribute(strings[13], s); }

    public void setOnkeydown(String s) { setAttribute(strings[3], s); }

    public void setOnkeyup(String s) { setAttribute(strings[0], s); }

    public void setHref(String s) { setAttribute(strings[5], s); }

    public void setTarget(String s) { setAttribute(strings[9], s); }

    public void setTitle(String s) { setAttribute(strings[14], s); }

    /**
     * A one-char input has its char XORed with 0x31 before xorString runs.
     */
    private static char[] toCharKey(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= 0x31;
        return key;
    }

    /**
     * Masks repeat every five positions, so index 8 uses 42, and the result is interned.
     */
    private static String xorString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 12; break;
                case 1: mask = 77; break;
                case 2: mask = 45; break;
                case 3: mask = 42; break;
                default: mask = 49; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
