/*
 * Tag for a bar series on top of TagSeries, with setters for round bars, bar width, bar depth and
 * label format. Each setter saves its string under a name taken from attributeNames.
 */
package org.galteza.graph2.tag;

/**
 * The <code>BarSeries</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagBarSeries extends TagSeries {
    public TagBarSeries() {
        // Entry 3 is passed up as the element name that Tag reports in its start and end events.
        super(attributeNames[3]);
    }
    public void setRoundbars(String v) {
        setAttribute(attributeNames[2], v);
    }
    public void setBarwidth(String v) {
        setAttribute(attributeNames[0], v);
    }
    public void setBardepth(String v) {
        setAttribute(attributeNames[1], v);
    }
    public void setLabelformat(String v) {
        setAttribute(attributeNames[4], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x34;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 86;break;
                case 1: k = 77;break;
                case 2: k = 100;break;
                case 3: k = 14;break;
                default:k = 52;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Positions 0, 1, 2 and 4 name the four attributes and position 3 the element, so entries must
     * not be reordered.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
