package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.anotherbigidea.flash.interfaces.SWFShape;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.flash.structs.Rect;
import com.anotherbigidea.flash.writers.SWFTagTypesImpl;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

/** A line graph drawn to a FlashOutput gives an SWF that JavaSWF2 reads back, with shapes and a frame. */
class FlashOutputTest {

  /** Counts shape definitions and frames, in the movie and in its sprites. */
  static class Counter extends SWFTagTypesImpl {
    int[] counts; // shapes, frames

    Counter(int[] counts) {
      super(null);
      this.counts = counts;
    }

    public SWFShape tagDefineShape(int id, Rect outline) { counts[0]++; return null; }
    public SWFShape tagDefineShape2(int id, Rect outline) { counts[0]++; return null; }
    public SWFShape tagDefineShape3(int id, Rect outline) { counts[0]++; return null; }
    public void tagShowFrame() { counts[1]++; }
    public SWFTagTypes tagDefineSprite(int id) { return new Counter(counts); }
  }

  @Test
  void lineGraphWritesReadableSwf() throws IOException {
    AxesGraph graph = PngCheck.lineGraph(Color.black, "Flash");

    FlashOutput output = new FlashOutput(300, 200, Color.white);
    graph.draw(output);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    output.writeFlash(bytes);

    int[] counts = new int[2];
    new SWFReader(new TagParser(new Counter(counts)), new ByteArrayInputStream(bytes.toByteArray())).readFile();
    assertTrue(counts[0] > 0, "no shape definition");
    assertTrue(counts[1] > 0, "no frame");
  }
}
