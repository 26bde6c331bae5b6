/*
 * Stands in for ImageUtil, a class that the graph library's private copy of
 * JavaSWF2 added and the served JavaSWF2 (org.netpreserve:javaswf:2.0.1) lacks:
 * it gives the bytes of a JPEG in the form Image.JPEG (DefineBitsJPEG2) takes.
 */
package com.anotherbigidea.flash.movie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

  /**
   * Read a baseline JPEG stream (SOI to EOI, as javax.imageio writes it) and
   * return its bytes for Image.JPEG, which adds the header Flash wants itself.
   * The image is used at its own size: one pixel to a point, so size (the
   * width and height it is to fill) is left as it is.
   */
  public static byte[] normalizeJPEG(InputStream in, int[] size) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) > 0)
      out.write(buf, 0, n);
    byte[] jpeg = out.toByteArray();
    if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8)
      throw new IOException("not a JPEG stream");
    return jpeg;
  }
}
