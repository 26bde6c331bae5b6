/*
 * A pie-graph tag that extends TagGraph with depth, slice size, doughnut, othername and
 * otherpercent attributes. Six names are decoded into a static table at class load. Entry 1
 * becomes the tag name, and the other five each back one setter.
 */
package org.galteza.graph2.tag;

public class TagPieGraph extends TagGraph {

    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey(""))
    };

    public TagPieGraph() {
        super(attributeNames[1]);
    }

    public void setDepth(String val) {
        this.setAttribute(attributeNames[4], val);
    }

    public void setSlicesize(String val) {
        this.setAttribute(attributeNames[3], val);
    }

    public void setOthername(String val) {
        this.setAttribute(attributeNames[2], val);
    }

    public void setOtherpercent(String val) {
        // Stores the value as given; this class does no numeric check on it.
        this.setAttribute(attributeNames[0], val);
    }

    public void setDoughnut(String val) {
        this.setAttribute(attributeNames[5], val);
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // A single character gets 17 here and 79 in xorString at index 0, a net XOR of 94.
            chars[index] ^= 17;
        }

        return chars;
    }

    // Decodes an attribute name by XOR-ing each character with a repeating five-value key.
    private static String xorString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            char mask;
            switch(i % 5) {
            case 0:
                mask = 79;
                break;
            case 1:
                mask = 13;
                break;
            case 2:
                mask = 86;
                break;
            case 3:
                mask = 42;
                break;
            default:
                mask = 17;
            }

            target[index] = (char)(c ^ mask);
        }

        // The interned result means the stored name is the canonical pooled String.
        return (new String(buffer)).intern();
    }

}
