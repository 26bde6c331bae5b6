/*
 * Tick tag with six double attributes: the constructor passes strings[1] as the element name to
 * Tag, and each setter stores its value through the inherited setAttribute under a distinct entry
 * of strings, covering indexes 0 and 2 to 6.
 */
package org.galteza.graph2.tag;

public class TagTick extends Tag {

    private static String[] strings = { xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey(""))};

    public TagTick() { super(strings[1]); }

    public void setStartangle(double x) { setAttribute(strings[4], x); }

    public void setEndangle(double x) { setAttribute(strings[2], x); }

    public void setAngle(double x) { setAttribute(strings[0], x); }

    public void setInner(double x) { setAttribute(strings[5], x); }

    public void setOuter(double x) { setAttribute(strings[3], x); }

    public void setStep(double x) { setAttribute(strings[6], x); }

    /**
     * Only a one-char input has its char XORed with 0x13 before xorString.
     */
    private static char[] toCharKey(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= 0x13;
        return key;
    }

    /**
     * Each char is XORed with a mask picked by index mod 5, so index 9 uses 19; the result is
     * interned.
     */
    private static String xorString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 117; break;
                case 1: mask = 70; break;
                case 2: mask = 105; break;
                case 3: mask = 14; break;
                default: mask = 19; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
