/*
 * Tag for a box-and-whisker series on top of TagSeries. Its seven setters cover shoulder, waist,
 * serif, whisker and bar widths, bar depth and label format. Every setter stores its value as text
 * through Tag.setAttribute, and entry 2 of attributeNames is the element name.
 */
package org.galteza.graph2.tag;

/**
 * The <code>BoxWhiskerSeries</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagBoxWhiskerSeries extends TagSeries {
    public TagBoxWhiskerSeries() {
        super(attributeNames[2]);
    }
    public void setShoulderwidth(String v) {
        // The values are not parsed here; whatever string the page supplies is what the graph
        // receives.
        setAttribute(attributeNames[1], v);
    }
    public void setWaistwidth(String v) {
        setAttribute(attributeNames[3], v);
    }
    public void setSerifwidth(String v) {
        setAttribute(attributeNames[5], v);
    }
    public void setWhiskerwidth(String v) {
        setAttribute(attributeNames[0], v);
    }
    public void setBarwidth(String v) {
        setAttribute(attributeNames[4], v);
    }
    public void setBardepth(String v) {
        setAttribute(attributeNames[7], v);
    }
    public void setLabelformat(String v) {
        setAttribute(attributeNames[6], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x4b;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 124;break;
                case 1: k = 93;break;
                case 2: k = 40;break;
                case 3: k = 32;break;
                default:k = 75;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Eight entries, one for each of the seven setters plus the element name at index 2.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
