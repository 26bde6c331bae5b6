/*
 * Tag for a bubble series that adds nothing to TagSeries except its element name, which comes from
 * a single string constant.
 */
package org.galteza.graph2.tag;

/**
 * The <code>BubbleSeries</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagBubbleSeries extends TagSeries {
    public TagBubbleSeries() {
        // attributeName is set during class initialization, which finishes before any constructor
        // runs, so the value passed here is already built.
        super(attributeName);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x6d;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 56;break;
                case 1: k = 41;break;
                case 2: k = 6;break;
                case 3: k = 54;break;
                default:k = 109;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * It is a single field rather than an array because this tag sets no attributes of its own.
     */
    private static final String attributeName = xorString(toCharKey(""));
}
