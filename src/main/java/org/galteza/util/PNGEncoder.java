package org.galteza.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes a BufferedImage as a PNG, with optional text chunks and a
 * time stamp, through the javax.imageio PNG writer. The stream is
 * not closed.
 */
public class PNGEncoder {

  private static final String FORMAT = "javax_imageio_png_1.0";

  private BufferedImage image;
  private OutputStream out;
  private boolean creationTime;
  private List text = new ArrayList();

  public PNGEncoder(BufferedImage image, OutputStream out) {
    this.image = image;
    this.out = out;
  }

  /**
   * Whether to add a tIME chunk holding the time the image is encoded.
   */
  public void setOutputCreationTime(boolean creationTime) {
    this.creationTime = creationTime;
  }

  /**
   * Add a tEXt chunk. A keyword that PNG does not allow (empty, over 79
   * characters, or not Latin-1) is skipped, as is a null text.
   */
  public void addTextChunk(String keyword, String value) {
    if (keyword == null || value == null || keyword.length() == 0 || keyword.length() > 79)
      return;
    for (int i = 0; i < keyword.length(); i++) {
      if (keyword.charAt(i) < 32 || keyword.charAt(i) > 255)
        return;
    }
    text.add(new String[] { keyword, value });
  }

  public void encodeImage() throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
    IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
    IIOMetadataNode root = new IIOMetadataNode(FORMAT);
    if (!text.isEmpty()) {
      IIOMetadataNode chunk = new IIOMetadataNode("tEXt");
      for (Iterator i = text.iterator(); i.hasNext();) {
        String[] kv = (String[])i.next();
        IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
        entry.setAttribute("keyword", kv[0]);
        entry.setAttribute("value", kv[1]);
        chunk.appendChild(entry);
      }
      root.appendChild(chunk);
    }
    if (creationTime) {
      Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      IIOMetadataNode time = new IIOMetadataNode("tIME");
      time.setAttribute("year", String.valueOf(now.get(Calendar.YEAR)));
      time.setAttribute("month", String.valueOf(now.get(Calendar.MONTH) + 1));
      time.setAttribute("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
      time.setAttribute("hour", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
      time.setAttribute("minute", String.valueOf(now.get(Calendar.MINUTE)));
      time.setAttribute("second", String.valueOf(now.get(Calendar.SECOND)));
      root.appendChild(time);
    }
    meta.mergeTree(FORMAT, root);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(new IIOImage(image, null, meta));
    } finally {
      writer.dispose();
      ios.flush();
    }
  }
}
