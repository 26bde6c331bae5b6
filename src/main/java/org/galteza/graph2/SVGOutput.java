/*
 * Renders graph drawing calls into an in-memory SVG 1.1 document. Polygons, text and marker paths
 * are appended to body as elements in call order, while gradient and texture paints are written
 * once into defs and referenced by id. Graph coordinates have y increasing upwards, so every y
 * written is flipped as height - y, and text matrices are conjugated by the same flip. Marker
 * paths run beginPath, then moveTo/lineTo/curveTo/closePath with colour and width calls, then
 * setPaintMode to emit and endPath to reset. Each grouped outline is also kept in areas for
 * getTrace.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.galteza.util.ColorConverter;

/**
 * <code>Output</code> subclass that renders the graph as an SVG document.
 * Elements are written in the order they are drawn.
 */

public class SVGOutput extends Output {
    private int width, height;
    /**
     * Elements in call order, kept apart from defs so writeSVG can place definitions before the
     * elements that reference them, although paints are defined while drawing.
     */
    private StringBuffer body = new StringBuffer();
    private StringBuffer defs = new StringBuffer();
    /**
     * Each paint already written to defs maps to its id, so a repeated paint reuses one
     * definition.
     */
    private Map defIds = new HashMap();
    private Map fonts = new HashMap();
    /**
     * Outlines per group key in graph coordinates (y up), read back by getTrace.
     */
    private ShapeMap areas = new ShapeMap();
    private String xmlExtras, namespaceAttrs;
    private Paint paint;
    private float lineWidth = 1f;
    private float[] dashArray = new float[0];
    /**
     * Shared measuring context: identity transform, antialiased, no fractional metrics.
     */
    private final static FontRenderContext frc = new FontRenderContext(null, true, false);

    // Marker path state
    private StringBuffer pathData = new StringBuffer();
    /**
     * Path under construction; a null fill or stroke means that half is not drawn by setPaintMode.
     */
    private String pathGroup;
    private Paint fill, stroke;
    private float pathWidth;

    /**
     * Construct an SVGOutput object.
     *
     * @param width the width of the document, in pixels.
     * @param height the height of the document, in pixels.
     * @param background the background paint of the document, or <code>null</code>
     * for a transparent background
     */

    public SVGOutput(int width, int height, Paint background) {
        this.width = width;
        this.height = height;
        // Starts from the inherited default foreground so polygons drawn before any doSetPaint
        // still have a paint.
        this.paint = defaultForeground();
        if (background != null)
            body.append("<rect x=\"0\" y=\"0\" width=\""+width+"\" height=\""+height+"\""+paintAttrs("fill", background)+"/>\n");
    }

    /**
     * Set extra markup to write inside the document, and extra attributes
     * (such as namespace declarations) for its root element.
     */

    public void setXMLExtras(String xml, String namespaceAttrs) {
        this.xmlExtras = xml;
        this.namespaceAttrs = namespaceAttrs;
    }

    BoundingBox getBounds() {
        return new BoundingBox(new Point3D(0,0), new Point3D(width,height));
    }

    void doSetPaint(Paint paint) {
        this.paint = paint;
    }

    void applyLineStyle(float lineWidth, float[] dashArray) {
        this.lineWidth = lineWidth;
        this.dashArray = dashArray;
    }

    void strokePolygon(String group, Point3D[/*XY*/] points, int count) {
        // The open outline is recorded before the transparency check, so an invisible stroke still
        // appears in getTrace.
        addArea(group, points, count, false);
        if (isTransparent(paint))
            return;
        body.append("<polyline"+groupAttr(group)+" points=\""+toPoints(points,count)+"\" fill=\"none\""+paintAttrs("stroke", paint)+" stroke-width=\""+num(lineWidth)+"\"");
        // An empty dash array means a solid line; otherwise values are joined by spaces, e.g. {4,
        // 2.5} gives stroke-dasharray="4 2.5".
        if (dashArray.length > 0) {
            String s = "";
            for (int i=0;i<dashArray.length;i++)
                s += (i==0 ? "" : " ")+num(dashArray[i]);
            body.append(" stroke-dasharray=\""+s+"\"");
        }
        body.append("/>\n");
    }

    void fillPolygon(String group, Point3D[/*XY*/] points, int count) {
        flush();
        addArea(group, points, count, true);
        if (isTransparent(paint))
            return;
        body.append("<polygon"+groupAttr(group)+" points=\""+toPoints(points,count)+"\""+paintAttrs("fill", paint)+"/>\n");
    }

    void beginPath(String group, Paint fill, Paint stroke) {
        pathData.setLength(0);
        this.pathGroup = group;
        this.fill = fill;
        this.stroke = stroke;
        this.pathWidth = 1f;
    }

    void moveTo(double x, double y) {
        // With height 300, moveTo(10, 20) appends " M10 280".
        pathData.append(" M"+num(x)+" "+num(height-y));
    }

    void lineTo(double x, double y) {
        pathData.append(" L"+num(x)+" "+num(height-y));
    }

    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        pathData.append(" C"+num(x1)+" "+num(height-y1)+" "+num(x2)+" "+num(height-y2)+" "+num(x3)+" "+num(height-y3));
    }

    void closePath() {
        pathData.append(" Z");
    }

    void setLineWidth(float value) {
        this.pathWidth = value;
    }

    void setRGBColor(float r, float g, float b, boolean isFill) {
        if (isFill)
            this.fill = new Color(r,g,b);
        else
            this.stroke = new Color(r,g,b);
    }

    void setCMYKColor(float c, float m, float y, float k, boolean isFill) {
        float[] f = new float[3];
        ColorConverter.CMYKtoRGB(c,m,y,k,f);
        Color color = new Color(f[0],f[1],f[2]);
        if (isFill)
            this.fill = color;
        else
            this.stroke = color;
    }

    void setPaintMode(boolean fill, boolean stroke, boolean evenOdd) {
        // A half is drawn only if requested and its paint was set; != binds tighter than &, so
        // this reads fill & (this.fill != null).
        boolean f = fill & this.fill != null;
        boolean s = stroke & this.stroke != null;
        // An empty path or no usable paint writes nothing, yet the path data is cleared below
        // either way, so each call consumes the segments added since the last one.
        if ((f || s) && pathData.length() > 0) {
            body.append("<path"+groupAttr(pathGroup)+" d=\""+pathData.toString().trim()+"\"");
            if (f)
                body.append(paintAttrs("fill", this.fill)+(evenOdd ? " fill-rule=\"evenodd\"" : ""));
            else
                body.append(" fill=\"none\"");
            if (s)
                body.append(paintAttrs("stroke", this.stroke)+" stroke-width=\""+num(pathWidth)+"\"");
            body.append("/>\n");
        }
        pathData.setLength(0);
    }

    /**
     * Clearing both paints means a setPaintMode after endPath, without a new beginPath, writes
     * nothing.
     */
    void endPath() {
        pathData.setLength(0);
        stroke = null;
        fill = null;
        pathGroup = null;
        pathWidth = 1f;
    }

    private Font resolveFont(String name, float size) {
        String key = name+" "+size;
        Font f = (Font)fonts.get(key);
        if (f == null) {
            // Font.decode parses the name, which may carry style or size parts, then deriveFont
            // sets the requested size.
            f = Font.decode(name).deriveFont(size);
            fonts.put(key,f);
        }
        return f;
    }

    double[] measureText(String text, String fontName, float size) {
        if (text.length() == 0)
            return new double[]{0.0,0.0,0.0,0.0};
        Font font = resolveFont(fontName,size);
        int i = 0;
        Rectangle2D b = null;
        // Newlines come back as tokens so they can be counted; each line steps 1.1 font sizes, the
        // same step drawText uses, so measured and drawn heights agree.
        for (StringTokenizer t=new StringTokenizer(text,"\n",true);t.hasMoreTokens();) {
            String s = t.nextToken();
            if (s.equals("\n")) {
                i++;
                continue;
            }
            Rectangle2D b2 = font.getStringBounds(s,frc);
            // The first line fixes x and height; y becomes the box bottom relative to the baseline
            // with y up: ascent 9, descent 3 gives getY -9, height 12, so y = -3. Later lines only
            // widen the box.
            if (b == null)
                b = new Rectangle2D.Double(b2.getX(),-(b2.getHeight()+b2.getY()),b2.getWidth(),b2.getHeight());
            else
                b.setRect(b.getX(),b.getY(),Math.max(b.getWidth(),b2.getWidth()),b.getHeight());
        }
        // Each newline extends the box downwards: size 10 with two newlines lowers y by 22 and
        // adds 22 to the height.
        return new double[]{b.getX(),b.getY()-size*1.1f*i,b.getWidth(),b.getHeight()+size*1.1f*i};
    }

    void drawText(String group, String text, Point3D point, double[] matrix, TextStyle ts) {
        flush();
        Paint p = resolvePaint(ts.getPaint());
        if (isTransparent(p))
            return;
        Font font = resolveFont(ts.getFontName(),ts.getFontSize());
        // The matrix is read as a graph-space affine a b c d e f; negating b and c and replacing f
        // with height - f conjugates it by the y flip.
        body.append("<text"+groupAttr(group)+" transform=\"matrix("+num(matrix[0])+" "+num(-matrix[1])+" "+num(-matrix[2])+" "+num(matrix[3])+" "+num(matrix[4])+" "+num(height-matrix[5])+")\"");
        if (font.getName().length() > 0)
            body.append(" font-family=\""+escape(font.getName())+"\"");
        body.append(" font-size=\""+num(ts.getFontSize())+"\"");
        if (font.isBold())
            body.append(" font-weight=\"bold\"");
        if (font.isItalic())
            body.append(" font-style=\"italic\"");
        body.append(paintAttrs("fill", p)+">");
        float x = (float)point.getXCoord();
        // Local text space is y-down, so the anchor's y is negated and each newline moves the next
        // tspan down.
        float y = (float)-point.getYCoord();
        for (StringTokenizer t=new StringTokenizer(text,"\n",true);t.hasMoreTokens();) {
            String s = t.nextToken();
            if (s.equals("\n")) {
                y += (ts.getFontSize()*1.1f);
                continue;
            }
            body.append("<tspan x=\""+num(x)+"\" y=\""+num(y)+"\">"+escape(s)+"</tspan>");
        }
        body.append("</text>\n");
    }

    /**
     * Return the outline drawn for a group, as line segments "x1 y1 x2 y2"
     * separated by commas, each ordered by x, in graph coordinates
     * (y increasing upwards).
     *
     * @param groupName the name of the group
     * @return the segments, or an empty string if nothing was drawn for the group
     */

    public String getTrace(String groupName) {
        Shape shape = (Shape)areas.getShapes().get(groupKey(groupName));
        StringBuffer sb = new StringBuffer();
        if (shape != null) {
            float[] c = new float[6];
            float lx = 0, ly = 0;
            // Curves are flattened into lines with flatness 2, so only moves, lines and closes
            // remain.
            for (PathIterator i=shape.getPathIterator(null,2);!i.isDone();i.next()) {
                int type = i.currentSegment(c);
                if (type == PathIterator.SEG_LINETO) {
                    if (sb.length() > 0)
                        sb.append(',');
                    // The left point comes first: a segment from (5,1) to (2,4) gives "2 4 5 1".
                    if (lx > c[0])
                        sb.append(num(c[0])+" "+num(c[1])+" "+num(lx)+" "+num(ly));
                    else
                        sb.append(num(lx)+" "+num(ly)+" "+num(c[0])+" "+num(c[1]));
                }
                // SEG_CLOSE carries no coordinates, so the last point is kept and a close adds no
                // segment back to the start.
                if (type != PathIterator.SEG_CLOSE) {
                    lx = c[0];
                    ly = c[1];
                }
            }
        }
        return sb.toString();
    }

    /**
     * Write the SVG document to a Writer, then flush the Writer.
     *
     * @param w the Writer to write to.
     * @param declaration whether to begin with an XML declaration.
     * @exception IOException if the document can't be written.
     */

    public void writeSVG(Writer w, boolean declaration) throws IOException {
        flush();
        if (declaration)
            w.write("<?xml version=\"1.0\"?>\n");
        w.write("<svg xmlns=\"http://www.w3.org/2000/svg\"");
        // Pattern images use xlink:href, so the xlink namespace is declared unless the caller's
        // attributes already do so.
        if (namespaceAttrs == null || namespaceAttrs.indexOf("xmlns:xlink=") < 0)
            w.write(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
        w.write(" version=\"1.1\" width=\""+width+"\" height=\""+height+"\" viewBox=\"0 0 "+width+" "+height+"\"");
        if (namespaceAttrs != null && namespaceAttrs.length() > 0)
            w.write(" "+namespaceAttrs);
        w.write(">\n");
        if (metadata != null)
            w.write("<metadata>"+buildInfoString(null)+"</metadata>\n");
        // Extras are written exactly as given, without escaping.
        if (xmlExtras != null)
            w.write(xmlExtras);
        if (defs.length() > 0)
            w.write("<defs>\n"+defs+"</defs>\n");
        w.write(body.toString());
        w.write("</svg>\n");
        w.flush();
    }

    private void addArea(String group, Point3D[] points, int count, boolean close) {
        group = groupKey(group);
        if (group == null)
            return;
        GeneralPath p = new GeneralPath();
        // points[0] is read unconditionally, so count must be at least 1; points stay in graph
        // coordinates, unflipped.
        p.moveTo((float)points[0].getXCoord(),(float)points[0].getYCoord());
        for (int i=1;i<count;i++)
            p.lineTo((float)points[i].getXCoord(),(float)points[i].getYCoord());
        if (close)
            p.closePath();
        areas.addShape(group,p);
    }

    private String toPoints(Point3D[] points, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<count;i++)
            sb.append((i==0 ? "" : " ")+num(points[i].getXCoord())+","+num(height-points[i].getYCoord()));
        return sb.toString();
    }

    // The group name up to its first NUL, or null if that is empty
    private static String groupKey(String group) {
        // "bars\0extra" gives "bars"; "\0x" gives null, so nothing is recorded for it.
        if (group != null && group.indexOf(0) >= 0)
            group = group.substring(0,group.indexOf(0));
        return group == null || group.length() == 0 ? null : group;
    }

    private static String groupAttr(String group) {
        group = groupKey(group);
        // class holds a space-separated list, so "my line" becomes class="my_line"; getTrace still
        // looks up the unreplaced name.
        return group == null ? "" : " class=\""+escape(group.replace(' ','_'))+"\"";
    }

    private String paintAttrs(String attr, Paint p) {
        p = resolvePaint(p);
        if (p == null)
            return " "+attr+"=\"none\"";
        if (p instanceof Color)
            return colorAttrs(attr, attr+"-opacity", (Color)p);
        if (p instanceof GradientPaint || p instanceof TexturePaint)
            return " "+attr+"=\"url(#"+define(p)+")\"";
        // Any paint other than a colour, gradient or texture falls back to mid grey.
        return " "+attr+"=\"#808080\"";
    }

    private static String colorAttrs(String attr, String opacityAttr, Color c) {
        // OR-ing in 0x1000000 forces seven hex digits so substring(1) keeps leading zeros:
        // 0x0000FF gives "10000ff", then "0000ff". Alpha 128 adds opacity 0.502.
        String s = " "+attr+"=\"#"+Integer.toHexString(0x1000000|(c.getRGB()&0xFFFFFF)).substring(1)+"\"";
        if (c.getAlpha() != 255)
            s += " "+opacityAttr+"=\""+num(c.getAlpha()/255.0)+"\"";
        return s;
    }

    // Write a gradient or pattern definition for the paint, once, and return its id
    private String define(Paint p) {
        String id = (String)defIds.get(p);
        if (id != null)
            return id;
        // Ids are p1, p2, ... in definition order; the map only grows, so each id is new.
        id = "p"+(defIds.size()+1);
        if (p instanceof GradientPaint) {
            GradientPaint gp = (GradientPaint)p;
            Point2D p1 = gp.getPoint1(), p2 = gp.getPoint2();
            // End points are flipped into document y; a cyclic gradient becomes spreadMethod
            // reflect.
            defs.append("<linearGradient id=\""+id+"\" gradientUnits=\"userSpaceOnUse\" x1=\""+num(p1.getX())+"\" y1=\""+num(height-p1.getY())+"\" x2=\""+num(p2.getX())+"\" y2=\""+num(height-p2.getY())+"\""+(gp.isCyclic() ? " spreadMethod=\"reflect\"" : "")+">");
            defs.append("<stop offset=\"0\""+colorAttrs("stop-color","stop-opacity",gp.getColor1())+"/>");
            defs.append("<stop offset=\"1\""+colorAttrs("stop-color","stop-opacity",gp.getColor2())+"/></linearGradient>\n");
        } else {
            // The anchor rectangle is already in device space, y down
            Rectangle2D r = ((TexturePaint)p).getAnchorRect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // The texture is embedded as a base64 PNG data URI; a write failure surfaces as an
                // unchecked exception.
                ImageIO.write(((TexturePaint)p).getImage(),"png",out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            String size = " width=\""+num(r.getWidth())+"\" height=\""+num(r.getHeight())+"\"";
            defs.append("<pattern id=\""+id+"\" patternUnits=\"userSpaceOnUse\" x=\""+num(r.getX())+"\" y=\""+num(r.getY())+"\""+size+">");
            defs.append("<image"+size+" preserveAspectRatio=\"none\" xlink:href=\"data:image/png;base64,"+Base64.getEncoder().encodeToString(out.toByteArray())+"\"/></pattern>\n");
        }
        defIds.put(p,id);
        return id;
    }

    private static String num(double d) {
        // Rounds to three decimals, printing no exponent or trailing zeros: 2.5 gives "2.5", 100
        // gives "100" rather than "1E+2", 1/3 gives "0.333".
        return BigDecimal.valueOf(Math.round(d*1000),3).stripTrailingZeros().toPlainString();
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default:
                    // Control characters other than tab, newline and carriage return are dropped,
                    // as XML 1.0 does not allow them.
                    if (c >= ' ' || c == '\t' || c == '\n' || c == '\r')
                        sb.append(c);
            }
        }
        return sb.toString();
    }
}
