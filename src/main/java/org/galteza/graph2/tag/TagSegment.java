/*
 * Describes a segment tag with four double attributes: the constructor passes strings[4] as the
 * element name to the inherited Tag constructor, and each setter hands its value to the inherited
 * setAttribute under a fixed entry of strings.
 */
package org.galteza.graph2.tag;

public class TagSegment extends Tag {

    private static String[] strings = { xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey(""))};

    public TagSegment() { super(strings[4]); }

    public void setStartangle(double x) { setAttribute(strings[0], x); }

    public void setEndangle(double x) { setAttribute(strings[1], x); }

    public void setInner(double x) { setAttribute(strings[3], x); }

    public void setOuter(double x) { setAttribute(strings[2], x); }

    /**
     * Only a one-char input has its char XORed with 0x2c; inputs of any other length reach
     * xorString unchanged.
     */
    private static char[] toCharKey(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= 0x2c;
        return key;
    }

    /**
     * Each char is XORed with a mask picked by its index mod 5, so index 7 uses 40, and the result
     * is interned.
     */
    private static String xorString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 81; break;
                case 1: mask = 26; break;
                case 2: mask = 40; break;
                case 3: mask = 55; break;
                default: mask = 44; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
