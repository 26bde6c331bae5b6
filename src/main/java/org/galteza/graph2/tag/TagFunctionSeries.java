package org.galteza.graph2.tag;

/**
 * JSP Tag for a function series inside a {@link TagGraph &lt;graph:graph&gt;} JSP tag.
 */
public class TagFunctionSeries extends TagLineSeries {

    private static String[] strings = {
            xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), 
        };

    private static char[] toCharBuffer(String s) {
        // Converts the string to a char[], XORing the first char of strings shorter than two chars
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 19;
        }
        return c;
    }

    private static String xorDecode(char[] c) {
        for (int i=0,t=c.length; i<t; i++) {
            switch(i%5) { // XOR each char with a key that repeats every five chars
                case 0: c[i] ^= (char)0x72; break;
                case 1: c[i] ^= (char)0x19; break;
                case 2: c[i] ^= (char)0x13; break;
                case 3: c[i] ^= (char)0x28; break;
                default: c[i] ^= (char)0x13; break;
            }
        }
        return new String(c).intern();
    }

	
	public TagFunctionSeries() { super(strings[3]); }

    public void setConstructor(String s) { setAttribute(strings[5], s); }
    public void setMethod(String s) { setAttribute(strings[4], s); }
    public void setSeries(String s) { setAttribute(strings[2], s); }
    public void setMin(String s) { setAttribute(strings[1], s); }
    public void setMax(String s) { setAttribute(strings[0], s); }
}
