/*
 * Checks that Base64OutputStream writes its padding once, both in the static encode and when a
 * stream is flushed and then closed. It also checks that XMLUtils.getXMLReader gives a reader that
 * reports elements.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Padding is written once; the XML reader is there and parses. */
class Base64AndXMLReaderTest {
  @Test
  void encodePadsOnce() {
    // One input byte needs two pad characters and two bytes need one ("YQ==" and "YWI="), and both
    // results must match the JDK encoder.
    for (String s : new String[] {"a", "ab"})
      assertEquals(Base64.getEncoder().encodeToString(s.getBytes()), Base64OutputStream.encode(s.getBytes()));
  }

  @Test
  void flushThenClosePadsOnce() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Base64OutputStream out = new Base64OutputStream(bytes);
    out.write('a');
    out.flush();
    // Closing after a flush must not append a second "==" to the single byte's group.
    out.close();
    assertEquals("YQ==", bytes.toString());
  }

  @Test
  void readerParsesDocument() throws Exception {
    List<String> seen = new ArrayList<>();
    XMLReader reader = XMLUtils.getXMLReader();
    reader.setContentHandler(new DefaultHandler() {
      public void startElement(String uri, String local, String qName, Attributes atts) {
        seen.add(qName);
      }
    });
    reader.parse(new InputSource(new StringReader("<graph><axis/></graph>")));
    assertEquals("graph", seen.get(0));
  }
}
