// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/**
 * A drawing surface of a given size in points, y up, that exists apart from any document.
 * It keeps its content stream and the fonts and graphics states that it uses until
 * PDFPage.drawCanvas places it on a page.
 */
public class PDFCanvas {

    private final float width;
    private final float height;
    final StringBuffer content = new StringBuffer();
    final PDResources resources = new PDResources();
    private final Map alphaStates = new HashMap();
    private final Stack savedAlpha = new Stack();
    private String alpha = "1 1";
    private boolean fill;
    private boolean stroke;

    public PDFCanvas(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Writes the style's colours and line state into the content now; later changes to it have no effect. */
    public void setStyle(PDFStyle style) {
        fill = style.fill != null;
        stroke = style.line != null;
        if (fill)
            content.append(PDFStyle.colorOperator(style.fill, false));
        if (stroke) {
            content.append(PDFStyle.colorOperator(style.line, true));
            content.append(num(style.weight)).append(" w ").append(style.join).append(" j ");
            if (style.dashOn == 0 && style.dashOff == 0)
                content.append("[] 0 d\n");
            else
                content.append('[').append(num(style.dashOn)).append(' ').append(num(style.dashOff)).append("] ")
                       .append(num(style.dashPhase)).append(" d\n");
        }
        float ca = PDFStyle.alpha(style.fill), CA = PDFStyle.alpha(style.line);
        String key = num(ca) + " " + num(CA);
        if (!key.equals(alpha)) {
            String name = (String)alphaStates.get(key);
            if (name == null) {
                PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                gs.setNonStrokingAlphaConstant(ca);
                gs.setStrokingAlphaConstant(CA);
                name = resources.add(gs).getName();
                alphaStates.put(key, name);
            }
            content.append('/').append(name).append(" gs\n");
            alpha = key;
        }
    }

    /** Fills the polygon if the style has a fill colour, else strokes it as an open line. */
    public void drawPolygon(float[] xs, float[] ys) {
        if (xs.length == 0)
            return;
        content.append(num(xs[0])).append(' ').append(num(ys[0])).append(" m\n");
        for (int i = 1; i < xs.length; i++)
            content.append(num(xs[i])).append(' ').append(num(ys[i])).append(" l\n");
        paint();
    }

    public void drawRectangle(float x, float y, float w, float h) {
        content.append(num(x)).append(' ').append(num(y)).append(' ').append(num(w)).append(' ').append(num(h)).append(" re\n");
        paint();
    }

    private void paint() {
        content.append(fill && stroke ? "B\n" : fill ? "f\n" : stroke ? "S\n" : "n\n");
    }

    public void save() {
        content.append("q\n");
        savedAlpha.push(alpha);
    }

    public void restore() {
        content.append("Q\n");
        if (!savedAlpha.isEmpty())
            alpha = (String)savedAlpha.pop();
    }

    /** Appends raw content-stream text as it is. */
    public void rawWrite(String s) {
        content.append(s).append('\n');
    }

    /** Draws the laid-out text with its top left at (x,y), lines running down, in the current fill colour. */
    public void drawLayoutBox(LayoutBox box, float x, float y) {
        box.flush();
        LayoutBox.Box[] b = box.getBoxes();
        for (int i = 0; i < b.length; i++) {
            String font = resources.add(b[i].font.font).getName();
            content.append("BT /").append(font).append(' ').append(num(b[i].size)).append(" Tf ")
                   .append(num(x + b[i].left)).append(' ').append(num(y - b[i].baseline)).append(" Td <");
            byte[] t = b[i].font.encode(b[i].text);
            for (int j = 0; j < t.length; j++)
                content.append(String.format("%02X", t[j] & 0xff));
            content.append("> Tj ET\n");
        }
    }

    /** A number as content-stream text. */
    static String num(float f) {
        String s = String.format(Locale.ROOT, "%.4f", f);
        s = s.replaceAll("0+$", "");
        s = s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
        return s.equals("-0") ? "0" : s;
    }
}
