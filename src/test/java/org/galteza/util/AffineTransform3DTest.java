package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;
import org.junit.jupiter.api.Test;

/** A 2D transform taken in and given back out is the same transform. */
class AffineTransform3DTest {
  @Test
  void roundTripsTo2D() {
    AffineTransform rotate = AffineTransform.getRotateInstance(0.5);
    assertEquals(rotate, new AffineTransform3D(rotate).getAsAffineTransform());
  }
}
