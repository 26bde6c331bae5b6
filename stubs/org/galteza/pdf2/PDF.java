// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * A PDF document.
 */
public class PDF {

    private final PDDocument doc = new PDDocument();

    /** Adds a page of the given size in points. */
    public PDFPage newPage(float width, float height) {
        PDPage page = new PDPage(new PDRectangle(width, height));
        doc.addPage(page);
        return new PDFPage(doc, page);
    }

    /** Writes the document to the stream, leaving the stream open. */
    public void render(OutputStream out) throws IOException {
        doc.save(new FilterOutputStream(out) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }
            public void close() throws IOException {
                flush();
            }
        });
    }
}
