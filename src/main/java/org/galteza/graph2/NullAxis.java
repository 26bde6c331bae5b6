/*
 * Axis with no tick steps that formats every value as an empty string, so nothing is labelled.
 */
package org.galteza.graph2;

public class NullAxis extends Axis {

  public String format(double d) {
    return "";
  }

  public double[] steps(double min, double max) {
    return new double[0];
  }
}
