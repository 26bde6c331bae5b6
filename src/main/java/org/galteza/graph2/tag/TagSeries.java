/*
 * Base for the series tags: each subclass passes its own element name up through the constructor,
 * and the final setPos and setName store string attributes under entries of this class's private
 * strings table.
 */
package org.galteza.graph2.tag;

public abstract class TagSeries extends Tag {

    private static String[] strings = { xorString(toCharKey("")), xorString(toCharKey("")) };

    public TagSeries(final String tagName) { super(tagName); }

    public final void setPos(String s) { setAttribute(strings[1], s); }

    public final void setName(String s) { setAttribute(strings[0], s); }

    private static char[] toCharKey(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= 0x3f;
        return key;
    }

    /**
     * Masks cycle every five chars by index, so index 5 uses 27 again, and the result is interned.
     */
    private static String xorString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 27; break;
                case 1: mask = 69; break;
                case 2: mask = 53; break;
                case 3: mask = 31; break;
                default: mask = 63; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
