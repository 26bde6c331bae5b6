/*
 * Holds twelve integer counters and renders them as text, with toString placing a label from the
 * static strings table before each value. The counters start at zero and are only read here.
 */
package org.galteza.graph2;

/**
 * Internal representation of element counts.
 */
class ElementCounts {
    int primary;
    int secondary;
    int tertiary = 0;
    int quaternary;
    int quinary;
    int senary;
    int septenary;
    int octonary;
    int nonary;
    int denary;
    int undenary;
    int duodenary;
    /**
     * Twelve labels, built once when the class is loaded by the two decoding helpers below.
     */
    static private String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Return a list of keys and values.
     *
     * @return A string.
     */
    public String toString() {
        // The labels are not used in array order: the counters from primary to duodenary take
        // entries 0, 10, 11, 6, 9, 1, 5, 7, 8, 4, 3 and 2.
        String str = strings[0] + primary + strings[10] + secondary;
        str += strings[11] + tertiary + strings[6] + quaternary;
        str += strings[9] + quinary + strings[1] + senary;
        str += strings[5] + septenary + strings[7] + octonary;
        str += strings[8] + nonary + strings[4] + denary;
        str += strings[3] + undenary + strings[2] + duodenary;
        return str;
    }

    /**
     * XORs the only character of a one-character input with a fixed constant; other inputs pass
     * through unchanged.
     */
    static private char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6d;
        }
        return cs;
    }

    /**
     * XORs each character with a five-value key chosen by position modulo 5 and interns the
     * result.
     */
    static private String decodeString(char[] cs) {
        int c = cs.length;
        for (int i = 0; c > i; i++) {
            cs[i] = (char) (int) (cs[i] ^ (i % 5 == 0 ? 104 : i % 5 == 1 ? 106
                    : i % 5 == 2 ? 80 : i % 5 == 3 ? 2 : 109));
        }
        return new String(cs).intern();
    }
}
