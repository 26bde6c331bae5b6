/*
 * A multi-bar series tag that extends TagSeries with bar width and bar depth. Its three names are
 * decoded at class load. Entry 1 is the tag name passed to the superclass, and entries 0 and 2
 * back setBarwidth and setBardepth.
 */
package org.galteza.graph2.tag;

public class TagMultiBarSeries extends TagSeries {

    private static String[] attributeNames = {
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    public TagMultiBarSeries() {
        super(attributeNames[1]);
    }

    public void setBarwidth(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setBardepth(String val) {
        this.setAttribute(attributeNames[2], val);
    }
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Only a lone character is changed here; together with xorDecode's first mask of 13,
            // it is XORed by 76 in total.
            chars[index] ^= 65;
        }

        return chars;
    }

    // Decodes an attribute name by XOR-ing each character with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        // One iteration per character, so the output always has the same length as the input.
        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            char mask;
            switch(i % 5) {
            case 0:
                mask = 13;
                break;
            case 1:
                mask = 117;
                break;
            case 2:
                mask = 114;
                break;
            case 3:
                mask = 15;
                break;
            default:
                mask = 65;
            }

            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
