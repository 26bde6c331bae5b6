/*
 * Base for graph tags that pass their JSP lifecycle to an XML action graph as SAX events. Setters
 * store values in a per-tag AttributeList, turning numbers into text and rewriting some character
 * references. doStartTag sends startElement with the tag name and these attributes to the graph of
 * the nearest enclosing TagGraph. doAfterBody forwards the buffered body either as character data
 * or by parsing it through the TagGraph's XML reader. doEndTag sends endElement and clears the
 * attributes, so values from one use of a tag never carry into the next.
 */
package org.galteza.graph2.tag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for graph tags that have a corresponding <code>XMLAction</code>.
 * This class handles all the glue required to convert the <code>Tag</code> into
 * an <code>XMLAction</code>, and automatically provides setters to supply
 * most Graph2 attributes.
 * @see #getTagGraph
 */
public abstract class Tag extends BodyTagSupport
{
    /**
     * Holds name/value pairs in the order they were set; the same object goes to startElement as
     * the SAX Attributes and is emptied in doEndTag.
     */
    private final AttributeList attributes;
    private final String tagName;

    protected Tag(String tagName)
    {
        this.tagName = tagName;
        this.attributes = new AttributeList();
    }

    /**
     * Get the <code>TagGraph</code> parent this Tag resides within.
     */
    final TagGraph getTagGraph()
    {
        // Starts with this tag itself, so a TagGraph finds itself; otherwise walks getParent links
        // upward and returns null when no ancestor is a TagGraph.
        Object tag = this;
        while (tag != null && !(tag instanceof TagGraph))
        {
            tag = ((javax.servlet.jsp.tagext.Tag)tag).getParent();
        }
        return (TagGraph)tag;
    }

    /**
     * Set a "double" attribute. No need to call this explicitly, a method
     * already exists for most Graph2 attributes.
     */
    final void setAttribute(String name, double value)
    {
        // Whole numbers lose their fraction: 3.0 becomes "3" and 2.5 stays "2.5". For 1e10 the int
        // cast saturates to 2147483647, the comparison fails, and "1.0E10" is stored.
        setAttribute(name, value == (int)value ? Integer.toString((int)value) : Double.toString(value));
    }

    /**
     * Set an "int" attribute. No need to call this explicitly, a method
     * already exists for most Graph2 attributes.
     */
    final void setAttribute(String name, int value)
    {
        setAttribute(name, Integer.toString(value));
    }

    /**
     * Set an "Object" attribute. No need to call this explicitly, a method
     * already exists for most Graph2 attributes.
     */
    final void setAttribute(String name, Object value)
    { // We don't support HTML entities, so fix them up
        // The cast rejects any non-String value with a ClassCastException. A null value skips the
        // loop and reaches put, which removes the attribute.
        String s = (String)value;
        // The bound keeps i+3 inside the string for the three-character comparisons. Each rewrite
        // shortens s, and the loop re-reads the new length on every pass.
        for (int i = 0; s != null && i < s.length()-3; i++)
        {
            if (s.charAt(i) == '&')
            {
                // The extra i < length-4 check keeps the five-character substring in bounds; on a
                // match five characters starting at the ampersand are cut.
                if (i<s.length()-4 && s.substring(i,i+5).equals(attributeNames[4]))
                {
                    s = s.substring(0, i) + "" + s.substring(i+5);
                }else
                if (s.substring(i,i+3).equals(attributeNames[6]))
                {
                    s = s.substring(0, i) + "" + s.substring(i+4);
                }else
                if (s.substring(i,i+3).equals(attributeNames[5]))
                {
                    s = s.substring(0, i) + "" + s.substring(i+4);
                }else
                if (s.charAt(i+1) == '#')
                {
                    int j = s.indexOf(';',i);
                    if (j>0)
                    {
                        try
                        {
                            char c = (char)(s.charAt(i+2)=='x' ? Integer.parseInt(s.substring(i+3,j), 16) : Integer.parseInt(s.substring(i+2,j)));
                            s = s.substring(0, i) + c + s.substring(j+1);
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Setting a name again replaces its value in place instead of adding a duplicate.
        attributes.put(name, s);
    }

    /**
     * Get a "String" attribute.
     */
    final String getAttribute(String name)
    {
        // Returns null when the attribute was never set or was removed.
        return attributes.getValue(name);
    }

    /**
     * Get the <code>XMLActionGraph</code> that this Tag will feed
     * information to. The default implementation returns the
     * Graph associated with this tag's TagGraph parent.
     * @see #getTagGraph
     */
    XMLActionGraph getActionGraph()
    {
        // Null outside any graph; doStartTag turns that case into an exception before any event is
        // sent.
        return getTagGraph() == null ? null : getTagGraph().getActionGraph();
    }

    /**
     * Notify the XMLActionGraph that this tag's element has started
     */
    public int doStartTag() throws JspException
    {
        // Fails before any SAX event, so a tag used outside a graph stops the page instead of
        // leaving the graph half built. The message is built from two attributeNames entries
        // around the tag name.
        if (getActionGraph() == null) throw new JspTagException(attributeNames[15]+tagName+attributeNames[14]);
        try
        {
            // No namespace URI is passed; tagName serves as both the local and the qualified name.
            getActionGraph().startElement(null, tagName, tagName, attributes);
        } catch (SAXException e)
        {
            // A SAXException that wraps a runtime exception rethrows the original so callers see
            // the real type; any other SAX failure becomes a JspException.
            if (e.getException() instanceof RuntimeException)
            {
                throw (RuntimeException)e.getException();
            }
            throw new JspException(e);
        }
        // Buffering makes the container collect the body into BodyContent so doAfterBody can read
        // it as one string.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Notify the XMLActionGraph that this tag's element has ended
     */
    public int doEndTag() throws JspException
    {
        try
        {
            // There is no null check here; it relies on doStartTag having already thrown when
            // there is no graph.
            getActionGraph().endElement(null, tagName, tagName);
        } catch (SAXException e)
        {
            if (e.getException() instanceof RuntimeException)
            {
                throw (RuntimeException)e.getException();
            }
            throw new JspException(e);
        }
        // Clearing after endElement means a pooled tag instance starts its next use with no
        // attributes left from this one.
        attributes.clear();
        return EVAL_PAGE;
    }

    /**
     * Notify the XMLActionGraph of any text inside this tag, and
     * parses any nested action tags.
     */
    public int doAfterBody() throws JspException
    {
        // Nested graph tags run while the body is evaluated, so by this point the body holds only
        // the text the container buffered.
        BodyContent body = getBodyContent();
        String s = body.getString();
        try
        {
            if (s.indexOf("") < 0)
            {
                // Plain text is sent in a single characters call that covers the whole string.
                getActionGraph().characters(s.toCharArray(), 0, s.length());
            }else
            { // We probably have nested tags in the text data, so
             // parse it as if it were an XML document
                getTagGraph().getXMLReader().parse(new InputSource(new StringReader(s)));
            }
        }catch(IOException ignored)
        {
        }catch(SAXException e)
        {
            if (e.getException() instanceof RuntimeException)
            {
                throw (RuntimeException)e.getException();
            }
            throw new JspException(e);
        }
        // Clearing stops the buffered text from reaching the page output; SKIP_BODY means the body
        // is evaluated once.
        body.clearBody();
        return SKIP_BODY;
    }

    // Setters for some very common attributes
    public void setColor(String s)
    {
        // Each common setter stores under a fixed attributeNames entry and goes through
        // setAttribute(String, Object), so character references are rewritten here as well.
        setAttribute(attributeNames[12], s);
    }

    public void setTextcolor(String s)
    {
        setAttribute(attributeNames[18], s);
    }

    public void setBordercolor(String s)
    {
        setAttribute(attributeNames[7], s);
    }

    public void setLinethickness(String s)
    {
        setAttribute(attributeNames[10], s);
    }

    public void setDash(String s)
    {
        setAttribute(attributeNames[8], s);
    }

    public void setFontsize(String s) {
        setAttribute(attributeNames[11], s);
    }

    public void setFontfamily(String s) {
        setAttribute(attributeNames[20], s);
    }

    public void setFont(String s) {
        setAttribute(attributeNames[2], s);
    }

    public void setFontweight(String s) {
        setAttribute(attributeNames[16], s);
    }

    public void setFontstyle(String s) {
        setAttribute(attributeNames[17], s);
    }

    public void setPaddingleft(String s) {
        setAttribute(attributeNames[19], s);
    }

    public void setPaddingright(String s) {
        setAttribute(attributeNames[13], s);
    }

    public void setPaddingtop(String s) {
        setAttribute(attributeNames[3], s);
    }

    public void setPaddingbottom(String s) {
        setAttribute(attributeNames[9], s);
    }

    public void setRotate(String s) {
        setAttribute(attributeNames[1], s);
    }
    public void setAlign(String s) {
        setAttribute(attributeNames[0], s);
    }

    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x44;
        }
        return c;
    }
    /**
     * Same scheme as the other tags, using this class's own five values and its own
     * single-character adjustment in toCharKey.
     */
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 26;break;
                case 1: k = 93;break;
                case 2: k = 80;break;
                case 3: k = 19;break;
                default:k = 68;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    /**
     * Setters and error messages refer to entries by position, so reordering this array changes
     * which attribute each setter writes.
     */
    private static String[] attributeNames = new String[]{
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
        xorString(toCharKey("")),
    };    

    /**
     * Presents the flat item list as SAX Attributes, one attribute per name/value pair, and
     * answers every lookup by a linear search.
     */
    private class AttributeList implements Attributes
    {
        /**
         * Attribute n sits at items 2n (name) and 2n+1 (value); every change adds or removes whole
         * pairs to keep that layout.
         */
        private ArrayList items; // "name", "value", "name", "value"
        private static final String typeName=xorString(toCharKey(""));

        public AttributeList()
        {
            this.items = new java.util.ArrayList();
        }

        void put(String name, String value)
        {
            // Removal moves the last pair into the freed slot and trims the tail, so order is not
            // kept: removing a from [a,1,b,2,c,3] gives [c,3,b,2]. Removing a name that is absent
            // changes nothing.
            if (value == null)
            {
                for (int i = 0; i < items.size(); i+=2)
                {
                    if (items.get(i).equals(name))
                    {
                        items.set(i, items.get(items.size()-2));
                        items.set(i+1, items.get(items.size()-1));
                        items.remove(items.size()-1);
                        items.remove(items.size()-1);
                        break;
                    }
                }
            }else
            {
                // An existing name keeps its position and only its value changes; a new name is
                // appended as a pair.
                for (int i = 0; i < items.size(); i+=2)
                {
                    if (items.get(i).equals(name))
                    {
                        items.set(i+1, value);
                        return;
                    }
                }
                items.add(name);
                items.add(value);
            }
        }

        void clear()
        {
            items.clear();
        }

        public int getIndex(String name)
        {
            if (name.indexOf("") < 0)
            {
                for (int i = 0; i < items.size(); i+=2)
                {
                    if (items.get(i).equals(name))
                    {
                        // Halving the item index gives the attribute index, e.g. item 4 is
                        // attribute 2.
                        return i / 2;
                    }
                }
            }
            return -1;
        }

        public int getIndex(String uri, String localName)
        {
            return getIndex(localName);
        }

        /**
         * The list always holds pairs, so this halving is exact.
         */
        public int getLength()
        {
            return items.size() / 2;
        }

        /**
         * The index is not range-checked, so an index out of range throws from ArrayList rather
         * than returning null.
         */
        public String getLocalName(int index)
        {
            return (String)items.get(index * 2);
        }

        public String getQName(int index)
        {
            return getLocalName(index);
        }

        public String getType(int index)
        {
            // Every stored attribute reports the same type string; out-of-range indexes, including
            // -1 from a failed getIndex, give null.
            return (index >= 0 && index < getLength()) ? typeName : null;
        }

        public String getType(String name)
        {
            return getType(getIndex(name));
        }

        public String getType(String uri, String localName)
        {
            return getType(getIndex(uri, localName));
        }

        public String getURI(int i)
        {
            return (i >= 0 && i < getLength()) ? "" : null;
        }

        public String getValue(int index)
        {
            return (String)items.get(index * 2 + 1);
        }

        public String getValue(String uri, String localName)
        {
            return (uri.indexOf("") < 0) ? getValue(localName) : null;
        }

        public String getValue(String name)
        {
            // Unlike getIndex, this search has no precondition on the name and returns null when
            // nothing matches.
            for (int i = 0; i < items.size(); i+=2)
            {
                if (items.get(i).equals(name))
                {
                    return (String)items.get(i + 1);
                }
            }
            return null;
        }

        // Decoding of the encoded string constants
        private static char[] toCharKey(String d) {
            char[] c = d.toCharArray();
            if (c.length==1) {
                c[0] ^= 0x34;
            }
            return c;
        }
        private static String xorString(char[] c) {
            int l = c.length;
            for (int i=0;i<l;i++) {
                char k;
                switch(i%5) {
                    case 0: k = 43;break;
                    case 1: k = 83;break;
                    case 2: k = 113;break;
                    case 3: k = 84;break;
                    default:k = 52;break;
                }
                c[i] = (char)(c[i] ^ k);
            }
            return new String(c).intern();
        }

    }
    
}
