/*
 * Tag for a candle series: TagSeries with its element name taken from attributeNames and one extra
 * setter for bar width.
 */
package org.galteza.graph2.tag;

/**
 * The <code>CandleSeries</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagCandleSeries extends TagSeries {
    public TagCandleSeries() {
        super(attributeNames[1]);
    }
    public void setBarwidth(String v) {
        // The bar width string is stored as given and sent with the element's start event.
        setAttribute(attributeNames[0], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x14;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 14;break;
                case 1: k = 83;break;
                case 2: k = 2;break;
                case 3: k = 70;break;
                default:k = 20;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Entry 1 is the element name and entry 0 the bar width attribute name.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
