/*
 * A scatter-series tag that extends TagSeries with point type, size and rotation. Four names are
 * decoded into a static array on class load. Entry 1 is passed to the superclass as the tag name,
 * and entries 2, 0 and 3 back setType, setSize and setRotate.
 */
package org.galteza.graph2.tag;

public class TagScatterSeries extends TagSeries {

    /**
     * Each of the four entries is used exactly once; an added entry needs a matching index in a
     * setter.
     */
    private static String[] attributeNames = {
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    ,xorDecode(toCharBuffer(""))
    };

    public TagScatterSeries() {
        super(attributeNames[1]);
    }

    public void setType(String val) {
        this.setAttribute(attributeNames[2], val);
    }

    public void setSize(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setRotate(String val) {
        this.setAttribute(attributeNames[3], val);
    }
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Applies only to a single character; with xorDecode's index-0 mask of 30, the net
            // change is 86 ^ 30 = 72.
            chars[index] ^= 86;
        }

        return chars;
    }

    // Decodes an attribute name by XOR-ing each character with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            char mask;
            switch(i % 5) {
            case 0:
                mask = 30;
                break;
            case 1:
                mask = 52;
                break;
            case 2:
                mask = 106;
                break;
            case 3:
                mask = 31;
                break;
            default:
                mask = 86;
            }

            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
