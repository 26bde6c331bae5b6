/*
 * Checks MetaString's field splitting, word wrapping and script lookup at their edge cases.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Empty fields, over-long words and the supplementary scripts. */
class MetaStringTest {
  @Test
  void splitKeepsEmptyFields() {
    assertArrayEquals(new String[] {"a", "", "b"}, MetaString.split("a,,b", ','));
    // A trailing separator gives a trailing empty field.
    assertArrayEquals(new String[] {"a", "b", ""}, MetaString.split("a,b,", ','));
  }

  @Test
  void wrapLetsALongWordRunOn() {
    assertEquals("abcdefgh\nij", MetaString.wrap("abcdefgh ij", 5, ""));
    // At width 5 the twelve-letter word still takes one whole line, and each continued line starts
    // with the two-space indent.
    assertEquals("aaaa\n  bbbbbbbbbbbb\n  cc", MetaString.wrap("aaaa bbbbbbbbbbbb cc", 5, "  "));
  }

  @Test
  void supplementaryLettersGetTheirScript() {
    assertEquals(MetaString.SCRIPT_OLDITALIC, MetaString.getISOScript(0x10300));
    assertEquals(MetaString.SCRIPT_GOTHIC, MetaString.getISOScript(0x10330));
    assertEquals(MetaString.SCRIPT_DESERET, MetaString.getISOScript(0x10400));
    // U+10140 opens the Ancient Greek Numbers block, so it maps to Greek.
    assertEquals(MetaString.SCRIPT_GREEK, MetaString.getISOScript(0x10140));
  }
}
