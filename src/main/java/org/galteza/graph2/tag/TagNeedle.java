/*
 * A needle tag shaped by angle, by start, waist and end positions with a width for each, and by an
 * arrow setting. Nine names are decoded into a static array as the class loads. The constructor
 * passes the last entry, 8, to Tag as the tag name, and the eight setters each write one of
 * entries 0 to 7.
 */
package org.galteza.graph2.tag;

public class TagNeedle extends Tag {

    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey(""))
        ,xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey(""))
    };

    public TagNeedle() {
        // Reads index 8, so the table needs all nine entries before any instance can be built.
        super(attributeNames[8]);
    }

    public void setAngle(String val) {
        this.setAttribute(attributeNames[1], val);
    }

    public void setStart(String val) {
        this.setAttribute(attributeNames[6], val);
    }

    public void setWaist(String val) {
        this.setAttribute(attributeNames[2], val);
    }

    public void setEnd(String val) {
        this.setAttribute(attributeNames[4], val);
    }

    public void setStartwidth(String val) {
        // The width setters map to 3, 7 and 0, not next to their position setters' 6, 2 and 4;
        // mixing them up swaps attributes without any error.
        this.setAttribute(attributeNames[3], val);
    }

    public void setWaistwidth(String val) {
        this.setAttribute(attributeNames[7], val);
    }

    public void setEndwidth(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setArrow(String val) {
        this.setAttribute(attributeNames[5], val);
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Net mask for a one-character input is 49 ^ 126 = 79.
            chars[index] ^= 49;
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
                mask = 126;
                break;
            case 1:
                mask = 35;
                break;
            case 2:
                mask = 83;
                break;
            case 3:
                mask = 44;
                break;
            default:
                mask = 49;
            }

            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
