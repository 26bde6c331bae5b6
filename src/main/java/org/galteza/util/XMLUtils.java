/*
 * Parses XML into namespace-aware DOM documents, creates empty documents, supplies SAX readers and
 * writes documents back out as text. Parsing turns off external entities and DTD loading where the
 * parser allows it, and sends parser error callbacks to a handler that ignores them. Writing tries
 * a JAXP Transformer first. On any failure other than IOException it falls back to writeNode, a
 * recursive serializer that tracks namespace bindings on a stack of maps so it can add missing
 * xmlns declarations. Message and name pieces live in the strings array, which the static block
 * fills once through xorToChars and xorDecode, and which the methods read by index.
 */
package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML utility methods.
 */

public final class XMLUtils {
    /**
     * Namespace URI of xmlns attributes; writeNode uses it both to recognise declarations and to
     * build new ones.
     */
    public static final String NS_XMLNS = xorDecode(xorToChars(""));
    /**
     * Namespace that writeNode never declares, like NS_XMLNS, when it scans attribute namespaces.
     */
    public static final String NS_XML = xorDecode(xorToChars(""));

    /**
     * Shared pieces read only by index, so the entries must keep their order.
     */
    private static String[] strings;

    static {
        // Each entry passes through xorToChars and then xorDecode once, when the class is loaded,
        // before any method can read it.
        strings = new String[] {xorDecode(xorToChars("")),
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
    }

    /**
     * This class is not intended to be instanciated
     */
    private XMLUtils() {
    }

    /**
     * Return an XMLReader. Try first with the configured SAX driver if its system property is set,
     * then with JAXP, then with known parser classes. If all else fails, throw a SAXException
     */
    public static XMLReader getXMLReader() throws SAXException {
        XMLReader xr = null;

        // The first attempt is made only when strings[13] is non-empty and a system property of
        // that name is set; otherwise control goes straight to JAXP.
        if (strings[13].length() != 0 && System.getProperty(strings[13]) != null) {
            try {
                xr = XMLReaderFactory.createXMLReader();
            }
            catch (Throwable e) { xr = null; }
        }

        // Each later attempt runs only while xr is still null, and every attempt catches
        // Throwable, so a missing class or a factory error just moves on to the next attempt.
        if (xr == null) {
            try {
                xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            }
            catch (Throwable e) { xr = null; }
        }

        // Named reader classes are tried last, strings[14] before strings[12].
        if (xr == null) {
            try {
                xr = XMLReaderFactory.createXMLReader(strings[14]);
            }
            catch (Throwable e) { xr = null; }
        }

        if (xr == null) {
            try {
                xr = XMLReaderFactory.createXMLReader(strings[12]);
            }
            catch (Throwable e) { xr = null; }
        }

        if (xr == null) {
            // Reached only when all four attempts produced no reader.
            throw new SAXException(strings[15]);
        }

        return xr;
    }

    /**
     * Return an XML Document from the XML in the <code>Reader</code> given. 
     */
    public static Document getDocument(Reader r) throws SAXException, IOException {
        // Namespace awareness and the entity features must be set on the factory before
        // newDocumentBuilder, because they apply only to builders created afterwards.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        disableExternalEntities(builderFactory);
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // The handler ignores every error and warning callback, so the parser's reports
            // produce no output of their own.
            builder.setErrorHandler(new SilentErrorHandler());
            return builder.parse(new InputSource(r));
        }
        catch (ParserConfigurationException pce) {
            // A configuration failure is rethrown as SAXException, so callers deal only with the
            // two declared exception types.
            throw new SAXException(strings[11] + pce);
        }
    }

    /**
     * Return an XML Document from the XML in the <code>InputStream</code> given. 
     */
    public static Document getDocument(InputStream is) throws SAXException, IOException {
        // Same steps as the Reader variant, but the InputSource wraps bytes, so the parser works
        // out the character encoding itself.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        disableExternalEntities(builderFactory);
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setErrorHandler(new SilentErrorHandler());
            return builder.parse(new InputSource(is));
        }
        catch (ParserConfigurationException pce) {
            throw new SAXException(strings[11] + pce);
        }
    }

    /**
     * Stop the parser from loading external entities and DTDs, where the parser supports it
     */
    private static void disableExternalEntities(DocumentBuilderFactory builderFactory) {
        // Each feature is set separately, so a feature the parser rejects doesn't stop the others
        // from being applied.
        setFeatureQuietly(builderFactory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureQuietly(builderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureQuietly(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    private static void setFeatureQuietly(DocumentBuilderFactory builderFactory, String feature, boolean value) {
        try {
            // An unsupported feature is ignored, and the parser keeps its own default for it.
            builderFactory.setFeature(feature, value);
        }
        catch (ParserConfigurationException pce) {
            // feature not supported by this parser
        }
    }

    /**
     * Create a new empty XML Document
     */
    public static Document newDocument() {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        try {                                        
            // Nothing is parsed here, so the entity features and error handler aren't needed; a
            // configuration failure becomes an unchecked IllegalStateException because this method
            // declares no exceptions.
            return builderFactory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException pce) {
            throw new IllegalStateException(strings[11] + pce);
        }
    }

    /**
     * Write <code>doc</code> to the Writer <code>w</code>. The encoding
     * used will be as per the original Writer, as determined by
     * <code>getEncoding()</code>
     */
    public static void write(Document doc, Writer w) throws IOException {
        try {
            // Only the document element goes to the identity Transformer, so nodes outside it,
            // such as top-level processing instructions, are not written on this path.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(w);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);
        } // Backup plan
        catch (Throwable e) {
            // IOExceptions pass straight up; any other failure, runtime errors included, switches
            // to writeNode, which starts from the document node and so also writes the declaration
            // line.
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            writeNode(doc,w,null);
            // Flush so the fallback's output reaches the underlying target before the method
            // returns.
            w.flush();
        }
    }

    /**
     * Write <code>doc</code> to the OutputStream <code>os</code>.
     */
    public static void write(Document doc, OutputStream os) throws IOException {
        try {
            DOMSource source = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(os);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);
        } // Backup plan
        catch (Throwable e) {
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            // The fallback needs a Writer, so the stream is wrapped using the charset named by
            // strings[16]; because this is an OutputStreamWriter, the document branch of writeNode
            // puts its encoding into the header.
            Writer w = new OutputStreamWriter(os,strings[16]);
            writeNode(doc,w,null);
            w.flush();
        }
    }

    /** 
     * Write a node
     */
    private static void writeNode(Node n, Writer os, Stack ns) throws IOException {

        // A null stack means a top-level call, which starts with one empty scope holding no
        // bindings.
        if (ns == null) {
            ns = new Stack();
            ns.push(new HashMap());        // Default Namespaces
        }

        // The top of the stack is the innermost element's scope, mapping each prefix (or "" for
        // the default namespace) to a URI.
        Map currentns = (Map)ns.peek();    // Map of all namespaces defined

        switch (n.getNodeType()) {
        case Node.DOCUMENT_NODE: {
            // Only an OutputStreamWriter can report its encoding, so other writers get the fixed
            // header from strings[10].
            if (os instanceof OutputStreamWriter) {
                os.write(strings[9] + ((OutputStreamWriter)os).getEncoding() + strings[3]);
            }
            else {
                os.write(strings[10]);
            }
            writeNode(((Document)n).getDocumentElement(), os, ns);
            break;
        }

        case Node.CDATA_SECTION_NODE: {
            os.write(strings[4] + n.getNodeValue() + strings[5]);
            break;
        }

        // Text is escaped, while the CDATA branch above writes its value raw between the section
        // markers.
        case Node.TEXT_NODE: {
            os.write(escape(n.getNodeValue()));
            break;
        }

        case Node.ATTRIBUTE_NODE: {
            Attr a = (Attr)n;
            os.write(" " + a.getNodeName() + strings[1] + escape(a.getNodeValue())+"");
            // A declaration attribute also records its binding in the current scope, so later
            // checks in this element and its children see it; a prefixed declaration binds its
            // local name, and a plain xmlns binds the empty prefix.
            if (NS_XMLNS.equals(a.getNamespaceURI()))
                currentns.put(a.getLocalName(), a.getNodeValue());
            else if (NS_XMLNS.equals(a.getNodeName()))
                currentns.put("", a.getNodeValue());
            break;
        }

        case Node.PROCESSING_INSTRUCTION_NODE: {
            os.write(strings[0] + n.getNodeName() + " " + n.getNodeValue() + strings[8]);
            break;
        }

        case Node.ELEMENT_NODE: {
            // Each element works on a copy of its parent's scope, so the bindings it declares
            // disappear when it is popped and don't reach its siblings.
            currentns = new HashMap(currentns);
            ns.push(currentns);

            String prefix = n.getPrefix();
            String nameString = (prefix == null ? n.getNodeName() : prefix+""+n.getLocalName());
            os.write("" + nameString);

            String nsURI = n.getNamespaceURI();
            // The element's own namespace is declared when its prefix isn't bound to that URI in
            // scope. For example, prefix a with URI U is skipped when a already maps to U, but
            // declared when a maps elsewhere or to nothing. It is also declared when the element
            // has no namespace but its prefix is bound.
            if ((nsURI == null && currentns.get(prefix) != null) || (nsURI != null && !nsURI.equals(currentns.get(prefix)))) {
                Attr a = n.getOwnerDocument().createAttributeNS(NS_XMLNS, strings[7] + prefix);
                a.setValue(nsURI);
                writeNode(a, os, ns);
            }

            NamedNodeMap a = n.getAttributes();
            // Collects the declarations needed by attributes, keyed by prefix, so attributes that
            // share a prefix yield one declaration; namespaces already in scope and the xmlns and
            // xml namespaces are left out.
            Map newns = new HashMap();
            for (int i=0;i<a.getLength();i++) {
                Node attr = a.item(i);
                prefix = attr.getPrefix();
                nsURI = attr.getNamespaceURI();
                if (nsURI != null && !nsURI.equals(NS_XMLNS) && !nsURI.equals(NS_XML) && !nsURI.equals(currentns.get(prefix))) {
                    newns.put(prefix,nsURI);
                }
            }
            for (Iterator i = newns.entrySet().iterator();i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                prefix = (String)e.getKey();
                nsURI = (String)e.getValue();
                Attr at = n.getOwnerDocument().createAttributeNS(NS_XMLNS, strings[7] + prefix);
                at.setValue(nsURI);
                writeNode(at, os, ns);
            }

            // Declarations are written before the element's own attributes, and writing each
            // declaration updates the scope.
            for (int i=0;i<a.getLength();i++)
                writeNode(a.item(i), os, ns);

            // An element with no children is closed in the short form from strings[2].
            if (!n.hasChildNodes())
                os.write(strings[2]);
            else {
                os.write("");
                for (Node node = n.getFirstChild(); node != null; node = node.getNextSibling())
                    writeNode(node,os, ns);
                os.write(strings[6] + nameString + "");
            }
            // Pop the scope pushed for this element so the parent's bindings apply again.
            ns.pop();
            break;
        }
        }
    }

    /**
     * Escape the characters that may not stand as they are in text or in a quoted attribute value
     */
    private static String escape(String s) {
        // The & is replaced first so that the entities added afterwards aren't escaped a second
        // time: < becomes &lt;, not &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A one-character string has that character XORed with 0x7E before decoding; longer strings
     * pass through unchanged.
     */
    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7E);
        }

        return chars;
    }

    private static String xorDecode(char[] string) {
        int xor;

        // Each character is XORed, in place, with a key chosen by its position modulo 5, so
        // positions 0 and 5 both use 0x59, positions 1 and 6 use 0x13, and so on.
        for (int i=0,j=string.length;i<j;i++) {
            xor = (i%5);
            string[i] = (char)(string[i] ^ ((xor == 0) ? 0x59 : ((xor == 1) ? 0x13 : ((xor == 2) ? 0x7D : ((xor == 3) ? 0x67 : 0x7E)))));
        }

        // The result is interned, so equal decoded strings share one instance.
        return (new String(string)).intern();
    }    

    /* Error handler which ignores all errors and warnings reported by the XML parser */
    private static class SilentErrorHandler implements ErrorHandler {
        public void error(SAXParseException exception) {}
        public void fatalError(SAXParseException exception) {}
        public void warning(SAXParseException exception) {}
    }
}
