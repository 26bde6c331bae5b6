/*
 * Draws the shared line graph into a PDFCanvas through PDFOutput, places that canvas on a pdf2
 * page, renders the document to bytes and reads them back with PDFBox. A PDFStreamEngine subclass
 * records each content operator with its numeric operands, following Do into the placed canvas.
 * The checks then look for the series colour, line segments, a stroke and the title text. The
 * white rectangle is drawn on the canvas before the graph so that the graph paints over it.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;
import org.galteza.pdf2.PDFStyle;
import org.galteza.pdf2.StandardFont;
import org.junit.jupiter.api.Test;

/** A line graph drawn to a PDFOutput and placed on a page as GraphTool does it. */
class PDFOutputTest {

  @Test
  void lineGraphIsDrawnOnThePage() throws Exception {
    // 0x12, 0x34 and 0x56 are 18, 52 and 86, the RG operands looked for below.
    AxesGraph graph = PngCheck.lineGraph(new Color(0x12, 0x34, 0x56), "PDF title");

    PDF pdf = new PDF();
    PDFPage page = pdf.newPage(300, 200);
    PDFCanvas canvas = new PDFCanvas(300, 200);
    PDFStyle style = new PDFStyle();
    style.setFillColor(Color.white);
    canvas.setStyle(style);
    canvas.drawRectangle(0, 0, canvas.getWidth(), canvas.getHeight());
    PDFOutput output = new PDFOutput(canvas);
    // The graph's text asks for SansSerif, so mapping that name lets the title be written in a PDF
    // font that PDFTextStripper can extract.
    output.setFont("SansSerif", new StandardFont(4));
    graph.draw(output);
    page.drawCanvas(canvas, 0, 0, page.getWidth(), page.getHeight());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    pdf.render(bytes);

    try (PDDocument doc = Loader.loadPDF(bytes.toByteArray())) {
      assertEquals(1, doc.getNumberOfPages());
      PDPage p = doc.getPage(0);
      assertEquals(300, p.getMediaBox().getWidth(), 0.01);
      // every operator of the page, the placed canvas included, with its operands
      List<String> ops = new ArrayList<>();
      // The added DrawObject operator handles Do, so processing descends into the placed canvas
      // instead of stopping at the page's own stream.
      new PDFStreamEngine() {
        { addOperator(new DrawObject(this)); }

        @Override
        protected void processOperator(Operator op, List<COSBase> args) throws IOException {
          StringBuilder sb = new StringBuilder();
          for (COSBase a : args) {
            // Each number is scaled by 255 and rounded, turning colour components of 0..1 back
            // into 0..255, so 0x12/255 prints as 18. Coordinates are scaled too, but only the
            // colour check relies on this.
            if (a instanceof COSNumber) sb.append(Math.round(((COSNumber) a).floatValue() * 255)).append(' ');
          }
          ops.add(sb + op.getName());
          super.processOperator(op, args);
        }
      }.processPage(p);
      assertTrue(ops.contains("Do"), "canvas not placed: " + ops);
      // The leading space makes " 18 52 86 RG" match whole numbers only, so that "118 52 86 RG"
      // would not count.
      assertTrue(ops.stream().anyMatch(o -> (" " + o).endsWith(" 18 52 86 RG")), "series colour not set: " + ops);
      // "l" is the line-to operator; four points joined by three segments need at least three.
      assertTrue(ops.stream().filter(o -> o.endsWith(" l")).count() >= 3, "no lines drawn: " + ops);
      assertTrue(ops.stream().anyMatch(o -> o.endsWith("S")), "nothing stroked: " + ops);
      assertTrue(new PDFTextStripper().getText(doc).contains("PDF title"), "text lost");
    }
  }
}
