/*
 * Runs a graph JSP tag from start to end. doStartTag creates an XMLActionGraph and a SAX XMLReader
 * whose handler forwards element and character events to it, then changes the id until no image
 * data is stored under it yet. doEndTag ends the document, writes HTML to the page, and stores the
 * image bytes and MIME type as servlet-context attributes. Their keys join a prefix, a graph
 * number cached per request and the returned object name. doStartTag must run first, because it
 * creates both the reader and the action graph; the setters only record tag attributes, and the
 * tag is its own SAX Locator.
 */
package org.galteza.graph2.tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.galteza.graph2.Graph;
import org.galteza.util.XMLUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JSP Tag to handle a graph. The content is interpreted by {@link XMLActionGraph},
 * and the generated image is stored in the servlet context so it can be served
 * by the {@link GraphServlet}.
 * <p>
 * If no <code>id</code> attribute is supplied one is generated; if the supplied
 * id is already in use, a counter is appended to it.
 */
public abstract class TagGraph extends Tag implements Locator {

    /**
     * Replaced on every doStartTag and finished in doEndTag; it is null until the first start tag,
     * so DelegatingHandler and getActionGraph rely on doStartTag having run.
     */
    private XMLActionGraph actionGraph;
    /**
     * Set up in doStartTag with two features and a DelegatingHandler; getXMLReader hands it to
     * package code.
     */
    private XMLReader xmlReader;
    /**
     * Attribute names and context keys, each built once at class load through toCharKey and
     * xorString; the setters and lifecycle methods refer to them only by index.
     */
    private static String[] strings = {
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), xorString(toCharKey("")), 
            xorString(toCharKey(""))
        };

    /**
     * Returns a fresh copy of the string's chars, so xorString can change it in place; only a
     * one-char string gets an extra XOR on its single char, and an empty string gives an empty
     * array.
     */
    private static char[] toCharKey(String s) {
        // Converts the string to a char[], XORing the first char of strings shorter than two chars
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'b';
        }
        return c;
    }

    /**
     * Each char is XORed with the key char chosen by its index modulo 5, so a given input always
     * gives the same output; the array passed in is changed, and the result is interned.
     */
    private static String xorString(char[] c) {
        for (int i=0,t=c.length; i<t; i++) {
            switch(i%5) { // XOR each char with a key that repeats every five chars
                case 0: c[i] ^= '8'; break;
                case 1: c[i] ^= '<'; break;
                case 2: c[i] ^= ':'; break;
                case 3: c[i] ^= 'Y'; break;
                default: c[i] ^= 'b'; break;
            }
        }
        return new String(c).intern();
    }

    /**
     * Only element start, end and character events are forwarded; all other SAX events use
     * DefaultHandler's empty defaults. The field is read at each event, so events go to whatever
     * action graph the tag holds at that moment.
     */
    private static class DelegatingHandler extends DefaultHandler {
        private final TagGraph tagGraph;

        private DelegatingHandler(TagGraph tagGraph) { 
            this.tagGraph = tagGraph;
        }

        public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
            tagGraph.actionGraph.startElement(uri, localName, name, atts);
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            tagGraph.actionGraph.endElement(uri, localName, name);
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            tagGraph.actionGraph.characters(ch, start, length);
        }
    }

	public TagGraph(String element) { super(element); }

	public void setBackgroundcolor(String s) { setAttribute(strings[10], s); }
	/**
	 * The int and String overloads pass the same key to setAttribute, as for every overloaded
	 * setter below.
	 */
	public void setNumcolors(int i) { setAttribute(strings[31], i); }
	public void setNumcolors(String s) { setAttribute(strings[31], s); }
	public void setPaddingleft(int i) { setAttribute(strings[18], i); }
	public void setPaddingleft(String s) { setAttribute(strings[18], s); }
	public void setPaddingright(int i) { setAttribute(strings[14], i); }
	public void setPaddingright(String s) { setAttribute(strings[14], s); }
	public void setPaddingtop(int i) { setAttribute(strings[47], i); }
	public void setPaddingtop(String s) { setAttribute(strings[47], s); }
	public void setPaddingbottom(int i) { setAttribute(strings[13], i); }
	public void setPaddingbottom(String s) { setAttribute(strings[13], s); }
	public void setPadding(int i) { setAttribute(strings[21], i); }
	public void setPadding(String s) { setAttribute(strings[21], s); }
	/**
	 * Stored both as a tag attribute, which doStartTag may later rewrite to make unique, and
	 * through super.setId.
	 */
	public void setId(String s) { setAttribute(strings[7], s); super.setId(s); }
	public void setClass(String s) { setAttribute(strings[29], s); }
	public void setLang(String s) { setAttribute(strings[43], s); }
	public void setOnclick(String s) { setAttribute(strings[39], s); }
	public void setOndblclick(String s) { setAttribute(strings[3], s); }
	public void setOnkeydown(String s) { setAttribute(strings[17], s); }
	public void setOnkeypress(String s) { setAttribute(strings[35], s); }
	public void setOnkeyup(String s) { setAttribute(strings[49], s); }
	public void setOnmousedown(String s) { setAttribute(strings[53], s); }
	public void setOnmousemove(String s) { setAttribute(strings[48], s); }
	public void setOnmouseout(String s) { setAttribute(strings[0], s); }
	public void setOnmouseover(String s) { setAttribute(strings[4], s); }
	public void setOnmouseup(String s) { setAttribute(strings[41], s); }
	public void setStyle(String s) { setAttribute(strings[38], s); }
	public void setTitle(String s) { setAttribute(strings[24], s); }
	public void setAlign(String s) { setAttribute(strings[30], s); }
	public void setWmode(String s) { setAttribute(strings[44], s); }
	public void setBorder(String s) { setAttribute(strings[34], s); }
	public void setAlt(String s) { setAttribute(strings[19], s); }
	public void setHspace(String s) { setAttribute(strings[22], s); }
	public void setVspace(String s) { setAttribute(strings[42], s); }
	public void setLongdesc(String s) { setAttribute(strings[26], s); }
	public void setFormat(String s) { setAttribute(strings[28], s); }
	public void setUrlprefix(String s) { setAttribute(strings[54], s); }
	public void setDpi(String s) { setAttribute(strings[2], s); }
		
	public void setXrotation(String s) { setAttribute(strings[20], s); }
	public void setXrotation(double d) { setAttribute(strings[20], d); }
	public void setYrotation(String s) { setAttribute(strings[11], s); }
	public void setYrotation(double d) { setAttribute(strings[11], d); }
	public void setZrotation(String s) { setAttribute(strings[27], s); }
	public void setZrotation(double d) { setAttribute(strings[27], d); }
	public void setLightlevel(String s) { setAttribute(strings[16], s); }
	public void setLightlevel(double d) { setAttribute(strings[16], d); }
	public void setLightvector(String s) { setAttribute(strings[23], s); }
	public void setDefaultcolors(String s) { setAttribute(strings[36], s); }
	public void setFixedzoom(String s) { setAttribute(strings[12], s); }
	public void setFixedzoom(double d) { setAttribute(strings[12], d); }
	public void setFixedx(String s) { setAttribute(strings[15], s); }
	public void setFixedx(double d) { setAttribute(strings[15], d); }
	public void setFixedy(String s) { setAttribute(strings[25], s); }
	public void setFixedy(double d) { setAttribute(strings[25], d); }
	public void setDebug(String s) { setAttribute(strings[37], s); }
	public void setHeight(String s) { setAttribute(strings[32], s); }
	public void setHeight(int d) { setAttribute(strings[32], d); }
	public void setWidth(String s) { setAttribute(strings[1], s); }
	public void setWidth(int d) { setAttribute(strings[1], d); }
	
	/**
	 * Package-private accessor; returns null before doStartTag.
	 */
	final XMLActionGraph getActionGraph() { return actionGraph; }
	
	final XMLReader getXMLReader() { return xmlReader; }

	public int doStartTag() throws JspException {
		// The context init parameter is passed to Graph.setLicenseKey only when it is present.
		String s = pageContext.getServletContext().getInitParameter(strings[9]);
		if (s != null) {
			Graph.setLicenseKey(s);
		}
		try {
			actionGraph = new XMLActionGraph();
			xmlReader = XMLUtils.getXMLReader();
			// Both features are set before the content handler is attached and before
			// startDocument.
			xmlReader.setFeature(strings[5], true);
			xmlReader.setFeature(strings[8], false);
			xmlReader.setContentHandler(new DelegatingHandler(this));
			actionGraph.startDocument();
		} catch (SAXException e) {
			throw new JspException(e);
		}
		// The locator is attached after startDocument, so startDocument runs before this tag is
		// its locator.
		actionGraph.setDocumentLocator(this);
		// While an id is set and image data already exists under it for this request's graph
		// number, ++p is added to the current id. For example "g" becomes "g1", then "g12",
		// because each suffix is added to the last result. At p of 100 the id is set to null,
		// which ends the loop and leaves doEndTag to make one. Locking on the request keeps
		// concurrent checks and rewrites for one request apart.
		synchronized(pageContext.getRequest()) {
			int p=0;
			while(getAttribute(strings[7]) != null && pageContext.getServletContext().getAttribute(strings[6]+nextGraphNumber()+""+getAttribute(strings[7])) != null) {
				// Append a counter to the id until it is unused; after 100 tries the id is cleared
				setAttribute(strings[7], (p<100)?(getAttribute(strings[7])+""+(++p)):null);
			}
		}
		return super.doStartTag();
	}
	
	/**
	 * On a request's first call, the context-wide counter is raised under a lock on the servlet
	 * context and stored in the request; later calls return that stored value. For example, a
	 * counter of 4 gives 5 to every graph in the next request. Such graphs therefore share a
	 * number and differ in keys only by object name.
	 */
	private int nextGraphNumber() {
		synchronized(pageContext.getRequest()) {
			Integer d = (Integer)pageContext.getRequest().getAttribute(strings[45]);
			if (d == null) {
				Integer i;
				synchronized(pageContext.getServletContext()) {
					i = (Integer)pageContext.getServletContext().getAttribute(strings[46]);
					if (i == null) {
						i = new Integer(0);
					}
					i = new Integer(i.intValue() + 1);
					pageContext.getServletContext().setAttribute(strings[46], i);
				}
				pageContext.getRequest().setAttribute(strings[45], i);
				d = i;
			}
			return d.intValue();
		}
	}
	
	/**
	 * Unlike nextGraphNumber, this counts up on each call within a request (1, 2, 3...), giving
	 * each graph without an id its own suffix.
	 */
	private int nextRequestNumber() {
		synchronized(pageContext.getRequest()) {
			Integer i = (Integer)pageContext.getRequest().getAttribute(strings[33]);
			if (i == null) {
				i = new Integer(0);
			}
			i = new Integer(i.intValue() + 1);
			pageContext.getRequest().setAttribute(strings[33], i);
			return i.intValue();
		}
	}
	
	public int doEndTag() throws JspException {
		// The superclass end-tag result is kept and returned only after the image has been
		// rendered and stored.
		int i = super.doEndTag();
		try {
			actionGraph.endDocument();
			int nextgraph = nextGraphNumber();
			String id = getAttribute(strings[7]);
            if (id == null) {
                // This fallback applies when no id was given, or when doStartTag cleared it after
                // 100 tries.
                id = strings[50]+nextRequestNumber();
            }
			ServletContext context = pageContext.getServletContext();
			Map fontMap = (Map)context.getAttribute(strings[51]);
			// The target is the servlet path followed by this request's graph number.
			String target = GraphServlet.getServletPath(context, (HttpServletRequest)pageContext.getRequest(), true) + nextgraph + "";

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// HTML goes straight to the page writer while the image bytes fill bos; the returned
			// object name completes the storage keys.
			String objectName = actionGraph.getHTML(id, target, fontMap, pageContext.getOut(), bos);
			byte[] data = bos.toByteArray();
			// The data key uses the same prefix doStartTag checks, so a later graph in this
			// request with this name gets a new id; the MIME type sits beside it under another
			// prefix.
			context.setAttribute(strings[6]+nextgraph+""+objectName, data);
			context.setAttribute(strings[52]+nextgraph+""+objectName, actionGraph.getMIMEType());
		} catch (SAXParseException e) {
			e.printStackTrace();
			throw new JspException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			if (e.getException() != null) {
				throw new JspException(e.getException());
			} else {
				throw new JspException(e);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new JspException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JspException(e);
		}
		return i;
	}

	/**
	 * Line and column are always 0, so positions the action graph reports through this locator
	 * carry no place in the page.
	 */
	public int getColumnNumber() {
		return 0;
	}
	
	public int getLineNumber() {
		return 0;
	}
	
	/**
	 * The public id is a fixed table entry, while getSystemId gives the full request URL.
	 */
	public String getPublicId() {
		return strings[40];
	}
	
	public String getSystemId() {
		return ((HttpServletRequest)pageContext.getRequest()).getRequestURL().toString();
	}
}
