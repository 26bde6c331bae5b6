package org.galteza.graph2.tag;

/**
 * JSP Tag to handle an image element inside a {@link TagGraph graph} tag.
 */
public class TagImage extends Tag {
    private static String[] strings = {
            xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey(""))
        };

    private static char[] toCharKey(String s) {
        // Converts the string to a char[], XORing the first char of strings shorter than two chars
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'c';
        }
        return c;
    }

    private static String xorString(char[] c) {
        for (int i=0,t=c.length; i<t; i++) {
            switch(i%5) { // XOR each char with a key that repeats every five chars
                case 0: c[i] ^= (char)0x42; break;
                case 1: c[i] ^= (char)0xe; break;
                case 2: c[i] ^= (char)0x4f; break;
                case 3: c[i] ^= (char)0x61; break;
                default: c[i] ^= (char)0x63; break;
            }
        }
        return new String(c).intern();
    }

	
	/**
	 * Creates a new TagImage object
	 */
	public TagImage() {	super(strings[4]); }

	/**
	 * Set the X value of the image
	 */
	public void setX(String s) { setAttribute("", s); }

	/**
	 * Set the Y value of the image
	 */
	public void setY(String s) { setAttribute("", s); }

	/**
	 * Set the URL of the image to use
	 */
	public void setSrc(String s) { setAttribute(strings[3], s); }

	/**
	 * Set the name of the image
	 */
	public void setName(String s) { setAttribute(strings[15], s); }

	/**
	 * Set the distance of the image
	 */
	public void setDistance(String s) { setAttribute(strings[10], s); }

	/**
	 * Set the angle of the image
	 */
	public void setAngle(String s) { setAttribute(strings[5], s); }

	/**
	 * Sets the code to execute when the component is clicked
	 */
	public void setOnclick(String s) { setAttribute(strings[13], s); }

	/**
	 * Sets the code to execute when the component is double-clicked
	 */
	public void setOndblclick(String s) { setAttribute(strings[16], s); }

	/**
	 * Sets the code to execute when the mouse button is pushed down over the component
	 */
	public void setOnmousedown(String s) { setAttribute(strings[1], s); }

	/**
	 * Sets the code to execute when the mouse button is released over the component
	 */
	public void setOnmouseup(String s) { setAttribute(strings[9], s); }

	/**
	 * Sets the code to execute when the mouse moves over the component
	 */
	public void setOnmouseover(String s) { setAttribute(strings[6], s); }

	/**
	 * Sets the code to execute when the mouse moves within the component
	 */
	public void setOnmousemove(String s) { setAttribute(strings[12], s); }

	/**
	 * Sets the code to execute when the mouse moves away from the component
	 */
	public void setOnmouseout(String s) { setAttribute(strings[2], s); }

	/**
	 * Sets the code to execute when a key is pressed and released.
	 */
	public void setOnkeypress(String s) { setAttribute(strings[17], s); }

	/**
	 * Sets the code to execute when a key is pressed.
	 */
	public void setOnkeydown(String s) { setAttribute(strings[14], s); }

	/**
	 * Sets the code to execute when a key is released.
	 */
	public void setOnkeyup(String s) { setAttribute(strings[8], s); }

	/**
	 * Sets the hyperlink for the image
	 */
	public void setHref(String s) { setAttribute(strings[0], s); }

	/**
	 * Sets the target for the image's hyperlink
	 */
	public void setTarget(String s) { setAttribute(strings[7], s); }

	/**
	 * Sets the title of the image
	 */
	public void setTitle(String s) { setAttribute(strings[11], s); }
}
