/*
 * Turns a graph XML document into a graph and then writes it out as an HTML fragment plus the
 * rendered graph bytes. While SAX parsing, it keeps graph-wide attributes and per-element style
 * values in two maps, and copies any subtree from a foreign namespace into a text buffer instead
 * of handing it to the parent class. After parsing, getHTML picks an output kind from one
 * collected attribute and sends the HTML to a Writer and the graph to a stream. The output kinds
 * are PNG with an image map and script, SVG with injected attributes and script, Flash, or PDF.
 * startDocument must run before any other callback, because it creates and resets all of this
 * shared state.
 */
package org.galteza.graph2.tag;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import org.galteza.graph2.AbstractLineSeries;
import org.galteza.graph2.AxesGraph;
import org.galteza.graph2.FlashOutput;
import org.galteza.graph2.ImageOutput;
import org.galteza.graph2.PDFOutput;
import org.galteza.graph2.SVGOutput;
import org.galteza.graph2.Series;
import org.galteza.graph2.XMLGraph;
import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFCanvas;
import org.galteza.pdf2.PDFPage;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * SAX handler that extends XMLGraph with style collection, capture of foreign XML and four output
 * writers sharing the maps filled during parsing.
 */
public class XMLActionGraph extends XMLGraph {

    /**
     * Names of the style attributes read from styled elements; putStyle and encodeAreaStyle both
     * walk this array, and its order sets the order of attributes in each image-map entry.
     */
    private static final String prefixes[];
    /**
     * Attribute names of the size-bearing elements that are not copied into the graph-wide
     * attributes map; its first two entries are the ones startElement requires to be non-zero
     * integers.
     */
    private static final String reservedAttributes[];

    /* Newline-separated values collected from the enclosing elements */
    private String textBuffer;
    /* Attributes of the graph element, other than the reserved ones */
    private Map attributes;
    /* Style values, keyed by attribute name followed by the style key */
    private Map styleMap;
    /* Counter for generated ids */
    private int idCounter;
    /* At what depth do we stop parsing XML to a graph and start copying? */
    private int captureDepth;
    /* Buffer to collect XML document if captureDepth set */
    private String xmlBuffer;
    /* Current position - essentially a Stack! */
    private Stack elementStack;

    /**
     * Table of all constant text used by the class, addressed by index everywhere below; each
     * entry is interned, which lets the code compare element names and paint names with ==. It
     * must stay declared before the static block, because that block reads entries from it during
     * class initialisation.
     */
    private static String[] strings = {decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

    static {
        // Entry strings[58] is shared with the checks in writeSvg and encodeAreaStyle that decide
        // which style values get placeholder substitution.
        prefixes = new String[] {
            decodeString(prepareChars("")), strings[58], decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
        };
        // strings[22] and strings[24] are the same entries parsed as integers in startElement, so
        // those two values are validated rather than stored.
        reservedAttributes = new String[] {
            strings[22], strings[24], decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars(""))
        };
    }

       /**
        * Resets the per-document state so one instance can parse more than one document; the maps
        * are cleared in place, and captureDepth -1 means no foreign subtree is being copied.
        */
       public void startDocument() throws SAXException {
        textBuffer = "";
        if (attributes == null)
            attributes = new HashMap();
        if (styleMap == null)
            styleMap = new HashMap();
        attributes.clear();
        styleMap.clear();
        idCounter = 0;
        elementStack = new Stack();
        captureDepth = -1;
        xmlBuffer = "";
    }

    /**
     * Classifies each element: it either copies it into xmlBuffer, or records its style and graph
     * attributes and then passes it to XMLGraph with a possibly augmented attribute list.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A null, empty or strings[17] URI is treated as strings[16], so documents without
        // namespaces are parsed as graph markup.
        if (uri==null || uri.equals("") || uri.equals(strings[17]))
            uri = strings[16];
        // Pushed before the capture test, so the stack size is this element's own depth.
        elementStack.push(localName);
        // The first foreign element sets the capture depth to its depth; for example, a foreign
        // child of the root at stack size 2 gives captureDepth 2, and every element at size 2 or
        // more is then copied until it closes.
        if  (captureDepth<0 && !uri.equals(strings[16]))
            captureDepth = elementStack.size();
        // Captured elements are serialised from the local name and the attributes' qualified
        // names, and they return early, so the parent class and the style logic never see them.
        if (captureDepth > 0 && captureDepth <= elementStack.size()) {
            xmlBuffer+=""+localName;
            for (int i=0;i<attributes.getLength();i++)
                xmlBuffer+=" "+attributes.getQName(i)+strings[26]+attributes.getValue(i)+"";
            xmlBuffer+=strings[31];
            return;
        }
        if (uri.equals(strings[16])) {
            // Falls back to the qualified name when the parser supplies no local name.
            if (localName==null || localName.equals(""))
                localName = qName;
            // Interned so the == comparisons against table entries below match by content.
            localName = localName.intern();
            // Elements ending in strings[27] push their strings[13] value onto textBuffer as a
            // newline-separated path, e.g. "" then "a" then "a\nb"; endElement pops it again.
            if (localName.endsWith(strings[27]))
                textBuffer = (textBuffer.equals("") ? "" : (textBuffer + "\n"))
                           + attributes.getValue(strings[13]);

            String styleKey = null;
            // The style key depends on the element kind and, for some kinds, on the enclosing path
            // in textBuffer; a null key means no style is stored for this element.
            if (localName==strings[32] && textBuffer.length()>0) {
                styleKey = strings[28] + textBuffer + "" +
                    attributes.getValue("");
            }
            else if (localName==strings[32]) {
                styleKey = strings[23] + attributes.getValue(strings[15]);
            }
            else if (localName.endsWith(strings[34])) {
                styleKey = strings[28] + textBuffer;
            }
            else if (localName==strings[20] || localName==strings[19] || localName==strings[29]) {
                // An element of these three kinds that has style attributes but no strings[13]
                // value gets a generated one, strings[18] plus a counter starting at 1.
                String s = attributes.getValue(strings[13]);
                if (s==null) {
                    boolean found=false;
                    for (int i=0;!found && i<this.prefixes.length;i++) {
                        found = attributes.getValue(this.prefixes[i])!=null;
                    }
                    if (found) {
                        // A copy is made because the SAX Attributes passed in cannot be changed;
                        // the copy replaces the parameter so XMLGraph receives the same generated
                        // value.
                        AttributesImpl nattributes = new AttributesImpl(attributes);
                        s = strings[18] + (++idCounter);
                        nattributes.addAttribute(null, strings[13], strings[13], strings[25], s);
                        attributes = nattributes;
                    }
                }
                // If no style attribute was present, s is still null, but putStyle then stores
                // nothing because every prefix value is null.
                styleKey = strings[33] + s;
            }

            // Records one entry per style attribute present; missing or empty values are skipped
            // inside putStyle.
            if (styleKey!=null) {
                for (int i=0;i<prefixes.length;i++) {
                    putStyle(styleKey, prefixes[i], attributes.getValue(prefixes[i]));
                }
            }

            // Both strings[22] and strings[24] must parse as non-zero integers; a missing value, a
            // non-numeric value or a zero all take the catch branch and fail the parse at the
            // locator position.
            if (localName==strings[21] || localName==strings[14]) {
                try {
                    if (Integer.parseInt(attributes.getValue(strings[22]))==0 || Integer.parseInt(attributes.getValue(strings[24]))==0)
                        throw new Exception();
                }
                catch (Exception e) {
                    throw new SAXParseException(strings[30]+localName+"", locator);
                }
                // Copies every non-reserved, non-empty attribute into this.attributes (the field,
                // not the parameter); a later element with the same key overwrites the earlier
                // value.
                for (int i=0;i<attributes.getLength();i++) {
                    String key = attributes.getQName(i).intern();
                    boolean found=false;
                    for (int j = 0;!found&&j<reservedAttributes.length;j++)
                        if (key==reservedAttributes[j]) found=true;
                    if (!found) {
                        String value = attributes.getValue(i);
                        if (!value.equals(""))
                            this.attributes.put(key, value);
                    }
                }
            }
        }

        // Reached only for non-captured elements, with the normalised URI and local name and any
        // added attribute.
        super.startElement(uri,localName,qName,attributes);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The captured branch closes the tag; when the element closing is the one that started the
        // capture, capture ends, so later graph elements are parsed normally again.
        if (captureDepth > 0 && captureDepth <= elementStack.size()) {
            xmlBuffer +=strings[145]+localName+"";
            if (captureDepth == elementStack.size())
                captureDepth = -1;
        }
        else {
            // The parent class sees the end before the textBuffer path is popped, mirroring
            // startElement, where the path is pushed before the parent sees the start.
            super.endElement(uri, localName, qName);
            if (uri==null || uri.equals("") || uri.equals(strings[17]))
                uri = strings[16];
            if (uri.equals(strings[16])) {
                if (localName==null || localName.equals(""))
                    localName = qName;
                if (localName.endsWith(strings[27])) {
                    // Drops the last path segment: "a\nb" becomes "a", and a single segment such
                    // as "a" becomes empty text.
                    int lastNewline =  textBuffer.lastIndexOf('\n');
                    textBuffer = lastNewline>0 ? textBuffer.substring(0, lastNewline) : "";
                }
            }
        }
        // Popped on both branches so the stack depth stays in step with the push in startElement.
        elementStack.pop();
    }
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Captured text is copied into xmlBuffer, wrapped in strings[40] and strings[39] when it
        // contains markup characters; other text goes to XMLGraph.
        if (captureDepth > 0 && captureDepth <= elementStack.size()) {
            String s = new String(ch, start, length);
            if (s.indexOf('<')>=0 || s.indexOf('>')>=0 || s.indexOf('&')>=0)
                s = strings[40]+s+strings[39];
            xmlBuffer +=s;
        }
        else {
            super.characters(ch, start, length);
        }
    }

    /**
     * Stores one style value under the prefix name joined to the style key, with newlines from
     * textBuffer paths turned into dots; writeSvg later splits each stored key at its first '.',
     * and null or empty input stores nothing.
     */
    private void putStyle(String key, String element, String value) {
        if (value!=null && !value.equals("") && element!=null&&key!=null)
            styleMap.put((element+""+key).replace('\n','.'), value);
    }

    /**
     * Extract and load a font. This method will check if <code>fontMap</code> is null
     * and if not attempt to load a {@link Font} such as can be used by any of the
     * <code>write</code> methods.
     *
     * @param name <code>font</code> attribute in the document that needs to be
     * turned into a Font.
     * @param fontMap A map of font names to fonts or to the <code>URL</code> they are loaded from.
     * A font loaded from a URL is stored back in the map under that URL, so it is only loaded once.
     * @return The Font specified by <code>name</code>, or <code>null</code> if it isn't in the map or <code>fontMap</code> is null
     */
    private Font loadFont(String name, Map fontMap) throws IOException {
        // With no map, every font lookup yields null, and callers then keep their default fonts.
        if (fontMap==null) return null;
        Object o = fontMap.get(name);
        // A URL value is resolved through a second entry keyed by the URL itself, so each font
        // file is read and parsed only once per map.
        if (o instanceof URL) {
            if (fontMap.containsKey(o))
                o = fontMap.get(o);
            else {
                URL url = (URL)o;
                try {
                    InputStream in = url.openStream();
                    o = Font.createFont(Font.TRUETYPE_FONT, in);
                    in.close();
                }
                catch (FontFormatException e) {
                    // Font format errors are turned into IOException so callers deal with one
                    // exception type.
                    throw new IOException(strings[94]+url+strings[93]+e);
                }
                fontMap.put(url,o);
            }
        }
        // Returns null for names not in the map; a value that is neither a URL nor a Font fails
        // this cast.
        return (Font)o;
    }

    /**
     * Return the preferred MIME type of the renderer, chosen by the format attribute
     * of the graph.
     */        
    public String getMIMEType() {
        // Reads the collected attributes, so it needs a parsed document; an absent or unrecognised
        // value falls through to strings[140], and getHTML dispatches on these same four return
        // values, so a new format must be added in both places.
        String format = (String)attributes.get(strings[60]);
        if (strings[144].equals(format))
            return strings[135];
        else if (strings[141].equals(format) || strings[143].equals(format))
            return strings[134];
        else if (strings[142].equals(format))
            return strings[139];
        else
            return strings[140];
    }
        
    /**
     * Write the HTML that embeds the graph to <code>out</code> and the graph itself to
     * <code>os</code>, in the format returned by {@link #getMIMEType}.
     *
     * @param id An id for the graph. If the graph's attributes already hold an id it is used
     * instead, otherwise this value is stored in them.
     * @param basehref The prefix of the address the graph is referenced by in the HTML
     * @param fontMap A map of font names to fonts or to the <code>URL</code> they are loaded from. May be null.
     * @param out The Writer to write the HTML to
     * @param os The stream to write the graph to
     * @return The <code>id</code> used
     */
    public String getHTML(String id, String basehref, Map fontMap, Writer out, OutputStream os) throws IOException {
        // The strings[138] entry is prepended to basehref once and then removed, so it never
        // appears among the attributes written into the HTML.
        if (attributes.containsKey(strings[138])) {
            basehref = attributes.get(strings[138])+basehref;
            attributes.remove(strings[138]);
        }
        // The chosen id is stored back in the attributes, so each writer also copies it into its
        // tag attributes and later calls reuse it.
        if (attributes.containsKey(strings[137]))
            id = (String)attributes.get(strings[137]);
        else
            attributes.put(strings[137], id);
        String mt = this.getMIMEType();
        
        if (mt.equals(strings[140]))
            writePng(id, basehref, fontMap, out, os);
        else if (mt.equals(strings[135]))
            writeSvg(id, basehref, fontMap, out, os);
        else if (mt.equals(strings[134]))
            writeFlash(id, basehref, fontMap, out, os);
        else if (mt.equals(strings[139]))
            writePdf(id, basehref, fontMap, out, os);
        else
            throw new IllegalStateException(strings[136]+mt+"");
        return id;
    }

    /**
     * Draws the graph onto a canvas the size of the graph, places it at the origin of a single
     * page of the same size, sends the document to os, and then writes the embedding HTML that
     * points at basehref plus id.
     */
    private void writePdf(String id, String basehref, Map fontMap, Writer out, OutputStream os) throws IOException {
        PDFCanvas canvas = new PDFCanvas(getWidth(),getHeight());
        PDF pdf = new PDF();
        PDFPage page = pdf.newPage(getWidth(),getHeight());
        this.getGraph().draw(new PDFOutput(canvas));
        page.drawCanvas(canvas,0,0,getWidth(),getHeight());
        pdf.render(os);
        out.write(strings[36]+getWidth()+strings[37]+getHeight()+strings[38]+basehref+id+strings[35]);
    }
    
    /**
     * Builds the SVG output in memory, injects the collected style attributes and optional series
     * script into it, writes it to os, and writes two embedding HTML elements to out.
     */
    private void writeSvg(String id, String basehref, Map fontMap, Writer out, OutputStream os) throws IOException {
        // svgns collects the width, height and every graph attribute except strings[60], for the
        // HTML tag attributes.
        String svgns = strings[55] + getWidth()+strings[37]+getHeight() + "";
        Iterator it;
        Map.Entry me;

        for (it=attributes.entrySet().iterator();it.hasNext();) {
            me = (Map.Entry)it.next();
            String key=(String)me.getKey(),value=(String)me.getValue();
            if (!key.equals(strings[60]))
                svgns += " "+key+strings[26]+value+"";
        }
        Paint bg = parsePaint((String)attributes.get(strings[49]));
        SVGOutput tg = new SVGOutput(getWidth(),getHeight(),bg);
        String xmlns="";

        // The same attributes are passed to the SVG output in a second form with strings[48]
        // separators, together with the captured foreign XML.
        for (it=attributes.entrySet().iterator();it.hasNext();) {
            me = (Map.Entry)it.next();
            if (!me.getKey().equals(strings[60]))
                xmlns += me.getKey() +strings[26]+me.getValue()+strings[48];
        }
        Map atr = new HashMap();
        // Regroups styleMap by style key: e is the prefix before the first '.', and i is the rest;
        // each key must contain a '.', or the substring call throws.
        for (it=styleMap.entrySet().iterator();it.hasNext();) {
            me = (Map.Entry)it.next();
            String key = (String)me.getKey();
            String e = key.substring(0, key.indexOf('.'));
            String i = key.substring(key.indexOf('.')+1);
            String v = (String)me.getValue();

            // Only prefixes starting with strings[77], or strings[58] values starting with
            // strings[78], get placeholders replaced; text inside single quotes is left unchanged.
            if (e.startsWith(strings[77]) || e.equals(strings[58]) && v.startsWith(strings[78])) {
                v = replaceOutsideQuotes(v, strings[54], ""+basehref+"");
                // When the value ends with strings[43] or strings[62], its last seven characters
                // are replaced with strings[75] or strings[76].
                if (v.endsWith(strings[43]))
                    v=v.substring(0,v.length()-7)+strings[75];
                else if (v.endsWith(strings[62])) 
                    v=v.substring(0,v.length()-7)+strings[76];
                
                // The series name is i without its first 13 characters; for line series, four
                // placeholders become calls qualified by the graph id and the style key.
                if (getGraph() instanceof AxesGraph && ((AxesGraph)getGraph()).getSeries(i.substring(13)) instanceof AbstractLineSeries) {
                    v = replaceOutsideQuotes(v, strings[46], strings[44]+id+strings[45]+i+strings[59]);
                    v = replaceOutsideQuotes(v, strings[72], strings[44]+id+strings[45]+i+strings[57]);
                    v = replaceOutsideQuotes(v, strings[53], strings[44]+id+strings[45]+i+strings[42]);
                    v = replaceOutsideQuotes(v, strings[50], strings[44]+id+strings[45]+i+strings[51]);
                }
            }
            // atr maps each style key to the text of all its attributes, e.g. two prefixes on one
            // key give " p1=v1 p2=v2" in the table's own quoting.
            String a = (String)atr.get(i);
            if (a==null) a="";
            atr.put(i,a+" "+e+strings[26]+v+"");
        }
        // Must be set before draw so the extras are part of the written SVG.
        tg.setXMLExtras(xmlBuffer, xmlns);
        this.getGraph().draw(tg);

        String js = "";
        // Builds one script block for every line series that has styles; outputToSeriesFunction
        // text is split at its first newline, e.g. "A\nBC;" gives near "A" and far "BC", so the
        // text must contain a newline.
        for (it=atr.entrySet().iterator();it.hasNext();) {
            String k = (String)((Map.Entry)it.next()).getKey();
            if (k.startsWith(strings[66])) {
                Series s = ((AxesGraph)getGraph()).getSeries(k.substring(13));
                if (s!=null && s instanceof AbstractLineSeries) {
                    String f = s.outputToSeriesFunction();
                    String near=f.substring(0, f.indexOf('\n'));
                    String far=f.substring(f.indexOf('\n')+1, f.length()-1);
                    if (f!=null) {
                        String name=k.substring(13);
                        // The script header, which includes the id, is emitted only before the
                        // first series.
                        if (js=="") {
                            js += strings[69];
                                js +=strings[71]+id+strings[41] + strings[74];
                        }
                        // The series outline is taken from the trace the SVG output recorded under
                        // strings[70] plus the key.
                        String path = strings[11] + tg.getTrace(strings[70]+k) + "";
                        js += buildSeriesScript(k, path, near, far);
                    }
                }
            }
        }
        if (js!="")
            js += strings[67];
                

        // The HTML is written before the SVG is finished, and both elements point at basehref plus
        // id, which must be where os is served.
        out.write(strings[56] + svgns + strings[61] + basehref + id +strings[65]);
        out.write(strings[64] + svgns + strings[47] + basehref + id + strings[35]);
        out.write(strings[52]);

        // The SVG is rendered to a string first so it can be edited: each strings[68] marker
        // followed by a style key, with spaces turned into underscores, gets that key's collected
        // attributes appended, outside single quotes only.
        Writer wo = new StringWriter();
        tg.writeSVG(wo,true);
        wo.close();
        String s = wo.toString();
        for (it=atr.entrySet().iterator();it.hasNext();) {
            Map.Entry me2 = (Map.Entry)it.next();
            String k = ((String)me2.getKey()).replace(' ','_');
            String v = (String)me2.getValue();
            String k1 = strings[68]+k+"";
            String k2 = strings[68]+k+""+v;
            s = replaceOutsideQuotes(s, k1, k2);
        }
        if (js!="") {
            // The script goes in just before the first strings[63]; the rendered SVG must contain
            // it whenever js is non-empty, or the substring call throws.
            int idx = s.indexOf(strings[63]);
            s = s.substring(0,idx)+js+s.substring(idx);
        }

        // Writes with the strings[73] charset; it flushes but does not close, so os stays owned by
        // the caller.
        Writer w = new OutputStreamWriter(os, strings[73]);
        w.write(s);
        w.flush();
    }

    /**
     * Writes the embedding HTML and the Flash bytes; the strings[125] attribute becomes extra HTML
     * text in javaBefore instead of a tag attribute.
     */
    private void writeFlash(String id, String basehref, Map fontMap, Writer out, OutputStream os) throws IOException {
        String javaBefore = "";
        String svgns = strings[55] + getWidth()+strings[37]+getHeight() + "";
        Iterator it;
        Map.Entry me;

        for (it=attributes.entrySet().iterator();it.hasNext();) {
            me = (Map.Entry)it.next();
            String key=(String)me.getKey(),value=(String)me.getValue();
            if (key.equals(strings[125]))
                javaBefore += strings[121] + value + strings[35];
            else if (!key.equals(strings[60]))
                svgns += " "+key+strings[26]+value+"";
        }
        Paint bg = parsePaint((String)attributes.get(strings[49]));
        // Only a plain Color is accepted as background; a gradient or a missing value becomes
        // null.
        if (!(bg instanceof Color)) bg=null;
        FlashOutput fo = new FlashOutput(getWidth(),getHeight(),(Color)bg);
        // Fonts named by the graph are loaded through fontMap and registered before drawing, so
        // text uses them.
        for (String font : (Set<String>)getFonts()) {
            Font f = loadFont(font, fontMap);
            if (f!=null)
                fo.setFont(font, f);
        }
        this.getGraph().draw(fo);
        out.write(strings[127]+basehref+id+strings[48]+svgns+strings[31]);
        out.write(strings[126]+basehref+id+strings[35]);
        out.write(strings[122]);
        out.write(strings[123]);
        out.write(javaBefore);
        out.write(strings[124]);
        fo.writeFlash(os);
    }
    

    /**
     * Renders a PNG and writes an HTML image tag, plus an image map and script when any stored
     * area has a style.
     */
    private void writePng(String id, String basehref, Map fontMap, Writer out, OutputStream os) throws IOException {        
        float scale = 1.0f;
        // strings[119] divided by 72 sets the pixel scale, e.g. 144 gives 2.0 and doubles the
        // image size; if the value is missing or not an integer, the scale stays 1.0 and the entry
        // stays in the attributes.
        try {
            scale = Integer.parseInt(attributes.get(strings[119]).toString())/72f;
            attributes.remove(strings[119]);
        }
        catch (Exception e) {}

        String svgns = strings[55] + getWidth()+strings[37]+getHeight() + "";
        for (Iterator i=attributes.entrySet().iterator();i.hasNext();) {
            Map.Entry me = (Map.Entry)i.next();
            String key=(String)me.getKey(),value=(String)me.getValue();
            // strings[99] is left out of the tag because it is passed to writePNG at the end
            // instead.
            if (!key.equals(strings[60]) && !key.equals(strings[99]))
                svgns += " "+key+strings[26]+value+"";
        }
        Paint bg = parsePaint(attributes.get(strings[49]));
        // Pixel size is the graph size times the scale, truncated, with white as the default
        // background.
        ImageOutput out2 = new ImageOutput((int)(getWidth()*scale),(int)(getHeight()*scale),bg!=null?bg:Color.white);

        // Each margin is scaled, and any side that is zero takes the scaled strings[114] value;
        // e.g. strings[114]=10 at scale 2 gives 20 for every side not set.
        int t = (int)(scale*toInt(attributes.get(strings[106])));
        int l = (int)(scale*toInt(attributes.get(strings[105])));
        int r = (int)(scale*toInt(attributes.get(strings[115])));
        int b = (int)(scale*toInt(attributes.get(strings[111])));
        int o = (int)(scale*toInt(attributes.get(strings[114])));

        if (t==0) t=o;
        if (l==0) l=o;
        if (r==0) r=o;
        if (b==0) b=o;

        out2.setMargin(r,t,l,b);
        // Area storing must be on before draw, so getAreas returns the shapes drawn afterwards.
        out2.storeAreas(true);

        for (String font : (Set<String>)getFonts()) {
            Font f = loadFont(font, fontMap);
            if (f!=null)
                out2.setFont(font, f);
        }

        this.getGraph().draw(out2);

        String areatags = "";
        String js = "";
        for (Iterator it=out2.getAreas().entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            String k = (String)e.getKey();
            // Only areas whose keys start with strings[28], strings[108] or strings[96] become
            // image-map entries.
            if (!k.startsWith(strings[28]) && !k.startsWith(strings[108]) && !k.startsWith(strings[96]))
                continue;

            Series s = null;
            String i = null;
            Area a = (Area)e.getValue();
            
            /* Look up the series this area belongs to, to get its points */
            if (k.startsWith(strings[66])) {
                s = ((AxesGraph)getGraph()).getSeries(k.substring(13));
            }

            if (s!=null && s instanceof AbstractLineSeries) {
                String f = s.outputToSeriesFunction();
                String near=f.substring(0, f.indexOf('\n'));
                String far=f.substring(f.indexOf('\n')+1, f.length()-1);
                if (f!=null) {
                    i = k.substring(13);
                    // The shared script header, which includes the id, is built once, before the
                    // first series script.
                    if (js=="") {
                        String fn = strings[71] + id + strings[109];
                        fn+= strings[103];
                        fn+=strings[117];
                        fn+=strings[97];
                        fn += strings[101]+id+strings[110];
                        fn+=strings[113];
                        fn+=strings[107];
                        fn+=strings[100];
                        fn+=strings[7];
                        js += fn + strings[3];
                    }
                    String path = strings[70]+ k;
                    // The series outline is stored as a separate area under strings[70] plus the
                    // key, and its y values are flipped against the unscaled graph height.
                    path = encodePath((GeneralPath)out2.getAreas().get(path), getHeight());
                    js += buildSeriesScript(i, path, near, far);
                }
            }
            // Yields empty text when no style was stored for this area key.
            areatags += encodeAreaStyle(k,a,id,i,basehref);
        }

        // The map and the script are written only if some area produced text, and then the image
        // tag gets the attribute that links it to the map.
        if (areatags.length()>0) {
            String idt = strings[98]+id;
            out.write(strings[116]+idt+strings[65]);
            out.write(areatags);
            out.write(strings[118]);
            if (js.length()>0) {
                out.write(strings[102]);
                out.write(js + strings[120]);
                out.write(strings[95]);
            }
            svgns+=strings[112]+idt+"";
        }
        out.write(strings[104]+svgns+strings[47]+basehref+id+strings[35]);
        // A missing strings[99] value passes 0.
        out2.writePNG(os, toInt(attributes.get(strings[99])));
    }

    /**
     * Builds image-map entries for one area key and returns empty text unless at least one prefix
     * has a stored style for it.
     */
    private String encodeAreaStyle(String s, Area a, String id, String series, String basehref) {
        String rc = "";
        boolean found = false;
        for (int i = 0; !found && i < prefixes.length;i++) {
            found = styleMap.containsKey(prefixes[i]+""+s);
        }
        if (!found) return rc;
        String ao = "";
        float my[] = new float[6];
        float py[] = new float[6];
        // Flattens curves with flatness 2; swapping my and py each step keeps the previous point
        // in py, and it starts as zeros.
        PathIterator si = a.getPathIterator(null, 2);
        while (!si.isDone()) {
            float[] temp = my;
            my = py;
            py = temp;
            int type = si.currentSegment(my);
            if (type==PathIterator.SEG_MOVETO) {
                // Each move starts a new entry; ao holds the closing text, which is empty before
                // the first entry and appended again at the end to close the last one.
                rc += ao + strings[128];
                ao = strings[35];
                for (int i=0;i<prefixes.length;i++) {
                    if (styleMap.containsKey(prefixes[i]+""+s)) {
                        String value = (String)styleMap.get(prefixes[i]+""+s);
                        if (prefixes[i].startsWith(strings[77]) || prefixes[i].equals(strings[58]) && value.startsWith(strings[78])) {
                            value = replaceOutsideQuotes(value, strings[54], ""+basehref+"");
                            // Same placeholder substitution as in writeSvg, with different
                            // suffixes, and done only when the area belongs to a line series.
                            if (series!=null) {
                                value = replaceOutsideQuotes(value, strings[46], strings[44]+id+strings[45]+series+strings[133]);
                                value = replaceOutsideQuotes(value, strings[72], strings[44]+id+strings[45]+series+strings[132]);
                                value = replaceOutsideQuotes(value, strings[53], strings[44]+id+strings[45]+series+strings[131]);
                                value = replaceOutsideQuotes(value, strings[50], strings[44]+id+strings[45]+series+strings[130]);
                            }
                        }
                        rc += prefixes[i] + strings[26] + value + strings[48];
                    }
                }
                rc +=strings[129]+ Math.round(my[0]) + "" + Math.round(my[1]);
            }
            else if (type == PathIterator.SEG_LINETO && 
                (Math.round(py[0])!=Math.round(my[0]) || Math.round(py[1])!=Math.round(my[1])) ) {
                rc += strings[12] + Math.round(my[0]) + ""+Math.round(my[1]);
            }
            si.next();
        }
        rc += ao;
        return rc;
    }
    
    /**
     * Encodes only line segments, each as two points with the smaller x first and y flipped to h -
     * y; e.g. with h=100, previous (30,20) and current (10,40) give 10, 60, 30, 80.
     */
    private String encodePath(GeneralPath gp , int h) {
        String path = "";
        if (gp!=null) {
            float my[] = new float[6];
            float py[] = new float[6];
            PathIterator si = gp.getPathIterator(null, 2);
            while (!si.isDone()) {
                float[] temp = my;
                my = py;
                py = temp;
                // A segment after a move uses the move point held in py as its start.
                if (si.currentSegment(my) == PathIterator.SEG_LINETO) {
                    if (py[0] > my[0]) {
                        path += strings[12]	+ my[0] + ""+(h-my[1])+""+py[0]+""+(h-py[1]);
                    }
                    else {
                        path += strings[12]	+ py[0] + ""+(h-py[1])+""+my[0]+""+(h-my[1]);
                    }
                }
                si.next();
            }
        }
        // Drops the leading character of the first segment; an empty or null path gives empty
        // text.
        return path == "" ? "" : (strings[11] + path.substring(1) + "");
    }

    /**
     * Replaces every occurrence of find that lies outside single-quoted text; e.g. "a 'a' a" with
     * find "a" and rep "b" gives "b 'a' b".
     */
    private static String replaceOutsideQuotes(String s, String find, String rep) {
        boolean q=false;
        for (int i=0;i<=s.length()-find.length();i++) {
            if (s.charAt(i)=='\'')
                q=!q;
            if (!q && s.substring(i,i+find.length()).equals(find)) {
                s = s.substring(0,i) + rep + s.substring(i+find.length());
                // Jumps past the inserted text so rep is never scanned and replaced again.
                i += rep.length()-1; // we've just inserted chars
            }
        }
        return s;
    }

    private int toInt(Object o) {
        // Null or empty gives 0; any other value must be a String holding a decimal integer.
        return o==null || ((String)o).length()==0 ? 0 : Integer.parseInt((String)o);
    }

    /**
     * Convert a String form of a Paint into the Paint itself.
     *
     * @param o the String to convert
     */
    private Paint parsePaint(Object o) {
        if (o==null) return null;
        // Interned so the name checks below can use ==.
        String s = ((String)o).intern();
        if (s==strings[90] || s=="")
            return null;
        else if (s==strings[81] || s==strings[86])
            return new Color(0xffffff, true);
        else if (s.startsWith(strings[92])) {
            // Characters from index 12 up to the last one are parsed again, and the alpha of the
            // resulting Color is cleared; the inner text must name a Color.
            Color c = (Color)parsePaint(s.substring(12,s.length()-1));
            return new Color(c.getRGB() & 0xffffff, true); // Set Alpha to 0;
        }            

        else if (s==strings[79])
            return Color.black;
        else if (s == strings[82])
            return Color.red;
        else if (s == strings[80])
            return Color.blue;
        else if (s == strings[84])
            return Color.green;
        else if (s == strings[83])
            return Color.yellow;
        else if (s == strings[91])
            return Color.orange;
        else if (s == strings[89] || s == strings[88])
            return Color.gray;
        else if (s == strings[85])
            return Color.white;
        else if (s.charAt(0)=='#') {
           // Seven characters give an opaque RGB colour; longer forms carry alpha in the top byte,
           // e.g. "#40ff0000" is red with alpha 0x40.
           if (s.length() == 7)
                return new Color(Integer.parseInt(s.substring(1),16), false);
            else
                return new Color(Integer.parseInt(s.substring(1),16), true);
        }
        else if (s.startsWith(strings[87])) {
            // Characters from index 9 up to the last one are split into two paints; only two
            // Colors give a gradient, and both of its points sit at the origin.
            StringTokenizer st = new StringTokenizer(s.substring(9, s.length()-1),"", false);
            if (st.hasMoreTokens()) {
                Paint p1 = parsePaint(st.nextToken());
                if (st.hasMoreTokens()) {
                    Paint p2 = parsePaint(st.nextToken());
                    if (p1 instanceof Color && p2 instanceof Color)
                        return new GradientPaint(0,0,(Color)p1,0,0,(Color)p2);
                }
            }
        }
        // Unrecognised text gives null, and callers then use their own default.
        return null;
    }

    /**
     * Shared by the SVG and PNG writers: it wraps the key, encoded path and the near and far texts
     * in fixed script fragments from the table.
     */
    private String buildSeriesScript(String k, String path, String near, String far) {
        StringBuffer fn = new StringBuffer();
        fn.append(strings[0] + k + strings[9]);
        fn.append(strings[1] + path + strings[6]);
        fn.append(strings[5]);
        fn.append(strings[10]);
        fn.append(strings[8]);
        fn.append(strings[2] + near + strings[6]);
        fn.append(strings[4]);
        fn.append(strings[2] + far + strings[6]);
        fn.append(strings[7]);
        fn.append(strings[3]);
        return fn.toString();
    }

/**
 * Only single-character input is changed, XORed with 115, before decoding; longer arrays are
 * returned unchanged.
 */
private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1)
    {
        chars[0] = (char)(chars[0] ^ 115);
    }
    return chars;
}

/**
 * Changes the array in place, XORing each character with one of five masks chosen by its index
 * modulo 5, and interns the result so == comparisons elsewhere match.
 */
private static String decodeString(char[] chars) {
    int i = 0;
    int j = chars.length;
    char[] chars1 = chars;
    for(i = 0; j > i; i++)
    {
        char[] chars2 = chars1;
        int k = i;
        char c = chars2[k];
        int mask;
        switch(i % 5)
        {
        case 0:
            mask = 38;
            break;

        case 1:
            mask = 83;
            break;

        case 2:
            mask = 46;
            break;

        case 3:
            mask = 70;
            break;

        default:
            mask = 115;
            break;
        }
        chars2[k] = (char)(c ^ mask);
    }

    return new String(chars1).intern();
}


}
