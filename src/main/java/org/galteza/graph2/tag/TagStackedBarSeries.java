/*
 * Stacked bar series tag: the constructor gives TagSeries strings[2] as the element name, and
 * setBarwidth and setBardepth store strings under strings[1] and strings[0].
 */
package org.galteza.graph2.tag;

public class TagStackedBarSeries extends TagSeries {

    private static String[] strings = { xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")) };

    public TagStackedBarSeries() {
        super(strings[2]);
    }

    public void setBarwidth(String s) { setAttribute(strings[1], s); }

    public void setBardepth(String s) { setAttribute(strings[0], s); }

    /**
     * Only a one-char input has its char XORed with 0x28.
     */
    private static char[] toCharKey(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= 0x28;
        return key;
    }

    /**
     * The mask is chosen by index mod 5, so index 3 uses 114; the result is interned.
     */
    private static String xorString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 39; break;
                case 1: mask = 10; break;
                case 2: mask = 127; break;
                case 3: mask = 114; break;
                default: mask = 40; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
