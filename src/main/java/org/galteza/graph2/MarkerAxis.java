/*
 * Bar axis whose labels are Marker glyphs; each is created from the bundle named by the formatted
 * value, at the configured size and rotation.
 */
package org.galteza.graph2;

public class MarkerAxis extends BarAxis {

  private int size, rotate;

  public MarkerAxis(int size) {
    this.size = size;
  }

  public void setRotate(int rotate) {
    this.rotate = rotate;
  }

  AbstractMarker createLabel(double i) {
    // The formatted value must name an existing bundle, otherwise the Marker constructor throws
    // IllegalArgumentException.
    Marker m = new Marker(format(i),size);
    m.setRotate(rotate);
    return m;
  }
}
