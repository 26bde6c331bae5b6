/*
 * Checks that SuperBitSet equality and hash depend only on the size and the bits set, and that
 * bits gained by growing start clear, whatever the set held before.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Sets with the same size and bits are equal however they got there; growing adds clear bits. */
class SuperBitSetTest {
  @Test
  void sameBitsAreEqual() {
    SuperBitSet grown = new SuperBitSet(10);
    grown.resize(40);
    grown.set(35);
    SuperBitSet fresh = new SuperBitSet(40);
    fresh.set(35);
    assertEquals(fresh, grown);

    SuperBitSet all = new SuperBitSet(10);
    all.setAll();
    SuperBitSet each = new SuperBitSet(10);
    for (int i = 0; i < 10; i++) each.set(i);
    assertEquals(each, all);
    assertEquals(each.hashCode(), all.hashCode());
  }

  @Test
  void growingAddsClearBits() {
    SuperBitSet inverted = new SuperBitSet(10);
    // invert sets bits 0 to 9; bits 10 to 19, added by the resize, must stay clear.
    inverted.invert();
    inverted.resize(20);
    assertFalse(inverted.get(15));

    SuperBitSet small = new SuperBitSet(4);
    SuperBitSet large = new SuperBitSet(8);
    large.set(6);
    small.or(large);
    small.resize(8);
    assertFalse(small.get(6));

    SuperBitSet cut = new SuperBitSet(100);
    cut.set(70);
    // Shrinking to 40 drops bit 70, and growing back does not restore it.
    cut.resize(40);
    cut.resize(100);
    assertFalse(cut.get(70));
  }
}
