package org.galteza.util;

import java.util.Arrays;

/*
 * Free flowing, fixed length bitset. Can be rotated, shifted, 
 * copied, pasted and grown.
 */
public class SuperBitSet implements Cloneable {
    private int numBits;
    private int[] words;

    private static String[] strings;

    static {
        strings = new String[] {xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars(""))};
    }

    public SuperBitSet(SuperBitSet b) {
        this(b.numBits);
        System.arraycopy(b.words, 0, words, 0, words.length);
    }    

    /**
     * Allocate a SuperBitSet with <code>numBits</code> bits, all 
     * initially set to "false"
     */
    public SuperBitSet(int numBits) {
        this.numBits = numBits;
        this.words = new int[(numBits+31)>>5];
    }

    /**
     * Set the bits of this SuperBitSet that are set in <code>b</code>,
     * so small vectors of data can be read using
     * <code>parse(myDataSet.readLong())</code>
     */
    public void parse(long b) {
        for (int i=0;i<numBits;i++)
            if ((b & (1L << i)) != 0)
                set(i);
    }

    /**
     * Return the number of bits in this SuperBitSet
     */
    public int size() {
        return numBits;
    }

    /**
     * Set all bits of this SuperBitSet to false.
     */
    public void clearAll() {
        for (int i=0;i<words.length;i++)
            words[i] = 0;
    }

    /**
     * Set all bits of this SuperBitSet to true.
     */
    public void setAll() {
        clearAll();
        invert();
    }

    /**
     * Set a particular bit, numbered from 0 to (numBits - 1) to true
     */
    public void set(int bit) {
        if (bit < 0 || bit >= numBits)
            throw new ArrayIndexOutOfBoundsException(strings[3] + bit + strings[4] + (numBits-1));
        words[bit>>5] |= (1 << (bit%32));
    }

    /**
     * Clear a particular bit, numbered from 0 to (numBits - 1) to false
     */
    public void clear(int bit) {
        if (bit < 0 || bit >= numBits)
            throw new ArrayIndexOutOfBoundsException(strings[3] + bit + strings[4] + (numBits-1));
        words[bit>>5] &= ~(1 << (bit%32));
    }

    /**
     * Return whether or not the bit given is set or clear
     */
    public boolean get(int bit) {
        if (bit < 0 || bit >= numBits)
            throw new ArrayIndexOutOfBoundsException(strings[3] + bit + strings[4] + (numBits-1));
        return ((words[bit>>5] & (1 << (bit%32))) != 0);
    }

    /**
     * Return true if this SuperBitSet has all bits set, false otherwise.
     */
    public boolean allSet() {
        for (int i=0;i<numBits;i++)
            if (!get(i))
                return false;
        return true;
    }

    /**
     * Return true if this SuperBitSet has all bits clear, false otherwise.
     */
    public boolean allClear() {
        for (int i=0;i<numBits;i++)
            if (get(i))
                return false;
        return true;
    }

    /**
     * Flip all the bits in the current SuperBitSet
     */
    public void invert() {
        for (int i=0;i<words.length;i++)
            words[i] = ~words[i];
        clearTail();
    }

    /**
     * Carry out a bitwise logical AND on all the bits of this SuperBitSet
     * and the corresponding bits in <code>b</code>
     */
    public void and(SuperBitSet b) {
        int w = (words.length < b.words.length) ? words.length : b.words.length;
        for (int i=0;i<w;i++)
            words[i] &= b.words[i];
    }

    /**
     * Carry out a bitwise logical AND NOT on all the bits of this SuperBitSet
     * and the corresponding bits in <code>b</code>
     */
    public void andNot(SuperBitSet b) {
        int w = (words.length < b.words.length) ? words.length : b.words.length;
        for (int i=0;i<w;i++)
            words[i] &= ~b.words[i];
    }

    /**
     * Carry out a bitwise logical OR on all the bits of this SuperBitSet
     * and the corresponding bits in <code>b</code>
     */
    public void or(SuperBitSet b) {
        int w = (words.length < b.words.length) ? words.length : b.words.length;
        for (int i=0;i<w;i++)
            words[i] |= b.words[i];
        clearTail();
    }

    /**
     * Carry out a bitwise logical XOR on all the bits of this SuperBitSet
     * and the corresponding bits in <code>b</code>
     */
    public void xor(SuperBitSet b) {
        int w = (words.length < b.words.length) ? words.length : b.words.length;
        for (int i=0;i<w;i++)
            words[i] ^= b.words[i];
        clearTail();
    }

    /**
     * Copy the bits from 'start' to 'end' of this SuperBitSet into a new
     * SuperBitSet. (The bit at number 'start' is included
     * in the new SuperBitSet, the bit at number 'end' is not). 
     */
    public SuperBitSet copy(int start, int end) {
        if (end < start || start < 0 || end > numBits)
            throw new ArrayIndexOutOfBoundsException(strings[1] + start + strings[2] + end + strings[0] + numBits);
        SuperBitSet b = new SuperBitSet(end-start);
        for (int i=start;i<end;i++) {
            if (get(i))
                b.set(i-start);
        }
        return b;
    }


    /**
     * Cut 'start' to 'end' from this SuperBitSet and move on the remaining
     * bits and reduce the size of the SuperBitSet accordingly.
     * The new SuperBitSet given contains the bits removed. 
     * (The bit at number 'start' is included
     * in the new SuperBitSet, the bit at number 'end' is not). 
     */
    public SuperBitSet cut(int start, int end) {
        if (end < start || start < 0 || end > numBits)
            throw new ArrayIndexOutOfBoundsException(strings[1] + start + strings[2] + end + strings[0] + numBits);
        SuperBitSet b = new SuperBitSet(end-start);
        for (int i=start;i<numBits;i++) {
            if (i < end && get(i))
                b.set(i-start);
            if (i+(end-start) < numBits) {
                if (get(i+(end-start)))
                    set(i);
                else clear(i);
            }
        }
        resize(numBits-(end-start));
        return b;
    }

    /**
     * Insert the bits from the given SuperBitSet into this SuperBitSet. This will
     * increase the size of this SuperBitSet and move the bits from
     * <code>index</code> onwards up to make room.
     * @param s The SuperBitSet whose bits should be inserted
     * @param index The bit to insert <code>s</code> at
     */
    public void paste(SuperBitSet s, int index) {
        if (index < 0 || index > numBits)
            throw new ArrayIndexOutOfBoundsException(strings[5] + index + strings[6] + numBits);

        int lb = s.numBits;
        resize(numBits + lb);
        for (int i=numBits-1;i>=index+lb;i--) {
            if (get(i-lb))
                set(i);
            else clear(i);
        }
        for (int i=0;i<lb;i++) {
            if (s.get(i))
                set(i+index);
            else clear(i+index);
        }
    }

    /**
     * Change the size of this SuperBitSet. The bits currently in this SuperBitSet
     * will be truncated or expanded as necessary, and if the new SuperBitSet
     * is larger than the current SuperBitSet, the new additional bits will be
     * set to false.
     */
    public void resize(int nb) {
        if (nb == numBits)
            return;

        if (((nb + 31)>>5) != words.length) {
            int[] w = new int[(nb + 31)>>5];
            System.arraycopy(words, 0, w, 0, w.length < words.length ? w.length : words.length);
            words = w;
        }
        numBits = nb;
        clearTail();
    }

    /**
     * Clear the bits of the last word that lie past the last bit
     */
    private void clearTail() {
        if (numBits%32 != 0)
            words[numBits>>5] &= ((1 << (numBits%32))-1);
    }

    /**
     * Rotate this SuperBitSet by <code>rotate</code> places. Bits moved past
     * the last bit wrap round to the first, so the bits move <code>rotate</code>
     * places towards the higher end. If rotate is negative, the bits
     * are rotated the other way.
     */
    public void rot(int rotate) {
        rotate = ((rotate > 0) ? (rotate%numBits) : (rotate + numBits - (rotate/numBits)*numBits));

        int[] w = new int[words.length];

        for (int i=0;i<numBits;i++) {
            if (get(i))
                w[((i+rotate) % numBits)>>5] |= 1 << (((i+rotate) % numBits)%32);
        }

        words = w;
    }

    /**
     * Shift this SuperBitSet by <code>shift</code> bits. The size of the
     * current SuperBitSet will be kept constant. If shift is positive, the
     * bits move towards the higher end and any bits moved past the last bit
     * are discarded. If shift is negative, the bits move towards bit 0 and
     * any bits moved past it are discarded.
     */
    public void shift(int shift) {
        int[] w = new int[words.length];
        int sf = (shift > 0) ? 0 : -shift;
        int lf = (shift > 0) ? numBits-shift : numBits;

        for (int i=sf;i<lf;i++) {
            if (get(i))
                w[(i+shift)>>5] |= 1 << ((i+shift)%32);
        }

        words = w;
    }

    /**
     * The hash code is the XOR of all words.
     */
    public int hashCode() {
        int h = 0;
        for (int i=0;i<words.length;i++)
            h ^= words[i];
        return h;
    }

    /**
     * Equal if the other SuperBitSet has the same size and the same words
     */
    public boolean equals(Object o) {
        return o instanceof SuperBitSet && ((SuperBitSet)o).numBits == numBits && 
            java.util.Arrays.equals(((SuperBitSet)o).words,words);
    }

    /**
     * Return <code>true</code> if the bits in <code>b</code> start with those in this SuperBitSet.
     */
    public boolean startsWith(SuperBitSet b) {
        if (b.numBits < numBits)
            return false;
        for (int i=0;i<numBits;i++)
            if (b.get(i) != get(i))
                return false;
        return true;
    }

    /**
     * Return a string representation of this SuperBitSet
     * (most significant first)
     */
    public String toString() {
        String s = "";
        for (int i=numBits-1;i >= 0;i--) {
            s = s + ((get(i)) ? "" : "");
        }
        return "" + s + "";
    }

    /**
     * Return a clone of this SuperBitSet
     */
    public Object clone() {
        return new SuperBitSet(this);
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x11);
        }

        return chars;
    }

    private static String xorDecode(char[] string) {
        int xor;

        for (int i=0,j=string.length;i<j;i++) {
            xor = (i%5);
            string[i] = (char)(string[i] ^ ((xor == 0) ? 0x1A : ((xor == 1) ? 0x3C : ((xor == 2) ? 0x53 : ((xor == 3) ? 0x27 : 0x11)))));
        }

        return (new String(string)).intern();
    }
}
