package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A copy of the empty map grows by an ordinary load factor. */
class SparseArrayTest {
  @Test
  void copyOfEmptyTakesCollidingKeys() {
    SparseArray map = (SparseArray) SparseArray.EMPTY.clone();
    for (long b = 1; b <= 40; b++) map.put(b << 48 | b, "v" + b); // these keys share one hash
    assertEquals(40, map.size());
    assertEquals("v40", map.get(40L << 48 | 40));
  }
}
