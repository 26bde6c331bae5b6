// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * A page of a PDF.
 */
public class PDFPage {

    private final PDDocument doc;
    private final PDPage page;

    PDFPage(PDDocument doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    public float getWidth() {
        return page.getMediaBox().getWidth();
    }

    public float getHeight() {
        return page.getMediaBox().getHeight();
    }

    /**
     * Places the whole canvas, scaled, into the rectangle from (x1,y1) to (x2,y2). The canvas
     * becomes a form XObject that the page's content draws.
     */
    public void drawCanvas(PDFCanvas canvas, float x1, float y1, float x2, float y2) throws IOException {
        PDFormXObject form = new PDFormXObject(doc);
        form.setBBox(new PDRectangle(canvas.getWidth(), canvas.getHeight()));
        form.setResources(canvas.resources);
        OutputStream out = form.getContentStream().createOutputStream(COSName.FLATE_DECODE);
        out.write(canvas.content.toString().getBytes("ISO-8859-1"));
        out.close();
        PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true);
        cs.saveGraphicsState();
        cs.transform(new Matrix((x2 - x1) / canvas.getWidth(), 0, 0, (y2 - y1) / canvas.getHeight(), x1, y1));
        cs.drawForm(form);
        cs.restoreGraphicsState();
        cs.close();
    }
}
