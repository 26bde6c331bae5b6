package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignedObject;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.Base64InputStream;
import org.galteza.util.IdentityMap;

/**
 * Abstract Class for producing 3D graphs.
 */
public abstract class Graph {

    private int lightLevel = 100;
    private Vector3D lightVector = new Vector3D(1.0, 0.0, 0.0);
    private boolean interrupted;
    /**
     * The implementation version of this package.
     */
    public static final String VERSION;

    static {
        Package pkg = Package.getPackage(decode(toChars("")));
        VERSION = pkg==null ? decode(toChars("")) : pkg.getImplementationVersion();
    }

    private Map metaData;
    protected Canvas canvas;
    private List texts;
    private double yRotation;
    private double xRotation;
    private double zRotation;
    private Collection defaultColors;
    private Iterator colorIterator;
    private Key key;
    private IdentityMap userData;
    private double keyX, keyY, fixedSize, fixedCenterX, fixedCenterY;
    private boolean drawn;

    private static final Paint[] defaultPalette = new Paint[] {
        new Color(128,128,255), new Color(192,128,200), new Color(255,128,255), new Color(255,128,192),
        new Color(255,128,128), new Color(255,192,128), new Color(255,255,128), new Color(192,255,128),
        new Color(128,255,128), new Color(128,255,192), new Color(128,255,255), new Color(128,192,255)
    };

    static boolean isLicensed() {
        return ((Date)getLicenseProperty(strings[0])).getTime()>System.currentTimeMillis();
    }

    protected Graph() {
        setDefaultColors(defaultPalette);
        canvas = new Canvas();
        texts = new ArrayList(3);
        metaData = new HashMap();
        userData = new IdentityMap();
    }

    /**
     * Set the default Paints
     * used when no other colors are specified. The Graph starts with a default palette
     * of twelve colors, but these can be replaced by any sequence of Paints that gives
     * a visually pleasing output.
     * @param colors the colors to use
     */
    public void setDefaultColors(Paint[] colors) {
        this.defaultColors = new ArrayList();
        for(int i=0;i<colors.length;i++)
            defaultColors.add(colors[i]);
    }

    Paint nextDefaultColor() {
        if(colorIterator==null || !colorIterator.hasNext())
            colorIterator = defaultColors.iterator();
        return (Paint)colorIterator.next();
    }

    public void addKey(Key key, int align) {
        this.key = key;
        keyX = keyY = 0.5;

        if(Align.isTop(align)) keyY = 1;
        if(Align.isBottom(align)) keyY = 0;
        if(Align.isRight(align)) keyX = 1;
        if(Align.isLeft(align)) keyX = 0;
    }

    /**
     * Places a Key relative to the edges of the Output
     * @param keyX controls where the Key is placed horizontally.
     * A value of 0 will place the Key at the left, a value of 1 at the right,
     * and anything in-between should leave the key somewhere in-between - note
     * that this value is <em>not</em> a percentage variable, so for example 
     * a value of 0.5 will place the Key in the centre, and 0.33333 at the
     * 1/3rd horizontal point.
     * @param keyY Controls where the Key is placed vertically.
     * A value of 0 will place the Key at the bottom, a value of 1 at the top,
     * and anything in-between should leave the Key somewhere in-between - note
     * that this value is <em>not</em> a percentage variable, so for example 
     * a value of 0.5 will place the Key in the centre, and 0.66666 at the
     * 2/3rd vertical point.
     */

    public void addKey(Key key, double keyX, double keyY) {
        this.key = key;
        this.keyX = keyX;
        this.keyY = keyY;
    }

    /**
     * Add some text to this Graph. It will be 
     * drawn at the specified corner of the bounding box used when
     * {@link #draw(Output)} is called. Calling this method multiple
     * times will place multiple blocks of text at the specified
     * corner.
     * @param text the text to draw
     * @param style the TextStyle for how to draw the text.
     */
    public void addText(String text, TextStyle style) {
        texts.add(new TextItem(text, new TextStyle(style)));
    }

    /**
     * Set the rotation about the X axis of the Graph.
     * @param rotation the rotation in degrees 
     */
    public void setXRotation(double rotation) {
        xRotation = rotation;
    }

    /**
     * Set the rotation about the Y axis of the Graph.
     * @param rotation the rotation in degrees 
     */
    public void setYRotation(double rotation) {
        yRotation = rotation;
    }

    /**
     * Set the rotation about the Z axis of the Graph.
     * @param rotation the rotation in degrees 
     */
    public void setZRotation(double rotation) {
        zRotation = rotation;
    }

    double getZRotation() {
        return zRotation;
    }

    /**
     * Define if the graph's aspect ratio is fixed.
     * @param fixed true if the aspect ratio is fixed
     */
    public void setFixedAspectRatio(boolean fixed) {
        canvas.setUniformScale(fixed);
    }
    /**
     * Set the graph size and position in a fixed way.
     * Setting the size to 0 will have the default behaviour of auto-scaling.
     * @param size controls the size of the graph
     * @param centerX the horizontal position of the centre
     * @param centerY the vertical position of the centre
     */
    public void setFixedSize(double size, double centerX, double centerY) {
        fixedSize = size;
        fixedCenterX = centerX;
        fixedCenterY = centerY;
    }

    /**
     * Draw the Graph on an Output object. A Graph can only be drawn once.
     * @param output the Output to draw the graph to
     * @throws IllegalStateException if the graph has already been drawn
     */
    public final void draw(Output output) {
        if(isInterrupted())
          return;
        if(drawn)
            throw new IllegalStateException( strings[23] );

        // Find bounding box and layout the graph's elements.
        // Since we use the BoundingBox in so many places, we store a local
        // reference to the max/min stuff rather than calling the methods all
        // the time
        BoundingBox bbox = output.getBounds();
        double xMin = bbox.getMinX(), xMax = bbox.getMaxX();
        double yMin = bbox.getMinY(), yMax = bbox.getMaxY();
        double _xMin = xMin, _xMax = xMax, _yMin = yMin, _yMax = yMax;
        layout(output);
        if(isInterrupted())
          return;

        // Concatenate overall x/y/z rotation.
        AffineTransform3D transform = new AffineTransform3D();
        transform.concatenate(AffineTransform3D.getXRotationInstance(-yRotation/180*Math.PI));
        transform.concatenate(AffineTransform3D.getYRotationInstance(xRotation/180*Math.PI));
        transform.concatenate(AffineTransform3D.getZRotationInstance(zRotation/180*Math.PI));
        canvas.transform(transform);
        if(fixedSize==0) {
            canvas.fitToBounds(bbox, output);

            // Autosize the elements so they fit in the coordinate space 
            if(canvas.resolveMarkerOverlaps(output))
                canvas.fitToBounds(bbox, output);
        }
        else {
            transform = AffineTransform3D.getTranslateInstance(fixedCenterX, fixedCenterY, 0);
            transform.scale(fixedSize, fixedSize, fixedSize);
            canvas.transform(transform);
        }
        if(isInterrupted())
          return;

        // Now we have the size and have transformed all the elements we
        // can add the text items, and key.

        // Must add text in reverse order.

        for(int i=texts.size()-1;i>=0;i--) {
            TextItem item = (TextItem)texts.get(i);
            TextStyle style = item.style;
            int align = style.getAlign();

            // If there is no X or no Y alignment set, use values mirroring the other one.
            if(!Align.hasVertical(align)) align = Align.withTop(align);
            if(!Align.hasHorizontal(align)) align = Align.withCenter(align);
            double tx = Align.isRight(align) ? xMax : Align.isCenterX(align) ? (xMin + xMax)/2D : xMin;
            double ty;
            if(Align.isBottom(align)) {
                ty = yMin;
                align = Align.withTop(align);
            }
            else {
                ty = yMax;
                align = Align.withBottom(align);
            }
            style.setAlign(align);
            style.seal();
            Text text = new Text(item.text, new Point3D(tx, ty), style);
            canvas.add(text);
            if(fixedSize==0) 
                canvas.fitToBounds(bbox, output);
        }
        if(isInterrupted())
          return;
        if(key!=null) {
            if(key.getMaxWidth()<0) {
                if(keyY<=0 || keyY>=1)
                    // Limit the width to the width of the graph
                    key.setMaxWidth((int)((xMax-xMin)*0.85));
                else if(keyX<=0 || keyX>=1) {
                    key.setMaxWidth(0);
                }
            }
            Canvas keyCanvas = key.layout(output, this);
            if(keyCanvas!=null) {
                BoundingBox ksize = keyCanvas.getBoundingBox(output); 
                double kx, ky;
                if(keyY!=0.5 && keyX==0) kx = (ksize.getWidth() + bbox.getWidth())*keyX + bbox.getMinX();
                else if(keyY!=0.5 && keyX==1) kx = (ksize.getWidth() + bbox.getWidth())*keyX - ksize.getWidth() + bbox.getMinX() - ksize.getWidth();
                else kx = (ksize.getWidth() + bbox.getWidth())*keyX - ksize.getWidth() + bbox.getMinX();
                ky = (ksize.getHeight() + bbox.getHeight())*keyY - ksize.getHeight() + bbox.getMinY();
                // Shift a Key placed on an edge outwards by the Key's offset
                if(keyX>=1) kx+=key.getMargin();
                if(keyX<=0) kx-=key.getMargin();
                if(keyY>=1) ky+=key.getMargin();
                if(keyY<=0) ky-=key.getMargin();
                
                // Clamp the Key to the drawing area and grow the bounds by the overshoot
                double l=bbox.getMinX(), r=bbox.getMaxX()-ksize.getWidth();
                double b=bbox.getMinY(), t=bbox.getMaxY()-ksize.getHeight();
                if(kx<l) { double old=l; l+=l-kx; kx=old; }
                if(ky<b) { double old=b; b+=b-ky; ky=old; }
                if(kx>r) { double old=r; r+=r-kx; kx=old; }
                if(ky>t) { double old=t; t+=t-ky; ky=old; }

                // Place the key in front of the graph
                keyCanvas.transform(AffineTransform3D.getTranslateInstance(kx, ky, bbox.getMinZ()-1));
                if(fixedSize==0)
                    canvas.fitToBounds(new BoundingBox(new Point3D(l, b, bbox.getMinZ()), new Point3D(r+ksize.getWidth(), t+ksize.getHeight(), bbox.getMaxZ())), output);
                keyCanvas.getBoundingBox(output);
                canvas.add(keyCanvas);
            }
        }
        if(!isLicensed()) {
            TextStyle style = new TextStyle(strings[24], yMax*0.3, new Color(0f, 0f, 0f, 0.15f), 4352);
            Point3D p = new Point3D(xMax/2, yMax/2,-900000000);
            Text text = new Text(new StringBuffer(strings[22]).reverse().toString(), p, style);
            canvas.add(text);
        }
        if(canvas.resolveMarkerOverlaps(output) && fixedSize==0)
            canvas.fitToBounds(bbox, output);
        if(isInterrupted())
          return;
        bbox = canvas.getBoundingBox(output);
        if(bbox!=null) {
            Point3D observer = new Point3D((bbox.getMinX()+bbox.getMaxX())/2D, 
                                           (bbox.getMinY()+bbox.getMaxY())/2D, 
                                           bbox.getMinZ() - 1000000);
            Object r = canvas.snapshot(yRotation==0 && xRotation==0);
            long begtime = System.currentTimeMillis();
            if(r instanceof BspTree) {
                ((BspTree)r).draw(observer, output, this);
            } else
                ((PlainRenderer)r).draw(observer, output, this);
        }
        output.setMetadata(metaData);
        drawn = true;
    }

    abstract void layout(Output output);

    public void setLightLevel(int light) {
        lightLevel = Math.min(Math.max(0,light), 100);
    }

    int getLightLevel() {
        return lightLevel;
    }

    /**
     * Set the X, Y and Z components of the light vector.
     * By default the LightVector is (1x, 0y, 0z). Changing the light coordinates
     * allows the angle that the light 'hits' shapes within the graph to 
     * be adjusted.
     * @param x the vector component in the X direction
     * @param y the vector component in the Y direction
     * @param z the vector component in the Z direction
     */
    public void setLightVector(int x, int y, int z) {
        lightVector = new Vector3D(x, y, z);
    }

    Vector3D getLightVector() {
        return lightVector;
    }

    abstract void attachKey(Key key);

    /**
     * Add a metadata entry which will be added to the Output whenever the
     * draw() method is called.
     * @param key the key portion of the metadata item. If null, nothing is done.
     * @param value the value portion. If null, the entry for the key is removed.
     */
    public void setMetaData(String key, String value) {
        if(key==null) return;
        if(value==null) metaData.remove(key);
        else metaData.put(key, value);
    }

    /**
     * Interrupt the <code>draw</code> method. If this method is called before
     * the graph has been drawn, <code>draw</code> will return early without
     * completing the drawing. It has no effect once the graph has been drawn.
     * <p>
     * <em>Note</em> If the <code>isInterrupted()</code> method returns true, then 
     * although the <code>draw</code> call will return without complaint the
     * drawing will not be usable.
     */
    public final synchronized void interrupt() {
        if(!drawn) interrupted = true; 
    }

    /**
     * Returns true if this Graph has been interrupted. 
     */
    public final synchronized boolean isInterrupted() {
        return interrupted;
    }

    void putUserData(Object key, Object value) {
        userData.put(key,value);
    }

    Object getUserData(Object key) {
        return userData.get(key);
    }

    private class TextItem {
        final String text;
        final TextStyle style;
        TextItem(String text, TextStyle style) {
            super();
            this.text = text; this.style = style;
        }
    }


/**** LICENSE METHODS ****/

    private static transient Map licenseInfo;

    static Class licenseClass;
    // Public keys the signed license resource is checked against
    private static final transient String[] publicKeys = new String[] {
                decode(toChars(""))
    };

    private static final int[] revokedIds = new int[] {
    };

    public static synchronized void setLicenseKey(String licenseKey) {
        verifyLicense(licenseKey, (strings[8].length()==0 ? Graph.class : licenseClass==null ? licenseClass = loadClass(strings[8]) : licenseClass).getName());
        long t = ((Date)getLicenseProperty(strings[0])).getTime();
        if(t==0)
            new Exception( strings[25] ).printStackTrace();
        else if(t<System.currentTimeMillis())
            new Exception( strings[26] ).printStackTrace();
    }

    private static final void verifyLicense(String licenseKey, String className) {
        synchronized(strings[8].length()==0 ? Graph.class : licenseClass==null ? licenseClass = loadClass(strings[8]) : licenseClass) {
            licenseInfo = null;
            try {
                long l1 = Long.parseLong(licenseKey, 18);
                CRC32 crc32 = new CRC32();
                try {
                    crc32.update(className.getBytes(strings[20]));
                } catch(IOException ioe) { /* This should never happen */ }
                long l2 = l1^crc32.getValue();
                if((l2 & 0xFFFFFFFFl) == (l2>>32)) {
                    int minor = (int)(l2 & 0xFFFF);
                    long major = (l2 & 0xFFFFFFFFl)>>16;
                    long time = ((major + 10000) * 86400000l);
                    for(int i=0;i<revokedIds.length;i++)
                        if(revokedIds[i]==minor)
                            time = 0;
                    Map info = new HashMap();
                    info.put(strings[0], new Date(time));
                    info.put(strings[19], new Integer(minor));
                    info.put(strings[18], strings[21]);
                    licenseInfo = Collections.unmodifiableMap(info);
                }
            } catch(Exception e) { }
        }
    }

    /**
     * Get a property of the license key, verifying the signed license
     * resource on first use.
     */
    static Object getLicenseProperty(String key) {
        boolean debug = strings[12].length()!=0 && System.getProperty(strings[12])!=null;
        synchronized(strings[8].length()==0 ? Graph.class : licenseClass==null ? licenseClass = loadClass(strings[8]) : licenseClass) {
            if(licenseInfo==null) {
                try {
                        ObjectInputStream ois = new ObjectInputStream(Class.forName(  
                            strings[7]
                                                                            ).getResourceAsStream(
                            strings[2]
                                                                                              ));
                        if(debug)
                            System.err.println( strings[14] );
                        SignedObject so = (SignedObject)ois.readObject();
                        ois.close();
                        Signature sig = null;
                        try { sig = Signature.getInstance( strings[4], strings[1] ); }
                        catch(Exception e) { try { sig = Signature.getInstance( strings[4], strings[3] ); }
                        catch(Exception e2) { sig = Signature.getInstance( strings[4] ); } }
                        KeyFactory kf = KeyFactory.getInstance( strings[10] );
                        for(int i=0;licenseInfo==null && i<publicKeys.length;i++) {
                            byte[] pub = Base64InputStream.decode(publicKeys[i]);
                            PublicKey pubk = kf.generatePublic(new X509EncodedKeySpec(pub));
                            try {
                                if(so.verify(pubk, sig)) {
                                    if(debug)
                                        System.err.println( strings[13]
                                                                 +i+strings[6]
                                                                 +sig.getProvider());
                                    licenseInfo = (Map)so.getObject();
                                    if(((Date)licenseInfo.get(strings[0])).getTime()<System.currentTimeMillis())
                                        System.err.println( strings[16] );
                                }
                                else if(debug)
                                    System.err.println( strings[13]
                                                                 +i+strings[17]
                                                                 +sig.getProvider());
                            }
                            catch(Exception e) { 
                                if(debug)
                                    System.err.println( strings[13]
                                                                 +i+strings[17]
                                                                 +sig.getProvider()+strings[15]
                                                                 +e);
                            }
                        }
                }
                catch(ClassNotFoundException e) {
                        if(debug)
                            System.err.println( strings[9] );
                }
                catch(Throwable e) {
                        if(debug) {
                            System.err.println( strings[11] );
                            e.printStackTrace(System.err);
                        }
                }
                finally {
                    // Cache an empty result so verification is not retried
                    if(licenseInfo==null)
                        licenseInfo = Collections.EMPTY_MAP;
                }
            }
        }
        Object result = licenseInfo.get(key);
        if(result==null && strings[0].equals(key))
            result = new Date(0);
        else if(result==null && strings[5].equals(key))
            result = new Integer(0);
        return result;
    }

   static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
       if(c.length==1)
           c[0]^=0x40;
       return c;
    }

    /**
     * Decode a String by XORing each character with a repeating five-value key.
     */
    private static String decode(char[] c) {
        for(int i=0,l=c.length;i<l;i++) {
            c[i]^=((new int[] { 0x6b,0x23,0x46,0x04,0x40 })[i%5]);
        }
        return new String(c).intern();
    }

    // Encoded strings
    private static String[] strings = new String[] { decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                                     decode(toChars("")),
                                             };
}
