/*
 * Draws a red line graph with blue text into an ImageOutput and inspects the resulting
 * BufferedImage directly, with no PNG round trip. One test checks that getReducedColorImage
 * composites partly transparent pixels over a given background colour. Another checks that a font
 * registered under a name keeps its style, and a third that text made only of line breaks still
 * draws.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** Colour reduction and text of graphs drawn into an ImageOutput. */
class ImageOutputTest {

  static AxesGraph graph(String text, String font) {
    AxesGraph g = PngCheck.lineGraph(PngCheck.RED, "");
    PngCheck.labelAxes(g);
    g.addText(text, new TextStyle(font, 24, PngCheck.BLUE));
    return g;
  }

  @Test
  void reducedImageBlendsPartlyTransparentPixelsOverTheBackground() {
    // With a null background the image keeps real alpha values, so the antialiased edges are
    // partly transparent.
    ImageOutput out = new ImageOutput(PngCheck.W, PngCheck.H, null);
    graph("x", PngCheck.FONT).draw(out);
    Color bg = new Color(0, 90, 180);
    BufferedImage src = out.getImage(), reduced = out.getReducedColorImage(256, bg);
    int partial = 0;
    for (int y = 0; y < src.getHeight(); y++) {
      for (int x = 0; x < src.getWidth(); x++) {
        int p = src.getRGB(x, y), a = p >>> 24, q = reduced.getRGB(x, y);
        if (a == 0 || a == 255) continue;
        partial++;
        assertEquals(255, q >>> 24, "alpha at " + x + "," + y);
        for (int sh = 0; sh <= 16; sh += 8) {
          // The expected channel is a straight alpha blend, c + (src - c) * a / 255. For blue with
          // background 180, source 0 and a of 128, (0 - 180) * 128 / 255 truncates to -90, giving
          // 90. The shifts 0, 8 and 16 select blue, green and red, and the tolerance of 24 allows
          // for palette rounding.
          int c = (bg.getRGB() >> sh) & 255, want = c + (((p >> sh) & 255) - c) * a / 255;
          assertEquals(want, (q >> sh) & 255, 24, "channel " + sh + " at " + x + "," + y);
        }
      }
    }
    // Requiring more than 50 partial pixels keeps the loop from passing with nothing compared.
    assertTrue(partial > 50, "partly transparent pixels: " + partial);
  }

  @Test
  void registeredFontKeepsItsStyle() throws Exception {
    // resolveFont cuts the (hidden) style suffix off the name: "plain-font" finds the font registered as "plain"
    int[] n = new int[2];
    for (int i = 0; i < 2; i++) {
      ImageOutput out = new ImageOutput(PngCheck.W, PngCheck.H);
      out.setFont("plain", new Font("Serif", i == 0 ? Font.PLAIN : Font.BOLD, 1));
      graph("Hello world", "plain-font").draw(out);
      n[i] = PngCheck.find(out.getImage(), PngCheck.BLUE).n;
    }
    // Bold strokes paint more blue pixels, so plain must stay under 85% of bold. That holds only
    // if each registered font's style survives the lookup through "plain-font".
    assertTrue(n[0] < n[1] * 0.85, "plain " + n[0] + " px, bold " + n[1] + " px");
  }

  @Test
  void textOfOnlyLineBreaksIsDrawn() throws Exception {
    BufferedImage img = PngCheck.draw(graph("\n\n", PngCheck.FONT));
    // find asserts more than 10 black pixels, so the test passes when drawing the line breaks
    // completes without throwing.
    PngCheck.find(img, Color.black); // the axes
  }
}
