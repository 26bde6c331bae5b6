/*
 * Checks that a graph drawn to an SVGOutput writes an SVG document that an XML parser accepts, and
 * that the document keeps the graph's colours and text. drawAndParse draws into a 300 by 200 white
 * output, writes it to a string and parses that string back into a DOM. has then looks for a
 * colour as an attribute value on any of several element names, so a shape passes whichever of
 * those elements it is drawn as.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Graphs drawn to an SVGOutput give a well-formed SVG document showing their colours. */
class SVGOutputTest {

  /** Draws the graph to an SVGOutput and parses the written document back. */
  static Document drawAndParse(Graph graph) throws Exception {
    SVGOutput output = new SVGOutput(300, 200, Color.white);
    graph.draw(output);
    StringWriter w = new StringWriter();
    output.writeSVG(w, true);
    // Parsing is the well-formedness check: any parse error is thrown out of the test and fails
    // it.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(w.toString().getBytes(StandardCharsets.UTF_8)));
  }

  /** True if some element named in tags has attr equal to value. */
  static boolean has(Document doc, String attr, String value, String... tags) {
    for (String tag : tags) {
      NodeList nodes = doc.getElementsByTagName(tag);
      for (int i = 0; i < nodes.getLength(); i++) {
        if (value.equals(((Element) nodes.item(i)).getAttribute(attr))) return true;
      }
    }
    return false;
  }

  @Test
  void lineGraphStrokesSeriesColour() throws Exception {
    AxesGraph graph = PngCheck.lineGraph(new Color(0x12, 0x34, 0x56), "A & B <svg>");

    Document doc = drawAndParse(graph);
    assertTrue(has(doc, "stroke", "#123456", "polyline", "path"), "series colour not stroked");
    // The title holds & and <, so its text comes back whole only if it was written escaped;
    // getTextContent returns it unescaped.
    assertTrue(doc.getDocumentElement().getTextContent().contains("A & B <svg>"), "text lost");
  }

  @Test
  void pieGraphFillsBothSlices() throws Exception {
    PieGraph pie = new PieGraph();
    pie.setLightLevel(0);
    pie.set("one", 2);
    pie.set("two", 3);
    pie.setColor("one", new Color(0xcc, 0x22, 0x00));
    pie.setColor("two", new Color(0x00, 0x44, 0xaa));

    Document doc = drawAndParse(pie);
    assertTrue(has(doc, "fill", "#cc2200", "polygon", "path"), "first slice colour missing");
    assertTrue(has(doc, "fill", "#0044aa", "polygon", "path"), "second slice colour missing");
  }
}
