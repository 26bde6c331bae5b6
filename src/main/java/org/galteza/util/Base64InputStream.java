/*
 * Decodes Base64 text read from a wrapped stream into bytes, one byte per read call. When no
 * decoded bytes are pending, read pulls four digits from the source and skips line breaks, spaces
 * and tabs around each one. It turns them into up to three bytes held in buffer and then hands
 * them out high byte first as pending counts down. decodeDigit maps each character through
 * decodeTable, which the static initializer fills once, and the static decode helper runs a String
 * through the same read loop.
 */
package org.galteza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper that decodes Base64 data, as used in MIME e-mail.
 *
 */
public class Base64InputStream extends InputStream {

  private final InputStream source;
  
  /**
   * Up to 24 decoded bits waiting to be returned; only the low pending*8 bits are still unread.
   */
  private int buffer;
  /**
   * Number of bytes in buffer not yet returned, from 0 to 3; 0 makes the next read fetch a new
   * group of four digits.
   */
  private int pending;
  
  /**
   * Instantiate a new Base64InputStream on the given source InputStream.
   */
  public Base64InputStream(InputStream source) {
    super();
    this.source = source;
  }
  
  public void close() throws IOException {
    source.close();
  }
  
  public int available() throws IOException {
    // Integer division comes first, so 7 waiting source characters report 3 bytes; whitespace in
    // the source is counted as if it were digits.
    return source.available() / 4 * 3;
  }
  
  public int read() throws IOException {
    if (pending == 0) {
      int c1 = 0, c2 = 0, c3 = 0, c4 = 0;
      while ((c1=source.read()) == '\n' || c1 == '\r' || c1 == ' ' || c1 == '\t') {
        // skip
      }
      // End of input before a group starts is a normal end of data and makes read return -1; end
      // of input after the first digit of a group throws instead.
      if (c1 < 0) {
        pending = 0;
      } else {
        while ((c2=source.read()) == '\n' || c2 == '\r' || c2 == ' ' || c2 == '\t') {
          // skip
        }
        if (c2 < 0) throw new IOException(messages[3]);
        while ((c3=source.read()) == '\n' || c3 == '\r' || c3 == ' ' || c3 == '\t') {
          // skip
        }
        if (c3 < 0) throw new IOException(messages[2]);
        while ((c4=source.read()) == '\n' || c4 == '\r' || c4 == ' ' || c4 == '\t') {
          // skip
        }
        if (c4 < 0) throw new IOException(messages[1]);
        if (c4 != '=') {
          buffer = decodeDigit(c1) << 18 | decodeDigit(c2) << 12 | decodeDigit(c3) << 6 | decodeDigit(c4);
          pending = 3;
        } else if (c3 != '=') {
          buffer = decodeDigit(c1) << 10 | decodeDigit(c2) << 4 | decodeDigit(c3) >> 2;
          pending = 2;
        } else {
          buffer = decodeDigit(c1) << 2 | decodeDigit(c2) >> 4;
          pending = 1;
        }
      }
    }
    // The pre-decrement picks the highest unread byte, so with pending 3 the shifts are 16, then
    // 8, then 0.
    return pending == 0 ? -1 : (buffer >> (--pending * 8)) & 0xff;
  }

  private final static int decodeDigit(int c) throws IOException {
    int val = decodeTable[c];
    if (val < 0) 
      throw new IOException(messages[0]+Integer.toHexString(val));
    return val;
  }
  
  /**
   * Decode a Base64 encoded string
   */
  public static byte[] decode(final String s) throws IllegalArgumentException {
    if (s==null) return null;
    try {
      final int l = s.length();
      InputStream is = new InputStream() {
        int p;
        final public int read() {
          return p == l ? -1 : (int)s.charAt(p++);
        }
      };
      is = new Base64InputStream(is);
      // The capacity len/4*3 is only a starting size; ByteArrayOutputStream grows if more bytes
      // are written.
      ByteArrayOutputStream baos = new ByteArrayOutputStream((int)(s.length()/4*3))
      ;int i;
      while((i = is.read()) >= 0) baos.write(i);
      return baos.toByteArray();
    } catch (IOException e) {
      // Decoding failures raised by read surface as IllegalArgumentException carrying the same
      // message.
      throw new IllegalArgumentException(e.getMessage());
    }
  }
  
  /*
   * On init, create the decoding table: -1 for characters
   * outside the alphabet, otherwise the digit value
   */
   private static final int[] decodeTable;
   static {
     decodeTable = new int[256];
     for (int i=0;i<decodeTable.length;i++)
       decodeTable[i] = -1;
     for (int i=0;i<decryptString(decryptChars("")).length();i++)
       decodeTable[decryptString(decryptChars("")).charAt(i)] = i;
   }
   
  private final static char[] decryptChars(String ciphertext) {
    char[] c = ciphertext.toCharArray();
    if (c.length == 1)
     c[0] ^= 0x7F;
    return c;
  }

  /**
   * XORs each char of the array in place with a five-char key cycled by index and returns the
   * interned result; the caller's array is modified.
   */
  private final static String decryptString(char[] c) {
    char[] keys = new char[] { 0x34, 0x62, 0x1B, 0x62, 0x7F};
    for (int i=0,l=c.length;i<l;i++) {
      c[i] ^= keys[i % keys.length];
    }
    return new String(c).intern();
  }
  /**
   * List of XOR'd error messages.
   */
  private static String[] messages = {
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
  };

}
