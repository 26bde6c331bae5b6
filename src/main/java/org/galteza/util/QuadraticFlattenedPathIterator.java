package org.galteza.util;

import java.awt.geom.PathIterator;

/**
 * A PathIterator that passes the moves, lines, quadratic curves and closes
 * of another PathIterator through unchanged, and replaces every cubic curve
 * by quadratic curves that stay within a small tolerance of it. It never
 * returns SEG_CUBICTO.
 */
public class QuadraticFlattenedPathIterator implements PathIterator {

  /** The largest distance allowed between a cubic and its quadratics */
  private static final double TOLERANCE = 0.1;
  private static final int MAXDEPTH = 10;

  private PathIterator src;
  private int type;
  private double[] coords;
  private double[] quads;
  private int quadCount, quadIndex;
  private double lastx, lasty, movex, movey;

  public QuadraticFlattenedPathIterator(PathIterator src) {
    this.src = src;
    coords = new double[6];
    quads = new double[64];
    if (!src.isDone()) fetch();
  }

  public int getWindingRule() {
    return src.getWindingRule();
  }

  public boolean isDone() {
    return src.isDone();
  }

  public void next() {
    if (quadIndex + 1 < quadCount) {
      quadIndex++;
    } else {
      quadCount = 0;
      quadIndex = 0;
      src.next();
      if (!src.isDone()) fetch();
    }
  }

  public int currentSegment(double[] c) {
    if (quadCount > 0) {
      System.arraycopy(quads, quadIndex * 4, c, 0, 4);
      return SEG_QUADTO;
    }
    System.arraycopy(coords, 0, c, 0, count(type));
    return type;
  }

  public int currentSegment(float[] c) {
    double[] d = new double[6];
    int t = currentSegment(d);
    for (int i = 0; i < 6; i++) c[i] = (float)d[i];
    return t;
  }

  private static int count(int type) {
    switch (type) {
      case SEG_MOVETO: case SEG_LINETO: return 2;
      case SEG_QUADTO: return 4;
      case SEG_CUBICTO: return 6;
      default: return 0;
    }
  }

  /* Read the current segment of src, splitting it into quadratics if it is a cubic */
  private void fetch() {
    type = src.currentSegment(coords);
    switch (type) {
      case SEG_MOVETO:
        movex = lastx = coords[0];
        movey = lasty = coords[1];
        break;
      case SEG_LINETO:
        lastx = coords[0];
        lasty = coords[1];
        break;
      case SEG_QUADTO:
        lastx = coords[2];
        lasty = coords[3];
        break;
      case SEG_CUBICTO:
        split(lastx, lasty, coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], 0);
        lastx = coords[4];
        lasty = coords[5];
        break;
      case SEG_CLOSE:
        lastx = movex;
        lasty = movey;
        break;
    }
  }

  /*
   * Add quadratics for the cubic (x0,y0)-(x3,y3). The single quadratic with control point
   * (3(P1+P2)-(P0+P3))/4 lies within sqrt(3)/36*|P3-3P2+3P1-P0| of the cubic; while that is
   * over the tolerance, halve the cubic (de Casteljau) and try each half.
   */
  private void split(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, int depth) {
    double dx = x3 - 3*x2 + 3*x1 - x0;
    double dy = y3 - 3*y2 + 3*y1 - y0;
    if (depth >= MAXDEPTH || Math.sqrt(dx*dx + dy*dy) * Math.sqrt(3) / 36 <= TOLERANCE) {
      if ((quadCount + 1) * 4 > quads.length) {
        double[] q = new double[quads.length * 2];
        System.arraycopy(quads, 0, q, 0, quads.length);
        quads = q;
      }
      int p = quadCount * 4;
      quads[p] = (3*(x1 + x2) - (x0 + x3)) / 4;
      quads[p+1] = (3*(y1 + y2) - (y0 + y3)) / 4;
      quads[p+2] = x3;
      quads[p+3] = y3;
      quadCount++;
      return;
    }
    double ax = (x0 + x1) / 2, ay = (y0 + y1) / 2;
    double bx = (x1 + x2) / 2, by = (y1 + y2) / 2;
    double cx = (x2 + x3) / 2, cy = (y2 + y3) / 2;
    double abx = (ax + bx) / 2, aby = (ay + by) / 2;
    double bcx = (bx + cx) / 2, bcy = (by + cy) / 2;
    double mx = (abx + bcx) / 2, my = (aby + bcy) / 2;
    split(x0, y0, ax, ay, abx, aby, mx, my, depth + 1);
    split(mx, my, bcx, bcy, cx, cy, x3, y3, depth + 1);
  }
}
