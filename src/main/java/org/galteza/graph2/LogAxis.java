/*
 * Wraps another axis and maps values through a logarithm of the chosen base, which defaults to 10,
 * while unscale raises the base to a power. scale sends 0 to 0 and mirrors negatives, so with base
 * 10, 100 becomes 2 and -100 becomes -2. scaleLabel builds a label string that embeds the label
 * and the base several times.
 */
package org.galteza.graph2;

public class LogAxis extends AxisDelegate {
  private double base;

  public LogAxis(Axis axis) { this(axis, 10D); }

  public LogAxis(Axis axis, double base) {
    super(axis);
    // A base of 1 would make Math.log(base) zero, which is the divisor in scale.
    if (base<=0 || base==1)
      throw new IllegalArgumentException(strings[6]);
    this.base = base;
  }

  double unscale(double d) {
    return Math.pow(base, d);
  }

  String scaleLabel(String label) {
    return new StringBuffer().append("").append(label).append(strings[4]).append(label).append(strings[2]).append(base).append(strings[1]).append(label).append(strings[0]).append(base).append(strings[3]).append(label).append(strings[5]).toString();
  }

  double scale(double d) {
    if (d==0)
      return 0;
    double log = (d<0 ? -Math.log(-d) : Math.log(d));
    // The natural log is reused directly for base e; any other base divides by ln(base), for
    // example ln(1000)/ln(10) = 3.
    return log / (base==Math.E ? 1.0 : Math.log(base));
  }

  private static char[] encode(String param0String) { char[] arr = param0String.toCharArray(); if (arr.length == 1) arr[0] = (char) (arr[0] ^ 0x2); return arr; } private static String decode(char[] param0ArrayOfchar) { int i = param0ArrayOfchar.length; for (int j = 0; j < i; ) { param0ArrayOfchar[j] = (char) (param0ArrayOfchar[j] ^ (char) ( j % 5 != 1 ? (j % 5 != 0 ? (j % 5 != 3 ? (j % 5 != 2 ? 2 : 41) : 78) : 29) : 101)); j++; }  return (new String(param0ArrayOfchar)).intern(); } private static String[] strings = new String[] { decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")) };

}
