/*
 * Checks that XMLUtils.write escapes markup in text and attribute values when no
 * TransformerFactory can be created.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The writer used when no XML transformer can be had escapes text and attribute values. */
class XMLUtilsWriteTest {
  @Test
  void fallbackEscapesMarkup() throws Exception {
    Document doc = XMLUtils.newDocument();
    Element e = doc.createElement("a");
    e.setAttribute("b", "x\"<&y");
    e.appendChild(doc.createTextNode("1<2&3"));
    doc.appendChild(e);
    StringWriter w = new StringWriter();
    // Naming a class that does not exist makes TransformerFactory.newInstance fail, which pushes
    // write onto its fallback; the finally block clears the property for later tests.
    System.setProperty("javax.xml.transform.TransformerFactory", "no.such.TransformerFactory");
    try {
      XMLUtils.write(doc, w);
    } finally {
      System.clearProperty("javax.xml.transform.TransformerFactory");
    }
    assertTrue(w.toString().contains("1&lt;2&amp;3"), w.toString());
    // The quote must be escaped too, since it would end the attribute value.
    assertTrue(w.toString().contains("x&quot;&lt;&amp;y"), w.toString());
  }
}
