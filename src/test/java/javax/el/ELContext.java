package javax.el;

/** Compile-time stand-in: JspContext names this type, and the EL API is not on the test classpath. */
public abstract class ELContext {}
