/*
 * A line-series tag that adds depth, a maximum data-point count, and link, title and event
 * attributes to TagSeries. Sixteen names are decoded once into a static array by toCharBuffer and
 * decodeAttributeName. The no-argument constructor uses entry 3 as the tag name, while the String
 * constructor lets the caller supply the name directly. Every other entry backs exactly one
 * setter.
 */
package org.galteza.graph2.tag;

public class TagLineSeries extends TagSeries {
    
    /**
     * Each literal is decoded on its own; setters look entries up by position, so reordering this
     * list remaps them without any compile error.
     */
    private static String[] attributeNames = {
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer("")),
        decodeAttributeName(toCharBuffer(""))
    };

    public TagLineSeries() {
        super(attributeNames[3]);
    }
    
    /**
     * Bypasses the table, so a tag built this way carries whatever name the caller passes, with
     * the same setters available.
     */
    public TagLineSeries(String name) {
        super(name);
    }

    public void setDepth(String val) {
        this.setAttribute(attributeNames[14], val);
    }

    public void setMaxdatapoints(int val) {
        // The only setter here that takes an int; it passes the value to setAttribute unchanged
        // rather than converting it to a String first.
        this.setAttribute(attributeNames[5], val);
    }

    public void setOnclick(String val) {
        this.setAttribute(attributeNames[2], val);
    }

    public void setOndblclick(String val) {
        this.setAttribute(attributeNames[7], val);
    }

    public void setOnmousedown(String val) {
        this.setAttribute(attributeNames[0], val);
    }

    public void setOnmouseup(String val) {
        this.setAttribute(attributeNames[10], val);
    }

    public void setOnmouseover(String val) {
        this.setAttribute(attributeNames[6], val);
    }

    public void setOnmousemove(String val) {
        this.setAttribute(attributeNames[15], val);
    }

    public void setOnmouseout(String val) {
        this.setAttribute(attributeNames[1], val);
    }

    public void setOnkeypress(String val) {
        this.setAttribute(attributeNames[13], val);
    }

    public void setOnkeydown(String val) {
        this.setAttribute(attributeNames[11], val);
    }

    public void setOnkeyup(String val) {
        this.setAttribute(attributeNames[9], val);
    }

    public void setHref(String val) {
        this.setAttribute(attributeNames[12], val);
    }

    public void setTarget(String val) {
        this.setAttribute(attributeNames[8], val);
    }

    public void setTitle(String val) {
        this.setAttribute(attributeNames[4], val);
    }
    
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // Acts only on single-character input, XORing it with 95; decodeAttributeName then
            // XORs index 0 with 96, a net 63.
            chars[index] ^= 95;
        }

        return chars;
    }

    // Decodes an attribute name by XOR-ing each character with a repeating five-value key.
    private static String decodeAttributeName(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        // Each pass reads, masks and writes back one element in place; for a length of 12,
        // positions 10 and 11 reuse masks 96 and 112.
        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            char mask;
            switch(i % 5) {
            case 0:
                mask = 96;
                break;
            case 1:
                mask = 112;
                break;
            case 2:
                mask = 63;
                break;
            case 3:
                mask = 93;
                break;
            default:
                mask = 95;
            }

            target[index] = (char)(c ^ mask);
        }

        // new String copies the decoded buffer, and intern swaps that copy for the pooled
        // canonical instance.
        return (new String(buffer)).intern();
    }
    
}
