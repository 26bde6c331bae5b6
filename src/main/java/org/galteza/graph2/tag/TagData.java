package org.galteza.graph2.tag;

/**
 * JSP Tag to handle one drawable element inside a {@link TagGraph graph} tag.
 */
public class TagData extends Tag {
    private static String[] strings = {
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")),
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")),
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")),
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")),
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")),
            xorString(toCharKey(""))
        };

    private static char[] toCharKey(String s) {
        // Converts the string to a char[], XORing the first char of strings shorter than two chars
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '9';
        }
        return c;
    }

    private static String xorString(char[] c) {
        for (int i=0,t=c.length; i<t; i++) {
            switch(i%5) { // XOR each char with a key that repeats every five chars
                case 0: c[i] ^= 1; break;
                case 1: c[i] ^= 'F'; break;
                case 2: c[i] ^= 'Q'; break;
                case 3: c[i] ^= 19; break;
                default: c[i] ^= '9'; break;
            }
        }
        return new String(c).intern();
    }

	
	/**
	 * Creates a new TagData object.
	 */
	public TagData() { super(strings[9]); }
	
	/**
	 * Set the X value.
	 */
	public void setX(String s) { setAttribute("", s); }
	/**
	 * Set the Y value.
	 */
	public void setY(String s) { setAttribute("", s); }
	/**
	 * Set the minimum value.
	 */
	public void setMin(String s) { setAttribute(strings[16], s); }
	/**
	 * Set the maximum value.
	 */
	public void setMax(String s) { setAttribute(strings[2], s); }
	/**
	 * Set the opening value.
	 */
    public void setOpen(String s) { setAttribute(strings[18], s); }
	/**
	 * Set the closing value.
	 */
    public void setClose(String s) { setAttribute(strings[30], s); }
	/**
	 * Set the "top" value.
	 */
	public void setTop(String s) { setAttribute(strings[22], s); }
	/**
	 * Set the "bottom" value.
	 */
	public void setBottom(String s) { setAttribute(strings[1], s); }
	/**
	 * Set the "middle" value.
	 */
	public void setMiddle(String s) { setAttribute(strings[23], s); }
	/**
	 * Set the "lower" value.
	 */
	public void setLower(String s) { setAttribute(strings[27], s); }
	/**
	 * Set the "upper" value.
	 */
	public void setUpper(String s) { setAttribute(strings[10], s); }
	/**
	 * Set the radius of the marker.
	 */
	public void setRadius(String s) { setAttribute(strings[15], s); }
	/**
	 * Set the x-radius of the marker.
	 */
	public void setXradius(String s) { setAttribute(strings[13], s); }
	/**
	 * Set the y-radius of the marker.
	 */
	public void setYradius(String s) { setAttribute(strings[12], s); }
	/**
	 * Set the horizontal range of the marker.
	 */
	public void setXrange(String s) { setAttribute(strings[3], s); }
	/**
	 * Set the vertical range of the marker.
	 */
	public void setYrange(String s) { setAttribute(strings[17], s); }
	/**
	 * Set the key for this data point.
	 */
	public void setKey(String s) { setAttribute(strings[20], s); }
	/**
	 * Set the value for this data point.
	 */
	public void setValue(String s) { setAttribute(strings[21], s); }
	/**
	 * Set the "extend" value for this data point.
	 */
	public void setExtend(String s) { setAttribute(strings[8], s); }
	/**
		Set an ECMAScript to execute when an object's icon is clicked.
	 */

	public void setOnclick(String s) { setAttribute(strings[24], s); }
	/**
		Set an ECMAScript to execute when an object's icon is double-clicked.
	 */

	public void setOndblclick(String s) { setAttribute(strings[25], s); }
	/**
		Set an ECMAScript to execute when a mouse button is pressed down over an
		object's icon.
	 */

	public void setOnmousedown(String s) { setAttribute(strings[0], s); }
	/**
		Set an ECMAScript to execute when a mouse button is released over an
		object's icon.
	 */

	public void setOnmouseup(String s) { setAttribute(strings[6], s); }
	/**
		Set an ECMAScript to execute when a mouse cursor moves onto an
		object's icon.
	 */

	public void setOnmouseover(String s) { setAttribute(strings[5], s); }
	/**
		Set an ECMAScript to execute when a mouse cursor moves within an
		object's icon.
	 */

	public void setOnmousemove(String s) { setAttribute(strings[14], s); }
	/**
		Set an ECMAScript to execute when a mouse cursor moves off an
		object's icon.
	 */

	public void setOnmouseout(String s) { setAttribute(strings[26], s); }
	/**
		Set an ECMAScript to execute when a key is pressed and released over an
		object's icon.
	 */

	public void setOnkeypress(String s) { setAttribute(strings[19], s); }
	/**
		Set an ECMAScript to execute when a key is pressed down over an
		object's icon.
	 */

	public void setOnkeydown(String s) { setAttribute(strings[28], s); }
	/**
		Set an ECMAScript to execute when a key is released over an
		object's icon.
	 */

	public void setOnkeyup(String s) { setAttribute(strings[29], s); }
	/**
		Set the URL for an object's icon.
	 */

	public void setHref(String s) { setAttribute(strings[4], s); }
	/**
		Set the target attribute for the URL for an object's icon.
	 */

	public void setTarget(String s) { setAttribute(strings[7], s); }
	/**
		Set the title for this object.
	 */

	public void setTitle(String s) { setAttribute(strings[11], s); }
}
