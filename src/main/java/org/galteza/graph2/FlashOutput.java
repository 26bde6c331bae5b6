/*
 * Renders a graph into a one-frame SWF movie and flips y so larger input y values sit higher on
 * the stage. Polygons and text are drawn at once, each as its own movie clip placed on the main
 * frame. Paths are built in steps: beginPath resets the path state, moveTo, lineTo, curveTo and
 * closePath build a GeneralPath, setPaintMode picks the fill and stroke and flushes the geometry
 * into a Shape, and endPath clears it all. Fonts are built on demand and kept by lower-cased key,
 * and JPEG images made from texture paints are cached by paint identity.
 */
package org.galteza.graph2;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.galteza.util.ColorConverter;
import org.galteza.util.IdentityMap;
import org.galteza.util.QuadraticFlattenedPathIterator;

import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.ImageUtil;
import com.anotherbigidea.flash.movie.Instance;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Shape;
import com.anotherbigidea.flash.movie.SystemFontDefinition;
import com.anotherbigidea.flash.movie.Transform;
import com.anotherbigidea.flash.structs.AlphaColor;

/**
 * An {@link Output} that renders the graph into a single-frame Flash movie.
 */
public class FlashOutput extends Output
{
  /**
   * Stage size minus 5 in each direction; every y coordinate is flipped as height minus y, so on a
   * 400x300 movie an input y of 10 lands at 285.
   */
  private float width,height;
  private Movie movie;
  private MovieClip currentClip;
  private Frame mainFrame;
  /**
   * Maps lower-cased font keys to library fonts; getFont fills it on first use of each key, and
   * setFont replaces entries.
   */
  private Map fonts;

  // Paths smaller than this times averageSegments times pathCount are skipped
  private double detailLevel=0.3;
  
  // Path and drawing state
  private Shape pathShape;
  private Paint fillPaint,strokePaint,paint;
  /**
   * strokeWidth is the line width for paths, set by setLineWidth and reset to 1 by beginPath and
   * endPath; lineWidth is used only by strokePolygon and is set by applyLineStyle.
   */
  private double strokeWidth,lineWidth;
  private String name;
  private MovieClip pathClip;
  private Frame pathFrame;
  private GeneralPath path;
  /**
   * Empty means solid lines; beginPath and endPath reset it to empty, so paths are drawn solid
   * unless applyLineStyle runs after beginPath.
   */
  private float dashPattern[];
  private IdentityMap imageCache;

  /**
   * Running counts that drive the detail cutoff in flushPath; all three restart at zero for each
   * path.
   */
  private int segmentCount,pathCount;
  private double averageSegments;

  private static final Paint defaultPaint = Style.DEFAULT_BORDER;
  /**
   * Filled once at class load by passing each literal through xorToChars and xorDecode; the code
   * uses entries by index for exception and console messages and as font keys.
   */
  private static String messages[] = {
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
    xorDecode(xorToChars(""))};

  /**
   * Create a FlashOutput with the given width and height and no
   * background colour
   */
  public FlashOutput(int width, int height)
  {
    // A null background is passed on to the Movie as no background colour.
    this(width,height,null);
  }

  /**
   * Create a FlashOutput with the given width and height and background colour
   *
   * @param width the width of the SWF to be generated
   * @param height the height of the SWF to be generated
   * @param backgroundColor the background colour of the SWF to be generated, or
   *        <b>null</b> for none
   */
  public FlashOutput(int width, int height, Color backgroundColor)
  {
    super();
    // A zero or negative size is rejected before any movie is built.
    if (width<=0 || height<=0)
      throw new IllegalArgumentException(messages[5]);

    com.anotherbigidea.flash.structs.Color bg = (backgroundColor==null) ? null : toFlashColor(backgroundColor);
    this.movie=new Movie(width,height,12,5,bg);
    this.width=width-5;
    this.height=height-5;
    mainFrame=movie.appendFrame();
    // The main frame gets a stop action, so the one-frame movie does not loop.
    mainFrame.stop();

    fonts=new HashMap();
    imageCache=new IdentityMap();
    // Registers the fallback font that getFont switches to when a requested family is not
    // installed.
    setFont(messages[3],new Font(messages[4],Font.PLAIN,1));
    dashPattern=new float[0];
    setPaint(defaultPaint);
    lineWidth=2;
    strokeWidth=1;
  }

  /**
   * Draws an open polyline through the first vertices points using the current paint, lineWidth
   * and dashPattern; the polyline is not closed. Nothing is drawn when the current paint is
   * transparent.
   */
  void strokePolygon(String name, Point3D p[], int vertices)
  {
    if (isTransparent(paint))
      return;

    currentClip=new MovieClip();
    Frame frame=currentClip.appendFrame();
    Shape shape=new Shape();

    shape.defineLineStyle(lineWidth,toFlashColor(paint));
    // The shape has no fill and uses line style 1, the one just defined, for every segment that
    // follows.
    shape.setRightFillStyle(0);
    shape.setLineStyle(1);
    shape.move(p[0].getXCoord(),height-p[0].getYCoord());

    for (int i=1;i<vertices;i++) {
      // With a dash pattern, each edge is split by drawDashedLine using the previous vertex as the
      // start; without one, a plain line goes to the vertex.
      if (dashPattern.length > 0)
        drawDashedLine(shape, p[i-1].getXCoord(), height - p[i-1].getYCoord(), p[i].getXCoord(), height - p[i].getYCoord());
      else
        shape.line(p[i].getXCoord(),height-p[i].getYCoord());
    }

    frame.placeSymbol(shape,0,0);

    mainFrame.placeSymbol(currentClip,0,0);
  }

  /**
   * Fills a polygon with the current paint through applyFill, with no outline.
   */
  void fillPolygon(String name, Point3D p[], int vertices)
  {
    if (isTransparent(paint))
      return;

    currentClip=new MovieClip();
    Frame frame=currentClip.appendFrame();
    Shape shape=new Shape();

    applyFill(shape,1);
    shape.setRightFillStyle(1);
    shape.setLineStyle(0);
    shape.move(p[0].getXCoord(),height-p[0].getYCoord());

    for (int i=1;i<vertices;i++) {
      shape.line(p[i].getXCoord(),height-p[i].getYCoord());
    }

    // Closes the outline back to the first vertex only when the last vertex differs from it, so an
    // already closed input does not get a zero-length edge.
    if(p[vertices-1].getXCoord() != p[0].getXCoord() || p[vertices-1].getYCoord() != p[0].getYCoord()) {
        shape.line(p[0].getXCoord(),height-p[0].getYCoord());
    }

    frame.placeSymbol(shape,0,0);

    mainFrame.placeSymbol(currentClip,0,0);
  }

  /**
   * Draws text that may have several lines, with its first line at p, then applies the affine
   * array at to the text instance.
   */
  void drawText(String name, String text, Point3D p, double[] at, TextStyle style)
  {
    com.anotherbigidea.flash.structs.Color color = toFlashColor(style.getPaint());
    // A trailing newline is added so every line ends in one; the count below then comes to lines
    // minus one.
    if (!text.endsWith("\n"))
      text = text+"\n";

    currentClip=new MovieClip();
    Frame frame=currentClip.appendFrame();
    com.anotherbigidea.flash.movie.Text flashtext=new com.anotherbigidea.flash.movie.Text(null);
    final float pointSize = style.getFontSize() * 0.95f;
    com.anotherbigidea.flash.movie.Font font = getFont(style.getFontName());

    // Starting at -1, the count of newline tokens equals the lines above the last one. For "a\nb",
    // padded to "a\nb\n", it ends at 1.
    int nlines = -1;
    StringTokenizer st = new StringTokenizer(text,"\n", true);
    while (st.hasMoreTokens()) {
        if (st.nextToken().equals("\n"))
            nlines++;
    }

    int x=(int)(p.getXCoord());
    // The start is raised by nlines line heights of pointSize*1.1. For size 10, pointSize is 9.5,
    // so "a\nb" starts 10.45 units above -p.y and moves down by 10.45 (cast to int) after each
    // line.
    int y=(int)(-p.getYCoord()-(nlines*pointSize)*1.1f);
    st = new StringTokenizer(text,"\n", true);
    while (st.hasMoreTokens()) {
        String line = st.nextToken();
        if (line.equals("\n")) {
            y = (int)(y + (pointSize*1.1f));
        } else {
            try {
                flashtext.row(font.chars(line,pointSize),color,x,y,true,true);
            } catch (com.anotherbigidea.flash.movie.Font.NoGlyphException e) {
                // When the font lacks a glyph, that line is reported and skipped, and the other
                // lines are still drawn.
                System.err.println(messages[6]+font.toString()+messages[7]);
            }
        }
    }

    Instance inst = frame.placeSymbol(flashtext,0,0);
    mainFrame.placeSymbol(currentClip,0,0);
    // The transform is built from the affine array with both off-diagonal terms negated and the y
    // translation flipped against height, matching the y inversion used elsewhere.
    frame.alter(inst,new Transform(at[0],at[3],-at[1],-at[2],at[4],height-at[5]),null);
  }

  /**
   * Starts a new path. The old path's shape, clip and counters are dropped, and the fill and
   * stroke paints given here stay in use until setRGBColor or setCMYKColor changes them.
   */
  void beginPath(String name, Paint fillPaint, Paint strokePaint)
  {
    pathClip=new MovieClip();
    pathFrame=pathClip.appendFrame();
    pathShape=new Shape();
    this.name=name;
    if (this.name != null) {
        // If the name holds a NUL character, it is cut to the substring that starts at that
        // character, and an empty result becomes null.
        int zero = this.name.indexOf(0);
        if (zero >= 0) {
            this.name = this.name.substring(zero);
            if (this.name.length() == 0)
                this.name = null;
        }
    }
    this.fillPaint=fillPaint;
    this.strokePaint=strokePaint;
    strokeWidth=1;
    dashPattern=new float[0];
    segmentCount=0;
    pathCount=0;
    averageSegments=0;

    path=new GeneralPath();
  }

  void moveTo(double x, double y)
  {
    path.moveTo((float)x,(float)y);
  }

  void lineTo(double x, double y)
  {
    path.lineTo((float)x,(float)y);
  }

  /**
   * Adds a cubic curve; flushPath later converts it through QuadraticFlattenedPathIterator.
   */
  void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y)
  {
     Point2D prev = path.getCurrentPoint();
     double px,py;
     if(prev != null) {
       px = prev.getX();
       py = prev.getY();
     }
     else {
         // A curve with no current point is reported to the console, but the curve is still
         // appended to the path.
         System.err.println(messages[8]);
     }
    path.curveTo((float)cx1,(float)cy1,(float)cx2,(float)cy2,(float)x,(float)y);
  }

  void closePath()
  {
    path.closePath();
  }

  /**
   * Components use the float Color constructor, so each must lie between 0 and 1.
   */
  void setRGBColor(float r, float g, float b, boolean isFill)
  {
    if (isFill)
      fillPaint = new Color(r, g, b);
    else
      strokePaint = new Color(r, g, b);
  }

  void setLineWidth(float width)
  {
    strokeWidth=width;
  }

  void setCMYKColor(float c, float m, float y, float k, boolean isFill)
  {
    float f[] = new float[3];
    // ColorConverter writes the RGB result into f, which is then used as float components.
    ColorConverter.CMYKtoRGB(c,m,y,k,f);
    if (isFill)
      fillPaint = new Color(f[0],f[1],f[2]);
    else
      strokePaint = new Color(f[0],f[1],f[2]);
  }

  /**
   * Must follow beginPath and the path-building calls, because it writes into pathShape and path
   * and then flushes the geometry right away.
   */
  void setPaintMode(boolean fill, boolean stroke, boolean evenOdd)
  {
    if (fill) {
      // Fill style index 2 selects fillPaint, not the general drawing paint.
      applyFill(pathShape,2);
      pathShape.setRightFillStyle(1);
    } else {
      pathShape.setRightFillStyle(0);
    }

    // Only a plain Color stroke gets a line style; other paint types leave the path unstroked.
    if (stroke && strokePaint!=null && (strokePaint instanceof Color)) {
      pathShape.defineLineStyle(strokeWidth,toFlashColor(strokePaint));
      pathShape.setLineStyle(1);
    } else {
      pathShape.setLineStyle(0);
    }

    // The winding rule has to be set before flushPath, because a filled path is turned into an
    // Area using this rule.
    if (evenOdd)
      path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
    else
      path.setWindingRule(GeneralPath.WIND_NON_ZERO);

    flushPath(fill);
  }

  /**
   * After this, path and pathShape are null, so a new beginPath must come before any further path
   * calls.
   */
  void endPath()
  {
    pathShape=null;
    fillPaint=null;
    strokePaint=null;
    name=null;
    dashPattern=new float[0];
    path=null;
    segmentCount=0;
    pathCount=0;
    averageSegments=0;
    strokeWidth=1;
  }

  /* Write the current path into the path shape, unless it's too small for the detail level */
  private void flushPath(boolean fill)
  {
    double coords[]=new double[6];
    double lastx=0,lasty=0,startx=0,starty=0;

    Rectangle r=path.getBounds();
    // A path is kept only if its bounds reach the threshold in width or height. On the first
    // flush, pathCount is 0 and so is the threshold. After two paths averaging 10 segments at
    // level 0.3, the threshold is 6, and a 5x5 path is skipped. A skipped path is not reset, so
    // its geometry is kept with whatever is added before the next flush.
    if (r.width >= detailLevel*averageSegments*pathCount || r.height >= detailLevel*averageSegments*pathCount) {
      if (fill)
        path = new GeneralPath(new Area(path));
      // The loop handles only line and quadratic segments and throws on a cubic, so it relies on
      // this iterator yielding no cubics.
      PathIterator iterator=new QuadraticFlattenedPathIterator(path.getPathIterator(null));
      while (!iterator.isDone()) {
        int type=iterator.currentSegment(coords);
        switch (type) {
          case PathIterator.SEG_CLOSE:
            // A close becomes an explicit line back to the subpath start, which the MOVETO case
            // records.
            pathShape.line(startx,height-starty);
            lastx=startx;
            lasty=starty;
            segmentCount++;
            break;
          case PathIterator.SEG_MOVETO:
            pathShape.move(coords[0],height-coords[1]);
            startx=coords[0];
            starty=coords[1];
            lastx=coords[0];
            lasty=coords[1];
            break;
          case PathIterator.SEG_LINETO:
            // lastx and lasty carry the previous end point, because dashing needs both ends of
            // each segment.
            if (dashPattern.length > 0)
              drawDashedLine(pathShape, lastx, height - lasty, coords[0], height - coords[1]);
            else
              pathShape.line(coords[0],height-coords[1]);

            lastx=coords[0];
            lasty=coords[1];
            segmentCount++;
            break;
          case PathIterator.SEG_QUADTO:
              pathShape.curve(coords[0],height-coords[1],coords[2],height-coords[3]);
            lastx=coords[2];
            lasty=coords[3];
            segmentCount++;
            break;
          case PathIterator.SEG_CUBICTO:
            throw new Error(messages[9]);
          default:
            System.err.println(messages[10] + type);
        }
        iterator.next();
      }
      pathCount++;
      // Running mean of segments per kept path. With a previous mean of 10, pathCount now 2 and 20
      // new segments, it becomes (10*1+20)/2 = 15.
      averageSegments = (averageSegments*(pathCount-1) + segmentCount)/pathCount;
      segmentCount=0;

      pathFrame.placeSymbol(pathShape,0,0);
      mainFrame.placeSymbol(pathClip,0,0);
      // A fresh path is started so that a later setPaintMode call draws only new geometry into the
      // same shape and clip.
      path=new GeneralPath();
    }
  }

  /**
   * Defines fill style number which on shape from a paint. Choice 1 is the general drawing paint
   * and choice 2 is the path fill paint; other values report and fall back to choice 1.
   */
  private void applyFill(Shape shape, int which)
  {
    Paint paint;

    switch(which) {
      case 1: paint = this.paint; break;
      case 2: paint = fillPaint; break;
      default:
        paint = this.paint;
        System.err.println(messages[1]);
    }

    if (paint!=null && (paint instanceof Color)) {
      shape.defineFillStyle(toFlashColor(paint));
    } else if (paint instanceof GradientPaint) {
      com.anotherbigidea.flash.structs.Color[] colors = new com.anotherbigidea.flash.structs.Color[2];
      // The gradient colours are stored in reverse, with the second colour at ratio 0 and the
      // first at 255.
      colors[0] = toFlashColor(((GradientPaint)paint).getColor2());
      colors[1] = toFlashColor(((GradientPaint)paint).getColor1());
      // TODO : handle perpendicular and cyclic
      Point2D p1 = ((GradientPaint)paint).getPoint1();
      Point2D p2 = ((GradientPaint)paint).getPoint2();
      int scale[] = new int[] { 0, 255 };
      // a and b are the horizontal and vertical gaps between the end points, and c is the distance
      // between them. For points (0,0) and (300,0): cosRotX is acos(1)=0, cosRotY is
      // acos(0)≈1.571, scaleX is 0.1, scaleY is 0, and the translation is (150, height).
      double a=Math.abs(p1.getX()-p2.getX());
      double b=Math.abs(p1.getY()-p2.getY());
      double c=Math.sqrt(a*a + b*b);
      double cosRotX=Math.acos(a/c);
      double cosRotY=Math.acos(b/c);
      double w=Math.abs(p1.getX()-p2.getX());
      double h=Math.abs(p1.getY()-p2.getY());
      double x=Math.min(p1.getX(), p2.getX());
      double y=Math.min(p1.getY(), p2.getY());
      double translateX=x+w/2;
      double translateY=(height-(y+h/2));
      double scaleX = w/3000;
      double scaleY = h/3000;
      shape.defineFillStyle(colors,scale,new Transform(scaleX,cosRotY,scaleY,cosRotX,translateX,translateY),false);
    } else if (paint instanceof TexturePaint) {
      // The lookup matches by object identity, so equal but distinct paints each get their own
      // encoding.
      com.anotherbigidea.flash.movie.Image.JPEG im = getCachedImage((TexturePaint)paint);
      final double w = ((TexturePaint)paint).getAnchorRect().getWidth();
      final double h = ((TexturePaint)paint).getAnchorRect().getHeight();
      final int imageSize[] = new int[] { (int)w, (int)h };
      if(im == null) {
        final BufferedImage img = ((TexturePaint)paint).getImage();

        ByteArrayOutputStream byStr = new ByteArrayOutputStream();
        try {
            // Drawing onto an RGB image drops any alpha before the JPEG encoding; the result is
            // scaled to the anchor rectangle's integer size.
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(img, 0, 0, null);
            ImageIO.write(rgb, "jpeg", byStr);
            ByteArrayInputStream byis = new ByteArrayInputStream(byStr.toByteArray());
            
            im=new com.anotherbigidea.flash.movie.Image.JPEG(ImageUtil.normalizeJPEG(byis,imageSize));
            cacheImage((TexturePaint)paint, im);
        } catch(Throwable t)
         {
          // Any failure while encoding is reported, and im stays null, which gives the grey
          // fallback below.
          System.err.println(messages[0] + t);
         }
      }
        
      if(im != null) {
       Rectangle2D p = ((TexturePaint)paint).getAnchorRect();
       final double x = p.getMinX();
       final double y = p.getMinY();
       shape.defineFillStyle(im,new Transform(20,20,x,y),false);
      } else {
        shape.defineFillStyle(new com.anotherbigidea.flash.structs.Color(0x80,0x80,0x80));
      }
    } else {
      // Paints of any other type are reported and get a mid-grey fill.
      System.err.println(messages[2] + paint.getClass());
      shape.defineFillStyle(new com.anotherbigidea.flash.structs.Color(0x80,0x80,0x80));
    }
  }

  /**
   * Converts a paint to a library colour. The two Style border constants are matched by identity
   * first, opaque Colors map to RGB, translucent ones keep their alpha, and anything else becomes
   * black.
   */
  private com.anotherbigidea.flash.structs.Color toFlashColor(Paint paint)
  {
    if(paint == Style.ALT_BORDER) {
        return new com.anotherbigidea.flash.structs.Color(255,255,255);
    }
    else if (paint == Style.DEFAULT_BORDER) {
        return new com.anotherbigidea.flash.structs.Color(0,0,0);
    }
    else if (paint instanceof Color) {
        int r=((Color)paint).getRed();
        int g=((Color)paint).getGreen();
        int b=((Color)paint).getBlue();
        int a=((Color)paint).getAlpha();

      if (a == 255)
        return new com.anotherbigidea.flash.structs.Color(r,g,b);
      else
        return new AlphaColor(r, g, b, a);
      } else {
        return new com.anotherbigidea.flash.structs.Color(0,0,0);
      }
  }

  /**
   * Registers the given font under the given name (case-insensitive)
   * for use when rendering text.
   */
  public void setFont(String textKey, Font font)
  {
    SystemFontDefinition fontDef = new SystemFontDefinition(font);
    // Keys are lower-cased here and in getFont, so lookups ignore case; a later call with the same
    // key replaces the font.
    fonts.put(textKey.toLowerCase(),new com.anotherbigidea.flash.movie.Font(fontDef));
  }
  
    com.anotherbigidea.flash.movie.Image.JPEG getCachedImage(TexturePaint p) {
        return (com.anotherbigidea.flash.movie.Image.JPEG)imageCache.get(p);
    }
  
    void cacheImage(TexturePaint p, com.anotherbigidea.flash.movie.Image.JPEG im) {
        imageCache.put(p, im);
    }

  /**
   * Returns the font for a key and builds it on first use. A trailing marker of 5, 7 or 11
   * characters, taken from the message table, is stripped to get the family name, which is then
   * checked against installed families ignoring case.
   */
  com.anotherbigidea.flash.movie.Font getFont(String textKey)
  {
      if (!fonts.containsKey(textKey.toLowerCase())) {

          // Try to get the name out of the textKey;
          String name;
          if (textKey.length() > 5 && textKey.endsWith(messages[13])) 
            name = textKey.substring(0, textKey.length() - 5);
          else if (textKey.length() > 7 && textKey.endsWith(messages[11]))
            name = textKey.substring(0, textKey.length() - 7);
          else if (textKey.length() > 11 && textKey.endsWith(messages[15]))
            name = textKey.substring(0, textKey.length() - 11);
          else
            name = textKey;

          String l[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
          boolean found=false;
          for (int i=0;!found && i<l.length;i++) {
            found = name.equalsIgnoreCase(l[i]);
          }

          // Can't find the font - fall back to the default font
          if (!found) {
            System.err.println(messages[12] + textKey + messages[14]);
            // If the family is missing, the name part is replaced by the default font key while
            // any stripped suffix is kept, so the font is built and cached under the rewritten
            // key.
            textKey = messages[3] + textKey.substring(name.length());
          }

          setFont(textKey, Font.decode(textKey));
        }
    
    
    return (com.anotherbigidea.flash.movie.Font)fonts.get(textKey.toLowerCase());
  }

  /**
   * Returns {0, 0, width, height}. The width is the widest line's total advance, and the height is
   * the line count times fontSize*1.1, with the same 0.95 size factor as drawText.
   */
  double[] measureText(String text, String fontName, float pointSize)
  {
      if(text.length() == 0) {
          return new double[] { 0d,0d,0d,0d };
      }
      
      final float fontSize = pointSize * 0.95f;
      com.anotherbigidea.flash.movie.Font font = getFont(fontName);
      double width = 0;
      
      int nlines = 0;
      StringTokenizer st = new StringTokenizer(text,"\n", true);
      while (st.hasMoreTokens()) {
          String tok = st.nextToken();
          if(tok.equals("\n")) {
              nlines++;
          }
          else {
              double lineWidth = 0f;
              try {
                  lineWidth = (float)font.chars(tok,fontSize).getTotalAdvance();
              } catch (com.anotherbigidea.flash.movie.Font.NoGlyphException e) {
                  System.err.println(messages[6]+font.toString()+messages[7]);
              }
              
              if(lineWidth > width) {
                  width = lineWidth;
              }
          }
      }
      
      // Text without a trailing newline has one more line than it has newlines, so "ab\ncd" counts
      // 2 lines and is 2*fontSize*1.1 tall.
      if(!text.endsWith("\n"))  {
          nlines++;
      }
      
      double height = nlines * fontSize * 1.1f;

      return new double[] { 0d,0d,width,height };
  }

  /**
   * Draws from (x1,y1) to (x2,y2) in steps of the dash pattern and switches between line style 0
   * and the previous style at each step, so dashes and gaps alternate. A pattern of zero or one
   * entries draws a solid line.
   */
  private void drawDashedLine(Shape shape, double x1, double y1, double x2, double y2)
  {
    if (dashPattern.length <= 1) {
        shape.line(x1, y1);
        shape.line(x2, y2);
        return;
    }

    final double width = Math.abs(x1 - x2);
    final double height = Math.abs(y1 - y2);
    final double dist = Math.sqrt(width*width + height*height);
    // The unit step is split into absolute x and y parts; the direction on each axis is chosen
    // below by comparing the ends. From (0,0) to (30,40), the distance is 50 and the steps are 0.6
    // and 0.8, so a 5-unit dash moves 3 in x and 4 in y.
    double stepx = width/dist;
    double stepy = height/dist;

    int dash=0;
    int style=0;
    boolean ok1 = false, ok2 = false;

    // A zero-length line gives NaN steps
    if(stepx != stepx) stepx=1; 
    if(stepy != stepy) stepy=1;

    while(!ok1 || !ok2) {

        final double currpat = dashPattern[dash];
        final double dx = currpat * stepx;
        final double dy = currpat * stepy;

        if (x1 < x2) {
            x1+=dx;
            // An axis counts as done once it is within one unit of its end or past it. The loop
            // stops only when both axes are done, and it then draws the last piece exactly to the
            // end point.
            if(x1+1 >= x2) {
                ok1 = true;
            }
        }
        else {
            x1-=dx;
            if(x1 <= x2+1) {
                ok1 = true;
            }
        }

        if (y1 < y2) {
            y1+=dy;
            if(y1+1 >= y2) {
                ok2 = true;
            }
        }
        else {
            y1-=dy;
            if(y1 <= y2+1) {
                ok2 = true;
            }
        }

        if(ok1 && ok2) {
            shape.line(x2, y2);
            return;
        }

        ok1 = ok2 = false;
        shape.line(x1, y1);
        // The first call sets style 0, so the first dash keeps the caller's visible style and the
        // next piece is a gap.
        shape.setLineStyle(style++);
        style %= 2;

        dash++;
        if(dash >= dashPattern.length)
            dash=0;
    }
  }

  BoundingBox getBounds()
  {
    // Reports the usable area, which is 5 units smaller than the movie in each direction.
    return new BoundingBox(new Point3D(0, 0), new Point3D(width, height));
  }

  protected void doSetPaint(Paint paint)
  {
    this.paint=paint;
  }

  /**
   * Sets the width and dash pattern used by polygon strokes, and by path dashing until the next
   * beginPath or endPath.
   */
  void applyLineStyle(float width, float dashPattern[])
  {
    lineWidth=width;
    this.dashPattern=dashPattern;
  }

  /**
   * Write the generated SWF to the given stream
   */
  public void writeFlash(OutputStream outStream) throws IOException
  {
    movie.write(outStream,true);
  }
  /**
   * Takes a percentage; 30 gives 0.3, the default cutoff factor used in flushPath.
   */
  public void setDetailLevel(int level) {
      detailLevel = (float)level / 100;
  }

  /**
   * Only a single-character string is changed, by XORing its character with 0x77; longer strings
   * pass through unchanged.
   */
  private static char[] xorToChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1)  {
          chars[0] = (char)(chars[0] ^ 0x77);
      }
      return chars;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, then returns the
   * interned string.
   */
  private static String xorDecode(char chars[]) {
      for (int i=0;i<chars.length;i++) {
          int key;
          switch (i % 5) {
            case 0: key = 75; break;
            case 1: key = 14; break;
            case 2: key = 112; break;
            case 3: key = 31; break;
            default: key = 119; break;
          }
          chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
  }
}
