/*
 * Tag for an axis inside a graph. Its eleven setters each store their string under a name taken
 * from attributeNames, and Tag sends them all with the axis element's start event. The element
 * name itself is entry 1 of the same array.
 */
package org.galteza.graph2.tag;

/**
 * The <code>Axis</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagAxis extends Tag {
    public TagAxis() {
        super(attributeNames[1]);
    }
    public void setType(String v) {
        // Setters can run in any order; each one only adds or replaces its own pair in the tag's
        // attribute list.
        setAttribute(attributeNames[10], v);
    }
    public void setPos(String v) {
        setAttribute(attributeNames[11], v);
    }
    public void setMin(String v) {
        setAttribute(attributeNames[7], v);
    }
    public void setMax(String v) {
        setAttribute(attributeNames[2], v);
    }
    public void setWallpaint(String v) {
        setAttribute(attributeNames[3], v);
    }
    public void setZerointersection(String v) {
        setAttribute(attributeNames[6], v);
    }
    public void setBarsatnoon(String v) {
        setAttribute(attributeNames[9], v);
    }
    public void setBarwidth(String v) {
        setAttribute(attributeNames[0], v);
    }
    public void setStretchends(String v) {
        setAttribute(attributeNames[5], v);
    }
    public void setDensity(String v) {
        setAttribute(attributeNames[8], v);
    }
    public void setToothlength(String v) {
        setAttribute(attributeNames[4], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x78;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 99;break;
                case 1: k = 113;break;
                case 2: k = 50;break;
                case 3: k = 36;break;
                default:k = 120;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * All twelve entries are used: index 1 names the element, and the other eleven match the
     * setters one to one by position.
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
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
