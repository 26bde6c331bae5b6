// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * A Chinese, Japanese or Korean font. This stand-in has no CJK fonts: every index falls back
 * to Helvetica in the given style (as java.awt.Font: 1 bold, 2 italic, 3 both), so characters
 * outside that font's encoding come out as '?'.
 */
public class StandardCJKFont extends PDFFont {

    public StandardCJKFont(int index, int style) {
        super(new PDType1Font(StandardFont.NAMES[4 + (style & 3)]));
    }
}
