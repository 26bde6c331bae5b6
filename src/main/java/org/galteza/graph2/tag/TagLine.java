/*
 * A line tag with endpoints x1, y1, x2 and y2, a name, and x and y. Six names are decoded into a
 * static table at class load. The constructor passes entry 4 to Tag as the tag name, and the five
 * remaining entries back setX1, setX2, setY1, setY2 and setName.
 */
package org.galteza.graph2.tag;

public class TagLine extends Tag {

    private static String[] attributeNames = {
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey(""))
    };

    public TagLine() {
        super(attributeNames[4]);
    }

    public void setX(String val) {
        // Like setY, uses a literal attribute name rather than a table entry.
        this.setAttribute("", val);
    }

     public void setY(String val) {
        this.setAttribute("", val);
     }

     public void setX1(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setX2(String val) {
        this.setAttribute(attributeNames[5], val);
    }

    public void setY1(String val) {
        this.setAttribute(attributeNames[1], val);
    }

    public void setY2(String val) {
        this.setAttribute(attributeNames[3], val);
    }

    public void setName(String val) {
        this.setAttribute(attributeNames[2], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // A one-character input ends up XORed with 55 ^ 2 = 53, since xorString's index-0 mask
            // is 2.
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
            // The key repeats every five characters: positions 0, 5, 10 and so on all use mask 2.
            switch(i % 5) {
            case 0:
                mask = 2;
                break;
            case 1:
                mask = 96;
                break;
            case 2:
                mask = 1;
                break;
            case 3:
                mask = 125;
                break;
            default:
                mask = 55;
            }

            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
