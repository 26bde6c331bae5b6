package org.galteza.graph2.tag;

/**
 * JSP Tag representing a {@link org.galteza.graph2.DialGraph}.
 */
public class TagDialGraph extends TagGraph {
    private static String[] strings = {
            xorString(toCharKey("")), xorString(toCharKey("")), 
        };

    private static char[] toCharKey(String s) {
        // Converts the string to a char[], XORing the first char of strings shorter than two chars
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'x';
        }
        return c;
    }

    private static String xorString(char[] c) {
        for (int i=0,t=c.length; i<t; i++) {
            switch(i%5) { // XOR each char with a key that repeats every five chars
                case 0: c[i] ^= 30; break;
                case 1: c[i] ^= ','; break;
                case 2: c[i] ^= 'X'; break;
                case 3: c[i] ^= 'V'; break;
                default: c[i] ^= 'x'; break;
            }
        }
        return new String(c).intern();
    }

	
	public TagDialGraph() { super(strings[1]); }
	
    public void setSlicesize(String s) { setAttribute(strings[0], s); }
}
