/*
 * Graph-level tag that gives TagGraph an element name and adds setters for horizontal scale,
 * vertical scale and back wall paint. Each setter stores the raw string under a name taken from
 * attributeNames.
 */
package org.galteza.graph2.tag;

/**
 * The <code>AxesGraph</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagAxesGraph extends TagGraph {
    public TagAxesGraph() {
        super(attributeNames[2]);
    }
    public void setHorizontalscale(String v) {
        // Like the other setters, this goes through Tag.setAttribute, so numeric character
        // references in the value are rewritten first.
        setAttribute(attributeNames[3], v);
    }
    public void setVerticalscale(String v) {
        setAttribute(attributeNames[0], v);
    }
    public void setBackwallpaint(String v) {
        setAttribute(attributeNames[1], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x6b;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 63;break;
                case 1: k = 53;break;
                case 2: k = 40;break;
                case 3: k = 38;break;
                default:k = 107;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Index 2 is the element name and indexes 0, 1 and 3 are attribute names, so the order here
     * must match the indexes used above.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
