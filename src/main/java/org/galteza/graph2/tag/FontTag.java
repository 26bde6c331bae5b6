/*
 * A JSP tag that records a font source under a name in a map shared by the whole web application.
 * On start it fetches the synchronized map kept as a servlet context attribute, creating it under
 * a lock on the context the first time. It then resolves src against the current request URL and
 * stores the result under name. The body is always skipped and the rest of the page is always
 * evaluated.
 */
package org.galteza.graph2.tag;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The <code>Font</code> graph tag.
 * 
 * @see TagGraph
 */
public class FontTag extends TagSupport
{
    /**
     * Both fields are filled by the container through the setters before doStartTag runs; name is
     * the map key and src the possibly relative location.
     */
    private String name, src;

    public FontTag()
    {
        super();
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setSrc(String s)
    {
        src = s;
    }

    @SuppressWarnings("unchecked")
    public int doStartTag() throws JspException
    {
        Map urls;
        // Locking the servlet context makes the check-and-create one step, so two first requests
        // cannot each install their own map and lose what the other put.
        synchronized (pageContext.getServletContext())
        {
            urls = (Map)pageContext.getServletContext().getAttribute(attributeKey);
            if (urls == null)
            {
                // Wrapping in a synchronized map lets later requests put entries without holding
                // the context lock.
                urls = Collections.synchronizedMap(new HashMap());
                pageContext.getServletContext().setAttribute(attributeKey, urls);
            }
        }
        try
        { // Make a URL to represent it, storing the name too so we can find it!
            URL base = new URL(((HttpServletRequest)pageContext.getRequest()).getRequestURL().toString());
            URL url = new URL(base, src);
            // A second tag with the same name replaces the earlier URL; a malformed URL or a
            // non-HTTP request lands in the catch and becomes a JspException.
            urls.put(name, url);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new JspException(e);
        }
        return SKIP_BODY;
    }

    public int doEndTag()
    {
        return EVAL_PAGE;
    }

    // Decoding of the encoded string constants
    private static char[] toCharKey(String d) {
        char[] c = d.toCharArray();
        if (c.length==1) {
            c[0] ^= 0x1c;
        }
        return c;
    }
    /**
     * XORs each character with one of five fixed values picked by its position modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String xorString(char[] c) {
        int l = c.length;
        for (int i=0;i<l;i++) {
            char k;
            switch(i%5) {
                case 0: k = 107;break;
                case 1: k = 30;break;
                case 2: k = 17;break;
                case 3: k = 120;break;
                default:k = 28;break;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(c).intern();
    }
    
    private static String attributeKey = xorString(toCharKey(""));
}
