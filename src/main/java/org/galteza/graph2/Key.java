package org.galteza.graph2;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.OrderedSet;

/**
 * Class to draw a "Key" for a Graph. This is a legend identifying
 * {@link Series} objects in a Graph, and general annotations
 * provided by {@link Marker} objects.
 * <p>
 * A new, empty Key is created using the constructor - taking a
 * {@link Style} argument to paint a box around it - and entries are
 * then added using the {@link #addSeries} and {@link #addCustom} methods.
 */

public class Key {

    private OrderedSet entries = new OrderedSet();
    private Style frameStyle = new Style((Paint)null);
    private TextStyle defaultTextStyle;
    private int maxWidth, padding, margin;

    /**
     * Create a new empty Key.
     *
     * @param frameStyle the {@link Style} to use to paint a frame around the Key,
     *                   <code>null</code> to paint no frame
     */

    public Key(Style frameStyle) {
        this.frameStyle.setBorderColor(null);
        if (frameStyle != null) {
            this.frameStyle = frameStyle;
        }
        this.maxWidth = -1;
        this.margin = 10;
        this.padding = 7;
        setDefaultTextStyle(new TextStyle(strings[2],10.0,Style.DEFAULT_BORDER));
    }

    /**
     * Set a new {@link TextStyle} to use as the default when adding a new item to
     * a Key. The PaddingLeft and PaddingRight properties determine the spacing
     * between the marker and text, and between text items respectively; if either
     * is zero a default based on the font size is used.
     * 
     * @param ts the new TextStyle object
     */

    public void setDefaultTextStyle(TextStyle ts) {
        if (ts == null)
            throw new NullPointerException(strings[0]);
        this.defaultTextStyle = normalizeStyle(ts);
    }

    /**
     * Adds a new Series to this Key.
     * @param s the series to add
     * @param ts the TextStyle for the Series text, which may be null
     *     in which case the default TextStyle is used
     */

    public void addSeries(Series s, TextStyle ts) {
        entries.add(new Object[]{s, ts==null ? defaultTextStyle : normalizeStyle(ts) });
    }

    /**
     * Adds a custom string to this Key, with an associated marker.
     * Use it to annotate a Graph with text and other non-Series objects.
     * Nothing is added if both marker and text are null or empty.
     *
     * @param marker the Marker object to use to draw the symbol next
     *     to the text, or null
     * @param text the text to display, or null
     * @param ts the TextStyle for the text, which may be null
     *     in which case the default TextStyle is used
     */

    public void addCustom(Marker marker, String text, TextStyle ts) {
        if ("".equals(text))
            text = null;
        if (marker != null || text != null) {
            entries.add(new Object[]{marker, text==null ? null : new Text(text,ts==null ? defaultTextStyle : normalizeStyle(ts))});
        }
    }

    private TextStyle normalizeStyle(TextStyle ts) {
        TextStyle copy = new TextStyle(ts);
        copy.setFont(copy.getFontName(), Math.abs(copy.getFontSize()));
        if (copy.getPaddingLeft() == 0)
            copy.setPaddingLeft(copy.getFontSize()*0.5);
        if (copy.getPaddingRight() == 0)
            copy.setPaddingRight(copy.getFontSize()*2);
        copy.setAlign(1280);
        copy.seal();
        return copy;
    }

    /**
     * Set the maximum width in points to use when rendering this Key.
     */

    public void setMaxWidth(int width) {
        this.maxWidth = width;
    }

    /**
     * Set the margin around the key, in points, default 10
     */

    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Set the padding around the key, in points, default 7
     */

    public void setPadding(int padding) {
        this.padding = padding;
    }

    int getMaxWidth() {
        return maxWidth;
    }

    int getMargin() {
        return margin;
    }

    Canvas layout(Output out, Graph graph) {
        if (entries.size() == 0)
            graph.attachKey(this);
        if (entries.size() == 0)
            return null;
        Canvas canvas = new Canvas();
        List placed = new LinkedList();
        List rows = new ArrayList(entries.size());
        for (Iterator i=entries.iterator();i.hasNext();){
            Object[] o = (Object[])i.next();
            if (o[0] instanceof Series) {
                ((Series)o[0]).addLegendEntry(rows, (TextStyle)o[1]);
            } else {
                rows.add(o);
            }
        }
        double markerWidth = 0, textWidth = 0, itemWidth = 0;
        for (int r=0;r<rows.size();r++) {
            Object[] o = (Object[])rows.get(r);
            Marker marker = (Marker)o[0];
            Text text = (Text)o[1];
            double mw=0, tw = 0;
            if (text != null) {
                text.setPositionAndTarget(new Point3D(0,0),null);
                tw = text.getBoundingBox(out).getWidth();
            }
            if (marker != null) {
                marker.setPositionAndTarget(new Point3D(0,0),null);
                if (marker.getScale() == 0) {
                    marker.setScale((text == null ? defaultTextStyle.getFontSize() : text.getBoundingBox(out).getHeight())-2);
                }
                mw = marker.getBoundingBox(out).getWidth();
            }
            markerWidth = Math.max(markerWidth, mw);
            textWidth = Math.max(textWidth, tw);
            itemWidth = Math.max(itemWidth, mw+tw);
        }
        float lineWidth = 0;
        for (int r=0;r<rows.size();r++) {
            Object[] o = (Object[])rows.get(r);
            Marker marker = (Marker)o[0];
            Text text = (Text)o[1];
            double mh=0, th = 0;
            if (marker != null) {
                mh = marker.getBoundingBox(out).getHeight();
            }
            if (text != null) {
                th = text.getBoundingBox(out).getHeight();
            }
            double rowHeight = Math.max(mh,th);
            Canvas row = new Canvas();
            if (marker != null) {
                marker.setPositionAndTarget(new Point3D(markerWidth/2, rowHeight/2),null);
                row.add(marker);
                placed.add(marker);
            }
            if (text != null) {
                text.setPositionAndTarget(new Point3D(marker == null ? 0 : markerWidth, rowHeight/2),null);
                text.setAlignment(1280);
                row.add(text);
                placed.add(text);
            }
            lineWidth += row.getBoundingBox(out).getWidth();
            rows.set(r,row);
        }
        boolean snap = lineWidth > maxWidth;
        double x=0,y=0;
        for (int r=0;r<rows.size();r++) {
            Canvas row = (Canvas)rows.get(r);
            double width = row.getBoundingBox(out).getWidth();
            if (snap) {
                width = Math.ceil(width / itemWidth) * itemWidth;
            }
            if (x + width > maxWidth && x!= 0) {
                x = 0;
                y = -canvas.getBoundingBox(out).getHeight();
            }
            row.transform(AffineTransform3D.getTranslateInstance(x,y,0));
            canvas.add(row);
            x += width;
        }
        double width = 0;
        for (int i=0;i<placed.size();i++) {
            AbstractMarker am = (AbstractMarker)placed.get(i);
            width = Math.max(width, am.getBoundingBox(out).getMaxX() - am.getRightMargin());
        }
        BoundingBox bb = canvas.getBoundingBox(out);
        canvas.add(new Rectangle2(strings[1], 
            new Point3D(bb.getMinX()-padding, bb.getMinY()-padding,1e6),
            new Point3D(width+padding, bb.getMaxY()+padding,1e6),
            frameStyle));
        canvas.getBoundingBox(out);
        bb = canvas.getBoundingBox(out);
        canvas.transform(AffineTransform3D.getTranslateInstance(-bb.getMinX(), -bb.getMinY(), 0));
        return canvas;
    }

    private final static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1) {
            cs[0] = (char)(cs[0]^52);
        }
        return cs;
    }

    private final static String decodeString(char[] cs) {
        for (int i=0,j=cs.length;i<j;i++) {
            switch (i%5) {
                case 0:
                    cs[i] ^= 17;
                    break;
                case 1:
                    cs[i] ^= 12;
                    break;
                case 2:
                    cs[i] ^= 95;
                    break;
                case 3:
                    cs[i] ^= 83;
                    break;
                default:
                    cs[i] ^= 52;
            }
        }
        return new String(cs).intern();
    }

    private static String[] strings = { 
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

}
