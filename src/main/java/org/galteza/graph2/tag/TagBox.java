/*
 * Tag for a box defined by two x and two y coordinates and a name. Each of the five setters stores
 * the raw string as an element attribute, and the element name is entry 5 of attributeNames.
 */
package org.galteza.graph2.tag;

/**
 * The <code>Box</code> graph tag.
 * 
 * @see TagGraph
 */
public class TagBox extends Tag {
    public TagBox() {
        super(attributeNames[5]);
    }
    public void setX1(String v) {
        setAttribute(attributeNames[0], v);
    }
    public void setX2(String v) {
        setAttribute(attributeNames[1], v);
    }
    public void setY1(String v) {
        setAttribute(attributeNames[2], v);
    }
    public void setY2(String v) {
        setAttribute(attributeNames[4], v);
    }
    public void setName(String v) {
        // Unlike FontTag, the name here is not kept in a field; it is sent to the graph as an
        // attribute.
        setAttribute(attributeNames[3], v);
    }
    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x5b;
        }
        return c;
    }
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 52;break;
                case 1: k = 35;break;
                case 2: k = 89;break;
                case 3: k = 74;break;
                default:k = 91;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Indexes 0 to 4 are attribute names used by the setters and index 5 is the element name.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    
}
