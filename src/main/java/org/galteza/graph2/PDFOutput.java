package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

import org.galteza.pdf2.CMYKColorSpace;
import org.galteza.pdf2.LayoutBox;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFFont;
import org.galteza.pdf2.PDFStyle;
import org.galteza.pdf2.StandardCJKFont;
import org.galteza.pdf2.StandardFont;

public class PDFOutput extends Output {

    private PDFCanvas canvas;
    private PDFStyle style;
    private LayoutBox layout;
    private Paint paint;
    private float width;
    private float height;
    private float lineWeight;
    private float dashOn;
    private float dashOff;
    private float dashPhase;

    private Map fontMap;
    StringBuffer buffer;
    
    Color defaultForeground() { return CMYKColorSpace.BLACK; }

    Color defaultBackground() { return CMYKColorSpace.WHITE; }
    
    public PDFOutput(PDFCanvas canvas) {
        this.canvas = canvas;
        this.width  = canvas.getWidth();
        this.height = canvas.getHeight();
        this.fontMap = new HashMap();
        this.style = new PDFStyle();
        setFont(strings[14], new StandardFont(4));
    }

    public void setFont(String name, PDFFont font) {
        fontMap.put(name.toLowerCase(), font);
    }

    BoundingBox getBounds() {
        return new BoundingBox(new Point3D(0,0), new Point3D(width,height));
    }
    
    void applyLineStyle(float width, float[] da) {
        if (da.length>0) {
            dashOn = da[0];
            dashOff = da[1];
        } else {
            dashOn = dashOff = 0f;
        }
        lineWeight = width;
    }

    void doSetPaint(Paint p) {
        paint = resolvePaint(p);
    }
    
    void strokePolygon(String group, Point3D[] points, int count) {
        if (isTransparent(paint)) {
            return;
        }
        style.setLineJoin(1);
        style.setLineWeighting(lineWeight);
        style.setLineDash(dashOn, dashOff, dashPhase);
        style.setLineColor(paint);
        style.setFillColor(null);
        drawPolygon(points, count);
    }
    
    void fillPolygon(String group, Point3D[] points, int count) {
        if (isTransparent(paint)) {
            return;
        }
        if (group != null) group.replace('\u0000', ':');
        style.setLineColor(null);
        style.setFillColor(paint);
        drawPolygon(points, count);
    }
    
    private void drawPolygon(Point3D[] points, int count) {
        canvas.setStyle(style);
        float[] px = new float[count], py = new float[count];
        for (int i=0;i<count;i++) {
            px[i] = toFloatX(points[i].getXCoord());
            py[i] = toFloatY(points[i].getYCoord());
        }
        canvas.drawPolygon(px,py);
    }

    void beginPath(String group, Paint fill, Paint stroke) {
        canvas.save();
        style.setFillColor(resolvePaint(fill));
        style.setLineColor(resolvePaint(stroke));
        canvas.setStyle(style);
        buffer = new StringBuffer();
    }    
    
    void lineTo(double x, double y) {
        buffer.append(formatNumber(x)+" "+formatNumber(y)+strings[8]);
    }
        
    void moveTo(double x, double y) {
        buffer.append(formatNumber(x)+" "+formatNumber(y)+strings[7]);
    }

    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        buffer.append(formatNumber(x1)+" "+formatNumber(y1)+" "+formatNumber(x2)+" "+formatNumber(y2)+" "+formatNumber(x3)+" "+formatNumber(y3)+strings[39]);
    }

    void closePath() {
        buffer.append(strings[1]);
    }

    void setRGBColor(float r, float g, float b, boolean isFill) {
        buffer.append(formatNumber(r)+" "+formatNumber(g)+" "+formatNumber(b)+" "+ (isFill ? strings[2] : strings[3]));
    }
        
    void setCMYKColor(float c, float m, float y, float k, boolean isFill) {
        buffer.append(formatNumber(c)+" "+formatNumber(m)+" "+formatNumber(y)+" "+formatNumber(k)+" "+(isFill ? strings[5] : strings[4]));
    }
    
    void setLineWidth(float width) {
        buffer.append(formatNumber(width)+strings[0]);
    }
        
    void setPaintMode(boolean line, boolean fill, boolean close) {
        if (line && fill && close)
            buffer.append(strings[10]);
        else if (line && fill)
            buffer.append(strings[12]);
        else if (line && close)
            buffer.append(strings[13]);
        else if (line)
            buffer.append(strings[9]);
        else if (fill)
            buffer.append(strings[11]);
    }

    void endPath() {
        canvas.rawWrite(buffer.toString());
        canvas.restore();
        buffer = null;
    }

    private float toFloatX(double dx) {
        return (float)dx;
    }

    private float toFloatY(double dy) {
        return (float)dy;
    }
    
    private PDFFont findFont(String name) {
        String[] cjkFonts = new String[] {
            strings[22], strings[26], strings[35], strings[18], strings[33], strings[27], strings[36]
        };
        String[] fontNames = new String[] {
            strings[20], strings[30], strings[29], strings[34], strings[19], strings[31], strings[28], strings[38], strings[21], strings[24], strings[23], strings[32], strings[15]
        };
        name = name.toLowerCase().intern();
        if (fontMap.containsKey(name)) {
            return (PDFFont)fontMap.get(name);
        }
        for (int i=0;i<fontNames.length;i++) {
            if (fontNames[i]==name) {
                StandardFont font = new StandardFont(i);
                fontMap.put(name, font);
                return font;
            }
        }
        String key = name;
        int style = 0;
        if (name.endsWith(strings[16])) {
            name = name.substring(0,name.length()-11).intern();
            style = 3;
        } else if (name.endsWith(strings[37])) {
            name = name.substring(0,name.length()-5).intern();
            style = 1;
        } else if (name.endsWith(strings[25])) {
            name = name.substring(0,name.length()-7).intern();
            style = 2;
        }
        for (int i=0;i<cjkFonts.length;i++) {
            if (cjkFonts[i]==name) {
                StandardCJKFont font = new StandardCJKFont(i, style);
                fontMap.put(key, font);
                return font;
            }
        }
        // Not a known font, use the fallback entry of the font map
        return (PDFFont)fontMap.get(strings[17]);
    }
    
    double[] measureText(String text, String fontname, float fontsize) {
        layout = new LayoutBox(1000);
        style.setFont(findFont(fontname), fontsize);
        layout.addText(text, style, null);
        layout.flush();
        LayoutBox.Box[] b = layout.getBoxes();
        double width = 0;
        for (int i=0;i<b.length;i++) {
            if (b[i].getRight()>width) {
                width = b[i].getRight();
            }
        }
        return new double[] {0,-layout.getHeight(), width, layout.getHeight()};
    }

    void drawText(String group, String text, Point3D point, double[] mat, TextStyle ts) {
        Paint c = resolvePaint(ts.getPaint());
        if (isTransparent(c))
            return;
        canvas.save();
        canvas.rawWrite(formatNumber(mat[0])+" "+formatNumber(mat[1])+" "+formatNumber(mat[2])+" "+formatNumber(mat[3])+" "+formatNumber(mat[4])+" "+formatNumber(mat[5])+strings[6]);
        style.setFont(findFont(ts.getFontName()), ts.getFontSize());
        style.setFillColor(c);
        style.setLineColor(null);
        canvas.setStyle(style);
        LayoutBox box = new LayoutBox(1000);
        box.addText(text, style, null);
        canvas.drawLayoutBox(box, (float)point.getXCoord(), (float)point.getYCoord());
        canvas.restore();
    }
    
    private static String[] strings = new String[] {
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
    };

    private static char[] xorToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 121;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length;i<len;i++) {
            chars[i] = (char)(chars[i] ^ (int)"=G_Ky".charAt(i%5));
        }
        return new String(chars).intern();
    }
    
}
