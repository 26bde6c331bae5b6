package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** A zero on the diagonal is met by a row exchange, or by the next column when no row has a pivot. */
class MatrixTest {
  @Test
  void inverseOfPermutation() {
    double[][] p = {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}};
    assertArrayEquals(new Matrix(p).getAsArray(), new Matrix(p).inverse().getAsArray());
  }

  @Test
  void reducedRowEchelonForm() {
    assertArrayEquals(new double[] {1, 0, 0, 1}, new Matrix(new double[][] {{0, 1}, {1, 0}}).getRREF().getAsArray());
    assertArrayEquals(new double[] {0, 1, 0, 0}, new Matrix(new double[][] {{0, 1}, {0, 2}}).getRREF().getAsArray());
  }
}
