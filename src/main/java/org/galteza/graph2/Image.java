/*
 * Draws a bitmap as a marker, using the image's pixel width and height as its extents and
 * shrinking the drawn area by four padding values. The constructors load the bitmap from a stream,
 * file, URL or existing BufferedImage, copying a non-buffered image into an RGB buffer. When
 * drawn, the padded bounding box becomes a four-corner polygon filled with a TexturePaint of the
 * bitmap. Alignment flags are stored for the marker base class, while rotation, scale and clipping
 * are fixed.
 */
package org.galteza.graph2;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * A marker which simply draws an image at the marker location.
 * <p>Its size on the page is fixed at the image size, less any padding.
 */

public class Image extends AbstractMarker {

    /**
     * Set by every constructor; never null when built from a stream, file or URL, because a failed
     * load throws.
     */
    private BufferedImage bitmap;
    /**
     * Returned by getAlignment until setAlignment replaces it.
     */
    private int flags = 4352; // default alignment flags
    private double paddingLeft, paddingRight, paddingTop, paddingBottom;
    /**
     * Text put in front of load error messages, decoded once at class load.
     */
    private final static String errorPrefix = unscrambleString(keyChars(""));

    /**
     * Create a new image from an InputStream
     */
    public Image(InputStream in) throws IOException {
        // ImageIO.read returns null when no installed reader recognises the data, so that case
        // becomes an IOException.
        bitmap = ImageIO.read(in);
        if (bitmap == null)
            throw new IOException(errorPrefix);
    }

    /**
     * Create a new Image from an image file on disk
     */
    public Image(String file) {
        java.awt.Image img = new ImageIcon(file).getImage();
        // A width above zero means the image loaded; it is drawn into a new TYPE_INT_RGB buffer,
        // which has no alpha channel, and the graphics context is released afterwards.
        if(img instanceof BufferedImage) {
            bitmap = (BufferedImage)img;
        } else if(img.getWidth(null) > 0) {
            bitmap = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = bitmap.getGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
        } else {
            throw new IllegalArgumentException(errorPrefix+file+"");
        }
    }

    /**
     * Create a new Image from an image URL
     */
    public Image(URL file) {
        // Same conversion as the file constructor, with the URL in the error message.
        java.awt.Image img = new ImageIcon(file).getImage();
        if(img instanceof BufferedImage) {
            bitmap = (BufferedImage)img;
        } else if(img.getWidth(null) > 0) {
            bitmap = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = bitmap.getGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
        } else {
            throw new IllegalArgumentException(errorPrefix+file+"");
        }
    }

    /**
     * Create a new Image from the supplied <code>BufferedImage</code>
     */
    public Image(BufferedImage img) {
        bitmap = img;
    }

    /** {@inheritDoc } **/
    double[] getExtents(Output out) {
        return new double[] { 0,0,bitmap.getWidth(),bitmap.getHeight() };
    }

    /** {@inheritDoc } **/
    void draw(Output out, Graph graph) {
        super.draw(out, graph);
        final BoundingBox bb = getBoundingBox(out);
        final Point3D[] box = new Point3D[4];
        // Left and bottom padding move the lower corner inward, right and top move the upper
        // corner inward, and all four corners share the box's minimum z.
        double x0 = bb.getMinX() + paddingLeft;
        double y0 = bb.getMinY() + paddingBottom;
        double x1 = bb.getMaxX() - paddingRight;
        double y1 = bb.getMaxY() - paddingTop;
        double z = bb.getMinZ();
        box[0] = new Point3D(x0,y0, z);
        box[1] = new Point3D(x0,y1, z);
        box[2] = new Point3D(x1,y1, z);
        box[3] = new Point3D(x1,y0, z);

        // The output height comes from the image itself for an ImageOutput, otherwise from the
        // output bounds.
        double h;
        if(out instanceof ImageOutput) {
            h = ((ImageOutput)out).getHeight();
        } else {
            h = out.getBounds().getHeight();
        }
        // The anchor flips the y axis: with h = 100, y0 = 10 and y1 = 40 its top is 60 and its
        // height 30, and TexturePaint stretches the bitmap to exactly that rectangle.
        Rectangle2D anchor = new Rectangle2D.Double(x0, h - y1, x1-x0, y1-y0);
        out.setPaint(new TexturePaint(bitmap, anchor));

        out.fillPolygon(getName(), box, 4);
    }

    /** {@inheritDoc } **/
    void setAlignment(int alignmentflags) {
        flags = alignmentflags;
    }

    /** {@inheritDoc } **/
    int getAlignment() {
        return flags;
    }

    /** {@inheritDoc } **/
    double getRotation() {
        // The image is never rotated or scaled and is not clipped; the four margins report the
        // padding.
        return 0;
    }

    /** {@inheritDoc } **/
    double getLeftMargin() {
        return paddingLeft;
    }

    /** {@inheritDoc } **/
    double getRightMargin() {
        return paddingRight;
    }

    /** {@inheritDoc } **/
    double getBottomMargin() {
        return paddingBottom;
    }

    /** {@inheritDoc } **/
    double getTopMargin() {
        return paddingTop;
    }
    
    /** {@inheritDoc } **/
     double getScale() {
        return 1.0;
    }
    
    /** {@inheritDoc } **/
    boolean isClipped() {
        return false;
    }

    /**
     * Padding values are not checked, so a negative value enlarges the drawn area beyond the
     * bounding box.
     */
    public void setPaddingLeft(double pt) {
        paddingLeft = pt;
    }

    public void setPaddingRight(double pt) {
        paddingRight = pt;
    }

    public void setPaddingBottom(double pt) {
        paddingBottom = pt;
    }

    public void setPaddingTop(double pt) {
        paddingTop = pt;
    }

    
    /**
     * Uses the same scheme as the GraphTool decoder with other keys: a single character is first
     * xored with '$', then unscrambleString xors every character by its index modulo 5.
     */
    private static char[] keyChars(String str) {
        char[] k = str.toCharArray();
        if(k.length == 1)
            k[0] ^= '$';
        return k;
    }
    
    private static String unscrambleString(char[] keychars) {
        for(int i=0,l=keychars.length;i<l;i++) {
            switch(i % 5) {
            case 0: keychars[i] = (char)(keychars[i] ^ ']'); break;
            case 1: keychars[i] = (char)(keychars[i] ^ '('); break;
            case 2: keychars[i] = (char)(keychars[i] ^ 11); break;
            case 3: keychars[i] = (char)(keychars[i] ^ 'u'); break;
            default: keychars[i] = (char)(keychars[i] ^ '$'); break; 
            }
        }
        // The result is interned and kept in errorPrefix.
        return new String(keychars).intern();
    }
}
