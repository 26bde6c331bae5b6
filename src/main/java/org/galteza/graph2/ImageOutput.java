package org.galteza.graph2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.galteza.util.ColorConverter;
import org.galteza.util.PNGEncoder;

/**
 * <code>Output</code> subclass that renders to a <code>java.awt.Graphics</code> instance.
 */

public class ImageOutput extends Output {
    private Graphics2D graphics  = null;
    private BufferedImage image  = null;
    private boolean antialias;

    protected int width, height;
    private int marginTop, marginLeft, marginRight, marginBottom;
    private Map fonts;
    private GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 20);
    private float dashArray[] = new float[2];
    private Color background;
    private ShapeMap areas;

    private final static Font defaultFont;

    /**
     * Construct an ImageOutput object with a white background.
     *
     * @param width the width of the image, in pixels.
     * @param height the height of the image, in pixels.
     */

    public ImageOutput(int width, int height) {
        this(width,height,Color.white);
    }

    /**
     * Construct an ImageOutput object.
     *
     * @param width the width of the image, in pixels.
     * @param height the height of the image, in pixels.
     * @param background the background color of the image, or <code>null</code>
     * for a transparent background
     */

    public ImageOutput(int width, int height, Paint background) {
        this.image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
        this.width = width;
        this.height = height;
        this.fonts = new HashMap();
        setFont(strings[0],defaultFont);
        this.graphics = (Graphics2D)image.getGraphics();
        if (background != null) {
            graphics.setPaint(resolvePaint(background));
            graphics.fillRect(0,0,width,height);
            if (background instanceof Color && ((Color)background).getAlpha()!=255)
                this.background = (Color)background;
        }
        this.antialias = true;
        setAntialiasing(true);
        setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }

    /**
     * Add the Graph to an existing Graphics. A width and height have
     * to be supplied - these are the sizes we're drawing into, and may
     * differ from the bounds of the Graphics.
     *
     * @param graphics the Graphics to draw into
     * @param width the width to draw into, in pixels.
     * @param height the height to draw into, in pixels.
     */

    public ImageOutput(Graphics2D graphics, int width, int height) {
        if (graphics == null)
            throw new IllegalArgumentException(strings[1]);
        this.marginRight = this.marginLeft = this.marginBottom = this.marginTop = 0;
        this.fonts = new HashMap();
        setFont(strings[0],defaultFont);
        this.graphics = graphics;
        this.image = null;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets a rendering hint on the Graphics2D instance used during rendering.
     */

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        if (key == RenderingHints.KEY_ANTIALIASING) {
            antialias = value == RenderingHints.VALUE_ANTIALIAS_ON;
            // We set the AA on when we need to use smooth goodness and off otherwise
        }
        graphics.setRenderingHint(key, value);
    }

    /**
     * Sets the margins for this image, space to leave
     * around the border to stroke each point without line truncation.
     * If the margin is too small, any lines along the edge of the
     * graph will be cut in half.
     *
     * @param left the left margin, in points.
     * @param top the top margin, in points.
     * @param right the right margin, in points.
     * @param bottom the bottom margin, in points.
     */

    public void setMargin(int left, int top, int right, int bottom) {
        this.marginLeft  = left;
        this.marginTop   = top; 
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    private void setAntialiasing(boolean v) {
        if (v && this.antialias) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    int getHeight() {
        return this.height;
    }

    BoundingBox getBounds() {
        return new BoundingBox(new Point3D(marginLeft+1,marginBottom+2), new Point3D(width-marginRight-1,height-marginTop-1));
    }

    void doSetPaint(Paint paint) {
        if (paint instanceof GradientPaint) {
            Point2D p1 = ((GradientPaint)paint).getPoint1();
            Point2D p2 = ((GradientPaint)paint).getPoint2();
            p1.setLocation(toDeviceX(p1.getX()),toDeviceY(p1.getY()));
            p2.setLocation(toDeviceX(p2.getX()),toDeviceY(p2.getY()));
            Color c1 = ((GradientPaint)paint).getColor1();
            Color c2 = ((GradientPaint)paint).getColor2();
            paint = new GradientPaint(p1,c1,p2,c2);
        }
        graphics.setPaint(paint);
    }

    void applyLineStyle(float lineWidth, float[] dashArray) {
        this.dashArray = dashArray;
        graphics.setStroke(new BasicStroke(lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,dashArray.length==0?null:dashArray,0f));
    }

    void strokePolygon(String area, Point3D[/*XY*/] points, int count) {
        setAntialiasing(!addPoints(points,count));
        if (graphics.getColor() != Style.NONE.getPaint())
            graphics.draw(path);
        if (areas != null)
            areas.addShape(area,graphics.getStroke().createStrokedShape(path));
    }

    void fillPolygon(String area, Point3D[/*XY*/] points, int count) {
        setAntialiasing(!addPoints(points,count));
        if (graphics.getColor() != Style.NONE.getPaint())
            graphics.fill(path);
        if (areas != null)
            areas.addShape(area,path);
    }

    private String area;
    private Paint fill, stroke, sp;
    private Stroke ss;
    private float lineWidth;
    void beginPath(String area, Paint fill, Paint stroke) {
        setAntialiasing(true);
        path.reset();
        this.area = area;
        this.fill = fill;
        this.stroke = stroke;
        this.lineWidth = 1f;
        this.sp = graphics.getPaint();
        this.ss = graphics.getStroke();
    }

    void moveTo(double x, double y) {
        this.path.moveTo(toDeviceX(x),toDeviceY(y));
    }

    void lineTo(double x, double y) {
        this.path.lineTo(toDeviceX(x),toDeviceY(y));
    }

    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        this.path.curveTo(toDeviceX(x1),toDeviceY(y1),toDeviceX(x2),toDeviceY(y2),toDeviceX(x3),toDeviceY(y3));
    }

    void closePath() {
        this.path.closePath();
    }

    void setLineWidth(float value) {
        this.lineWidth = value;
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

    void setPaintMode(boolean fill, boolean stroke, boolean fillExclude) {
        boolean f = fill & this.fill != null;
        boolean s = stroke & this.stroke != null;
        if (f) {
            path.closePath();
            path.setWindingRule(fillExclude?GeneralPath.WIND_EVEN_ODD:GeneralPath.WIND_NON_ZERO);
            graphics.setPaint(resolvePaint(this.fill));
            Area a = new Area(path);
            if (s) {
                Shape s2 = graphics.getStroke().createStrokedShape(a);
                a.subtract(new Area(s2));
            }
            graphics.fill(a);
            if (areas != null)
                areas.addShape(area,a);
        }
        if (s) {
            graphics.setStroke(new BasicStroke(lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,null,0f));
            graphics.setPaint(resolvePaint(this.stroke));
            graphics.draw(path);
            if (!f) {
                if (areas != null)
                areas.addShape(area,path);
            }
        }
        path.reset();
    }

    void endPath() {
        path.reset();
        stroke = null;
        fill = null;
        area = null;
        lineWidth = 1;
        graphics.setPaint(sp);
        graphics.setStroke(ss);
    }

    private boolean addPoints(Point3D[] points, int count) {
        boolean snap = true;
        for (int i=0;snap&&i<count-1;i++) {
            if (Math.abs(points[i].getXCoord()-points[i+1].getXCoord()) > 0.3 && 
                Math.abs(points[i].getYCoord()-points[i+1].getYCoord()) > 0.3) {
                snap = false;
            }
        }
        path.reset();
        if (snap) {
            path.moveTo(Math.round(toDeviceX(points[0].getXCoord())),
                        Math.round(toDeviceY(points[0].getYCoord())));
            for (int i=1;i<count;i++) {
                path.lineTo(Math.round(toDeviceX(points[i].getXCoord())),
                            Math.round(toDeviceY(points[i].getYCoord())));
            }
        } else {
            path.moveTo(toDeviceX(points[0].getXCoord()),toDeviceY(points[0].getYCoord()));
            for (int i=1;i<count;i++) {
                path.lineTo(toDeviceX(points[i].getXCoord()),toDeviceY(points[i].getYCoord()));
            }
        }
        return snap;
    }

    // Return an x coord rounded to 1dp
    private float toDeviceX(double x) {
        return (float)Math.round(x*10)/10;
    }

    // Return an y coord rounded to 1dp
    private float toDeviceY(double y) {
        return (float)Math.round((height-y)*10)/10;
    }

    /**
     * Register a new Font for an image Font name.
     *
     * @param fontName the name to register the Font under
     * @param font the AWT Font to map it to
     */

    public void setFont(String fontName, Font font) {
        fonts.put(fontName.toLowerCase(),font);
    }

    private Font resolveFont(String s, float size) {
        int style = Font.PLAIN;
        if (s.toLowerCase().endsWith(strings[9])) {
            s = s.substring(0,s.length()-5);
            style = Font.ITALIC;
        } else if (s.toLowerCase().endsWith(strings[8])) {
            s = s.substring(0,s.length()-7);
            style = Font.BOLD;
        } else if (s.toLowerCase().endsWith(strings[7]) || s.toLowerCase().endsWith(strings[6])) {
            s = s.substring(0,s.length()-11);
            style = Font.BOLD | Font.ITALIC;
        }
        String key = s+""+style+""+(int)size;
        if (!fonts.containsKey(key)) {
            Font f = (Font)fonts.get(s.toLowerCase());
            if (f != null) {
                fonts.put(key,f.deriveFont(size));
            } else {
                fonts.put(key,new Font(s,style,1).deriveFont(size));
            }
        }
        return (Font)fonts.get(key);
    }

    private Rectangle2D.Float measureBounds(String text, String fontName, float size) {
        FontMetrics fm = graphics.getFontMetrics(resolveFont(fontName,size));
        int i = 0;
        Rectangle2D.Float b = null;
        for (StringTokenizer t=new StringTokenizer(text,"\n",true);t.hasMoreTokens();) {
            String s = t.nextToken();
            if (s.equals("\n")) {
                i++;
                continue;
            }
            Rectangle2D.Float b2 = (Rectangle2D.Float)fm.getStringBounds(s,graphics);
            b2.y = -(b2.height+b2.y);
            if (b == null)
                b = b2;
            else
                b.width = Math.max(b.width,b2.width);
        }
        if (b == null)
            b = new Rectangle2D.Float();
        b.y -= size*1.1f*i;
        b.height +=  size*1.1f*i;
        return b;
    }

    double[] measureText(String text, String fontName, float size) {
        if (text.length() == 0)
            return new double[]{0.0,0.0,0.0,0.0};
        Rectangle2D b = measureBounds(text,fontName,size);
        return new double[]{b.getX(),b.getY(),b.getWidth(),b.getHeight()};
    }

    void drawText(String area, String text, Point3D point, double[] matrix, TextStyle ts) {
        AffineTransform at  = graphics.getTransform();
        graphics.setFont(resolveFont(ts.getFontName(),ts.getFontSize()));
        setPaint(resolvePaint(ts.getPaint()));
        AffineTransform tr = new AffineTransform(matrix[0],-matrix[1],-matrix[2],matrix[3],matrix[4],toDeviceY(matrix[5]));
        graphics.transform(tr);
        float x = (float)point.getXCoord();
        float y = (float)-point.getYCoord();
        for (StringTokenizer t=new StringTokenizer(text,"\n",true);t.hasMoreTokens();) {
            String s = t.nextToken();
            if (s.equals("\n")) {
                y += (ts.getFontSize()*1.1f);
                continue;
            }
            graphics.drawString(s,x,y);
        }
        graphics.setTransform(at);
        if (this.areas != null) {
            String fontName = ts.getFontName();
            float size = ts.getFontSize();
            Rectangle2D.Float b = measureBounds(text,fontName,size);
            b.y -= ts.getFontSize();
            this.areas.addShape(area, tr.createTransformedShape(b));
        }
    }

    /**
     * Return the image rendered from a completed
     * Graph, or null if this instance was created with
     * the {@link #ImageOutput(Graphics2D, int, int)}
     * constructor.
     *
     * @return a <code>BufferedImage</code>
     */

    public BufferedImage getImage() {
        return this.image;
    }


    /**
     * Return a BufferedImage which is a copy of this Image, but with
     * a reduced number of colors. Generated Graphs will often have a
     * small range of colors, so saving a reduced color image is
     * usually more efficient.
     *
     * @param colors the number of colors, max 256, min 2, in the resulting image.
     * @param bg the background color, or <code>null</code> for no background
     * @return the reduced color BufferedImage, or <code>null</code> if there is no image
     */

    public BufferedImage getReducedColorImage(int colors,Color bg) {
        if (colors<2 || colors>256) {
            throw new IllegalArgumentException(strings[2]);
        }
        return image==null ? null : new ColorQuantizer(image,bg).quantize(colors);
    }

    /**
     * Writes the Image as a PNG to an OutputStream.
     *
     * @param out the OutputStream to write to.
     * @param colors the number of colors to reduce the image to, as for
     *        {@link #getReducedColorImage}. Pass 0 if you don't want
     *        to reduce the number of colors.
     * @exception IOException if the image can't be written.
     */

    public void writePNG(OutputStream out, int colors) throws IOException {
        if (image == null)
            throw new IllegalStateException(strings[3]);
        BufferedImage img = image;
        if (colors != 0) {
            img = getReducedColorImage(colors, background);
        }
        PNGEncoder encoder = new PNGEncoder(img,out);
        encoder.setOutputCreationTime(true);
        if (metadata != null) {
            for (Iterator i=metadata.entrySet().iterator();i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                encoder.addTextChunk((String)e.getKey(),(String)e.getValue());
            }
        }
        encoder.addTextChunk(strings[5],strings[4]+Graph.VERSION);
        encoder.encodeImage();
    }

    /**
     * Return a Map of AWT Shape objects stored while rendering.
     * @return the Map, or null if {@link #storeAreas} wasn't
     * called before rendering.
     */

    public Map getAreas() {
        return areas == null ? null : areas.getShapes();        
    }

    /**
     * Set a flag to indicate whether this ImageOutput should store
     * an internal Map of AWT Shape objects while rendering. If so,
     * the map can be obtained by calling {@link #getAreas}.
     */

    public void storeAreas(boolean b) {
        if (b)
            areas = new ShapeMap();
    }

    private final static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length==1) {
        cs[0] = (char)(cs[0]^111);
    }
        return cs;
    }

    private final static String decodeString(char[] cs) {
        for (int i=0,j=cs.length;i<j;i++) {
            switch (i%5) {
                case 0:
                    cs[i] ^= 63;
                    break;
                case 1:
                    cs[i] ^= 11;
                    break;
                case 2:
                    cs[i] ^= 12;
                    break;
                case 3:
                    cs[i] ^= 34;
                    break;
                default:
                    cs[i] ^= 111;
            }
        }
        return new String(cs).intern();
    }

    private static String[] strings = { 
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    static {
        // Use one of two preferred font families if installed, otherwise fall back to a default font
        Font f = null;
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i=0;i<names.length;i++) {
            if (names[i].equals(decodeString(toXorChars(""))) || names[i].equals(decodeString(toXorChars("")))) {
                f = new Font(names[i],Font.PLAIN ,1);
            }
        }
        if (f == null) {
            f = new Font(decodeString(toXorChars("")),Font.PLAIN,1);
        }
        defaultFont = f;
    }
}
