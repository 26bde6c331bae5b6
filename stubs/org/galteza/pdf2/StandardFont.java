// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;

/**
 * One of the standard Type 1 fonts every PDF reader has, chosen by index.
 */
public class StandardFont extends PDFFont {

    static final FontName[] NAMES = {
        FontName.TIMES_ROMAN, FontName.TIMES_BOLD, FontName.TIMES_ITALIC, FontName.TIMES_BOLD_ITALIC,
        FontName.HELVETICA, FontName.HELVETICA_BOLD, FontName.HELVETICA_OBLIQUE, FontName.HELVETICA_BOLD_OBLIQUE,
        FontName.COURIER, FontName.COURIER_BOLD, FontName.COURIER_OBLIQUE, FontName.COURIER_BOLD_OBLIQUE,
        FontName.SYMBOL, FontName.ZAPF_DINGBATS
    };

    public StandardFont(int index) {
        super(new PDType1Font(NAMES[index]));
    }
}
