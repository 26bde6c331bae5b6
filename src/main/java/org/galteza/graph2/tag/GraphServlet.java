/*
 * Renders graphs described by XML sent in a request and serves the HTML and binary output produced
 * for them. Each request passes authenticate, gets a new id from a shared counter, and is sent by
 * its path either to the stored-object lookup or to one of three renderers. Renderers that keep
 * binary output store it in the servlet context under OUTPREFIX or TYPEPREFIX plus the id plus the
 * object name. serveStoredGraph reads those attributes back later and purges entries older than a
 * configured number of requests. All literal text comes from tables built in the static
 * initializer, which runs when the class loads and so before any method uses them.
 */
package org.galteza.graph2.tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galteza.graph2.Graph;
import org.galteza.util.XMLUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/** 
 * A servlet that renders graphs described by XML sent to it, and serves
 * the images and other resources generated for them from the servlet context.
 */

public class GraphServlet extends HttpServlet {

    // xor'd string support
    private static String[] strings;
    /**
     * Only a one-character string is changed here, by XOR with 'K'; longer strings pass through
     * unchanged to xorString.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length==1) { c[0] ^= 'K'; }
        return c;
    }
    /**
     * XORs each char with the key char at position i mod 5 (so index 7 uses key index 2), changing
     * the array in place, and returns the interned result.
     */
    private static String xorString(char[] c) {
        for (int i=0; i<c.length; i++) {
            c[i] ^= "PHtVK".charAt(i%5);
        }
        return new String(c).intern();
    }

    /**
     * Set the license key from the context init parameter, if one is given.
     */
    public void init() throws ServletException {
        // Reads a context init parameter, not a servlet one; when it is absent, the license key in
        // Graph is left as it was.
        String licensekey = getServletContext().getInitParameter(strings[1]);
        if (licensekey!=null)
            Graph.setLicenseKey(licensekey);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String url = request.getPathInfo().toLowerCase();
        // A GET is handled only for paths starting with one of three prefixes from the strings
        // table, and it then takes exactly the POST path; any other GET path raises
        // IllegalArgumentException.
        if (url.startsWith(strings[8]) || url.startsWith(strings[65]) || url.startsWith(strings[64]))
            doPost(request, response);
        else
            throw new IllegalArgumentException(strings[66]);
    }

    /**
     * Check whether the request is allowed to access the servlet. The default
     * method checks the HTTP headers of the request against the numbered header
     * patterns given as init parameters, and only returns true if each of them
     * matches a header. This method may be overridden if you want to do more
     * complicated authorisation.
     */
    protected boolean authenticate(HttpServletRequest request) {
        // Header patterns are looked up as init parameters named by a fixed prefix plus a digit
        // from 0 to 9. Missing or empty ones are skipped, so with none configured every request
        // passes. If patterns 0 and 3 are set, both must match some header.
        for (int i=0; i<10; i++) {
            String header = getInitParameter(strings[3]+i);
            if (header!=null && header.length()>0) {
                Pattern p = Pattern.compile(header, Pattern.CASE_INSENSITIVE);
                boolean matches = false;
                // Stops at the first header that matches, so the remaining headers are not joined
                // or tested.
                for (Enumeration e = request.getHeaderNames(); !matches && e.hasMoreElements(); ) {
                    String hdrname = (String)e.nextElement();
                    // Builds the header name, a separator string, and then all values of that
                    // header joined by a second separator string, so one pattern can test a name
                    // together with its values.
                    StringBuffer hdrbuf = new StringBuffer();
                    hdrbuf.append(hdrname).append(strings[2]);
                    for (Enumeration f = request.getHeaders(hdrname); f.hasMoreElements(); ) {
                        hdrbuf.append(f.nextElement());
                        if (f.hasMoreElements())
                            hdrbuf.append(strings[4]);
                    }
                    // matches() needs the whole joined text to fit the pattern, not just part of
                    // it.
                    matches = p.matcher(hdrbuf).matches();
                }
                if (!matches)
                    return false;
            } 
        }
        return true;
    }

    /**
     * Shared across all servlet instances in this class loader; it only grows and is read only
     * through nextRequestId.
     */
    private static int requestCounter;
    /**
     * Set lazily on first use; later calls reuse it and skip the class lookup.
     */
    static Class lockClass;
    private static final int nextRequestId() {
        // If strings[0] is empty, the lock is GraphServlet.class; otherwise it is the class named
        // by strings[0], loaded through classForName.
        Class c = lockClass != null ? lockClass : (lockClass = strings[0].length()==0 ? GraphServlet.class : classForName(strings[0]));
        synchronized(c) {
            return ++requestCounter;
        }
    }

    /**
     * Return the path to this <code>GraphServlet</code>. The servlet path
     * can be customized with a context init-parameter.
     * @param context servlet context
     * @param request current request
     * @param relativeUrl if false, the scheme, server name and port of the request are prepended
     * @return URL to the servlet
     */
    public static String getServletPath(ServletContext context, HttpServletRequest request, boolean relativeUrl) {
        // The context init parameter overrides the default path; both are placed between the
        // context path and the suffix strings[8].
        String path = context.getInitParameter(strings[5]);
        if (path==null)
            path = strings[6];
        String url = request.getContextPath() + path + strings[8];
        if (!relativeUrl)
            url = request.getScheme() + strings[7] + request.getServerName() + "" + request.getServerPort() + url;
        return url;
    }

    /**
     * Interpret a POST request. The graph XML is read from the request body,
     * or from a request parameter for some paths.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Authorisation runs before any output, so a refused request gets only the exception and
        // no version header.
        if (!authenticate(request)) 
            throw new ServletException(strings[59]);
        response.setHeader(strings[38],Graph.VERSION);
        try {
            String uri = request.getPathInfo();
            if (uri.toLowerCase().startsWith(strings[8])) {
                // Drops the first seven characters, then splits the rest at its first slash into a
                // numeric id and an object name; for example, "12/x.png" gives id 12 and name
                // "x.png". If there is no slash or the id is not a number, an unchecked exception
                // is raised.
                uri = uri.substring(7);
                int pos = uri.indexOf('/');
                serveStoredGraph(Integer.parseInt(uri.substring(0, pos)), uri.substring(pos+1), request, response);
            } else {
                InputSource input = null;
                // When the path ends with strings[60], the last five characters are cut off before
                // dispatch, and the XML comes from request parameter strings[56] instead of the
                // body.
                if (uri.toLowerCase().endsWith(strings[60])) {
                    uri = uri.substring(0, uri.length()-5);
                    if (request.getParameter(strings[56])==null)
                        throw new ServletException(strings[62]);
                    input = new InputSource(new StringReader(request.getParameter(strings[56])));
                } else {
                    input = new InputSource(request.getReader());
                }
                // The request URL becomes the document's system id; ActionGraphSaxHandler resolves
                // its base URL from this through the locator.
                input.setSystemId(request.getRequestURL().toString());
                // The id is taken before dispatch, so even a request that later fails with
                // IllegalArgumentException uses up a number.
                int requestid = nextRequestId();
                if (uri.toLowerCase().startsWith(strings[57])) {
                    serveGraphPage(strings[37]+requestid, requestid, getServletPath(getServletContext(), request, false), input, request.getServerName(), response);
                } else if (uri.toLowerCase().startsWith(strings[63])) {
                    parseAndCacheGraph(strings[37]+requestid, requestid, getServletPath(getServletContext(), request, false), input, response);
                } else if (uri.toLowerCase().startsWith(strings[58])) {
                    serveGraphXml(input, response);
                } else {
                    throw new IllegalArgumentException(strings[61]);
                }
            }
        } catch (SAXException e) {
            throw new ServletException(e);
        }
    }
    
    private void serveStoredGraph(int requestid, String objectname, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both lookups use the same key shape that the renderers store under: prefix, then id,
        // then object name.
        byte[] byteary = (byte[])getServletContext().getAttribute(OUTPREFIX+requestid+""+objectname);
        String mimetype = (String)getServletContext().getAttribute(TYPEPREFIX+requestid+""+objectname);
        // With nothing stored, a request carrying header strings[71] gets 304 instead of 404, so a
        // client that already holds the object keeps using it after it expires.
        if (byteary == null) {
            String ims = request.getHeader(strings[71]);
            if (ims!=null)
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            else
                response.sendError(HttpServletResponse.SC_NOT_FOUND, strings[68]+objectname+strings[70]+requestid+strings[69]);
        } else {
            response.setContentType(mimetype);
            response.setContentLength(byteary.length);
            response.getOutputStream().write(byteary);
        }
        // Purging runs after every lookup, hit or miss, and is measured from the id that was
        // requested.
        purgeOldEntries(requestid);
    }

    private final void purgeOldEntries(int requestid) {
        // Forget entries older than the configured number of requests, 50 by default.
        ServletContext sc = getServletContext();
        // For example, with requestid 120 and the default of 50, oldest is 70: id 69 is removed
        // and id 70 is kept.
        int oldest = requestid - (getInitParameter(strings[67])!=null ?Integer.parseInt(getInitParameter(strings[67])) :50);
        List expiring = new ArrayList();
        for (Enumeration e=sc.getAttributeNames(); e.hasMoreElements(); ) {
            String s = (String)e.nextElement();
            if (s.startsWith(OUTPREFIX)) {
                // The id is read up to the first dot after the prefix, so the object name stored
                // after the id must begin with a dot; otherwise parseInt fails or reads the wrong
                // text.
                int val = Integer.parseInt( s.substring(OUTPREFIX.length(), s.indexOf('.',OUTPREFIX.length()+1)) );
                if (val<oldest) {
                    expiring.add(s);
                }
            } else if (s.startsWith(TYPEPREFIX)) {
                int val = Integer.parseInt( s.substring(TYPEPREFIX.length(), s.indexOf('.',TYPEPREFIX.length()+1)) );
                if (val<oldest) {
                    expiring.add(s);
                }
            }
        }
        // Names are collected first and removed afterwards, so no attribute is removed while the
        // names are still being enumerated.
        for (int idx=0; idx<expiring.size(); idx++) 
            sc.removeAttribute( (String)expiring.get(idx) );
    }

    private final void serveGraphXml(InputSource input, HttpServletResponse response) throws IOException, SAXException {
        XMLActionGraph tag = new XMLActionGraph();
        tag.parse(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the binary output is kept; the HTML goes into a StringWriter that is thrown away.
        // Buffering the whole output lets the content length be set before the body is written.
        tag.getHTML("", strings[54], null, new StringWriter(), out);
        byte[] byteary = out.toByteArray();
        response.setContentType(tag.getMIMEType());
        response.setContentLength(byteary.length);
        response.getOutputStream().write(byteary);
    }

    /**
     * These prefixes keep binary data and MIME types in separate context attributes that share the
     * same id and object name.
     */
    public static final String OUTPREFIX;
    public static final String TYPEPREFIX;

    private final void parseAndCacheGraph(String docname, int requestid, String urlprefix, InputSource input, HttpServletResponse response) throws IOException, SAXException {
        XMLActionGraph tag = new XMLActionGraph();
        tag.parse(input);
        response.setContentType(strings[55]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // HTML is streamed straight to the response while the binary output is buffered; getHTML
        // returns the object name used in the storage key.
        String objname = tag.getHTML(docname, urlprefix+requestid+"", null, response.getWriter(), out);
        out.close();
        byte[] byteary = out.toByteArray();
        // Stores the output for a later request on the stored-object path, where purgeOldEntries
        // removes it once it is old enough.
        getServletContext().setAttribute(OUTPREFIX+requestid+""+objname, byteary);
        getServletContext().setAttribute(TYPEPREFIX+requestid+""+objname, tag.getMIMEType());
    }

    private final void serveGraphPage(String docname, int requestid, String urlprefix, InputSource input, String host, HttpServletResponse response) throws IOException {
        response.setHeader(strings[38],Graph.VERSION);
        Exception error = null;
        Writer out;
        int doctype;
        // The handler both filters SAX events and renders, because it extends XMLActionGraph; its
        // document type decides the page layout below.
        ActionGraphSaxHandler handler = new ActionGraphSaxHandler();

        StringWriter html = new StringWriter();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            XMLReader xmlReader = XMLUtils.getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.setFeature(strings[31], true);
            xmlReader.setFeature(strings[50], false);
            // Refuse external entities in the posted XML where the parser allows it
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException unsupported) { }
            xmlReader.parse(input);
            doctype = handler.getDocumentType();
            // Type 3 builds its URL prefix from strings[27], the id, strings[36] and the host;
            // every other type uses the servlet URL followed by the id.
            if (doctype == 3)
                urlprefix = strings[27]+requestid+strings[36]+host+""; 
            else
                urlprefix = urlprefix + requestid + "";
            docname = handler.getHTML(docname, urlprefix, handler.imageUrls, html, output);
            output.close();
        } catch (Exception e) {
            error = e;
            doctype = 1;
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // All text goes through this writer using the encoding named by strings[15]. It must be
        // flushed before raw bytes are written to the same stream, or they would come out in the
        // wrong order.
        out = new OutputStreamWriter(response.getOutputStream(), strings[15]);
        String htmlroot = handler.isHtmlRoot() ? strings[46] : strings[40];
        // Type 3 writes a content type that includes a page name built from the id and the host,
        // followed by extra header text. The other types get a plain content type chosen by the
        // root namespace.
        if (doctype==3) {
            String pageName = strings[37]+requestid+strings[16]+host;
            response.setContentType(strings[23]+pageName+strings[9]);
            out.write(strings[22]);
            out.write(strings[42]+htmlroot+strings[49]);
            out.write(strings[53]);
            out.write(strings[29]+pageName+strings[26]);
            out.write(strings[14]);
        } else {
            response.setContentType(htmlroot+strings[39]);
            out.write(strings[17]);
        }
        if (handler.isHtmlRoot()) {
            out.write(strings[47]);
        } else {
            out.write(strings[44]);
        }
        out.write(strings[30]);
        if (error == null) {
            // Type 2 puts the binary output inline as hex and stores nothing in the context.
            if (doctype==2) {
                byte[] byteary = output.toByteArray();
                if (handler.isHtmlRoot())
                    out.write(strings[21]+byteary.length+strings[48]);
                else
                    out.write(strings[28]+byteary.length+strings[48]);
                for (int i=0; i<byteary.length; i++) {
                    // The mask removes sign extension: byte 0xA7 is -89, and -89 >> 4 is -6, which
                    // & 0x0F gives 10, so 'A', then '7'.
                    out.write( hexDigits[(byteary[i] >> 4 )&0x0F] );
                    out.write( hexDigits[(byteary[i]      )&0x0F] );
                    // A line break follows every 40th byte, which is 80 hex characters per line.
                    if (i%40==39) out.write(strings[14]);
                }
                out.write(strings[51]);
                out.write(strings[34]);
                out.flush();
            } else {
                if (handler.isHtmlRoot()) {
                    out.write(strings[52]);
                } else {
                    out.write(strings[13]);
                }
                out.write(html.toString());
                out.write(strings[19]);
                out.write(strings[34]);
                // Type 3 sends the binary output in the same response as a second part, after the
                // HTML, with its MIME type, name and size. The other types store the binary output
                // in the context so it can be fetched later by id.
                if (doctype==3) {
                    out.write(strings[43]);
                    out.write(strings[42]+handler.getMIMEType()+strings[14]);
                    out.write(strings[33]);
                    // Skips the first four characters of the URL prefix built above for type 3
                    // before adding the document name.
                    out.write(strings[29]+urlprefix.substring(4)+docname+strings[26]);
                    out.write(strings[25]+output.size()+strings[14]);
                    out.write(strings[14]);
                    // Flushing here puts the pending text on the stream before the raw bytes go to
                    // it directly.
                    out.flush();
                    output.writeTo(response.getOutputStream());
                    response.getOutputStream().write(strings[32].getBytes(strings[24]));
                } else {
                    out.flush();
                    byte[] byteary = output.toByteArray();
                    getServletContext().setAttribute(OUTPREFIX+requestid+""+docname, byteary);
                    getServletContext().setAttribute(TYPEPREFIX+requestid+""+docname, handler.getMIMEType());
                }
            }
        } else {
            // The stack trace is wrapped in markup that depends on whether the root element was in
            // the HTML namespace.
            out.write(strings[11]);
            if (handler.isHtmlRoot()) {
                out.write(strings[10]);
                out.write(strings[12]);
                error.printStackTrace(new PrintWriter(out));
                out.write(strings[20]);
            } else {
                out.write(strings[45]);
                out.write(strings[41]);
                error.printStackTrace(new PrintWriter(out));
                out.write(strings[35]);
            }
            out.write(strings[18]);
            out.flush();
        }
    }

    static {
        // Both prefixes and the table are built once, when the class loads, with the same two-step
        // transform.
        TYPEPREFIX = xorString(xorChars(""));
        OUTPREFIX = xorString(xorChars(""));
        strings = new String[]{
            xorString(xorChars("")), // 0
            xorString(xorChars("")), // 1
            xorString(xorChars("")), // 2
            xorString(xorChars("")), // 3
            xorString(xorChars("")), // 4
            xorString(xorChars("")), // 5
            xorString(xorChars("")), // 6
            xorString(xorChars("")), // 7
            xorString(xorChars("")), // 8
            xorString(xorChars("")), // 9
            xorString(xorChars("")), // 10
            xorString(xorChars("")), // 11
            xorString(xorChars("")), // 12
            xorString(xorChars("")), // 13
            xorString(xorChars("")), // 14
            xorString(xorChars("")), // 15
            xorString(xorChars("")), // 16
            xorString(xorChars("")), // 17
            xorString(xorChars("")), // 18
            xorString(xorChars("")), // 19
            xorString(xorChars("")), // 20
            xorString(xorChars("")), // 21
            xorString(xorChars("")), // 22
            xorString(xorChars("")), // 23
            xorString(xorChars("")), // 24
            xorString(xorChars("")), // 25
            xorString(xorChars("")), // 26
            xorString(xorChars("")), // 27
            xorString(xorChars("")), // 28
            xorString(xorChars("")), // 29
            xorString(xorChars("")), // 30
            xorString(xorChars("")), // 31
            xorString(xorChars("")), // 32
            xorString(xorChars("")), // 33
            xorString(xorChars("")), // 34
            xorString(xorChars("")), // 35
            xorString(xorChars("")), // 36
            xorString(xorChars("")), // 37
            xorString(xorChars("")), // 38
            xorString(xorChars("")), // 39
            xorString(xorChars("")), // 40
            xorString(xorChars("")), // 41
            xorString(xorChars("")), // 42
            xorString(xorChars("")), // 43
            xorString(xorChars("")), // 44
            xorString(xorChars("")), // 45
            xorString(xorChars("")), // 46
            xorString(xorChars("")), // 47
            xorString(xorChars("")), // 48
            xorString(xorChars("")), // 49
            xorString(xorChars("")), // 50
            xorString(xorChars("")), // 51
            xorString(xorChars("")), // 52
            xorString(xorChars("")), // 53
            xorString(xorChars("")), // 54
            xorString(xorChars("")), // 55
            xorString(xorChars("")), // 56
            xorString(xorChars("")), // 57
            xorString(xorChars("")), // 58
            xorString(xorChars("")), // 59
            xorString(xorChars("")), // 60
            xorString(xorChars("")), // 61
            xorString(xorChars("")), // 62
            xorString(xorChars("")), // 63
            xorString(xorChars("")), // 64
            xorString(xorChars("")), // 65
            xorString(xorChars("")), // 66
            xorString(xorChars("")), // 67
            xorString(xorChars("")), // 68
            xorString(xorChars("")), // 69
            xorString(xorChars("")), // 70
            xorString(xorChars("")), // 71
        };
    }

    /**
     * Turns a missing class into an Error, so nextRequestId does not have to handle a checked
     * exception.
     */
    static Class classForName(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException v) {
            throw new NoClassDefFoundError(v.getMessage());
        }
    }

    /**
     * Narrows the SAX stream before it reaches XMLActionGraph. The root element sets the document
     * type, and the first element in the graph namespace marks where forwarding starts. Image
     * elements at that depth are collected into imageUrls instead of being forwarded, and all
     * elements and text from that point on are passed to the superclass.
     */
    private static class ActionGraphSaxHandler extends XMLActionGraph {
        /**
         * depth counts open elements; graphDepth is the depth of the first graph-namespace
         * element, and 0 until one is seen.
         */
        private int depth, graphDepth;
        private boolean htmlRoot;
        private URL url;
        private Stack urlstack = new Stack();
        /**
         * Maps an image element's id attribute to its URL, resolved against the current base; it
         * is passed to getHTML.
         */
        final Map imageUrls = new HashMap();
        private Locator locator;
        // 0 until the document's root element is seen, then 1, 2 or 3 depending on its local name
        private int docType;
        /**
         * This table has its own key and transform, separate from the outer class's strings.
         */
        private static String strings[] = new String[] {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
        };

        private boolean isHtmlRoot() {
            return htmlRoot;
        }
        
        private int getDocumentType() {
            return docType;
        }

        /**
         * Resets the document type for each parse. If the system id is not a valid URL, url keeps
         * its earlier value, which is null on a fresh handler.
         */
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
            this.docType=0;
            super.setDocumentLocator(locator);
            try {
                url = new URL(locator.getSystemId());
            } catch (Exception e) { }
        }
        
        public void startElement(String uri, String localname, String qname, Attributes a) throws SAXException {
            // The base-URL attribute is resolved against the current base; if it is absent or
            // invalid, the current base is kept and pushed for this element.
            try { url = new URL(url, a.getValue(strings[2], strings[11])); } catch (Exception e) { }
            urlstack.push(url);
            if (depth==0)
                htmlRoot = uri.equals(strings[6]);
            // Only one element in this namespace is allowed, and it must be one of the three known
            // names. A second one, or an unknown name, makes the parse fail.
            if (strings[8].equals(uri)) {
                if (docType==0 && localname.equals(strings[1])) 
                    docType = 1;
                else if (docType==0 && localname.equals(strings[3])) 
                    docType = 3;
                else if (docType==0 && localname.equals(strings[12])) 
                    docType = 2;
                else
                    throw new SAXParseException (strings[10]+localname+"", locator);
            }
            depth++;
            // A graph element that comes before the document-type element fails the parse, so the
            // document type is always set before anything is forwarded.
            if (graphDepth==0 && strings[4].equals(uri)) {
                if (docType==0) 
                    throw new SAXParseException(strings[0], locator);
                graphDepth = depth;
            }
            // An image element at the graph depth is only recorded; if its id or URL is missing or
            // invalid, it is silently skipped.
            if (depth==graphDepth && (localname.equals(strings[7]) || qname.equals(strings[7]))) {
                try {
                    String id = a.getValue(strings[5]);
                    URL uu = new URL(url, a.getValue(strings[9]));
                    imageUrls.put(id, uu);
                } catch (Exception e) { }
            } else if (depth>=graphDepth && graphDepth!=0) {
                super.startElement(uri, localname, qname, a);
            }
        }

        public void endElement(String uri, String localname, String qname) throws SAXException {
            // Uses the same test as startElement on the same depth value, so the superclass gets
            // an end event exactly for each start event it was given.
            if ((depth!=graphDepth || !localname.equals(strings[7]) && !qname.equals(strings[7])) && depth>=graphDepth && graphDepth!=0) {
                super.endElement(uri, localname, qname);
            }
            depth--;
            // Each end pops one entry, matching the push in startElement, so the stack size
            // follows the element depth.
            url = (URL) urlstack.pop();
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text outside the graph region is dropped.
            if (depth>=graphDepth && graphDepth!=0) { super.characters(ch, start, length); }
        }
        
        /**
         * Same scheme as the outer class, but single characters are XORed with 0x0e and the key is
         * different.
         */
        private static char[] xorChars(String s) {
            char[] c = s.toCharArray();
            if (c.length==1) { c[0] ^= 0x0e; }
            return c;
        }

        private static String xorString(char[] c) {
            for (int i=0; i<c.length; i++) {
                c[i] ^= "-\24C\r\16".charAt(i%5);
            }
            return new String(c).intern();
        }
    }
  
    /**
     * Upper-case digits indexed by nibble value from 0 to 15, used for the hex output in
     * serveGraphPage.
     */
    static final char hexDigits[] = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F',};

}
