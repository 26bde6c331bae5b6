/*
 * Checks that QuadraticFlattenedPathIterator turns a cubic curve into several quadratic segments
 * that end where the cubic ends. The move, line and close segments must pass through unchanged and
 * in order.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import org.junit.jupiter.api.Test;

/** A cubic comes out as quadratics that end at the cubic's end point; other segments pass through. */
class QuadraticFlattenedPathIteratorTest {
  @Test
  void cubicBecomesQuadratics() {
    GeneralPath path = new GeneralPath();
    path.moveTo(0, 0);
    path.curveTo(0, 100, 100, 100, 100, 0);
    path.lineTo(50, -10);
    path.closePath();

    PathIterator it = new QuadraticFlattenedPathIterator(path.getPathIterator(null));
    double[] c = new double[6];
    assertEquals(PathIterator.SEG_MOVETO, it.currentSegment(c));
    it.next();
    int quads = 0;
    double lastx = 0, lasty = 0;
    int type;
    // For a quadratic the end point is in c[2], c[3]; the loop stops on the first segment of any
    // other type.
    while ((type = it.currentSegment(c)) == PathIterator.SEG_QUADTO) {
      quads++;
      lastx = c[2];
      lasty = c[3];
      it.next();
    }
    assertTrue(quads > 1);
    assertEquals(100, lastx, 1e-9);
    assertEquals(0, lasty, 1e-9);
    assertEquals(PathIterator.SEG_LINETO, type);
    // After the loop, c holds the line segment, whose point is in c[0], c[1].
    assertEquals(50, c[0], 1e-9);
    it.next();
    assertEquals(PathIterator.SEG_CLOSE, it.currentSegment(c));
    it.next();
    assertTrue(it.isDone());
  }
}
