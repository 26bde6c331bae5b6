/*
 * A marker tag that sets type, name, size, rotation, distance and angle, along with link, title,
 * and mouse and key event attributes. Twenty names are decoded into a static array when the class
 * is initialized. The constructor passes entry 2 to Tag as the tag name, and each of the other
 * nineteen entries is written by one setter through this.setAttribute. setX and setY are the
 * exceptions: they name their attribute with a literal.
 */
package org.galteza.graph2.tag;

public class TagMarker extends Tag {

    /**
     * Must hold at least twenty entries, since setOnmouseover reads index 19; a shorter array
     * makes that setter throw ArrayIndexOutOfBoundsException.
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
        xorString(toCharKey(""))
    };

    public TagMarker() {
        super(attributeNames[2]);
    }

    public void setX(String val) {
        // Literal attribute name; not looked up in attributeNames.
        this.setAttribute("", val);
    }

    public void setY(String val) {
        this.setAttribute("", val);
    }

    public void setType(String val) {
        this.setAttribute(attributeNames[5], val);
    }

    public void setName(String val) {
        this.setAttribute(attributeNames[10], val);
    }

    public void setSize(String val) {
        this.setAttribute(attributeNames[11], val);
    }

    public void setRotate(String val) {
        // Rotation and angle map to entries 17 and 18, far from the other geometry setters; the
        // index, not the order of the methods, decides the name.
        this.setAttribute(attributeNames[17], val);
    }

    public void setDistance(String val) {
        this.setAttribute(attributeNames[9], val);
    }

    public void setAngle(String val) {
        this.setAttribute(attributeNames[18], val);
    }

    public void setOnclick(String val) {
        this.setAttribute(attributeNames[16], val);
    }

    public void setOndblclick(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setOnmousedown(String val) {
        this.setAttribute(attributeNames[7], val);
    }

    public void setOnmouseup(String val) {
        this.setAttribute(attributeNames[6], val);
    }

    public void setOnmouseover(String val) {
        this.setAttribute(attributeNames[19], val);
    }

    public void setOnmousemove(String val) {
        this.setAttribute(attributeNames[1], val);
    }

    public void setOnmouseout(String val) {
        this.setAttribute(attributeNames[3], val);
    }

    public void setOnkeypress(String val) {
        this.setAttribute(attributeNames[12], val);
    }

    public void setOnkeydown(String val) {
        this.setAttribute(attributeNames[4], val);
    }

    public void setOnkeyup(String val) {
        this.setAttribute(attributeNames[15], val);
    }

    public void setHref(String val) {
        this.setAttribute(attributeNames[14], val);
    }

    public void setTarget(String val) {
        this.setAttribute(attributeNames[8], val);
    }

    public void setTitle(String val) {
        this.setAttribute(attributeNames[13], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Single-character input only; its net mask becomes 54 ^ 50 = 4 once xorString applies
            // its index-0 mask.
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
            // XOR with the same key undoes itself, so passing the output back through this method
            // restores the input.
            switch(i % 5) {
            case 0:
                mask = 50;
                break;
            case 1:
                mask = 114;
                break;
            case 2:
                mask = 3;
                break;
            case 3:
                mask = 98;
                break;
            default:
                mask = 54;
            }

            target[index] = (char)(c ^ mask);
        }

        // Because of intern, equal names produced by different tag classes resolve to one shared
        // String instance.
        return (new String(buffer)).intern();
    }
    
}
