/*
 * Builds a chart model from an XML document by acting as a SAX content handler. parse() registers
 * the handler on a reader. Each startElement then dispatches on the interned local name and
 * creates or configures a graph, axis, series, marker, key or text item. Open element names sit on
 * a stack so that each element can check its parent. A second stack saves and restores the base
 * URL used to resolve relative image references. The current graph, series, series group, axis,
 * pie slice and key are held in fields that startElement sets and endElement clears, and character
 * data collects in a buffer that endElement reads. After parsing, callers read the result through
 * getGraph, getFonts, getWidth and getHeight.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.ImageIcon;

import org.galteza.pdf2.CMYKColorSpace;
import org.galteza.util.MetaString;
import org.galteza.util.MethodString;
import org.galteza.util.XMLUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that builds a {@link Graph} from an XML document.
 */

public class XMLGraph extends DefaultHandler {

   /**
    * The namespace for the XML specification.
    */
   public static final String NAMESPACE;

   /**
    * Keys are a table prefix plus the series name for top-level series, or the enclosing bar
    * group's own key plus the name for nested series. Key-entry elements look series up by the
    * prefixed form, so they can reach only top-level series.
    */
   private HashMap seriesMap; // maps series name to Series
   private HashMap labelMap;
   private Graph graph; 
   private Key key;
   /**
    * The series whose element is open. Any element whose name ends with the series suffix clears
    * it on close, so inside a group it becomes null again once a nested series ends.
    */
   private Series series;
   /**
    * Set when a top-level AreaSeries is added to the graph. Series that start while it is non-null
    * go into this group instead of the graph, until the group's own end tag clears it.
    */
   private AreaSeries areaSeries; // group of AreaSeries.add
   /**
    * Same role as areaSeries, but for a top-level CompositeBarSeries. Nested series are cast to
    * BarSeries when they are added.
    */
   private CompositeBarSeries barGroup; // group of CompositeBarSeries.add
   private Axis axis; // For currently element, could be null
   /**
    * Quadrant constant from AxesGraph chosen for the most recent top-level series, passed to
    * addSeries.
    */
   private int seriesIndex;

   /**
    * Requested pixel size read from the root element's attributes. Both stay 0 when the attributes
    * are absent.
    */
   private int width, height;
   /**
    * Reset to empty at every start and end tag, so at endElement it holds only the character data
    * that arrived since the previous tag.
    */
   private String text; // text content of element
   private String sliceName; // Slice name inside a pie graph
   /**
    * Holds a copy (AttributesImpl) of a text element's attributes, because a SAX reader may reuse
    * its Attributes object after startElement returns. endElement reads it when it builds the text
    * item.
    */
   private Attributes currentAttributes; // Attributes of the current element.

   /**
    * Every font name that parseTextStyle composes goes into this set. setDocumentLocator creates
    * it anew for each document.
    */
   private HashSet fonts; 

   protected Locator locator;
   /**
    * Interned local names of the open elements in the handled namespace. startElement pushes the
    * name before checking the parent, and endElement pops it.
    */
   private Stack elementNames;
   /**
    * One entry is pushed in every startElement and popped in every endElement, whatever the
    * namespace, so the base URL in force returns to the parent's value after each element.
    */
   private Stack baseUrlStack;
   private URL baseUrl;
   /**
    * Created on first use. Images loaded through the same URL are decoded once and shared by all
    * paints and image markers.
    */
   private Map imageCache; // images already loaded, by URL

   // Logging bits & bobs

   private boolean logging = false; 
   /**
    * Indentation level for the debug echo of the document. logStartElement raises it and
    * logEndElement lowers it.
    */
   private int depth = 0; // for pretty printing XML log
   /**
    * The start tag is held back as pendingLine until the next event. If the matching end tag comes
    * straight after, the line is printed in short form; otherwise it is printed as a normal open
    * tag.
    */
   private String openTag; // for determining accurately if an element used the short form
   private String pendingLine; // for determining accurately if an element used the short form

   /**
    * Set by a key-entry element that names a shape. endElement hands it, with the collected text
    * and customTextStyle, to Key.addCustom.
    */
   private Marker customMarker; // markers for Keys
   private TextStyle customTextStyle;

   /**
    * Parse an InputSource, using the default SAX parser (as defined by XMLUtils)
    */
   public void parse(InputSource is) throws SAXException, IOException {
      // Uses the reader that XMLUtils supplies, then follows the same path as the two-argument
      // form.
      parse(is, XMLUtils.getXMLReader());
   }

  /**
    * Parse an InputSource using the XMLReader provided
    */
   public void parse(InputSource is, XMLReader reader) throws SAXException, IOException {
     // The handler is registered first. The two table-named features that follow are mandatory: a
     // reader that rejects either one throws a SAXException before any parsing begins.
     reader.setContentHandler(this);
     reader.setFeature(stringTable[216], true);
     reader.setFeature(stringTable[215], false);
     // Don't resolve external entities
     try {
        // External entity loading is switched off only where the reader supports it. A
        // SAXException for an unknown feature is swallowed, and parsing then goes on with the
        // reader's defaults.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
     } catch(SAXException e) {
     }
     try {
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     } catch(SAXException e) {
     }
     try {
         // Errors thrown from the callbacks, such as NumberFormatException from an attribute
         // parser, reach the caller either as they are or unwrapped from the SAXException, so they
         // keep their original type.
         reader.parse(is);
     } catch(SAXException e) {
         // Unwrap a RuntimeException that the parser wrapped in a SAXException
         if (e.getException() instanceof RuntimeException)
            throw (RuntimeException)e.getException();
         // Any other SAX failure, including the SAXParseExceptions raised by the element checks,
         // is passed on unchanged.
         throw e;
     }
   }

   /**
    * Get the current {@link Graph} instance. This will return {@code null} if no graph
    * has yet been loaded.
    * <p>
    * @return the current graph instance
    */
   public Graph getGraph() {
      return graph; 
   }

   /**
    * The fonts used in this graph, as a <code>Set</code> of <code>String</code>s.
    * This method is usually used to register which fonts
    * should be subset when the Graph is embedded into a PDF. 
    * <p>If null, then no document has been parsed yet
    *
    * @return a list of font names that will be used by the current graph
    */
   public Set getFonts() {
      // Returns the field itself, so the set grows in place while a document is being parsed.
      return fonts;
   }

   /**
    * Get the requested width of an image, or 0 if none was given.
    *
    * @return the requested width of the current image
    */
   public int getWidth() {
      return width;
   }

   /**
    * Get the requested height of an image, or 0 if none was given.
    *
    * @return the requested height of the current image
    */
   public int getHeight() {
      return height;
   }

   @Override
   public void warning(SAXParseException x) throws SAXException {
      // The first three characters of the exception text become a suffix on a system property
      // name. The stack trace is printed only when neither that property nor a second, general
      // property is set. parsePaint reports its non-fatal paint problems through this method, so
      // those problems print here and parsing continues.
      String p = x.toString().substring(0,3);
      if (System.getProperty(stringTable[156]+p)==null && System.getProperty(stringTable[155])==null) {
         x.printStackTrace();
      }
   }

   // ----------------------------------------------------------------------
   // XML parser bits & bobs
   // ----------------------------------------------------------------------

   private void logStartElement(String name, Attributes attrs) {
      // A start tag still pending from the parent is printed first. The attributes are then joined
      // into one string with table separators, and the indent is the first depth characters of a
      // table string.
      if (pendingLine!=null)
         System.err.println(pendingLine+"");
      openTag = name;
      String attr = " ";
      for (int i=0;i<attrs.getLength();i++) {
         attr += attrs.getQName(i)+stringTable[219]+attrs.getValue(i)+stringTable[218];
      }
      attr = attr.trim();
      pendingLine = stringTable[217].substring(0,depth)+""+name+" "+attr;
      depth++;
   }

   /**
    * characters == false handles a real end tag. characters == true prints text content inline
    * after the pending start tag, with no newline, so the tag and its text stay on one line.
    */
   private void logEndElement(String name, boolean characters) {
      if (!characters) {
         // No child or text was logged since this element opened, so the pending start line is
         // printed with the short-form ending and no separate close tag is written.
         if (name.equals(openTag)) {
            System.err.println(pendingLine+stringTable[270]);
            depth--;
         } else {
            // The depth is lowered before printing, so the close tag lines up with its own start
            // tag and not with its children.
            depth--;
            System.err.println(stringTable[217].substring(0,depth)+stringTable[269]+name+"");
         }
      } else { 
         if (pendingLine!=null)
            System.err.print(pendingLine+"");
         System.err.print(name);
      }
      // Clearing these after each event makes the next end tag use the long form unless a new
      // start tag sets them again.
      openTag = null;
      pendingLine = null;
   }

   private final String getAttributeOrNull(String name, Attributes attr) {
      String v = attr.getValue(name);
      // An attribute that is present but empty counts as absent. Every get...Attribute helper
      // below builds on this, so an empty value always yields the caller's default.
      return ("".equals(v) ? null : v); 
   }

   /**
    * The current element must already be on top of the stack. It is popped to peek at its parent
    * and then pushed back. A null permit list means the element must be the document root. A
    * permit entry equal to the series suffix matches any parent whose name ends with that suffix.
    * The parent returned is interned, so callers may compare it with ==.
    */
   private String checkParentElement(String[] permit) throws SAXException {
      String name = (String)elementNames.pop();
      String parent = elementNames.empty() ? null : (String)elementNames.peek();
      elementNames.push(name);
      if (permit==null) {
         if (parent==null)
            return parent;
         throw new SAXParseException(stringTable[268]+name+stringTable[267], locator);
      }
      for (int i=0;i<permit.length;i++) {
         if (permit[i].equals(parent))
            return parent;
         if (permit[i].equals(stringTable[48]) && parent!=null && parent.endsWith(stringTable[48]))
            return parent;
      }
      throw new SAXParseException(stringTable[50]+name+stringTable[67]+parent, locator);
   }

   /**
    * Throws a located SAXParseException that names both the attribute and the element when the
    * value is missing or empty.
    */
   private final String getRequiredAttribute(String name, String elementname, Attributes attrs) throws SAXException {
      String v = getAttributeOrNull(name, attrs);
      if (v==null)
         throw new SAXParseException(stringTable[154]+name+stringTable[153]+elementname, locator);
      return v;
   }

   private final int getRequiredInt(String name, String elementname, Attributes attrs) throws SAXException {
      // Integer.parseInt may throw NumberFormatException, which leaves startElement uncaught and
      // ends the parse.
      return Integer.parseInt(getRequiredAttribute(name, elementname, attrs));
   }

   private final double getRequiredDouble(String name, String elementname, Attributes attrs) throws SAXException {
      String v = getRequiredAttribute(name, elementname, attrs); 
      return parseNumber(v);
   }

   private final double getRequiredDateValue(String name, String elementname, Attributes attrs, DateFormat format) throws SAXException {
      String v = getRequiredAttribute(name, elementname, attrs); 
      try {
         return parseNumber(v);
      } catch(NumberFormatException e) {
         Date d;
         try {
            ParsePosition pp = new ParsePosition(0);
            // setLenient(false) changes the axis's own DateFormat object, so the axis later
            // formats with that setting as well.
            format.setLenient(false);
            d = format.parse(v, pp);
            // A parse that stops before the end of the string, for example because of trailing
            // text after a valid date, counts as a failure and goes to the MetaString fallback.
            if (pp.getIndex()!=v.length())
               throw new Exception();
         } catch(Exception ignored) {
            d = MetaString.parseDate(v, format==null ? null : format.getTimeZone());
         }
         if (d!=null)
            return DateAxis.toDouble(d);
         throw e;
      }
   }

   /**
    * Uses only MetaString.parseDate, taking the axis format's time zone if there is one. Numbers
    * are not accepted here, and a date that cannot be parsed raises a SAXParseException naming the
    * value and the element.
    */
   private final Date getRequiredDate(String name, String elementname, Attributes attrs, DateFormat format) throws SAXException {
      String v = getRequiredAttribute(name, elementname, attrs); 
      Date d = MetaString.parseDate(v, format==null ? null : format.getTimeZone());
      if (d==null)
         throw new SAXParseException(stringTable[256]+v+stringTable[257]+elementname, locator);
      return d;
   }

   /**
    * The list is split with MetaString.split, and each part goes through parsePaint. A part that
    * fails to parse leaves a null slot in the array instead of shortening it.
    */
   private final Paint[] getPaintArrayAttribute(String name, Attributes attrs, Paint[] d) throws SAXException {
      String v = getAttributeOrNull(name, attrs);
      if (v==null)
         return d;
      String[] colors = MetaString.split(v, false);
      Paint[] p = new Paint[colors.length];
      for (int i=0;i<colors.length;i++)
         p[i] = parsePaint(colors[i]);
      return p;
   }

   private final String getStringAttribute(String name, Attributes attrs, String d) {
      String v = getAttributeOrNull(name, attrs);
      return (v==null ? d : v);
   }

   private final int getIntAttribute(String name, Attributes attrs, int d) {
      String v = getAttributeOrNull(name, attrs);
      return (v==null ? d : Integer.parseInt(v));
   }

   /**
    * Optional form of getRequiredDateValue, with the same order of number, strict axis format and
    * then MetaString.parseDate. It returns d when the attribute is missing and rethrows
    * NumberFormatException when all three fail.
    */
   private final double getDateOrDoubleAttribute(String name, Attributes attrs, double d, DateFormat format) throws SAXException {
      String v = getAttributeOrNull(name, attrs);
      if (v==null)
         return d;
      try {
         return parseNumber(v);
      } catch(NumberFormatException e) {
         Date dt;
         try {
            ParsePosition pp = new ParsePosition(0);
            format.setLenient(false);
            dt = format.parse(v, pp);
            if (pp.getIndex()!=v.length())
               throw new Exception();
         } catch(Exception ignored) {
            dt = MetaString.parseDate(v, format==null ? null : format.getTimeZone());
         }
         if (dt!=null)
            return DateAxis.toDouble(dt);
         throw e;
      }
   }

   /**
    * Each split part goes through Integer.parseInt. One bad part throws NumberFormatException for
    * the whole attribute rather than being skipped.
    */
   private final int[] getIntArrayAttribute(String name, Attributes attrs, int[] d) {
      String v = getAttributeOrNull(name, attrs);
      if (v==null)
         return d;
      String[] sp = MetaString.split(v, false);
      int[] ip = new int[sp.length];
      for (int i=0;i<sp.length;i++) {
         ip[i] = Integer.parseInt(sp[i]);
      }
      return ip;
   }

   /**
    * Parts go through parseNumber, so the special tokens it knows (NaN, the infinities and the
    * constants) are accepted inside lists too.
    */
   private final double[] getDoubleArrayAttribute(String name, Attributes attrs, double[] d) {
      String v = getAttributeOrNull(name, attrs);
      if (v==null || v.length()==0)
         return d;
      String[] sp = MetaString.split(v, false);
      double[] dp = new double[sp.length];
      for (int i=0;i<sp.length;i++) {
         dp[i] = parseNumber(sp[i]);
      }
      return dp;
   }

   private final boolean getBooleanAttribute(String name, Attributes attrs, boolean d) {
      String v = getAttributeOrNull(name, attrs);
      // Only an exact match with one table token gives true. Any other non-empty value, in any
      // spelling, gives false rather than the default.
      return (v==null ? d : v.equals(stringTable[54]));
   }

   private final double getDoubleAttribute(String name, Attributes attrs, double d) {
      String v = getAttributeOrNull(name, attrs);
      return (v==null ? d : parseNumber(v));
   }

   /**
    * The result is either a Paint or the Object[] spec that parsePaintOrSpec builds. Callers test
    * instanceof Paint to tell which one they got.
    */
   private final Object getObjectAttribute(String name, Attributes attrs, Paint def) throws SAXException {
      String v = getAttributeOrNull(name, attrs);
      return (v==null ? def : parsePaintOrSpec(v));
   }

   private final Paint getPaintAttribute(String name, Attributes attrs, Paint d) throws SAXException {
      String v = getAttributeOrNull(name, attrs);
      return (v==null ? d : parsePaint(v));
   }

   /**
    * Table tokens map to NaN, positive or negative infinity, E or PI; more than one token gives
    * each infinity. Any other value goes through Double.parseDouble, in one branch after its last
    * character is removed and the result is divided by 100. The NumberFormatException from
    * parseDouble is what the date-aware helpers catch in order to try a date instead.
    */
   private final double parseNumber(String v) {
      if (v.equals(stringTable[161]))
         return Double.NaN;
      else if (v.equals(stringTable[162]))
         return Double.POSITIVE_INFINITY;
      else if (v.equals(stringTable[159]))
         return Double.NEGATIVE_INFINITY;
      else if (v.equals(stringTable[158]))
         return Double.POSITIVE_INFINITY;
      else if (v.equals(stringTable[160]))
         return Double.NEGATIVE_INFINITY;
      else if (v.equals(""))
         return Math.E;
      else if (v.equals(stringTable[157]))
         return Math.PI;
      else if (v.endsWith(""))
         return Double.parseDouble(v.substring(0,v.length()-1))/100d;
      else
         return Double.parseDouble(v);
   }

   /**
    * Dash parse errors are swallowed and treated as no dash. The null test reads the raw
    * attributes, so an empty paint or border value still counts as style information even though
    * getPaintAttribute has turned it into null.
    */
   private final Style parseStyle(Attributes attrs) throws SAXException {
      Paint paint = getPaintAttribute(stringTable[114], attrs, null);
      Paint border = getPaintAttribute(stringTable[175], attrs, null);
      double[] dash = null;
      try {
         dash = getDoubleArrayAttribute(stringTable[177], attrs, null);
      } catch(Exception e) {
      }
      double thickness = getDoubleAttribute(stringTable[176], attrs, 0d);
      // return null to indicate that no style information was found
      if (attrs.getValue(stringTable[114])==null && attrs.getValue(stringTable[175])==null && dash==null && thickness==0.0)
         return null;

      // The paint may be null here. Axis, series, line and box callers fill in a color afterwards
      // when getPaint() returns null.
      Style s = new Style(paint);
      if (attrs.getValue(stringTable[175])!=null)
         s.setBorderColor((Color)border);
      if (dash!=null)
         s.setLineDash(dash);
      if (thickness!=0)
         s.setLineThickness(thickness);
      return s;
   }

   /**
    * Defaults: paint DEFAULT_BORDER, size 10 and rotation 0. One table token for the rotation
    * gives NaN instead. A font attribute overrides the name. If it starts with a digit and
    * contains the table separator, the leading number becomes the size and the text after the
    * separator becomes the font.
    */
   private final TextStyle parseTextStyle(Attributes attrs) throws SAXException {
      Paint paint = getPaintAttribute(stringTable[182], attrs, Style.DEFAULT_BORDER);
      String name = getStringAttribute(stringTable[184], attrs, stringTable[187]).trim();
      String prefix = getStringAttribute(stringTable[188], attrs, "");
      String suffix = getStringAttribute(stringTable[190], attrs, "");
      double size = getDoubleAttribute(stringTable[146], attrs, 10);
      double rotate;
      if (stringTable[186].equals(getAttributeOrNull(stringTable[106], attrs)))
         rotate = Double.NaN;
      else
         rotate = getDoubleAttribute(stringTable[106], attrs, 0d);
      double pl = getDoubleAttribute(stringTable[65], attrs, 0d);
      double pr = getDoubleAttribute(stringTable[77], attrs, 0d);
      double pt = getDoubleAttribute(stringTable[101], attrs, 0d);
      double pb = getDoubleAttribute(stringTable[20], attrs, 0d);
      String align = getStringAttribute(stringTable[99], attrs, "");
      String font = getStringAttribute(stringTable[178], attrs, null);
      if (font!=null) {
         int i = font.indexOf(stringTable[181]);
         if (i>0 && font.charAt(0)>='0' && font.charAt(0)<='9') {
            try {
               size = Double.parseDouble(font.substring(0,i));
               font = font.substring(i+2).trim();
            } catch(Exception ignored) {}
         }
         // Runs twice so that two leading modifier words, in either order, are both removed. Each
         // match sets the prefix or suffix from the table and cuts a fixed number of characters
         // off the front.
         for (int cycle=0;cycle<2;cycle++) {
            if (font.startsWith(stringTable[185])) {
               prefix = stringTable[183];
               font = font.substring(4).trim();
            }
            if (font.startsWith(stringTable[179])) {
               suffix = stringTable[180];
               font = font.substring(6).trim();
            }
            if (font.startsWith(stringTable[189])) {
               suffix = stringTable[180];
               font = font.substring(7).trim();
            }
         }
         name = font.trim();
      }
      // A prefix or suffix equal to the table's default token is cleared. The font name keeps its
      // modifiers only when one is still non-empty, and that full name is what goes into the fonts
      // set.
      if (prefix.equals(stringTable[115]))
         prefix = "";
      if (suffix.equals(stringTable[115]))
         suffix = "";
      if (prefix.length()>0 || suffix.length()>0)
         name += ""+prefix+suffix;
      fonts.add(name);
      TextStyle ts = new TextStyle(name, size, paint);
      ts.setRotate(rotate);
      ts.setPaddingLeft(pl);
      ts.setPaddingRight(pr);
      ts.setPaddingTop(pt);
      ts.setPaddingBottom(pb);
      ts.setAlign(parseAlignment(align));
      return ts;
   }

   /**
    * A value starting with the spec prefix is split inside its brackets. Keyword tokens set tile
    * to 0–3 or scope to 0–3 (both stay -1 when no keyword is given), a face-color token and a
    * dash-list token are cut at fixed offsets, and every other token is parsed as one paint of the
    * series. The result is Object[]{Paint[], Color face, Integer tile, Integer scope, double[]
    * dash}, and callers read it by index.
    */
   private Object parsePaintOrSpec(String v) throws SAXException {
      if (v.startsWith(stringTable[167])) {
         Color faceColor = null;
         int a = v.indexOf('(')+1;
         String[] xx = MetaString.split(v.substring(a,v.length()-1), true);
         int scope=-1, tile=-1;
         ArrayList paints = new ArrayList(xx.length);
         double[] dash = null;
         for (int i=0;i<xx.length;i++) {
            if (xx[i].startsWith(stringTable[171])) {
               faceColor = (Color)parsePaint(xx[i].substring(5));
            } else if (xx[i].equals(stringTable[165])) {
               tile = 2;
            } else if (xx[i].equals(stringTable[168])) {
               tile = 3;
            } else if (xx[i].equals(stringTable[174])) {
               tile = 0;
            } else if (xx[i].equals(stringTable[173])) {
               tile = 1;
            } else if (xx[i].equals(stringTable[172])) {
               scope = 2;
            } else if (xx[i].equals(stringTable[170])) {
               scope = 3;
            } else if (xx[i].equals(stringTable[169])) {
               scope = 0;
            } else if (xx[i].equals(stringTable[166])) {
               scope = 1;
            } else if (xx[i].startsWith(stringTable[164]) || xx[i].startsWith(stringTable[163])) {
               String[] dd = MetaString.split(xx[i].substring(6,xx[i].length()-1), true);
               dash = new double[dd.length];
               for (int j=0;j<dd.length;j++)
                  dash[j] = parseNumber(dd[j]);
            } else {
               paints.add(parsePaint(xx[i]));
            }
         }
         Paint[] pp = (Paint[])paints.toArray(new Paint[0]);
         return new Object[] { pp, faceColor, new Integer(tile), new Integer(scope), dash };
      }
      return parsePaint(v);
   }

   /**
    * ImageIcon loads the image synchronously. An image that is already a BufferedImage is used as
    * it is; any other image with a positive width is copied into a TYPE_INT_RGB buffer, so its
    * alpha channel is lost. A width of 0 or less means loading failed, and null is returned.
    */
   private BufferedImage loadImage(URL url) {
      if (imageCache==null)
         imageCache = new HashMap();
      BufferedImage im = (BufferedImage)imageCache.get(url);
      if (im==null) {
         java.awt.Image ii = new ImageIcon(url).getImage();
         if (ii instanceof BufferedImage) {
            im = (BufferedImage)ii;
         } else if (ii.getWidth(null)>0) {
            im = new BufferedImage(ii.getWidth(null), ii.getHeight(null), BufferedImage.TYPE_INT_RGB);
            im.getGraphics().drawImage(ii, 0, 0, null);
         } else {
            im = null;
         }
         imageCache.put(url, im);
      }
      return im;
   }

   /**
    * The value is trimmed and interned so that it can be compared with the interned table keywords
    * by ==. The checks run in order: keywords, the alpha wrapper, named colors, '#' hex,
    * functional color notations, gradient, pattern, and finally an image URL. A null result means
    * no paint; failures in the later branches issue a warning and return null rather than
    * throwing.
    */
   private Paint parsePaint(String v) throws SAXException {
      v = v.trim().intern();
      Paint p;
  
      if (v == stringTable[249]) {
         p = null;
      } else if (v == stringTable[110] || v == stringTable[234] || v == stringTable[222]) {
         // Alpha is 0 here because hasalpha is true and the top byte of 0xffffff is zero, so the
         // color is fully transparent.
         p = new Color(0xffffff, true); // transparent white
      } else if (v.startsWith(stringTable[252])) {
         // The wrapper prefix is cut at a fixed length. The first part is parsed as a color and
         // the second as an alpha fraction, which is scaled by 0xff and shifted into the top byte.
         // DEFAULT_BORDER is swapped for black so that there is a concrete RGB value to carry the
         // alpha.
         String[] qq = MetaString.split(v.substring(12,v.length()-1), false);
         Color c = (Color)parsePaint(qq[0]);
         if (c==Style.DEFAULT_BORDER)
            c = Color.black;
         int alpha = ((int)(Double.parseDouble(qq[1])*0xff))<<24;
         p = new Color(c.getRGB()&0xffffff+alpha, true);
      } else if (v == stringTable[246]) {
         p = Style.DEFAULT_BORDER;
      } else if (v == stringTable[239]) {
         p = Color.red;
      } else if (v == stringTable[241]) {
         p = Color.blue;
      } else if (v == stringTable[240]) {
         p = Color.green;
      } else if (v == stringTable[231]) {
         p = Color.yellow;
      } else if (v ==  stringTable[236]) {
         p = Color.orange;
      } else if (v == stringTable[253] || v == stringTable[225]) {
         p = Color.gray;
      } else if (v ==  stringTable[224]) {
         p = Color.white;
      } else if (v.charAt(0)=='#') { 
         String h = v.substring(1);
         if (h.length()==3)
            h = (""+h.charAt(0)+h.charAt(0)+h.charAt(1)+h.charAt(1)+h.charAt(2)+h.charAt(2));
         else if (h.length()==4)
            h = (""+h.charAt(0)+h.charAt(0)+h.charAt(1)+h.charAt(1)+h.charAt(2)+h.charAt(2)+h.charAt(3)+h.charAt(3));
         if (h.length()==6)
            p = new Color(Integer.parseInt(h, 16),false);
         else
            p = new Color(Integer.parseInt(h, 16),true);
      } else if (v.startsWith(stringTable[230]) || v.startsWith(stringTable[223]) || v.startsWith(stringTable[226])
              || v.startsWith(stringTable[255]) || v.startsWith(stringTable[248]) || v.startsWith(stringTable[233])
              || v.startsWith(stringTable[221]) || v.startsWith(stringTable[254]) || v.startsWith(stringTable[244])
              || v.startsWith(stringTable[228]) || v.startsWith(stringTable[238]) || v.startsWith(stringTable[247])) {
         // An alpha component is expected when the alpha marker appears after index 0. One prefix
         // gives four color channels; the others give one or three. A comma is appended so that
         // the last component is found by the same indexOf loop. Too few commas make substring
         // throw, and the catch below turns that into a warning.
         boolean alpha = v.indexOf(stringTable[243])>0;
         int channelCount = v.startsWith(stringTable[229]) ? 4 : v.startsWith("") ? 1 : 3;
         String list = v.substring(v.indexOf('(')+1,v.length()-1)+',';
         try {
            String[] components = new String[channelCount+(alpha?1:0)];
            for (int i=0;i<components.length;i++) {
               int c = list.indexOf(',');
               components[i] = list.substring(0,c).trim();
               list = list.substring(c+1).trim();
            }
            float[] rgb = new float[channelCount];
            for (int i=0;i<rgb.length;i++)
               rgb[i] = parseColorComponent(components[i]);
            // The alpha is the component that follows the color channels. It defaults to fully
            // opaque.
            float alphaValue = alpha ? parseColorComponent(components[rgb.length]) : 1f;
            // Standard HSL to RGB conversion. For hue 0, saturation 1 and lightness 0.5: var_2 =
            // 0.5×2 = 1 and var_1 = 0. Red uses hue 1/3, where h*2 < 1, giving 1; green uses hue
            // 0, giving 0; blue wraps -1/3 to 2/3, giving var_1 = 0. The result is pure red.
            if (v.startsWith(stringTable[245])) { // components are hue, saturation and lightness
               float var_2 = rgb[2]<=0.5f ? rgb[2]*(1f+rgb[1]) : (rgb[2]+rgb[1]-(rgb[2]*rgb[1]));
               float var_1 = 2f*rgb[2] - var_2;
               float hue = rgb[0];
               rgb[0] = hueToRgb(var_1,var_2,hue+(1f/3f));
               rgb[1] = hueToRgb(var_1,var_2,hue);
               rgb[2] = hueToRgb(var_1,var_2,hue-(1f/3f));
            }
            // One channel is a black-ink CMYK color. If CMYKColorSpace raises an Error, it falls
            // back to an RGB grey of 1−k. Four channels require CMYKColorSpace, and an Error there
            // becomes an Exception that the outer catch reports.
            if (channelCount==1) {
               try {
                  p = CMYKColorSpace.getColor(0f,0f,0f,rgb[0],alphaValue);
               } catch(Error ignore) { // fall back to an RGB grey
                  p = new Color(1f-rgb[0],1f-rgb[0],1f-rgb[0],alphaValue);
               }
            } else if (channelCount==4) {
               try {
                  p = CMYKColorSpace.getColor(rgb[0],rgb[1],rgb[2],rgb[3],alphaValue);
               } catch(Error ignore) {
                  throw new Exception(stringTable[227]);
               }
            } else {
               p = new Color(rgb[0],rgb[1],rgb[2],alphaValue);
            }
         } catch(Exception e) {
            // Every failure in a functional color, whether a bad number, too few components or an
            // unavailable CMYK space, is reported as a warning and gives a null paint; it does not
            // abort the parse.
            warning(new SAXParseException(stringTable[242]+v+"", locator, e));
            p = null;
         }
      } else if (v.startsWith(stringTable[237])) {
         // Needs two tokens that both parse to Colors, with DEFAULT_BORDER swapped for black. Any
         // other case leaves p null and issues a warning.
         p = null;
         StringTokenizer st = new StringTokenizer(v.substring(9, v.length()-1), "", false);
         if (st.hasMoreTokens()) {
            Paint a = parsePaint(st.nextToken());
            if (st.hasMoreTokens()) {
               Paint b = parsePaint(st.nextToken());
               if (a instanceof Color && b instanceof Color) {
                  if (a==Style.DEFAULT_BORDER)
                     a = Color.black;
                  if (b==Style.DEFAULT_BORDER)
                     b = Color.black;
                  p = new GradientPaint(0f, 0f, (Color)a, 0f, 0f, (Color)b);
               }
            }
         }
         if (p==null)
            warning(new SAXParseException(stringTable[235]+v+"", locator));
      } else if (v.startsWith(stringTable[251])) {
         // The first token names the tile. The next two optional tokens give the foreground and
         // background, and each is kept only if it parses to a Color. A null result from
         // Style.createPattern is reported as a warning.
         StringTokenizer st = new StringTokenizer(v.substring(8, v.length()-1), "", false);
         p = null;
         if (st.hasMoreTokens()) {
            String tile = st.nextToken();
            Paint fgpaint = null;
            Paint bgpaint = null;
            if (st.hasMoreTokens()) {
               fgpaint = parsePaint(st.nextToken());
               if (!(fgpaint instanceof Color))
                  fgpaint = null;
               if (st.hasMoreTokens()) {
                  bgpaint = parsePaint(st.nextToken());
                  if (!(bgpaint instanceof Color))
                     bgpaint = null;
               }
            }
            p = Style.createPattern(tile, (Color)fgpaint, (Color)bgpaint);
         }
         if (p==null)
            warning(new SAXParseException(stringTable[250]+v+"", locator));
      } else {
         // Any other value is taken as an image URL resolved against the current base URL. The
         // loaded image is tiled at its own pixel size from the origin. A malformed URL and an
         // image that fails to load each give a warning and a null paint.
         URL url = null;
         try {
            url = new URL(baseUrl, v);
         } catch(Exception e) {
         }
         if (url!=null) {
            BufferedImage bi = loadImage(url);
            if (bi!=null) {
               p = new TexturePaint(bi, new Rectangle(0,0,bi.getWidth(),bi.getHeight()));
            } else {
               warning(new SAXParseException(stringTable[220]+v+"", locator));
               p = null;
            }
         } else {
            warning(new SAXParseException(stringTable[232]+v+"", locator));
            p = null;
         }
      }
      return p;
   }

   /**
    * A value above 1 is treated as being on a 0–255 scale and divided by 255, then clamped to
    * [0,1]. For example, 128 gives about 0.502, while "1" stays 1 (full intensity) and is not read
    * as 1/255.
    */
   private static float parseColorComponent(String v) throws NumberFormatException {
      float rgb = v.endsWith("") ? Float.parseFloat(v.substring(0,v.length()-1))/100f : Float.parseFloat(v);
      if (rgb>1f)
         rgb/=255f;
      return rgb < 0f ? 0f : rgb > 1f ? 1f : rgb;
   }

   // converts a hue to one RGB component
   private static float hueToRgb(float var_1, float var_2, float h) {
      if (h<0f) h+=1f;
      else if (h>1f) h-=1f;
      if (h*6<1) return var_1+(var_2-var_1)*h*6f;
      if (h*2<1) return var_2;
      if (h*3<2) return var_1+(var_2-var_1)*((2f/3f)-h)*6f;
      return var_1;
   }
  
    /**
     * Works as the per-document reset. All collections are created here rather than in a
     * constructor, so parsing needs a reader that supplies a locator before the first element.
     */
    public void setDocumentLocator(Locator locator) {
        this.locator=locator;
        fonts = new HashSet();
        elementNames = new Stack();
        baseUrlStack = new Stack();
        seriesMap = new HashMap();
        labelMap = new HashMap();
        try {
           // The document's system id becomes the first base URL. If it is missing or malformed,
           // the exception is ignored and baseUrl keeps its previous value, null on a first parse,
           // so relative image references then fail.
           baseUrl = new URL(locator.getSystemId());
        } catch(Exception ignored) {
        }
    }

    /**
     * Elements with no namespace, or with the table's alternate namespace URI, are handled as the
     * graph namespace. The qName stands in when the reader gives no local name. Interning lets
     * every later check compare names with ==.
     */
    public void startElement(String nsUri, String localName, String qName, Attributes attrs) throws SAXException {
       if (nsUri==null || nsUri.equals("") || nsUri.equals(stringTable[16]))
          nsUri = NAMESPACE;
       if (localName==null || localName.equals(""))
          localName = qName;
       localName = localName.intern();
 
       // The base URL is pushed for every element, foreign ones included, to match the
       // unconditional pop in endElement. A missing base attribute makes the URL constructor fail,
       // the exception is ignored, and the parent's URL stays in force.
       baseUrlStack.push(baseUrl);
       try {
          baseUrl = new URL(baseUrl, attrs.getValue(stringTable[96],stringTable[109]));
       } catch(Exception e) {
       }

       if (nsUri.equals(NAMESPACE)) {

          // Only the two root kinds may switch logging on. Nothing in the handler switches it off
          // again, so it stays on for later parses with the same instance.
          if ((localName==stringTable[118] || localName==stringTable[3]) && stringTable[54].equals(attrs.getValue(stringTable[31])))
             logging = true;
          if (logging)
             logStartElement(localName, attrs);
 
          // The name is pushed before any checkParentElement call, because that method expects the
          // current element on top of the stack.
          elementNames.push(localName);

          // Root element: checkParentElement(null) rejects it anywhere but the document root. It
          // creates the graph subtype, and rotation about the first two axes is skipped for dial
          // graphs. The light vector is applied only when exactly three integers are given, and
          // each scale only when exactly four numbers are given.
          if (localName==stringTable[118] || localName==stringTable[3] || localName==stringTable[2]) {
             checkParentElement(null);
             if (localName==stringTable[118])
                graph = new AxesGraph();
             else if (localName==stringTable[3])
                graph = new PieGraph();
             else if (localName==stringTable[2])
                graph = new DialGraph();
             width = getIntAttribute(stringTable[21], attrs, 0);
             height = getIntAttribute(stringTable[91], attrs, 0);
             graph.setFixedSize(getDoubleAttribute(stringTable[72],attrs,0d),
                          getDoubleAttribute(stringTable[113],attrs,0d), 
                          getDoubleAttribute(stringTable[41],attrs,0d));
             if (!(graph instanceof DialGraph)) {
                graph.setXRotation(getDoubleAttribute(stringTable[36], attrs, 0d));
                graph.setYRotation(getDoubleAttribute(stringTable[121], attrs, 0d));
             }
             graph.setZRotation(getDoubleAttribute(stringTable[32], attrs, 0d));
             graph.setLightLevel(getIntAttribute(stringTable[63], attrs, 70));
             int[] dd = getIntArrayAttribute(stringTable[34], attrs, null);
             if (dd!=null && dd.length==3)
               graph.setLightVector(dd[0], dd[1], dd[2]);
             Paint[] pp = getPaintArrayAttribute(stringTable[89], attrs, null);
             if (pp!=null)
               graph.setDefaultColors(pp);
             if (localName==stringTable[118]) {
                double[] scale = getDoubleArrayAttribute(stringTable[30], attrs, null);
                if (scale!=null && scale.length==4)
                   ((AxesGraph)graph).setHorizontalScale(scale[0], scale[1], scale[2], scale[3]);
                scale = getDoubleArrayAttribute(stringTable[27], attrs, null);
                if (scale!=null && scale.length==4)
                   ((AxesGraph)graph).setVerticalScale(scale[0], scale[1], scale[2], scale[3]);
                // The back wall accepts either a single paint or a spec list. A spec list passes
                // all five parts (paints, face color, tile, scope, dash) to setBackWallPaint.
                Object o = getObjectAttribute(stringTable[56], attrs, null);
                if (o!=null) {
                   if (o instanceof Paint)
                      ((AxesGraph)graph).setBackWallPaint((Paint)o);
                   else {
                      Object[] oo=(Object[])o;
                      ((AxesGraph)graph).setBackWallPaint((Paint[])oo[0], (Color)oo[1], ((Integer)oo[2]).intValue(), ((Integer)oo[3]).intValue(), (double[])oo[4]);
                   }
                }
             } else if (localName==stringTable[3]) {
                ((PieGraph)graph).setDoughnut(getDoubleAttribute(stringTable[92], attrs, 0d));
                ((PieGraph)graph).setDepth(getDoubleAttribute(stringTable[87], attrs, 15d));
                // The slice size is set only when the attribute is present, so the graph's own
                // default stays otherwise. The pie style has its color cleared, so only the
                // border, dash and thickness from the root element apply.
                if (getAttributeOrNull(stringTable[97], attrs)!=null)
                   ((PieGraph)graph).setSliceSize(getDoubleAttribute(stringTable[97], attrs, 1d));
                ((PieGraph)graph).setOtherSlice(getStringAttribute(stringTable[52], attrs, stringTable[94]),
                                             getDoubleAttribute(stringTable[98], attrs, 0d));
                Style style = parseStyle(attrs);
                if (style!=null) {
                   style.setColor(null);
                   ((PieGraph)graph).setStyle(style);
                }
             } else if (localName==stringTable[2]) {
                if (getAttributeOrNull(stringTable[97], attrs)!=null)
                   ((DialGraph)graph).setSliceSize(getDoubleAttribute(stringTable[97], attrs, 1d));
             }
          } else if (localName==stringTable[103]) {
             checkParentElement(new String[] { stringTable[118], stringTable[3] });
             String name = getRequiredAttribute(stringTable[58], localName, attrs);
             String value = getRequiredAttribute(stringTable[11], localName, attrs);
             graph.setMetaData(name,value);
          } else if (localName==stringTable[95]) {
             checkParentElement(new String[] { stringTable[118] });
             // The side comes from the first character of the lower-cased attribute: t, r, b, l or
             // z. For example, "Bottom" gives 'b' and so Axis.BOTTOM. Any other character aborts
             // with a located error.
             char a = getRequiredAttribute(stringTable[111], localName, attrs).toLowerCase().charAt(0);
             int side = -1;
             if (a=='t') {
                side = Axis.TOP;
             } else if (a=='r') {
                side = Axis.RIGHT;
             } else if (a=='b') {
                side = Axis.BOTTOM;
             } else if (a=='l') {
                side = Axis.LEFT;
             } else if (a=='z') {
                side = Axis.ZAXIS;
             } else {
                throw new SAXParseException(stringTable[116], locator);
             }
             // The density is one of two table keywords or an integer. An integer below
             // DENSITY_MINIMAL reverts to DENSITY_NORMAL, and text that is not a number leaves
             // DENSITY_NORMAL unchanged.
             String stepsattr = getStringAttribute(stringTable[80], attrs, stringTable[115]);
             int steps = Axis.DENSITY_NORMAL;
             if (stepsattr.equals(stringTable[71]))
                steps = Axis.DENSITY_SPARSE;
             else if (stepsattr.equals(stringTable[88]))
                steps = Axis.DENSITY_MINIMAL;
             else {
                try {
                   steps = Integer.parseInt(stepsattr);
                   if (steps<Axis.DENSITY_MINIMAL) steps = Axis.DENSITY_NORMAL;
                } catch(NumberFormatException ignored) {
                }
             }
             axis = createAxisFromSpec(getRequiredAttribute(stringTable[9], localName, attrs), steps, attrs);
             if (axis == null) {
                throw new SAXParseException(stringTable[10]+getRequiredAttribute(stringTable[9], localName, attrs)+"", locator);
             }
             ((AxesGraph)graph).setAxis(side, axis);

             // A spine style that has border or line settings but no paint is given
             // DEFAULT_BORDER, so the spine still draws.
             TextStyle ts = parseTextStyle(attrs);
             axis.setToothTextStyle(ts);
             axis.setToothLength(getDoubleAttribute(stringTable[93], attrs, 0.01));
             Style ss = parseStyle(attrs);
             if (ss!=null && ss.getPaint()==null)
                ss.setColor(Style.DEFAULT_BORDER);
             if (ss!=null)
                axis.setSpineStyle(ss);

             // Min and max may be written as dates when the axis is a DateAxis. They default to
             // NaN, and the x == x test (false only for NaN) applies only the bounds actually
             // given.
             DateFormat format = (axis instanceof DateAxis) ? ((DateAxis)axis).getDateFormat() : null;
             double min = getDateOrDoubleAttribute(stringTable[44], attrs, Double.NaN, format);
             double max = getDateOrDoubleAttribute(stringTable[107], attrs, Double.NaN, format);
             if (min==min) axis.setMinValue(min);
             if (max==max) axis.setMaxValue(max);
             Object o = getObjectAttribute(stringTable[60], attrs, null);
             if (o!=null) {
                if (o instanceof Paint) {
                   axis.setWallPaint((Paint)o);
                } else {
                   // Axis walls take only the paints, face color and dash from a spec list; its
                   // tile and scope are ignored here.
                   axis.setWallPaint((Paint[])((Object[])o)[0], (Color)((Object[])o)[1], (double[])((Object[])o)[4]);
                }
             }
             axis.setZeroIntersection(getBooleanAttribute(stringTable[57], attrs, false));
          } else if (localName==stringTable[1]) {
             checkParentElement(new String[] { stringTable[2] });
             double startAngle = getRequiredDouble(stringTable[84], localName, attrs);
             double endAngle = getRequiredDouble(stringTable[35], localName, attrs);
             double innerRadius = getRequiredDouble(stringTable[53], localName, attrs);
             double outerRadius = getRequiredDouble(stringTable[55], localName, attrs);
             Style style = parseStyle(attrs);
             ((DialGraph)graph).addSegment(startAngle, endAngle, innerRadius, outerRadius, style);
          } else if (localName==stringTable[112]) {
             // Optional needle dimensions default to a base radius of 0, a tip radius of 100, a
             // base width of 5 and a tip width of 0. NaN leaves the middle point unset. A missing
             // or unrecognised arrow value gives ARROW_NONE.
             checkParentElement(new String[] { stringTable[2] });
             double angle = getRequiredDouble(stringTable[86], localName, attrs);
             double baseRadius = getDoubleAttribute(stringTable[49], attrs, 0d);
             double midRadius = getDoubleAttribute(stringTable[15], attrs, Double.NaN);
             double tipRadius = getDoubleAttribute(stringTable[70], attrs, 100);
             double baseWidth = getDoubleAttribute(stringTable[26], attrs, 5);
             double midWidth = getDoubleAttribute(stringTable[42], attrs, Double.NaN);
             double tipWidth = getDoubleAttribute(stringTable[7], attrs, 0);
             String arrow = getStringAttribute(stringTable[75], attrs, stringTable[110]);
             int arrowSize = DialGraph.ARROW_NONE;
             if (arrow.equals(stringTable[69]))
                arrowSize = DialGraph.ARROW_SMALL;
             else if (arrow.equals(stringTable[40]))
                arrowSize = DialGraph.ARROW_MEDIUM;
             else if (arrow.equals(stringTable[18]))
                arrowSize = DialGraph.ARROW_LARGE;

             Style ss = parseStyle(attrs);
             ((DialGraph)graph).addNeedle(angle, baseRadius, baseWidth, midRadius, midWidth, tipRadius, tipWidth, ss, arrowSize);
          } else if (localName==stringTable[62]) {
             checkParentElement(new String[] { stringTable[2] });
             // With an angle attribute, one tick is added at that angle. Without one, a run of
             // ticks from, to and interval is added, and all of those attributes are then
             // required.
             double angle = getDoubleAttribute(stringTable[86], attrs, Double.NaN);
             if (angle==angle) {
                double innerRadius = getRequiredDouble(stringTable[53], localName, attrs);
                double outerRadius = getRequiredDouble(stringTable[55], localName, attrs);
                Style style = parseStyle(attrs);
                ((DialGraph)graph).addTick(angle, innerRadius, outerRadius, style);
             } else {
                double from = getRequiredDouble(stringTable[84], localName, attrs);
                double to = getRequiredDouble(stringTable[35], localName, attrs);
                double interval = getRequiredDouble(stringTable[6], localName, attrs);
                double innerRadius = getRequiredDouble(stringTable[53], localName, attrs);
                double outerRadius = getRequiredDouble(stringTable[55], localName, attrs);
                Style style = parseStyle(attrs);
                ((DialGraph)graph).addTicks(from, to, interval, innerRadius, outerRadius, style);
           }
           } else if (localName==stringTable[51]) {
             // All range and radius attributes are required. An absent number pattern yields
             // DecimalFormat("").
             checkParentElement(new String[] { stringTable[2] });
             double from = getRequiredDouble(stringTable[84], localName, attrs);
             double to = getRequiredDouble(stringTable[35], localName, attrs);
             double interval = getRequiredDouble(stringTable[6], localName, attrs);
             double radius = getRequiredDouble(stringTable[25], localName, attrs);
             double bottom = getRequiredDouble(stringTable[90], localName, attrs);
             double top = getRequiredDouble(stringTable[12], localName, attrs);
             String pattern = getStringAttribute(stringTable[59], attrs, "");
             boolean rotate = getBooleanAttribute(stringTable[106], attrs, false);
             TextStyle ts = parseTextStyle(attrs);
             ((DialGraph)graph).addLabels(from, to, interval, radius, rotate, ts, new DecimalFormat(pattern), bottom, top);
          } else if (localName.endsWith(stringTable[48])) {
             checkParentElement(new String[] { stringTable[118], stringTable[123], stringTable[0], stringTable[23] });
             String name = getRequiredAttribute(stringTable[73], localName, attrs);
             series = createSeries(localName, name, attrs);
             // A nested series is stored under its group's map key followed by its own name. The
             // group's key is found by scanning the map values for that exact group object.
             if (barGroup!=null) {
                String k = null;
                for (Iterator i = seriesMap.entrySet().iterator();i.hasNext();) {
                   Map.Entry e = (Map.Entry)i.next();
                   if (e.getValue()==barGroup)
                      k = (String)e.getKey();
                }
                seriesMap.put(k+""+name,series);
             } else {
                seriesMap.put(stringTable[108]+name,series);
             }
             // Thrown only after the map entry is written, so an unknown series element leaves a
             // null value in seriesMap before the parse aborts.
             if (series==null) {
                throw new SAXParseException(stringTable[24]+localName+"", locator);
             }
             Style ss = parseStyle(attrs);
             // A paint attribute that was given but parsed to null becomes a fully transparent
             // color, so the series fills with nothing instead of taking a default color.
             if (ss!=null && ss.getPaint()==null && getAttributeOrNull(stringTable[114],attrs)!=null)
                ss.setColor(new Color(0, true));
             if (ss!=null)
                series.setStyle(ss);

             // Inside an open group, the new series joins the group and not the graph, and no
             // quadrant is read. The casts throw ClassCastException if a series of the wrong kind
             // is nested.
             if (areaSeries!=null) {
                areaSeries.add((AbstractLineSeries)series);
             } else if (barGroup!=null) {
                barGroup.add((BarSeries)series);
             } else {
                // Four synonym tokens map to each corner quadrant, with a table default. Any other
                // value aborts with an error that quotes it.
                String a = getStringAttribute(stringTable[111], attrs, stringTable[83]);
                if (a.equals(stringTable[74]) || a.equals(stringTable[61]) ||a.equals(stringTable[4]) ||a.equals(stringTable[102]))
                   seriesIndex = AxesGraph.TOPLEFT;
                else if (a.equals(stringTable[79]) || a.equals(stringTable[117]) ||a.equals(stringTable[76]) ||a.equals(stringTable[46]))
                   seriesIndex = AxesGraph.TOPRIGHT;
                else if (a.equals(stringTable[14]) || a.equals(stringTable[28]) ||a.equals(stringTable[22]) ||a.equals(stringTable[38]))
                   seriesIndex = AxesGraph.BOTTOMRIGHT;
                else if (a.equals(stringTable[83]) || a.equals(stringTable[64]) ||a.equals(stringTable[5]) ||a.equals(stringTable[43]))
                   seriesIndex = AxesGraph.BOTTOMLEFT;
                else 
                   throw new SAXParseException(stringTable[104]+a+stringTable[17], locator);
                ((AxesGraph)graph).addSeries(series,seriesIndex);
                // A top-level AreaSeries or CompositeBarSeries becomes the open group, and series
                // elements nested inside it join it until its end tag.
                if (series instanceof AreaSeries) {
                   ((AreaSeries)series).setPreAccumulated(getBooleanAttribute(stringTable[47], attrs, false));
                   areaSeries = (AreaSeries)series;
                } else if (series instanceof CompositeBarSeries) {
                   barGroup = (CompositeBarSeries)series;
                }
            }
          } else if (localName==stringTable[78]) {
             // A data element under one of the group elements themselves is rejected. With a
             // current series, the attributes become a data point; without one, the element is a
             // pie slice.
             String parent = checkParentElement(new String[] { stringTable[48], stringTable[3] });
             if (parent==stringTable[123] || parent==stringTable[0] || parent==stringTable[23])
                throw new SAXParseException(stringTable[50]+localName+stringTable[67]+parent, locator);
             if (series!=null) {
                applySeriesData(series, attrs);
             } else {
                // The slice name stays set until this element ends, so nested markers, images and
                // text attach their labels to this slice.
                sliceName = getRequiredAttribute(stringTable[58], stringTable[78], attrs);
                ((PieGraph)graph).set(sliceName, getRequiredDouble(stringTable[11], stringTable[78], attrs));
                ((PieGraph)graph).setExtend(sliceName, getDoubleAttribute(stringTable[120], attrs, 0));
                Paint p = getPaintAttribute(stringTable[114], attrs, null);
                if (p!=null)
                   ((PieGraph)graph).setColor(sliceName, p);
             }
          } else if (localName==stringTable[66]) {
             // A marker may sit in a series, a dial graph, or a data element, and the last only on
             // a pie graph. Its default size is 15. addMarkerToSeries decides where it goes from
             // the current state and the parent.
             String parent = checkParentElement(new String[] { stringTable[48], stringTable[78], stringTable[2] });
             if (parent==stringTable[78] && !(graph instanceof PieGraph))
                throw new SAXParseException(stringTable[50]+localName+stringTable[13]+parent, locator);
             String shape = getRequiredAttribute(stringTable[9], localName, attrs);
             double size = getDoubleAttribute(stringTable[29], attrs, 15d);
             double rotate = getDoubleAttribute(stringTable[106], attrs, 0d);
             Style style = parseStyle(attrs);
             Marker marker = new Marker(shape, size);
             marker.setRotate(rotate);
             marker.setStyle(style);
             String alignString = getStringAttribute(stringTable[99], attrs, null);
             if (alignString!=null)
                marker.setAlignment(parseAlignment(alignString));
             addMarkerToSeries(marker, parent, localName, attrs);
          } else if (localName==stringTable[45]) {
             String parent = checkParentElement(new String[] { stringTable[48], stringTable[78], stringTable[3], stringTable[2] });
             if (parent==stringTable[78] && !(graph instanceof PieGraph))
                throw new SAXParseException(stringTable[50]+localName+stringTable[13]+parent, locator);
             BufferedImage bi;
             try {
                // Unlike image paints, which only warn, an image that fails to load here is
                // wrapped in a SAXException and ends the parse.
                URL url = new URL(baseUrl, getRequiredAttribute(stringTable[37],localName,attrs));
                bi = loadImage(url);
                if (bi==null)
                   throw new IOException(stringTable[82]+url+"");
             } catch(Exception e) {
                throw new SAXException(e);
             }
             Image i = new Image(bi);
             String alignString = getStringAttribute(stringTable[99], attrs, null);
             if (alignString!=null)
                i.setAlignment(parseAlignment(alignString));
             i.setPaddingLeft(getDoubleAttribute(stringTable[65], attrs, 0d));
             i.setPaddingRight(getDoubleAttribute(stringTable[77], attrs, 0d));
             i.setPaddingTop(getDoubleAttribute(stringTable[101], attrs, 0d));
             i.setPaddingBottom(getDoubleAttribute(stringTable[20], attrs, 0d));
             addMarkerToSeries(i, parent, localName, attrs);
          } else if (localName==stringTable[33]) {
             checkParentElement(new String[] { stringTable[48] });
             // Once a nested series has closed, series is null while its group is still open, so
             // the line attaches to the current series, else the bar group, else the area group.
             Series target = series!=null ? series : barGroup!=null ? barGroup : areaSeries;
             DateFormat xdf = (target.getXAxis() instanceof DateAxis) ? ((DateAxis)target.getXAxis()).getDateFormat() : null;
             DateFormat ydf = (target.getYAxis() instanceof DateAxis) ? ((DateAxis)target.getYAxis()).getDateFormat() : null;
             // A single-position attribute gives both ends the same coordinate. Without it, the
             // from and to attributes default to negative and positive infinity, so the line spans
             // the whole axis. Dates are accepted when the matching axis is a DateAxis.
             double x2 = getDateOrDoubleAttribute("", attrs, Double.NaN, xdf);
             double x1 = x2;
             if (x2!=x2) {
                x1 = getDateOrDoubleAttribute(stringTable[8], attrs, Double.NEGATIVE_INFINITY, xdf);
                x2 = getDateOrDoubleAttribute(stringTable[19], attrs, Double.POSITIVE_INFINITY, xdf);
             }
             double y2 = getDateOrDoubleAttribute("", attrs, Double.NaN, ydf);
             double y1 = y2;
             if (y2!=y2) {
                y1 = getDateOrDoubleAttribute(stringTable[105], attrs, Double.NEGATIVE_INFINITY, ydf);
                y2 = getDateOrDoubleAttribute(stringTable[39], attrs, Double.POSITIVE_INFINITY, ydf);
             }
             // Lines and boxes always get a paint: DEFAULT_BORDER when no style or no paint was
             // given.
             Style style = parseStyle(attrs);
             if (style==null)
                style = new Style(Style.DEFAULT_BORDER);
             if (style.getPaint()==null)
                style.setColor(Style.DEFAULT_BORDER);
             if (series!=null)
                series.addLine(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
             else if (barGroup!=null)
                barGroup.addLine(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
             else
                areaSeries.addLine(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
          } else if (localName==stringTable[122]) {
             checkParentElement(new String[] { stringTable[48] });
             Series target = series!=null ? series : barGroup!=null ? barGroup : areaSeries;
             DateFormat xdf = (target.getXAxis() instanceof DateAxis) ? ((DateAxis)target.getXAxis()).getDateFormat() : null;
             DateFormat ydf = (target.getYAxis() instanceof DateAxis) ? ((DateAxis)target.getYAxis()).getDateFormat() : null;
             // Each missing bound defaults to infinity on that side. With no attributes at all,
             // the box covers the whole plot area.
             double x1 = getDateOrDoubleAttribute(stringTable[8], attrs, Double.NEGATIVE_INFINITY, xdf);
             double x2 = getDateOrDoubleAttribute(stringTable[19], attrs, Double.POSITIVE_INFINITY, xdf);
             double y1 = getDateOrDoubleAttribute(stringTable[105], attrs, Double.NEGATIVE_INFINITY, ydf);
             double y2 = getDateOrDoubleAttribute(stringTable[39], attrs, Double.POSITIVE_INFINITY, ydf);
             Style style = parseStyle(attrs);
             if (style==null)
                style = new Style(Style.DEFAULT_BORDER);
             if (style.getPaint()==null)
                style.setColor(Style.DEFAULT_BORDER);
             if (series!=null)
                series.addBox(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
             else if (barGroup!=null)
                barGroup.addBox(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
             else
                areaSeries.addBox(getStringAttribute(stringTable[73], attrs, null),x1,y1,x2,y2,style); 
          } else if (localName==stringTable[119]) {
                // Text may sit under an axis, either root, the key, a series, a data element on a
                // pie, or a dial. The text itself comes through characters() and is turned into an
                // item in endElement.
                String parent = checkParentElement(new String[] { stringTable[95], stringTable[3], stringTable[118], stringTable[48], stringTable[58], stringTable[78], stringTable[2] });
                if (parent==stringTable[78] && !(graph instanceof PieGraph))
                   throw new SAXParseException(stringTable[50]+localName+stringTable[67]+parent, locator);
                currentAttributes = new AttributesImpl(attrs);
          } else if (localName==stringTable[58]) {
             try {
                checkParentElement(new String[] { stringTable[118], stringTable[3] });
                // A second key element is rejected. The key field is never cleared, so a handler
                // reused for a second document with a key also fails here.
                if (key!=null)
                   throw new SAXParseException(stringTable[68], locator);
                Style style = parseStyle(attrs);
                key = new Key(style);
                TextStyle ts = parseTextStyle(attrs);
                if (ts!=null)
                  key.setDefaultTextStyle(ts);
                String alignString = getStringAttribute(stringTable[99], attrs, null);
                // With an alignment, the key is placed by that alignment; otherwise two
                // coordinates are required.
                if (alignString!=null)
                   graph.addKey(key, parseAlignment(alignString));
                else {
                   double x = getRequiredDouble("", localName, attrs);
                   double y = getRequiredDouble("", localName, attrs);
                   graph.addKey(key, x, y);
                }
             } catch(RuntimeException e) {
                e.printStackTrace();
                throw e;
             }
             // -1001 serves as the "not given" value, so a key can never be given exactly -1001
             // for these settings.
             int keymaxwidth = getIntAttribute(stringTable[100], attrs, -1001);
             int keymargin   = getIntAttribute(stringTable[85], attrs, -1001);
             int keypadding   = getIntAttribute(stringTable[81], attrs, -1001);
             if (keymaxwidth != -1001)
                key.setMaxWidth(keymaxwidth);
             if (keymargin != -1001)
                key.setMargin(keymargin);
             if (keypadding != -1001)
                key.setPadding(keypadding);
          } else if (localName==stringTable[124]) {
             checkParentElement(new String[] { stringTable[58] });
             // Cleared on each entry so that a shape from an earlier entry is not reused. A series
             // reference adds the entry at once; names that are not found are ignored. Otherwise a
             // shape, if given, builds the marker that endElement adds together with the text.
             customMarker = null;
             String shape = getStringAttribute(stringTable[66], attrs, null);
             String aseriesName = getStringAttribute(stringTable[48], attrs, null);
             customTextStyle = parseTextStyle(attrs);
             if (aseriesName!=null) {
                Object o = seriesMap.get(stringTable[108]+aseriesName);
                if (o!=null)
                   key.addSeries((Series)o, customTextStyle);
             } else if (shape!=null) {
                double size = getDoubleAttribute(stringTable[29], attrs, 10d);
                customMarker = new Marker(shape, size);
                Style style = parseStyle(attrs);
                customMarker.setStyle(style);
             }
        }

        }
        // Cleared so that characters() collects only text that arrives after this tag.
        text = "";
    }

    /**
     * With a current series, the value attributes are read with the axis date formats. Bar-type
     * series take a category string in place of an x value. A dial parent requires a radius and an
     * angle. A pie uses the current slice name and a radius that defaults to 0.8. If none of these
     * cases matches, the item is dropped.
     */
    private void addMarkerToSeries(AbstractMarker m, String parent, String element, Attributes attrs) throws SAXException {
       m.setName(getStringAttribute(stringTable[73], attrs, null));
       if (series!=null) {
          DateFormat xdf = (series.getXAxis() instanceof DateAxis) ? ((DateAxis)series.getXAxis()).getDateFormat() : null;
          DateFormat ydf = (series.getYAxis() instanceof DateAxis) ? ((DateAxis)series.getYAxis()).getDateFormat() : null;
          double y = getRequiredDateValue("", element, attrs, ydf);
          if (series instanceof GeneralBarSeries) {
             String clas = getRequiredAttribute("", element, attrs);
             ((GeneralBarSeries)series).addMarker(m, clas, y);
          } else {
             try {
                double x = getRequiredDateValue("", element, attrs, xdf);
                series.addMarker(m, x, y);
             } catch(NumberFormatException e) {
                // Only an x value that cannot be parsed is turned into a located error here. A y
                // value that cannot be parsed still leaves as NumberFormatException.
                throw new SAXParseException(stringTable[191], locator);
             }
          }
       } else if (parent.equals(stringTable[2])) {
          double radius = getRequiredDouble(stringTable[25], element, attrs);
          double angle = getRequiredDouble(stringTable[86], element, attrs);
          ((DialGraph)graph).addLabel(m, angle, radius);
       } else if (graph instanceof PieGraph) {
          double radius = getDoubleAttribute(stringTable[25], attrs, 0.8);
          ((PieGraph)graph).addLabel(sliceName, m, radius, parseStyle(attrs));
       }
    }

    /**
     * A substring search, not a token match. Later checks override earlier ones on the same axis,
     * so a string containing both the top and the bottom tokens gives BOTTOM. The result is the
     * sum of one vertical and one horizontal constant, and 0 when neither is found.
     */
    private int parseAlignment(String str) {
       int vertical = 0;
       int horizontal = 0;
       if (str.indexOf(stringTable[131])>=0) vertical = Align.TOP;
       if (str.indexOf(stringTable[130])>=0) vertical = Align.MIDDLE;
       if (str.indexOf(stringTable[132])>=0) vertical = Align.BOTTOM;
       if (str.indexOf(stringTable[129])>=0) horizontal = Align.LEFT;
       if (str.indexOf(stringTable[133])>=0) horizontal = Align.RIGHT;
       if (str.indexOf(stringTable[128])>=0) horizontal = Align.CENTER;
       return vertical+horizontal;
    }

    /**
     * Undoes startElement in mirror order: pops the name, clears the state the element owned, and
     * builds any item that needed the element's text.
     */
    public void endElement(String nsUri, String localName, String qName) throws SAXException {
       if (nsUri == null || nsUri.equals("") || nsUri.equals(stringTable[16]))
          nsUri = NAMESPACE;
       if (nsUri.equals(NAMESPACE)) {
          String name = (String)elementNames.pop();
          if (logging)
             logEndElement(name, false);

          if (name==stringTable[95]) {
             axis = null;
          } else if (name==stringTable[78]) {
             sliceName = null;
          } else if (name==stringTable[123]) {
             areaSeries = null;
          } else if (name==stringTable[0] || name==stringTable[23]) {
             barGroup = null;
          } else if (name==stringTable[119]) {
             // The text element is already popped, so peek gives its parent. An axis parent sets
             // the axis label. A parent with the graph suffix adds graph-level text, except a dial
             // element with an angle attribute. Every other case places a Text marker through
             // addMarkerToSeries.
             String parent = (String)elementNames.peek();
             if (parent==stringTable[95]) {
                axis.setLabel(text,parseTextStyle(currentAttributes));
             } else if (parent.endsWith(stringTable[125]) && (parent!=stringTable[2] || currentAttributes.getValue(stringTable[86])==null)) {
                graph.addText(text, parseTextStyle(currentAttributes));
             } else {
                addMarkerToSeries(new Text(text, parseTextStyle(currentAttributes)), parent, name, currentAttributes);
             }
          } else if (name==stringTable[124] && (customMarker!=null || !(text.equals("")))) {
             key.addCustom(customMarker, text, customTextStyle);
          }
          // Also true for group elements, because their names share the series suffix.
          if (name.endsWith(stringTable[48])) {
             series = null;
          }
       }
       // The base URL is restored for every element, foreign ones included, which pairs with the
       // unconditional push in startElement.
       currentAttributes = null;
       text="";
       baseUrl = (URL)baseUrlStack.pop();
    }

    /**
     * SAX may deliver one text node in several calls, so fragments are appended, not replaced.
     * Whitespace-only fragments are collected but not logged.
     */
    public void characters(char fragment[], int start, int length) throws SAXException {
       String frag = new String(fragment, start, length);
       text = text+frag;

       if (logging && frag.trim().length()>0)
          logEndElement(frag.trim(), true);
   }

   public void endDocument() throws SAXException {
   }
   
   // ----------------------------------------------------------------------
   // Internals
   // ----------------------------------------------------------------------

   // Strings used by the parser, stored encoded
   private static String[] stringTable;

   static {
      // Built once when the class loads. NAMESPACE is set first because static finals must be
      // assigned. Each entry is interned by decodeString, which is what makes the == comparisons
      // with interned element names and values work.
      String[] table = new String[271];
      NAMESPACE = decodeString(prepareChars(""));
      table[0] = decodeString(prepareChars(""));
      table[1] = decodeString(prepareChars(""));
      table[2] = decodeString(prepareChars(""));
      table[3] = decodeString(prepareChars(""));
      table[4] = decodeString(prepareChars(""));
      table[5] = decodeString(prepareChars(""));
      table[6] = decodeString(prepareChars(""));
      table[7] = decodeString(prepareChars(""));
      table[8] = decodeString(prepareChars(""));
      table[9] = decodeString(prepareChars(""));
      table[10] = decodeString(prepareChars(""));
      table[11] = decodeString(prepareChars(""));
      table[12] = decodeString(prepareChars(""));
      table[13] = decodeString(prepareChars(""));
      table[14] = decodeString(prepareChars(""));
      table[15] = decodeString(prepareChars(""));
      table[16] = decodeString(prepareChars(""));
      table[17] = decodeString(prepareChars(""));
      table[18] = decodeString(prepareChars(""));
      table[19] = decodeString(prepareChars(""));
      table[20] = decodeString(prepareChars(""));
      table[21] = decodeString(prepareChars(""));
      table[22] = decodeString(prepareChars(""));
      table[23] = decodeString(prepareChars(""));
      table[24] = decodeString(prepareChars(""));
      table[25] = decodeString(prepareChars(""));
      table[26] = decodeString(prepareChars(""));
      table[27] = decodeString(prepareChars(""));
      table[28] = decodeString(prepareChars(""));
      table[29] = decodeString(prepareChars(""));
      table[30] = decodeString(prepareChars(""));
      table[31] = decodeString(prepareChars(""));
      table[32] = decodeString(prepareChars(""));
      table[33] = decodeString(prepareChars(""));
      table[34] = decodeString(prepareChars(""));
      table[35] = decodeString(prepareChars(""));
      table[36] = decodeString(prepareChars(""));
      table[37] = decodeString(prepareChars(""));
      table[38] = decodeString(prepareChars(""));
      table[39] = decodeString(prepareChars(""));
      table[40] = decodeString(prepareChars(""));
      table[41] = decodeString(prepareChars(""));
      table[42] = decodeString(prepareChars(""));
      table[43] = decodeString(prepareChars(""));
      table[44] = decodeString(prepareChars(""));
      table[45] = decodeString(prepareChars(""));
      table[46] = decodeString(prepareChars(""));
      table[47] = decodeString(prepareChars(""));
      table[48] = decodeString(prepareChars(""));
      table[49] = decodeString(prepareChars(""));
      table[50] = decodeString(prepareChars(""));
      table[51] = decodeString(prepareChars(""));
      table[52] = decodeString(prepareChars(""));
      table[53] = decodeString(prepareChars(""));
      table[54] = decodeString(prepareChars(""));
      table[55] = decodeString(prepareChars(""));
      table[56] = decodeString(prepareChars(""));
      table[57] = decodeString(prepareChars(""));
      table[58] = decodeString(prepareChars(""));
      table[59] = decodeString(prepareChars(""));
      table[60] = decodeString(prepareChars(""));
      table[61] = decodeString(prepareChars(""));
      table[62] = decodeString(prepareChars(""));
      table[63] = decodeString(prepareChars(""));
      table[64] = decodeString(prepareChars(""));
      table[65] = decodeString(prepareChars(""));
      table[66] = decodeString(prepareChars(""));
      table[67] = decodeString(prepareChars(""));
      table[68] = decodeString(prepareChars(""));
      table[69] = decodeString(prepareChars(""));
      table[70] = decodeString(prepareChars(""));
      table[71] = decodeString(prepareChars(""));
      table[72] = decodeString(prepareChars(""));
      table[73] = decodeString(prepareChars(""));
      table[74] = decodeString(prepareChars(""));
      table[75] = decodeString(prepareChars(""));
      table[76] = decodeString(prepareChars(""));
      table[77] = decodeString(prepareChars(""));
      table[78] = decodeString(prepareChars(""));
      table[79] = decodeString(prepareChars(""));
      table[80] = decodeString(prepareChars(""));
      table[81] = decodeString(prepareChars(""));
      table[82] = decodeString(prepareChars(""));
      table[83] = decodeString(prepareChars(""));
      table[84] = decodeString(prepareChars(""));
      table[85] = decodeString(prepareChars(""));
      table[86] = decodeString(prepareChars(""));
      table[87] = decodeString(prepareChars(""));
      table[88] = decodeString(prepareChars(""));
      table[89] = decodeString(prepareChars(""));
      table[90] = decodeString(prepareChars(""));
      table[91] = decodeString(prepareChars(""));
      table[92] = decodeString(prepareChars(""));
      table[93] = decodeString(prepareChars(""));
      table[94] = decodeString(prepareChars(""));
      table[95] = decodeString(prepareChars(""));
      table[96] = decodeString(prepareChars(""));
      table[97] = decodeString(prepareChars(""));
      table[98] = decodeString(prepareChars(""));
      table[99] = decodeString(prepareChars(""));
      table[100] = decodeString(prepareChars(""));
      table[101] = decodeString(prepareChars(""));
      table[102] = decodeString(prepareChars(""));
      table[103] = decodeString(prepareChars(""));
      table[104] = decodeString(prepareChars(""));
      table[105] = decodeString(prepareChars(""));
      table[106] = decodeString(prepareChars(""));
      table[107] = decodeString(prepareChars(""));
      table[108] = decodeString(prepareChars(""));
      table[109] = decodeString(prepareChars(""));
      table[110] = decodeString(prepareChars(""));
      table[111] = decodeString(prepareChars(""));
      table[112] = decodeString(prepareChars(""));
      table[113] = decodeString(prepareChars(""));
      table[114] = decodeString(prepareChars(""));
      table[115] = decodeString(prepareChars(""));
      table[116] = decodeString(prepareChars(""));
      table[117] = decodeString(prepareChars(""));
      table[118] = decodeString(prepareChars(""));
      table[119] = decodeString(prepareChars(""));
      table[120] = decodeString(prepareChars(""));
      table[121] = decodeString(prepareChars(""));
      table[122] = decodeString(prepareChars(""));
      table[123] = decodeString(prepareChars(""));
      table[124] = decodeString(prepareChars(""));
      table[125] = decodeString(prepareChars(""));
      table[126] = decodeString(prepareChars(""));
      table[127] = decodeString(prepareChars(""));
      table[128] = decodeString(prepareChars(""));
      table[129] = decodeString(prepareChars(""));
      table[130] = decodeString(prepareChars(""));
      table[131] = decodeString(prepareChars(""));
      table[132] = decodeString(prepareChars(""));
      table[133] = decodeString(prepareChars(""));
      table[134] = decodeString(prepareChars(""));
      table[135] = decodeString(prepareChars(""));
      table[136] = decodeString(prepareChars(""));
      table[137] = decodeString(prepareChars(""));
      table[138] = decodeString(prepareChars(""));
      table[139] = decodeString(prepareChars(""));
      table[140] = decodeString(prepareChars(""));
      table[141] = decodeString(prepareChars(""));
      table[142] = decodeString(prepareChars(""));
      table[143] = decodeString(prepareChars(""));
      table[144] = decodeString(prepareChars(""));
      table[145] = decodeString(prepareChars(""));
      table[146] = decodeString(prepareChars(""));
      table[147] = decodeString(prepareChars(""));
      table[148] = decodeString(prepareChars(""));
      table[149] = decodeString(prepareChars(""));
      table[150] = decodeString(prepareChars(""));
      table[151] = decodeString(prepareChars(""));
      table[152] = decodeString(prepareChars(""));
      table[153] = decodeString(prepareChars(""));
      table[154] = decodeString(prepareChars(""));
      table[155] = decodeString(prepareChars(""));
      table[156] = decodeString(prepareChars(""));
      table[157] = decodeString(prepareChars(""));
      table[158] = decodeString(prepareChars(""));
      table[159] = decodeString(prepareChars(""));
      table[160] = decodeString(prepareChars(""));
      table[161] = decodeString(prepareChars(""));
      table[162] = decodeString(prepareChars(""));
      table[163] = decodeString(prepareChars(""));
      table[164] = decodeString(prepareChars(""));
      table[165] = decodeString(prepareChars(""));
      table[166] = decodeString(prepareChars(""));
      table[167] = decodeString(prepareChars(""));
      table[168] = decodeString(prepareChars(""));
      table[169] = decodeString(prepareChars(""));
      table[170] = decodeString(prepareChars(""));
      table[171] = decodeString(prepareChars(""));
      table[172] = decodeString(prepareChars(""));
      table[173] = decodeString(prepareChars(""));
      table[174] = decodeString(prepareChars(""));
      table[175] = decodeString(prepareChars(""));
      table[176] = decodeString(prepareChars(""));
      table[177] = decodeString(prepareChars(""));
      table[178] = decodeString(prepareChars(""));
      table[179] = decodeString(prepareChars(""));
      table[180] = decodeString(prepareChars(""));
      table[181] = decodeString(prepareChars(""));
      table[182] = decodeString(prepareChars(""));
      table[183] = decodeString(prepareChars(""));
      table[184] = decodeString(prepareChars(""));
      table[185] = decodeString(prepareChars(""));
      table[186] = decodeString(prepareChars(""));
      table[187] = decodeString(prepareChars(""));
      table[188] = decodeString(prepareChars(""));
      table[189] = decodeString(prepareChars(""));
      table[190] = decodeString(prepareChars(""));
      table[191] = decodeString(prepareChars(""));
      table[192] = decodeString(prepareChars(""));
      table[193] = decodeString(prepareChars(""));
      table[194] = decodeString(prepareChars(""));
      table[195] = decodeString(prepareChars(""));
      table[196] = decodeString(prepareChars(""));
      table[197] = decodeString(prepareChars(""));
      table[198] = decodeString(prepareChars(""));
      table[199] = decodeString(prepareChars(""));
      table[200] = decodeString(prepareChars(""));
      table[201] = decodeString(prepareChars(""));
      table[202] = decodeString(prepareChars(""));
      table[203] = decodeString(prepareChars(""));
      table[204] = decodeString(prepareChars(""));
      table[205] = decodeString(prepareChars(""));
      table[206] = decodeString(prepareChars(""));
      table[207] = decodeString(prepareChars(""));
      table[208] = decodeString(prepareChars(""));
      table[209] = decodeString(prepareChars(""));
      table[210] = decodeString(prepareChars(""));
      table[211] = decodeString(prepareChars(""));
      table[212] = decodeString(prepareChars(""));
      table[213] = decodeString(prepareChars(""));
      table[214] = decodeString(prepareChars(""));
      table[215] = decodeString(prepareChars(""));
      table[216] = decodeString(prepareChars(""));
      table[217] = decodeString(prepareChars(""));
      table[218] = decodeString(prepareChars(""));
      table[219] = decodeString(prepareChars(""));
      table[220] = decodeString(prepareChars(""));
      table[221] = decodeString(prepareChars(""));
      table[222] = decodeString(prepareChars(""));
      table[223] = decodeString(prepareChars(""));
      table[224] = decodeString(prepareChars(""));
      table[225] = decodeString(prepareChars(""));
      table[226] = decodeString(prepareChars(""));
      table[227] = decodeString(prepareChars(""));
      table[228] = decodeString(prepareChars(""));
      table[229] = decodeString(prepareChars(""));
      table[230] = decodeString(prepareChars(""));
      table[231] = decodeString(prepareChars(""));
      table[232] = decodeString(prepareChars(""));
      table[233] = decodeString(prepareChars(""));
      table[234] = decodeString(prepareChars(""));
      table[235] = decodeString(prepareChars(""));
      table[236] = decodeString(prepareChars(""));
      table[237] = decodeString(prepareChars(""));
      table[238] = decodeString(prepareChars(""));
      table[239] = decodeString(prepareChars(""));
      table[240] = decodeString(prepareChars(""));
      table[241] = decodeString(prepareChars(""));
      table[242] = decodeString(prepareChars(""));
      table[243] = decodeString(prepareChars(""));
      table[244] = decodeString(prepareChars(""));
      table[245] = decodeString(prepareChars(""));
      table[246] = decodeString(prepareChars(""));
      table[247] = decodeString(prepareChars(""));
      table[248] = decodeString(prepareChars(""));
      table[249] = decodeString(prepareChars(""));
      table[250] = decodeString(prepareChars(""));
      table[251] = decodeString(prepareChars(""));
      table[252] = decodeString(prepareChars(""));
      table[253] = decodeString(prepareChars(""));
      table[254] = decodeString(prepareChars(""));
      table[255] = decodeString(prepareChars(""));
      table[256] = decodeString(prepareChars(""));
      table[257] = decodeString(prepareChars(""));
      table[258] = decodeString(prepareChars(""));
      table[259] = decodeString(prepareChars(""));
      table[260] = decodeString(prepareChars(""));
      table[261] = decodeString(prepareChars(""));
      table[262] = decodeString(prepareChars(""));
      table[263] = decodeString(prepareChars(""));
      table[264] = decodeString(prepareChars(""));
      table[265] = decodeString(prepareChars(""));
      table[266] = decodeString(prepareChars(""));
      table[267] = decodeString(prepareChars(""));
      table[268] = decodeString(prepareChars(""));
      table[269] = decodeString(prepareChars(""));
      table[270] = decodeString(prepareChars(""));
      stringTable = table;
   }

   /**
    * Single-character inputs get an extra XOR with 8 before the common decoding step.
    */
   private static char[] prepareChars(String src) {
      char[] ca = src.toCharArray();
      if (ca.length==1) {
         ca[0] ^= 8;
      }
      return ca;
   }

   /**
    * Each character is XORed with one of five key values, chosen by its index modulo 5, so the key
    * repeats every five characters. The result is interned so that identity comparisons against it
    * hold.
    */
   private static String decodeString(char[] ca) {
      int len = ca.length;
      for (int i=0; i<len; i++) {
         ca[i] ^= (i % 5 == 0) ? 0x9: (i % 5 == 1) ? 0x7E: (i % 5 == 2) ? 0x9: (i % 5 == 3) ? 0x42: 0x8;
      }
      return new String(ca).intern();
   }

    /**
     * Dispatches on the interned element name. A function series is built either from a
     * constructor spec through MethodString.parseConstructor or from a one-double-argument method
     * with a required min and max. Reflection errors in either path are wrapped with the locator.
     */
    private Series createSeries(String element, String name, Attributes attrs) throws SAXException {
       Series s = null;
       if (element  == stringTable[212])
          s = new BarSeries(name);
       else if (element  == stringTable[123])
          s = new AreaSeries(name);
       else if (element  == stringTable[211])
          s = new LineSeries(name);
       else if (element  == stringTable[0])
          s = new StackedBarSeries(name);
       else if (element  == stringTable[23])
          s = new MultiBarSeries(name);
       else if (element  == stringTable[209])
          s = new CandleSeries(name);
       else if (element  == stringTable[196])
          s = new BoxWhiskerSeries(name);
       else if (element  == stringTable[195])
          s = new BubbleSeries(name);
       else if (element == stringTable[208]) {
          if (attrs.getValue(stringTable[197])!=null) {
             String v = getRequiredAttribute(stringTable[197], element, attrs);
             try {
                s = (Series)MethodString.parseConstructor(v);
             } catch(Exception e) {
                throw new SAXParseException(stringTable[194], locator, e);
             }
          } else { 
             String v = getRequiredAttribute(stringTable[199], element, attrs);
             double min = getRequiredDouble(stringTable[44], element, attrs);
             double max = getRequiredDouble(stringTable[107], element, attrs);
             try {
                s = FunctionLineSeries.createFunctionSeries(name, min, max, MethodString.parseMethod(v, new Class[] { double.class }));
             } catch(Exception e) {
                throw new SAXParseException(stringTable[194], locator, e);
             }
          }
       } else if (element == stringTable[207]) {
          s = new ScatterSeries(name, getRequiredAttribute(stringTable[9], element, attrs), getDoubleAttribute(stringTable[29], attrs, 10D)); 
          ((ScatterSeries)s).setRotate(getDoubleAttribute(stringTable[106], attrs, 0d));
       } else if (element == stringTable[206]) {
          // A 16-number matrix attribute fills a 4×4 array in row-major order: index i goes to
          // mx[i>>2][i&3], so i = 6 lands in mx[1][2]. A missing or short list makes this throw,
          // and the same attribute is then read as a template name.
          double[][] given = null;
          try {
             double[] dd = getDoubleArrayAttribute(stringTable[200], attrs, null);
             double[][] mx = new double[4][4];
             for (int i=0;i<16;i++)
                mx[i>>2][i&3] = dd[i];
             given = mx;
          } catch(Exception e) {
          }
          String template = getStringAttribute(stringTable[200], attrs, stringTable[204]);
          double[][] mx = null;
          if (given!=null)
             mx = given;
          else if (template.equals(stringTable[204]))
             mx = SplineSeries.CATMULLROM_SPLINE;
          else if (template.equals(""))
             mx = SplineSeries.B_SPLINE;
          else if (template.equals(stringTable[205]))
             mx = null;
          else
             throw new SAXParseException(stringTable[193]+template, locator);
          s = new SplineSeries(name, mx);
       }
       if (s!=null) {
          // A function series may follow an existing line series that the graph looks up by name.
          // That series must already be added and must be a LineSeries, otherwise the parse
          // aborts.
          if (s instanceof FunctionLineSeries && attrs.getValue(stringTable[48])!=null) {
             Series t = ((AxesGraph)graph).getSeries(getRequiredAttribute(stringTable[48], element, attrs));
             if (t==null || !(t instanceof LineSeries)) {
                throw new SAXParseException(stringTable[203]+getRequiredAttribute(stringTable[48], element, attrs)+"", locator);
             }
             ((FunctionLineSeries)s).setLineSeries((LineSeries)t);
          }
          // Stand-alone bar-type series must sit directly under an axes graph. Only BarSeries may
          // also sit inside the two bar-group elements.
          if (s instanceof GeneralBarSeries) {
             String[] allows = new String[] { stringTable[118] };
             if (s instanceof BarSeries)
                allows = new String[] { stringTable[118], stringTable[0], stringTable[23] };
             checkParentElement(allows);
             // The round-bars attribute is read as a number first. If that fails with a
             // NumberFormatException, it is read again as a boolean.
             try {
                ((GeneralBarSeries)s).setRoundBars(getDoubleAttribute(stringTable[214], attrs, 0));
             } catch(NumberFormatException e) {
                ((GeneralBarSeries)s).setRoundBars(getBooleanAttribute(stringTable[214], attrs, false));
             }
             ((GeneralBarSeries)s).setBarWidth(getDoubleAttribute(stringTable[150], attrs, 1d));
             ((GeneralBarSeries)s).setBarDepth(getDoubleAttribute(stringTable[210], attrs, 1d));
             // Bar labels are turned on only when a number pattern is given, and the same
             // element's attributes supply their text style.
             String format = getStringAttribute(stringTable[59], attrs, null);
             if (format!=null) {
                TextStyle ts = parseTextStyle(attrs);
                ((GeneralBarSeries)s).setBarLabels(ts, new DecimalFormat(format));
             }
             if (s instanceof BoxWhiskerSeries) {
                ((BoxWhiskerSeries)s).setWaistWidth(getDoubleAttribute(stringTable[42], attrs, 0));
                ((BoxWhiskerSeries)s).setSerifWidth(getDoubleAttribute(stringTable[198], attrs, 0));
                ((BoxWhiskerSeries)s).setShoulderWidth(getDoubleAttribute(stringTable[202], attrs, 0));
                ((BoxWhiskerSeries)s).setWhiskerWidth(getDoubleAttribute(stringTable[213], attrs, 0));
             }
          } else if (s instanceof AbstractLineSeries) {
             ((AbstractLineSeries)s).setDepth(getDoubleAttribute(stringTable[87], attrs, 0.1));
          } else if (s instanceof CandleSeries) {
             ((CandleSeries)s).setBarWidth(getDoubleAttribute(stringTable[150], attrs, 1d));
          }
          if (s instanceof FunctionLineSeries) {
             ((FunctionLineSeries)s).setSteps(getIntAttribute(stringTable[201], attrs, 0));
          }
          if (s instanceof LineSeries) {
             ((LineSeries)s).setMaxDataPoints(getIntAttribute(stringTable[192], attrs, 0));
          }
       }
       return s;
    }

    /**
     * One table token is an alias for another. The integer, number and currency types use the JDK
     * number formats. The bracketed forms use fixed prefix lengths for locale currency, decimal
     * patterns and date patterns. Any unrecognised type is tried as a reflective constructor, and
     * a failure there aborts with a located error.
     */
    private Axis createAxis(String type, int steps, Attributes attrs) throws SAXException {
       Axis a = null;

       if (type == stringTable[140])
          type = stringTable[144];

       if (type == stringTable[134] || type == stringTable[151]) {
          a = new NumericAxis(NumericAxis.createIntegerFormat(), steps);

       } else if (type == stringTable[142]) {
          a = new NumericAxis(NumberFormat.getNumberInstance(), steps);

       } else if (type == stringTable[149]) {
          a = new NumericAxis(NumberFormat.getCurrencyInstance(), steps);

       } else if (type.startsWith(stringTable[136])) {
          // The code in brackets is upper-cased. In its five-character form, with '-' or '_' at
          // index 2, the lower-cased part after the separator becomes the first Locale argument
          // and the first two letters the second. Otherwise the whole code is the second argument
          // and the first is empty.
          String str = type.substring(9, type.length()-1).toUpperCase();
          String country = "";
          if (str.length()==5 && (str.charAt(2)=='-' || str.charAt(2)=='_')) {
             country = str.substring(3).toLowerCase();
             str = str.substring(0,2);
          }
          a = new NumericAxis(NumberFormat.getCurrencyInstance(new Locale(country, str)), steps);

       } else if (type.startsWith(stringTable[145]) && type.length() > 9) {
          String format = type.substring(8, type.length()-1);
          a = new NumericAxis(new DecimalFormat(format), steps);

       } else if (type.startsWith(stringTable[152])) {
          String format = type.substring(5, type.length()-1);

          Locale locale = null;
          TimeZone tz = null;
          String[] ids = null;

          // A locale or a time zone may follow the format
          for (int i=0;i<2;i++) {
             int p = format.lastIndexOf("");
             if (p>0) {
                String str = format.substring(p+1);
                if (locale==null && (str.length()==2 || (str.length()==5 && (str.charAt(2)=='_' || str.charAt(2)=='-')))) {
                   locale = new Locale(str);
                   format=format.substring(0,p); 
                } else {
                   if (ids==null)
                      ids = TimeZone.getAvailableIDs();
                   for (int j=0;tz==null && j<ids.length;j++) {
                      if (ids[j].equals(str)) {
                         tz = TimeZone.getTimeZone(str);
                         format=format.substring(0,p); 
                      }
                   }
                }
             }
          }
          if (locale==null)
             locale = Locale.getDefault();

          SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
          a = new DateAxis(sdf, steps); 
          // A DateAxis that does not show hours is forced onto a fixed table zone. Any zone given
          // in the spec is then applied to both the formatter and the axis.
          if (!((DateAxis)a).getShowHours())
             tz=TimeZone.getTimeZone(stringTable[135]);
          if (tz!=null) {
             sdf.setTimeZone(tz);
             ((DateAxis)a).setTimeZone(tz);
          }
          ((DateAxis)a).setBarsAtNoon(getBooleanAttribute(stringTable[143], attrs, false));
          ((DateAxis)a).setBarWidth(getIntAttribute(stringTable[150], attrs, 0));
          // One table token gives a stretch of 1, another gives 0, and any other value is read as
          // a number that defaults to 0.
          if (stringTable[54].equals(getAttributeOrNull(stringTable[148], attrs)))
             ((DateAxis)a).setStretchEnds(1d);
          else if (stringTable[138].equals(getAttributeOrNull(stringTable[148], attrs)))
             ((DateAxis)a).setStretchEnds(0d);
          else
             ((DateAxis)a).setStretchEnds(getDoubleAttribute(stringTable[148], attrs, 0d));

       } else if (type == stringTable[139] || type == stringTable[110]) {
          a = new NullAxis();

       } else if (type == stringTable[141]) {
          a = new BarAxis();

       } else if (type == stringTable[66]) {
          a = new MarkerAxis(getRequiredInt(stringTable[146], stringTable[95], attrs));

       } else if (type == stringTable[147]) {
          a = new ZAxis();

       } else {
          try {
            a = (Axis)MethodString.parseConstructor(type);
          } catch (Exception e) {
             throw new SAXParseException(stringTable[137]+type+"", locator, e);
          }
       }
       // Numeric axes stretch their ends unless the attribute explicitly gives false.
       if (a instanceof NumericAxis) {
          ((NumericAxis)a).setStretchEnds(getBooleanAttribute(stringTable[148], attrs, true));
       }
       return a;
    }

    /**
     * Wrapper specs nest by recursion. The log wrapper takes an inner spec and an optional range
     * (default 10). The gap wrapper takes an inner spec, a min, a max and an optional integer
     * divider size. Each prefix is cut at a fixed four characters and the closing bracket dropped,
     * so a wrapper may contain another wrapper.
     */
    private Axis createAxisFromSpec(String spec, int steps, Attributes attrs) throws SAXException {
       spec = spec.intern();
       Axis a;
       if (spec.startsWith(stringTable[127])) { 
             String[] xx = MetaString.split(spec.substring(4,spec.length()-1), false);
             Axis axis = createAxisFromSpec(xx[0], steps, attrs);
             double range = xx.length==1 ? 10 : parseNumber(xx[1]);
             a = new LogAxis(axis, range);
       } else if (spec.startsWith(stringTable[126])) { 
             String[] xx = MetaString.split(spec.substring(4,spec.length()-1), false);
             Axis axis = createAxisFromSpec(xx[0], steps, attrs);
             double min = parseNumber(xx[1]);
             double max = parseNumber(xx[2]);
             a = new GapAxis(axis,min,max);
             if (xx.length==4)
                ((GapAxis)a).setDividerSize(Integer.parseInt(xx[3]));
       } else {
          a = createAxis(spec, steps, attrs);
       }
       return a;
    }

    /**
     * Reads one data point and dispatches on the series type, parsing x and y values as numbers or
     * as dates according to the series' axes. Bar data takes a category plus either one value or a
     * min and max range. Candle data takes a date x, but its open, close, low and high are plain
     * numbers.
     */
    private void applySeriesData(Series series, Attributes attrs) throws SAXException {
       DateFormat xdf = (series.getXAxis() instanceof DateAxis) ? ((DateAxis)series.getXAxis()).getDateFormat() : null;
       DateFormat ydf = (series.getYAxis() instanceof DateAxis) ? ((DateAxis)series.getYAxis()).getDateFormat() : null;
       if (series instanceof BarSeries) {
          String x = getRequiredAttribute("", stringTable[78], attrs);
          if (attrs.getValue(stringTable[44])!=null) {
             double y1 = getRequiredDateValue(stringTable[44], stringTable[78], attrs, ydf);
             double y2 = getRequiredDateValue(stringTable[107], stringTable[78], attrs, ydf);
             ((BarSeries)series).set(x, y1, y2);
          } else {
             double y = getRequiredDateValue("", stringTable[78], attrs, ydf);
             ((BarSeries)series).set(x, y);
          }
          Style style = parseStyle(attrs);
          if (style!=null)
             ((BarSeries)series).setStyle(x, style);
       } else if (series instanceof LineSeries) {
          double x = getRequiredDateValue("", stringTable[78], attrs, xdf);
          double y = getRequiredDateValue("", stringTable[78], attrs, ydf);
          ((LineSeries)series).set(x, y);
      } else if (series instanceof SplineSeries) {
          double x = getRequiredDateValue("", stringTable[78], attrs, xdf);
          double y = getRequiredDateValue("", stringTable[78], attrs, ydf);
          ((SplineSeries)series).set(x,y);
      } else if (series instanceof ScatterSeries) {
          double x = getRequiredDateValue("", stringTable[78], attrs, xdf);
          double y = getRequiredDateValue("", stringTable[78], attrs, ydf);
          ((ScatterSeries)series).set(x, y);
      } else if (series instanceof CandleSeries) {
         Date x = getRequiredDate("", stringTable[78], attrs, xdf);
         double open = getRequiredDouble(stringTable[258], stringTable[78], attrs);
         double close = getRequiredDouble(stringTable[266], stringTable[78], attrs);
         double low = getRequiredDouble(stringTable[44], stringTable[78], attrs);
         double high = getRequiredDouble(stringTable[107], stringTable[78], attrs);
         ((CandleSeries)series).set(x, open, close, low, high);
         Style style = parseStyle(attrs);
         if (style!=null)
            ((CandleSeries)series).setStyle(x, style);
      } else if (series instanceof BoxWhiskerSeries) {
         // The lower serif, median and upper serif are required. Lowest and lower quartile default
         // to the lower serif, and upper quartile and highest to the upper serif, so with only
         // those three values the box and whiskers collapse onto the serifs.
         String group = getRequiredAttribute("", stringTable[78], attrs);
         double lowerSerif = getRequiredDouble(stringTable[132], stringTable[78], attrs);
         double lowest = getDoubleAttribute(stringTable[44], attrs, lowerSerif);
         double lowerQuartile = getDoubleAttribute(stringTable[259], attrs, lowerSerif);
         double median = getRequiredDouble(stringTable[130], stringTable[78], attrs);
         double upperSerif = getRequiredDouble(stringTable[131], stringTable[78], attrs);
         double upperQuartile = getDoubleAttribute(stringTable[265], attrs, upperSerif);
         double highest = getDoubleAttribute(stringTable[107], attrs, upperSerif);
         ((BoxWhiskerSeries)series).set(group, lowest, lowerSerif, lowerQuartile, median, upperQuartile, upperSerif, highest);
         Style style = parseStyle( attrs);
         if (style!=null)
            ((BoxWhiskerSeries)series).setStyle(group, style);
      } else if (series instanceof BubbleSeries) {
          double x = getRequiredDateValue("", stringTable[78], attrs, xdf);
          double y = getRequiredDateValue("", stringTable[78], attrs, ydf);
          // If the first of the four target attributes is present, the bubble uses a target point
          // plus a width and a height, and all four are required. Otherwise it needs a single size
          // value.
          if (attrs.getValue(stringTable[264])!=null) {
             double tx = getRequiredDateValue(stringTable[264], stringTable[78], attrs, xdf);
             double ty = getRequiredDateValue(stringTable[263], stringTable[78], attrs, ydf);
             double w = getRequiredDateValue(stringTable[260], stringTable[78], attrs, xdf);
             double h = getRequiredDateValue(stringTable[261], stringTable[78], attrs, ydf);
             ((BubbleSeries)series).set(x, y, tx, ty, w, h);
          } else {
             double size = getRequiredDouble(stringTable[262], stringTable[78], attrs);
             ((BubbleSeries)series).set(x, y, size);
          }
          Style style = parseStyle(attrs);
          if (style!=null)
             ((BubbleSeries)series).setStyle(x, y, style);
      }
    }
}
