/*
 * A key/value metadata tag. Three names are decoded into a static table at class load. Entry 2 is
 * passed to Tag as the tag name, and entries 0 and 1 are the attribute names used by setKey and
 * setValue.
 */
package org.galteza.graph2.tag;

public class TagMetaData extends Tag {

    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };

    public TagMetaData() {
        super(attributeNames[2]);
    }

    public void setKey(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setValue(String val) {
        this.setAttribute(attributeNames[1], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Same value, 54, as the key's fifth mask; a single character is XORed with 54 ^ 36 =
            // 18 in total.
            chars[index] ^= 54;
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
                mask = 36;
                break;
            case 1:
                mask = 124;
                break;
            case 2:
                mask = 69;
                break;
            case 3:
                mask = 84;
                break;
            default:
                mask = 54;
            }

            // The cast back to char is needed because c ^ mask is evaluated as an int.
            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
