/*
 * Builds a glyph marker whose label, width, height and optional origin are read from a
 * ResourceBundle, looked up by the given name and, failing that, by a prefixed name. bounds holds
 * the glyph box and scale relates the glyph to the requested size. setStyle stores an unlocked
 * copy of a style; applyStyle later either creates a locked copy with line thickness 1 or fills in
 * a missing paint. draw hands the box height, fill and border colour to Output.drawShape together
 * with the offset position and matrix.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Marker extends AbstractMarker {
  private final String label;
  private double[] bounds; //[x1, y1, x2, y2]
  private double scale, rotate;
  /**
   * Alignment flags returned by getAlignment; setAlignment can replace them.
   */
  private int flags = 4352;
  private boolean usesBundleStyle;
  private Style glyphStyle;

  /**
   * Construct a new marker based on the glyph described by the
   * ResourceBundle of the given name.
   * @param name Name of the ResourceBundle
   * @param size Horizontal size of the marker's path, in points
   */
  public Marker(String name, double size) {
    ResourceBundle b;
    try {
      // If both bundle names are missing, an IllegalArgumentException naming the bundle is thrown.
      b = ResourceBundle.getBundle(name);
    }
    catch(MissingResourceException e) {
      try {
        b = ResourceBundle.getBundle(new StringBuffer().append(strings[0]).append(name).toString());
      }
      catch(MissingResourceException e2) {
        throw new IllegalArgumentException((new StringBuffer().append(strings[5]).append(name).append("").toString()));
      }
    }
    label = b.getString(strings[6]);
    double x0 = 0;
    double y0 = 0;
    // Width and height are required: a missing key throws MissingResourceException, and a
    // non-integer value throws NumberFormatException.
    double w = Integer.parseInt(b.getString(strings[4]));
    double h = Integer.parseInt(b.getString(strings[1]));
    // The origin entries are optional; a missing key leaves the origin at 0.
    try {
      x0 = Integer.parseInt(b.getString(""));
    }
    catch(MissingResourceException e) {}
    try {
      y0 = Integer.parseInt(b.getString(""));
    }
    catch(MissingResourceException e) {}
    // The box extends upward from y0; for example, x0=0, y0=0, w=10, h=8 gives {0,-8,10,0}.
    bounds = new double[] { x0, y0-h, x0+w, y0 };
    // Scale maps the glyph width to the requested size; for example, size 5 with width 10 gives
    // 0.5, and size 0 gives 0.
    scale = (size / w);
    usesBundleStyle = false;
    // Any exception here, including a missing key, leaves usesBundleStyle false, in which case
    // Style.NONE is installed.
    try {
      usesBundleStyle = b.getString(strings[2]).equals(strings[3]);
    }
    catch(Exception e) { }
    if (!usesBundleStyle)
      setStyle(Style.NONE);
  }

  /**
   * The package constructor takes precomputed bounds and scale instead of reading a bundle.
   */
  Marker(String name, String label, double scale, Point3D point, Style style, double[] bounds) {
    setRawName(name);
    this.label = label;
    this.bounds = bounds;
    this.scale = scale;
    setStyle(style);
    setPositionAndTarget(point,null);
  }

  /**
   * Set the rotation of this marker.
   */
  public void setRotate(double degrees) {
    rotate = degrees;
  }

  public void setStyle(Style style) {
    glyphStyle = Style.unlockedCopy(style);
  }

  /**
   * With no style set, a locked copy with line thickness 1 is created; otherwise the existing
   * style only receives the paint when it has none.
   */
  void applyStyle(Style style) {
    if (glyphStyle==null) {
      glyphStyle = Style.unlockedCopy(style);
      glyphStyle.setLineThickness(1.0);
      glyphStyle.lock();
    } else {
      if (glyphStyle.getPaint()==null)
        glyphStyle.setColor(style.getPaint());
    }
  }

  double[] getExtents(Output o) { return bounds.clone(); }
  int getAlignment() { return flags; }
  double getRotation() { return rotate; }

  double getLeftMargin() { return 0; }
  double getRightMargin() { return 0; }
  double getBottomMargin() { return 0; }
  double getTopMargin() { return 0; }
  /**
   * Unlike the public constructor, this scale is relative to the box height; for example, s=16
   * with a height of 8 gives 2.
   */
  void setScale(double s) { scale = (s / (bounds[3]-bounds[1])); }
  double getScale() { return scale; }
  boolean isHidden() { return false; }
  void setAlignment(int align) { flags = align; }
  /**
   * When glyphStyle is null, the line style is left unchanged and null fill and stroke are passed
   * to drawShape.
   */
  void draw(Output output, Graph graph) {
    super.draw(output, graph);
    Paint fill = null;
    Color stroke = null;
    if (glyphStyle!=null) {
      output.setLineStyle(glyphStyle.getLineThickness(), glyphStyle.getLineDash());
      fill = glyphStyle.getPaint();
      stroke = glyphStyle.getBorderColor();
    }
    output.drawShape(getName(), label, getOffsetPosition(output), matrix, (float)(bounds[3]-bounds[1]), fill, stroke);
  }

  public String toString() {
    // Labels longer than 20 characters are replaced by a fixed string in the text.
    return new StringBuffer().append(strings[11]).append(getName()==null?"":new StringBuffer().append(strings[7]).append(getName()).append(strings[9]).toString()).append(strings[10]).append(label.length()>20 ? strings[8] : label).append("").append(super.toString()).toString();
  }

  
  private static char[] keyChars(String param0String) { char[] arr = param0String.toCharArray(); if (arr.length == 1) arr[0] = (char) (arr[0] ^ 0x2f); return arr; } private static String unscrambleString(char[] param0ArrayOfchar) { int i = param0ArrayOfchar.length; for (int j = 0; j < i; ) { param0ArrayOfchar[j] = (char) (param0ArrayOfchar[j] ^ (char) ( j % 5 != 1 ? (j % 5 != 0 ? (j % 5 != 3 ? (j % 5 != 2 ? 47 : 83) : 11) : 52) : 59)); j++; }  return (new String(param0ArrayOfchar)).intern(); } private static String[] strings = new String[] { unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")) };

}
