// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

/**
 * How things drawn on a PDFCanvas look: fill and line colour, line weight, join and dash,
 * and the font of text. A new style has no fill and no line colour.
 */
public class PDFStyle {

    Paint fill;
    Paint line;
    float weight = 1;
    int join;
    float dashOn, dashOff, dashPhase;
    PDFFont font;
    float size = 12;

    public void setFillColor(Paint p) {
        fill = p;
    }

    public void setLineColor(Paint p) {
        line = p;
    }

    public void setLineWeighting(float w) {
        weight = w;
    }

    /** 0 miter, 1 round, 2 bevel. */
    public void setLineJoin(int j) {
        join = j;
    }

    /** on = off = 0 is a solid line. */
    public void setLineDash(float on, float off, float phase) {
        dashOn = on;
        dashOff = off;
        dashPhase = phase;
    }

    public void setFont(PDFFont f, float size) {
        font = f;
        this.size = size;
    }

    /**
     * A plain Color for any paint: a gradient gives the average of its two colours, a texture
     * the colour of its centre pixel, anything else black.
     */
    static Color toColor(Paint p) {
        if (p instanceof Color)
            return (Color)p;
        if (p instanceof GradientPaint) {
            Color a = ((GradientPaint)p).getColor1(), b = ((GradientPaint)p).getColor2();
            return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2,
                             (a.getBlue() + b.getBlue()) / 2, (a.getAlpha() + b.getAlpha()) / 2);
        }
        if (p instanceof TexturePaint) {
            BufferedImage im = ((TexturePaint)p).getImage();
            return new Color(im.getRGB(im.getWidth() / 2, im.getHeight() / 2), true);
        }
        return Color.black;
    }

    /** The content-stream operator setting the paint as fill (rg, k) or line (RG, K) colour. */
    static String colorOperator(Paint p, boolean stroke) {
        Color c = toColor(p);
        float[] v;
        String op;
        if (c.getColorSpace().getType() == ColorSpace.TYPE_CMYK) {
            v = c.getColorComponents(null);
            op = stroke ? "K" : "k";
        } else {
            v = c.getRGBColorComponents(null);
            op = stroke ? "RG" : "rg";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.length; i++)
            sb.append(PDFCanvas.num(v[i])).append(' ');
        return sb.append(op).append('\n').toString();
    }

    static float alpha(Paint p) {
        return p == null ? 1f : toColor(p).getAlpha() / 255f;
    }
}
