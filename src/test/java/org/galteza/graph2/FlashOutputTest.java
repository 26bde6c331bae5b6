/*
 * Draws a graph to FlashOutput, writes the SWF into memory and parses it back with JavaSWF2's
 * SWFReader and TagParser. The parsed tags go to handlers that record what the movie holds.
 * Counter tallies shape definitions and frames. PenEnds follows the pen through each shape's edges
 * to record where red-stroked outlines end. The dash test compares those end points for solid and
 * dashed axis spines, showing that dashing leaves the lines' ends in place.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.anotherbigidea.flash.interfaces.SWFShape;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;
import com.anotherbigidea.flash.writers.SWFTagTypesImpl;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A line graph drawn to a FlashOutput gives an SWF that JavaSWF2 reads back, with shapes and a frame. */
class FlashOutputTest {

  /** Counts shape definitions and frames, in the movie and in its sprites. */
  static class Counter extends SWFTagTypesImpl {
    /**
     * One array is shared by every Counter made for nested sprites, so the movie and all its
     * sprites add into the same totals.
     */
    int[] counts; // shapes, frames

    Counter(int[] counts) {
      // No downstream handler is given; only the overridden tags matter here.
      super(null);
      this.counts = counts;
    }

    /**
     * No shape handler is returned, so only the definition is counted and its edges are not
     * followed.
     */
    public SWFShape tagDefineShape(int id, Rect outline) { counts[0]++; return null; }
    public SWFShape tagDefineShape2(int id, Rect outline) { counts[0]++; return null; }
    public SWFShape tagDefineShape3(int id, Rect outline) { counts[0]++; return null; }
    public void tagShowFrame() { counts[1]++; }
    /**
     * A sprite carries its own tag stream, and a new Counter on the same array counts its shapes
     * and frames too.
     */
    public SWFTagTypes tagDefineSprite(int id) { return new Counter(counts); }
  }

  /** Draws the graph to a FlashOutput, writes the SWF and reads it back into the handler. */
  static void drawAndRead(Graph graph, SWFTagTypes handler) throws IOException {
    FlashOutput output = new FlashOutput(300, 200, Color.white);
    graph.draw(output);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    output.writeFlash(bytes);
    // readFile passes the tags to the handler in file order as it parses them.
    new SWFReader(new TagParser(handler), new ByteArrayInputStream(bytes.toByteArray())).readFile();
  }

  @Test
  void lineGraphWritesReadableSwf() throws IOException {
    int[] counts = new int[2];
    drawAndRead(PngCheck.lineGraph(Color.black, "Flash"), new Counter(counts));
    assertTrue(counts[0] > 0, "no shape definition");
    assertTrue(counts[1] > 0, "no frame");
  }

  /** Where the pen ends in each shape stroked in red (220,0,0). */
  static class PenEnds extends SWFTagTypesImpl implements SWFShape {
    /**
     * One list is shared by all instances made for shapes and sprites. It receives one [x, y] per
     * red shape, in the order the shapes are read.
     */
    List<int[]> ends;
    int x, y;
    boolean red;

    PenEnds(List<int[]> ends) {
      super(null);
      this.ends = ends;
    }

    /**
     * Each shape gets a fresh PenEnds with its own pen position and red flag, so no state carries
     * from one shape to the next.
     */
    public SWFShape tagDefineShape(int id, Rect outline) { return new PenEnds(ends); }
    public SWFShape tagDefineShape2(int id, Rect outline) { return new PenEnds(ends); }
    public SWFShape tagDefineShape3(int id, Rect outline) { return new PenEnds(ends); }
    public SWFTagTypes tagDefineSprite(int id) { return new PenEnds(ends); }
    /**
     * The test matches PngCheck.RED by red 220 and green 0 only. Each call overwrites the flag, so
     * a shape that defines several line styles is judged by the last one.
     */
    public void defineLineStyle(int width, com.anotherbigidea.flash.structs.Color c) { red = c.getRed() == 220 && c.getGreen() == 0; }
    public void move(int x, int y) { this.x = x; this.y = y; }
    /**
     * Edges are relative moves. A line adds its delta. A curve adds its control delta and then its
     * anchor delta, since the anchor is given relative to the control point.
     */
    public void line(int dx, int dy) { x += dx; y += dy; }
    public void curve(int cx, int cy, int dx, int dy) { x += cx + dx; y += cy + dy; }
    /**
     * When the shape ends, the accumulated pen position is its last point.
     */
    public void done() { if (red) ends.add(new int[] { x, y }); }
    public void setFillStyle0(int i) { }
    public void setFillStyle1(int i) { }
    public void setLineStyle(int i) { }
    public void defineFillStyle(com.anotherbigidea.flash.structs.Color c) { }
    public void defineFillStyle(Matrix m, int[] ratios, com.anotherbigidea.flash.structs.Color[] c, boolean alpha) { }
    public void defineFillStyle(int bitmapId, Matrix m, boolean clipped) { }
  }

  /**
   * Draws the same blue line graph with red bottom and left spines and returns where each red
   * shape's pen ended. A null dash draws the spines solid.
   */
  static List<int[]> redPenEnds(double[] dash) throws IOException {
    AxesGraph graph = PngCheck.lineGraph(Color.blue, "Flash");
    Style spine = new Style(PngCheck.RED);
    spine.setLineDash(dash);
    graph.getAxis(Axis.BOTTOM).setSpineStyle(spine);
    graph.getAxis(Axis.LEFT).setSpineStyle(spine);
    List<int[]> ends = new ArrayList<>();
    drawAndRead(graph, new PenEnds(ends));
    return ends;
  }

  @Test
  void dashedSpinesAndTicksReachTheirEnds() throws IOException {
    // The same graph is drawn twice: once with solid spines and once with the dash pattern {7, 3}.
    List<int[]> solid = redPenEnds(null), dashed = redPenEnds(new double[] { 7, 3 });
    assertTrue(solid.size() > 4, "spines and ticks: " + solid.size());
    // Both drawings must give the same number of red shapes, each ending within 2 units of its
    // solid counterpart. This shows that a dashed spine or tick still reaches its end when its
    // length is not a whole number of dashes.
    assertEquals(solid.size(), dashed.size());
    for (int i = 0; i < solid.size(); i++) {
      assertEquals(solid.get(i)[0], dashed.get(i)[0], 2, "x end of shape " + i);
      assertEquals(solid.get(i)[1], dashed.get(i)[1], 2, "y end of shape " + i);
    }
  }
}
