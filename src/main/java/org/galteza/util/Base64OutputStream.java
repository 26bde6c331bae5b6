/*
 * Encodes bytes written to it as Base64 characters sent to the wrapped stream. Each write shifts
 * one byte into bitBuffer, and every third byte completes a 24-bit group that goes out as four
 * alphabet characters. A newline can follow every 54 input bytes. flush pads a partial group of
 * one or two bytes with '=' signs, and close, through FilterOutputStream, flushes before closing
 * the target. The static encode helper collects the output of such a stream in a StringBuffer.
 */
package org.galteza.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that Base64-encodes data and writes it
 * to another OutputStream.
 */
public class Base64OutputStream extends FilterOutputStream {

  /**
   * Digit values 0 to 63 index this table, so 26 maps to 'a' and 62 to '+'.
   */
  private static final byte[] alphabet = new byte[] {
        (byte)'A',
        (byte)'B',
        (byte)'C',
        (byte)'D',
        (byte)'E',
        (byte)'F',
        (byte)'G',
        (byte)'H',
        (byte)'I',
        (byte)'J',
        (byte)'K',
        (byte)'L',
        (byte)'M',
        (byte)'N',
        (byte)'O',
        (byte)'P',
        (byte)'Q',
        (byte)'R',
        (byte)'S',
        (byte)'T',
        (byte)'U',
        (byte)'V',
        (byte)'W',
        (byte)'X',
        (byte)'Y',
        (byte)'Z',
        (byte)'a',
        (byte)'b',
        (byte)'c',
        (byte)'d',
        (byte)'e',
        (byte)'f',
        (byte)'g',
        (byte)'h',
        (byte)'i',
        (byte)'j',
        (byte)'k',
        (byte)'l',
        (byte)'m',
        (byte)'n',
        (byte)'o',
        (byte)'p',
        (byte)'q',
        (byte)'r',
        (byte)'s',
        (byte)'t',
        (byte)'u',
        (byte)'v',
        (byte)'w',
        (byte)'x',
        (byte)'y',
        (byte)'z',
        (byte)'0',
        (byte)'1',
        (byte)'2',
        (byte)'3',
        (byte)'4',
        (byte)'5',
        (byte)'6',
        (byte)'7',
        (byte)'8',
        (byte)'9',
        (byte)'+',
        (byte)'/',
    };

  private final boolean lineBreaks;
  /**
   * Bytes written so far, plus the bytes flush counts as padding; its remainder mod 3 tells how
   * many bytes wait in bitBuffer.
   */
  private int byteCount;
  /**
   * Holds the current group in its low 24 bits, oldest byte highest; it is reset to 0 after each
   * full group.
   */
  private int bitBuffer;

  public Base64OutputStream(OutputStream output) {
    // Line breaks are on by default.
    this(output, true);
  }
  
  /**
   * Construct a Base64OutputStream on the given parent,
   * optionally inserting line breaks in the output
   * if lineBreaks is true
   */
  public Base64OutputStream(OutputStream output, boolean lineBreaks) {
    super(output);
    this.lineBreaks = lineBreaks;
  }
  
  public void write(int c) throws IOException {
    bitBuffer = (bitBuffer << 8) | (c & 0xFF);
    // Each output digit takes 6 bits: bytes 0x4D 0x61 0x6E leave 0x4D616E, whose digits 19, 22, 5,
    // 46 give "TWFu".
    if (++byteCount % 3 == 0) {
      out.write(alphabet[bitBuffer >> 18 & 0x3F]);
      out.write(alphabet[bitBuffer >> 12 & 0x3F]);
      out.write(alphabet[bitBuffer >>  6 & 0x3F]);
      out.write(alphabet[bitBuffer       & 0x3F]);
      bitBuffer = 0;
      // The check runs only when a group completes; 54 bytes make 18 groups, so each line holds 72
      // characters.
      if (lineBreaks && byteCount % 54 == 0)
        out.write('\n');
    }
  }
  
  public void flush() throws IOException {
    // A lone byte moves to bits 16 to 23 and yields two digits plus two pads, so 0x4D gives 19 and
    // 16, written "TQ=="; two bytes yield three digits and one pad.
    if (byteCount % 3 == 1) {
      bitBuffer <<= 16;
      out.write(alphabet[bitBuffer >> 18 & 0x3F]);
      out.write(alphabet[bitBuffer >> 12 & 0x3F]);
      out.write('=');
      out.write('=');
    } else if (byteCount % 3 == 2) {
      bitBuffer <<= 8;
      out.write(alphabet[bitBuffer >> 18 & 0x3F]);
      out.write(alphabet[bitBuffer >> 12 & 0x3F]);
      out.write(alphabet[bitBuffer >>  6 & 0x3F]);
      out.write('=');
    }
    byteCount += (3 - byteCount % 3) % 3; // the group is padded out: a later flush or close adds nothing
  }

  public void close() throws IOException {
    // FilterOutputStream.close calls flush before closing the target, so a partial group is padded
    // on close.
    super.close();
  }

  /**
   * Base64-encode the given bits, presumably
   * to append them to a String or StringBuffer
   */
  public final static String encode(byte[] buf) {
    // Both null and empty input return null, not an empty string.
    if (buf==null || buf.length==0) return null;
    try {
      // The capacity allows four characters per started group of three bytes, so 10 bytes reserve
      // 16 characters.
      StringBuffer buffer = new StringBuffer((int)(Math.ceil(buf.length/3.0)*4.0));
      OutputStream os = new OutputStream() {
        public void write(int c) {
          // Every encoded byte is an ASCII character, so widening it to a char keeps that
          // character.
          buffer.append((char)(c & 255));
        }
      };
      // Without line breaks the result is one unbroken string.
      Base64OutputStream b64os = new Base64OutputStream(os,false);
      b64os.write(buf);
      // Closing is what pads the final group before the buffer is read.
      b64os.close();
      return buffer.toString();
    } catch (IOException e) {
      // An IOException here is rethrown as an Error with a fixed message rather than as a checked
      // exception.
      throw new Error(errorMessage);
    }
  }
  
  private static String errorMessage = decryptString(decryptChars(""));

  private final static char[] decryptChars(String ciphertext) {
    char[] c = ciphertext.toCharArray();
    if (c.length == 1)
     c[0] ^= 0x6B;
    return c;
  }

  private final static String decryptString(char[] c) {
    char[] keys = new char[] { 0x23, 0x55, 0x41, 0x07, 0x6B};
    for (int i=0,l=c.length;i<l;i++) {
      c[i] ^= keys[i % keys.length];
    }
    return new String(c).intern();
  }
}
