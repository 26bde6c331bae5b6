/*
 * A tag for a run of labels, set by start and end angles, step, distance, label format, rotation,
 * and start and end values. Its nine names are decoded into a static array when the class loads.
 * Entry 7 becomes the tag name in the constructor, and the other eight each back one setter.
 */
package org.galteza.graph2.tag;

public class TagLabels extends Tag {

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
    };

    public TagLabels() {
        super(attributeNames[7]);
    }

    public void setStartangle(String val) {
        this.setAttribute(attributeNames[1], val);
    }

     public void setEndangle(String val) {
        this.setAttribute(attributeNames[5], val);
     }

     public void setStep(String val) {
        this.setAttribute(attributeNames[8], val);
    }

    public void setDistance(String val) {
        this.setAttribute(attributeNames[4], val);
    }

    public void setLabelformat(String val) {
        // These setters go through this.setAttribute, so an override of setAttribute in a subclass
        // would also receive these calls.
        this.setAttribute(attributeNames[0], val);
    }

    public void setRotate(String val) {
        this.setAttribute(attributeNames[2], val);
    }

    public void setStartvalue(String val) {
        this.setAttribute(attributeNames[6], val);
    }

    public void setEndvalue(String val) {
        this.setAttribute(attributeNames[3], val);
    }
    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            int index = 0;
            // With one input character, index 0 is XORed with 99 here and with 25 in xorString, a
            // net mask of 122.
            chars[index] ^= 99;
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
                mask = 25;
                break;
            case 1:
                mask = 18;
                break;
            case 2:
                mask = 102;
                break;
            case 3:
                mask = 61;
                break;
            default:
                mask = 99;
            }

            // Every mask is below 128, so the XOR alters only the low seven bits and leaves the
            // higher bits of the char as they were.
            target[index] = (char)(c ^ mask);
        }

        return (new String(buffer)).intern();
    }
    
}
