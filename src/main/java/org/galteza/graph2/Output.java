/*
 * Output is the abstract base for drawing backends: it tracks the current paint and line style,
 * chains connected line segments into polylines, parses postfix shape strings into path calls, and
 * builds an info string from metadata and the clock. Segments from addPathPoint collect in a
 * shared queue that flush hands to strokePolygon as one polyline tagged with its group. Any change
 * of paint, line style or group, and every drawShape call, flushes that queue first, so each
 * polyline is drawn with the state that was in effect when its segments were added. Subclasses
 * supply the primitives and may override the default colours.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.galteza.util.AffineTransform3D;

public abstract class Output {

    /**
     * Reusable array that receives the queue contents on flush; it may be longer than the live
     * point count.
     */
    private Point3D[] points = new Point3D[0];
    /**
     * Open chain of points, ordered end to end, that shares one group and one paint and style.
     */
    private final ArrayList queue = new ArrayList(20);
    /**
     * Last paint and style applied to the subclass; these are compared with new requests so that
     * unchanged settings cause no flush.
     */
    private Paint paint;
    private double lineWidth;
    /**
     * Interned group of the points now in the queue, compared by identity in addPathPoint.
     */
    private String pendingGroup;
    private double[] dashArray;
    protected Map metadata;

    /**
     * Concrete colours that the Style border sentinels resolve to; subclasses may override them.
     */
    Color defaultForeground() { return Color.black; }
    Color defaultBackground() { return Color.white; }

    protected Output() {
    }
    
    /**
     * Must be set before buildInfoString, which reads from this map without a null check.
     */
    void setMetadata(Map metadata) {
        this.metadata = metadata;
    }

    /**
     * Sentinels are matched by identity, so only the Style constants themselves are mapped; any
     * other paint is returned as is.
     */
    final Paint resolvePaint(Paint p) {
        if (p==Style.DEFAULT_BORDER)
            return defaultForeground();
        if (p==Style.ALT_BORDER)
            return defaultBackground();
        return p;
    }

    /**
     * Only a Color with alpha 0 counts as transparent; other Paint types never do.
     */
    boolean isTransparent(Paint p) {
        return (p instanceof Color) && ((Color)p).getAlpha()==0;
    }

    /**
     * p must be non-null, because equals is called on it.
     */
    final void setPaint(Paint p) {
        if (p==Style.DEFAULT_BORDER)
            p = defaultForeground();
        if (p==Style.ALT_BORDER)
            p = defaultBackground();
        // The queued segments are flushed before the subclass sees the new paint, so they keep the
        // old colour.
        if (!(p.equals(paint))) {
            flush();
            doSetPaint(p);
            paint = p;
        }
    }

    /**
     * dash must be non-null, since its length is read when the style changes.
     */
    final void setLineStyle(double lw, double[] dash) {
        if (lw != lineWidth || !(Arrays.equals(dashArray, dash))) {
            flush();
            lineWidth = lw;
            dashArray = dash;
            // The dash values are narrowed to float for the subclass, and dashArray keeps the
            // caller's array for the next comparison.
            float[] dashf = new float[dash.length];
            for (int i=0;i<dash.length;i++) {
                dashf[i] = (float)dash[i];
            }
            applyLineStyle((float)lw, dashf);
        }
    }

    /**
     * Does nothing while the queue is empty, so calling it repeatedly costs nothing.
     */
    final void flush() {
        int l = queue.size();
        if (l>0) {
            // toArray reuses points when it is large enough and otherwise allocates a bigger one,
            // which then becomes the new buffer.
            points = (Point3D[])queue.toArray(points);
            queue.clear();
            // The count is passed because the buffer may hold stale entries beyond l.
            strokePolygon(pendingGroup, points, l);
        }
    }

    /**
     * Adds segment a-b to the chain when it shares an endpoint with the chain's first or last
     * point. Example: with queue [A,B], adding (B,C) appends C to give [A,B,C]; adding (D,A) then
     * prepends D to give [D,A,B,C].
     */
    final void addPathPoint(String group, Point3D a, Point3D b) {
        // Interning lets groups be compared with != below.
        if (group!=null)
            group = group.intern();
        if (queue.size()==0) {
            pendingGroup = group;
            queue.add(a);
            queue.add(b);
        } else if (pendingGroup!=group) {
            flush();
            addPathPoint(group, a, b);
        } else {
            // Only the two endpoints are checked, so a segment that touches the middle of the
            // chain begins a new polyline.
            int last = queue.size()-1;
            if (queue.get(0).equals(a)) {
                queue.add(0, b);
            } else if (queue.get(0).equals(b)) {
                queue.add(0, a);
            } else if (queue.get(last).equals(a)) {
                queue.add(b);
            } else if (queue.get(last).equals(b)) {
                queue.add(a);
            } else {
                // ASSERTION: points in queue and the ones passed in don't touch.
                // Step 1, flush the queue.
                flush();
                // Step 2, re-try with the queue emptied ..
                addPathPoint(group, a, b);
            }
        }
    }

    /**
     * Primitives implemented by each backend; strokePolygon and fillPolygon read only the first
     * count entries of points.
     */
    abstract BoundingBox getBounds();
    abstract void doSetPaint(Paint p);
    abstract void applyLineStyle(float lw, float[] dash);
    abstract void strokePolygon(String group, Point3D[] points, int count);
    abstract void fillPolygon(String group, Point3D[] points, int count);
    abstract void drawText(String group, String text, Point3D point, double[] matrix, TextStyle style);
    abstract double[] measureText(String text, String fontname, float fontsize);
    abstract void beginPath(String group, Paint fill, Paint stroke);
    abstract void moveTo(double x, double y);
    abstract void lineTo(double x, double y);
    abstract void curveTo(double x1, double y1, double x2, double y2, double x3, double y3);
    abstract void setRGBColor(float r, float g, float b, boolean isFill);
    abstract void setCMYKColor(float c, float m, float y, float k, boolean isFill);
    abstract void setPaintMode(boolean linetoo, boolean filltoo, boolean close);
    abstract void setLineWidth(float width);
    abstract void closePath();
    abstract void endPath();

    /**
     * The format pattern comes from the class string table; this formatter is used only by
     * formatNumber.
     */
    private final DecimalFormat numberFormat = new DecimalFormat(strings[23]);

    /**
     * Formats d and trims trailing zeros and then a bare trailing dot, so a formatted "2.500"
     * becomes "2.5" and "3.000" becomes "3".
     */
    final String formatNumber(double d) {
        // Values within plus or minus 0.00001 return before formatting.
        if (d < 0.00001 && d > -0.00001) {
            return "";
        }
        String s = numberFormat.format(d);
        while (s.charAt(s.length()-1) =='0')
             s = s.substring(0,s.length()-1);
        if (s.charAt(s.length()-1) =='.')
             s = s.substring(0,s.length()-1);
        return s;
    }

    /**
     * Interprets shapeData as whitespace-separated postfix tokens: numeric tokens are pushed, and
     * each command pops its operands in reverse order and emits path or colour calls between
     * beginPath and endPath.
     */
    void drawShape(String group, String shapeData, Point3D point, AffineTransform3D xform, float lineWidth, Paint fill, Color stroke) {
        // Flushing first keeps queued polyline output from mixing with this path.
        flush();
        beginPath(group, fill, stroke);
        // Just a simple parser for the path string
        StringTokenizer st = new StringTokenizer(shapeData);
        // Holds numeric tokens as strings; they are parsed only when a command pops them.
        Stack stack = new Stack();
        while (st.hasMoreTokens()) {
            String cmd = st.nextToken();
            if (cmd.equals("")) {
                // Each coordinate is offset by point, with y also lowered by lineWidth, and only
                // then transformed by xform.
                double y = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                Point3D p = new Point3D(x, y);
                p.transform(xform);
                lineTo(p.getXCoord(), p.getYCoord());
            } else if (cmd.equals("")) {
                double y = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                Point3D p = new Point3D(x, y);
                p.transform(xform);
                moveTo(p.getXCoord(), p.getYCoord());
            } else if (cmd.equals(strings[27])) {
                // The rectangle command pops height, width, y and x, and emits a closed
                // four-corner path from (x,y) through (x,y+h) and (x+w,y+h) to (x+w,y).
                double h = Float.parseFloat((String)stack.pop());
                double w = Float.parseFloat((String)stack.pop());
                double y = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                Point3D[] rect = new Point3D[] {
                    new Point3D(x, y),
                    new Point3D(x, y+h),
                    new Point3D(x+w, y+h),
                    new Point3D(x+w, y)
                };
                for (int i=0;i<4;i++) {
                    rect[i].transform(xform);
                }
                moveTo(rect[0].getXCoord(), rect[0].getYCoord());
                lineTo(rect[1].getXCoord(), rect[1].getYCoord());
                lineTo(rect[2].getXCoord(), rect[2].getYCoord());
                lineTo(rect[3].getXCoord(), rect[3].getYCoord());
                closePath();
            } else if (cmd.equals("")) {
                double y3 = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x3 = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                double y2 = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x2 = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                double y1 = Float.parseFloat((String)stack.pop()) + point.getYCoord() - lineWidth;
                double x1 = Float.parseFloat((String)stack.pop()) + point.getXCoord();
                Point3D p3 = new Point3D(x3, y3);
                Point3D p1 = new Point3D(x1, y1);
                Point3D p2 = new Point3D(x2, y2);
                p3.transform(xform);
                p1.transform(xform);
                p2.transform(xform);
                curveTo(p1.getXCoord(), p1.getYCoord(), p2.getXCoord(), p2.getYCoord(), p3.getXCoord(), p3.getYCoord());
            } else if (cmd.equals(strings[25]) || cmd.equals(strings[26])) {
                // Colour components are passed through unchanged, and the fill flag depends on
                // which of the two command tokens was used.
                float b = Float.parseFloat((String)stack.pop());
                float g = Float.parseFloat((String)stack.pop());
                float r = Float.parseFloat((String)stack.pop());
                setRGBColor(r, g, b, cmd.equals(strings[26]));
            } else if (cmd.equals("") || cmd.equals("")) {
                float k = Float.parseFloat((String)stack.pop());
                float y = Float.parseFloat((String)stack.pop());
                float m = Float.parseFloat((String)stack.pop());
                float c = Float.parseFloat((String)stack.pop());
                setCMYKColor(c, m, y, k, cmd.equals(""));
            } else if (cmd.equals("")) {
                setLineWidth(Float.parseFloat((String)stack.pop()));
            } else if (cmd.equals("")) {
                closePath();
            } else if (cmd.equals("") || cmd.equals("") || cmd.equals("") || cmd.equals(strings[24]) || cmd.equals(strings[28])) {
                setPaintMode(cmd.equals("") || cmd.equals("") || cmd.endsWith(""),
                             cmd.equals("") || cmd.equals(strings[24]) || cmd.equals(""),
                             cmd.endsWith(""));
            } else {
                // Any token that is neither a command nor parseable as a float aborts the shape
                // with IllegalArgumentException after beginPath has already run.
                try {
                    Float.parseFloat(cmd);
                } catch (Exception e) {
                    throw new IllegalArgumentException(strings[29]+cmd+"");
                }
                stack.push(cmd);
            }
         }
        endPath();
    }

    /**
     * Combines the current local time, including the zone offset, with optional metadata entries
     * and the given description into one string built from the class string table.
     */
    String buildInfoString(String description) {
        String timestamp = null;
        try {
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            // The zone offset, plus the DST offset when daylight time applies, is converted from
            // milliseconds to minutes.
            int offset = c.get(Calendar.ZONE_OFFSET);
            if (c.getTimeZone().inDaylightTime(date)) {
                offset += c.get(Calendar.DST_OFFSET);
            }
            // time zone offset in minutes
            offset /= 60000;

            timestamp = new SimpleDateFormat(strings[18]).format(date);
            timestamp += (offset==0) ? "" : (offset>0) ? "" : "";
            if (offset<0) offset=-offset;
            if (offset!=0) {
                // The offset is written as hours, then minutes padded to two digits; for example,
                // -330 minutes becomes 330, which gives 5 and 30.
                timestamp += (offset<600 ? "" : "") + (offset/60) + (offset%60<10 ? "" : "") + (offset%60);
            }
        } catch (Exception e) {
        }

        // Each metadata entry is optional, and a null value leaves its section out.
        String title       = (String)metadata.get(strings[21]);
        String subject     = (String)metadata.get(strings[8]);
        String keywords    = (String)metadata.get(strings[14]);
        String application = (String)metadata.get(strings[5]);
        String producer    = (String)metadata.get(strings[6]);
        String info = "";
        String dateInfo = strings[15]+timestamp+"";
        if (application!=null) {
            dateInfo += strings[7]+application+"";
        }
        if (description!=null) {
            dateInfo += strings[16]+description+"";
        }
        if (title!=null) {
            info += strings[20]+title+strings[2];
        }
        if (subject!=null) {
            info += strings[9]+subject+strings[17];
        }
        if (keywords!=null) {
            info += strings[19]+keywords+strings[10];
        }
        if (producer!=null) {
            info += strings[0]+producer+strings[3];
        }
        String gs = strings[1];
        if (info != "") {
            gs += strings[22]+dateInfo+strings[4]+info+strings[13];
        } else {
            gs += strings[22]+dateInfo+strings[11];
        }
        gs += strings[12];
        return gs;
    }

    /**
     * Table of interned strings built once at class load; other code refers to these strings only
     * by index.
     */
    private static String[] strings = new String[] {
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
    };

    /**
     * An input of exactly one character is first XORed with 78; longer inputs pass through
     * unchanged.
     */
    private static char[] xorToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 78;
        return chars;
    }

    /**
     * XORs each character with the key character at position i mod 5, then interns the result so
     * that identity comparisons on table entries hold.
     */
    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length;i<len;i++) {
            chars[i] = (char)(chars[i] ^ (int)"gt4tN".charAt(i%5));
        }
        return new String(chars).intern();
    }

}
