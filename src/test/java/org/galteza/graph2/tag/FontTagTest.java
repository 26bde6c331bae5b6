/*
 * Starts eight FontTags on separate threads at once, all sharing one proxied ServletContext, and
 * checks that the application attribute they write ends up as one map holding every font. Page
 * gives each tag that context and a request whose only answer is the page URL. A CyclicBarrier
 * lines the threads up so their doStartTag calls overlap, and the slow getAttribute keeps that
 * overlap wide.
 */
package org.galteza.graph2.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import org.junit.jupiter.api.Test;

/** Font tags on pages rendered at the same moment all land in the one application-wide font map. */
class FontTagTest {

  /** The page context a container hands a tag: only its servlet context and request are used. */
  static class Page extends PageContext {
    final ServletContext context;
    final ServletRequest request;

    Page(ServletContext context, ServletRequest request) {
      this.context = context;
      this.request = request;
    }

    public ServletContext getServletContext() { return context; }
    public ServletRequest getRequest() { return request; }
    public void initialize(Servlet s, ServletRequest q, ServletResponse r, String e, boolean n, int b, boolean f) {}
    public void release() {}
    /**
     * Every other member returns null or does nothing, so only the context and request carry state
     * into the tag.
     */
    public HttpSession getSession() { return null; }
    public Object getPage() { return null; }
    public ServletResponse getResponse() { return null; }
    public Exception getException() { return null; }
    public ServletConfig getServletConfig() { return null; }
    public void forward(String path) {}
    public void include(String path) {}
    public void include(String path, boolean flush) {}
    public void handlePageException(Exception e) {}
    public void handlePageException(Throwable t) {}
    public void setAttribute(String name, Object value) {}
    public void setAttribute(String name, Object value, int scope) {}
    public Object getAttribute(String name) { return null; }
    public Object getAttribute(String name, int scope) { return null; }
    public Object findAttribute(String name) { return null; }
    public void removeAttribute(String name) {}
    public void removeAttribute(String name, int scope) {}
    public int getAttributesScope(String name) { return 0; }
    public Enumeration<String> getAttributeNamesInScope(int scope) { return null; }
    public JspWriter getOut() { return null; }
    @SuppressWarnings("deprecation")
    public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator() { return null; }
    @SuppressWarnings("deprecation")
    public javax.servlet.jsp.el.VariableResolver getVariableResolver() { return null; }
    public javax.el.ELContext getELContext() { return null; }
  }

  @Test
  void concurrentPagesKeepEveryFont() throws Exception {
    Map<String, Object> attributes = new ConcurrentHashMap<>();
    // a container's attribute store: thread-safe, and not instant
    ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ServletContext.class}, (p, m, args) -> {
          if (m.getName().equals("getAttribute")) {
            Object value = attributes.get(args[0]);
            // The 50 ms pause between reading and returning a value means each thread reads before
            // any other has written, so fonts survive only if the tag's read and write are kept
            // together across threads.
            Thread.sleep(50);
            return value;
          }
          // setAttribute stores into the shared map; every other ServletContext call returns null.
          if (m.getName().equals("setAttribute")) attributes.put((String) args[0], args[1]);
          return null;
        });
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {HttpServletRequest.class},
        (p, m, args) -> m.getName().equals("getRequestURL") ? new StringBuffer("http://host/app/page.jsp") : null);

    int pages = 8;
    // The barrier trips only when all eight threads have called await, releasing them together.
    CyclicBarrier start = new CyclicBarrier(pages);
    Thread[] threads = new Thread[pages];
    for (int i = 0; i < pages; i++) {
      FontTag tag = new FontTag();
      tag.setPageContext(new Page(context, request));
      tag.setName("font" + i);
      tag.setSrc("fonts/f" + i + ".ttf");
      threads[i] = new Thread(() -> {
        try {
          start.await();
          tag.doStartTag();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      threads[i].start();
    }
    // join waits for every thread, so the map is final when it is checked.
    for (Thread t : threads) t.join();

    // All tags write under one attribute name, so exactly one entry is expected, and its value is
    // the font map keyed by tag name.
    assertEquals(1, attributes.size());
    Map<?, ?> fonts = (Map<?, ?>) attributes.values().iterator().next();
    assertEquals(pages, fonts.size(), "fonts lost: " + fonts.keySet());
    assertEquals(new URL("http://host/app/fonts/f3.ttf"), fonts.get("font3"));
  }
}
