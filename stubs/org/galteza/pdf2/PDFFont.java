// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * A font that text on a PDFCanvas can be set in.
 */
public abstract class PDFFont {

    final PDFont font;

    PDFFont(PDFont font) {
        this.font = font;
    }

    /** The bytes of the text in the font's encoding; characters it lacks become '?'. */
    byte[] encode(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            byte[] b;
            try {
                b = font.encode(text.substring(i, i + 1));
            } catch (IllegalArgumentException | IOException e) {
                b = new byte[] { '?' };
            }
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** The advance width of the text at the given size, in points. */
    float getWidth(String text, float size) {
        byte[] b = encode(text);
        float w = 0;
        for (int i = 0; i < b.length; i++) {
            try {
                w += font.getWidth(b[i] & 0xff);
            } catch (IOException e) {
            }
        }
        return w * size / 1000f;
    }
}
