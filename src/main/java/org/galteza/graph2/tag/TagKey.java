/*
 * Builds a tag element whose own name and attribute names come from a static table filled when the
 * class loads. Each entry is made by passing a literal through toCharKey, which changes only
 * one-character input, and then through xorString, which XORs every character with a
 * position-dependent mask and interns the result. The constructor hands one entry to the Tag
 * superclass as the tag name. Each remaining setter stores its value under a different entry
 * through setAttribute, so all eight entries are used exactly once.
 */
package org.galteza.graph2.tag;

public class TagKey extends Tag {

    /**
     * Entries are read by position only, so reordering this list silently changes which name each
     * setter writes.
     */
    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };

    public TagKey() {
        super(attributeNames[5]);
    }

    public void setX(String val) {
        // Names the attribute with a literal rather than a table entry, as setY also does.
        super.setAttribute("", val);
    }

    public void setY(String val) {
        super.setAttribute("", val);
    }

    public void setAlign(String val) {
        super.setAttribute(attributeNames[0], val);
    }

    public void setMargin(String val) {
        super.setAttribute(attributeNames[1], val);
    }

    public void setPadding(String val) {
        super.setAttribute(attributeNames[2], val);
    }

    public void setBoxratio(String val) {
        super.setAttribute(attributeNames[3], val);
    }

    public void setMaxwidth(String val) {
        super.setAttribute(attributeNames[7], val);
    }

    public void setVerticaladvance(String val) {
        super.setAttribute(attributeNames[6], val);
    }

    public void setTextcolor(String val) {
        super.setAttribute(attributeNames[4], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // For a one-character input, this XOR and xorString's index-0 mask both apply, so the
            // character changes by 126 ^ 22 = 104 in total.
            chars[index] ^= 126;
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
                mask = 22;
                break;
            case 1:
                mask = 47;
                break;
            case 2:
                mask = 5;
                break;
            case 3:
                mask = 91;
                break;
            default:
                mask = 126;
            }

            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
