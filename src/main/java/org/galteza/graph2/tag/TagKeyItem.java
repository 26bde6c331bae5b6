/*
 * Defines a tag with a table of four attribute names decoded once at class load. The constructor
 * passes entry 1 to Tag as the tag name. setSeries, setMarker and setSize write entries 2, 0 and 3
 * through setAttribute.
 */
package org.galteza.graph2.tag;

public class TagKeyItem extends Tag {
    
    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey(""))
    };

    public TagKeyItem() {
        super(attributeNames[1]);
    }
    
    public void setSeries(String val) {
        super.setAttribute(attributeNames[2], val);
    }

    public void setMarker(String val) {
        super.setAttribute(attributeNames[0], val);
    }

    public void setSize(String val) {
        super.setAttribute(attributeNames[3], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Runs only when the input has exactly one character; its mask, 55, equals the key's
            // fifth value, so such a character ends up XORed with 55 ^ 99 = 84 overall.
            chars[index] ^= 55;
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
                mask = 99;
                break;
            case 1:
                mask = 113;
                break;
            case 2:
                mask = 13;
                break;
            case 3:
                mask = 19;
                break;
            default:
                mask = 55;
            }

            target[index] = (char)(c ^ mask);
        }

        // intern returns the pooled instance, so decoding the same text twice yields the same
        // String object.
        return (new String(buffer)).intern();
    }
    
}
