package org.galteza.graph2;

import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.galteza.util.MetaString;
import org.galteza.util.OrderedMap;

/**
 * Class that represents a discrete Pie Graph.
 */
public class PieGraph extends Graph {

    private double depth, sliceSize, otherSliceRatio;
    private String otherSliceKey;
    private Style style;
    private Map values = new OrderedMap(), extents, colors, labels;
    private double doughnut;
    
    public PieGraph() {
        extents = new HashMap();
        colors = new HashMap();
        labels = new HashMap();
        setSliceSize(2);
        setDepth(15.0);
        setFixedAspectRatio(true);
    }

    /**
     * Draw a doughnut instead of a pie graph. A doughnut graph is similar but
     * contains a hole in the middle. Set this value to a percentage value
     * above zero (the hole size), up to 99 (a doughnut with a tiny filling).
     * Default is 0 (ie a conventional pie graph)
     */
    public void setDoughnut(double doughnut) {
        if (doughnut<0) doughnut=0;
        if (doughnut>99) doughnut=99;
        this.doughnut = doughnut;
    }
    
    /**
     * Set the size of the pie slices, between 0.5 and 5.0.
     */
    public void setSliceSize(double sliceSize) {
        if (sliceSize<0.5) sliceSize = 0.5;
        if (sliceSize>5) sliceSize = 5.0;
        this.sliceSize = sliceSize;
    }
    
    /**
     * Set the value of a single slice of the pie chart to a new value
     * @param key the unique identifier of this slice
     * @param value a value for this slice. Set to Double.NaN to remove the slice
     */
    public void set(String key, double value) {
        if (value<0) throw new IllegalArgumentException(S[0]);
        if (value!=value) {
            values.remove(key);
        } else {
            values.put(key, new Double(value));
        }
    }

    /**
     * Return the proportion (between 0 and 1) made up by the specified slice
     */
    public double getProportion(String key) {
        float total = 0;
        float other = 0;
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String ekey = (String)e.getKey();
            total += ((Double)e.getValue()).doubleValue();
        }
        if (total==0 || key==null) {
            return 0.0;
        }
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String ekey = (String)e.getKey();
            double d = ((Double)e.getValue()).doubleValue()/total;
            if (d<otherSliceRatio || key.equals(ekey)) {
                other += ((Double)e.getValue()).doubleValue();
            }
        }
        if (otherSliceRatio>0 && otherSliceKey!=null && otherSliceKey.equals(key)) {
            return other / total;
        } else {
            Double value = (Double)values.get(key);
            return value==null ? 0.0 : value.doubleValue()/total;
        }
    }
    
    /**
     * Set the color of the slice with the specified identifier. It's usual to leave graph
     * colors to be determined by the graph. Overrides the color from the {@link #setStyle} setting.
     */
    public void setColor(String key, Paint color) {
        colors.put(key, new Style(color));
    }
    
    /**
     * Set the base style used for every slice. A copy of <code>style</code> is taken.
     */
    public void setStyle(Style style) {
        this.style = new Style(style);
    }
    
    /**
     * Set the offset of the specified slice. This causes  the named slice to be drawn
     * "exploded" outwards from the centre by the specified distance.
     * @param label the slice for which the offset should be set
     * @param offset the offset, either as a proportion betwen 0 and 1, or a percentage between 1 and 100. For
     * example, setting this to 0.2 or 20 means the slice will be drawn outwards by an extra 20% of the
     * maximum radius.
     */
    public void setExtend(String label, double offset) {
        extents.put(label, new Double(offset));
    }
    
    /**
     * Position a marker - generally a {@link Text} item to give a label to a slice of the pie chart or
     * similar. The marker will be placed on the line joining the centre point of the
     * pie and the centre point of the slice.
     * If you don't specify a rotation in the marker, the text will be positioned automatically.
     * Set other features of the component before passing it into this method.
     * @param key the slice name
     * @param item the label to add
     * @param radius the distance from the centre of the pie-chart to position the label, expressed as
     * a proportion of the radius of the chart. Set to less than <code>1</code> to position the label
     * within the pie segment.
     */
    public void setLabel(String key, AbstractMarker item, double radius) {
        labels.remove(key);
        addLabel(key, item, radius, null);
    }
    
	/**
	 * Add a marker to this PieGraph.
     * <p>
     * See {@link #setLabel(String,AbstractMarker,double) setLabel} for explanation of the parameters;
     * unlike that method, however, this method can be called multiple times with the same key
     * to associate multiple labels with any slice.
     * <p>
     * The leader line of the label in question will be styled with <code>style</code> before it's added.
     */
    public void addLabel(String key, AbstractMarker item, double radius, Style style) {
        if (item!=null) item.setLeaderStyle(style);
        Set sliceLabels = (Set)labels.get(key);
        if (sliceLabels==null) {
            sliceLabels = new HashSet();
            labels.put(key,sliceLabels);
        }
        if (item!=null) sliceLabels.add(new Object[] { item, new Double(radius) });
    }

    /**
     * Sets the depth of the pie. By default, the depth is set to 15; this
     * method accepts either a fractional ratio (eg 0.4) or a percentage (eg 40). 
     */
    public void setDepth(double depth) {
        if (depth<1 && depth>0) depth *= 100;
        this.depth = (100 * (depth/100));
    }

    /**
     * Set the label, and proportion threshold, to 
     * use to amalgamate excess slices.
     * @param label the label to give slices below the threshold value.
     * @param threshold the minimum proportion a slice need represent, expressed as a percentage.
     */
    public void setOtherSlice(String label, double threshold) {
        otherSliceKey = label;
        otherSliceRatio = threshold/100;
    }
    
    void layout(Output output) {
        double total = 0;
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String key = (String)e.getKey();
            total += ((Double)e.getValue()).doubleValue();
        }
        if (total==0) return;
        double potherval = 0;
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String key = (String)e.getKey();
            double val = ((Double)e.getValue()).doubleValue();
            if (val/total < otherSliceRatio) {
                potherval += val;
                i.remove();
            }
        }
        if (potherval>0) {
            values.put(otherSliceKey, new Double(potherval));
        }
        double count = 0;
        Point3D o = new Point3D(0, 0, 0);
        double offset = 0;
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String key = (String)e.getKey();
            double val = ((Double)e.getValue()).doubleValue();
            Style style = new Style(this.style);
            Style styler = (Style)colors.get(key);
            if (styler==null || styler.getPaint()==null) {
                style.setColor(nextDefaultColor());
            } else {
                style.setColor(styler.getPaint());
            }
            colors.put(key, style);
            drawSlice(key, style, o, offset+(360D*(count/total)), offset+(360D*((count+val)/total)), val);
            count += val;
        }
    }
    
    private void drawSlice(String key, Style style, Point3D o, double angle1, double angle2, double value) {
        double realangle = (angle1+angle2) / 2;
        if (extents.containsKey(key)) {
            double offset = ((Double)extents.get(key)).doubleValue();
            if (offset>1) offset /= 100;
            o = Angles.pointAt(o, realangle, offset*100, 0, false);
        }
        if (angle1==angle2) {
            // don't draw
        } else {
            canvas.add(new Angles(S[3]+key,
                                    o, 100, 100, depth, style, angle1,
                                    angle2, sliceSize, false, doughnut, getZRotation()));
        }
        Set sliceLabels = (Set)labels.get(key);
        if (sliceLabels!=null) for (Iterator it = sliceLabels.iterator(); it.hasNext(); ) {
            Object[] entry = (Object[])it.next();
            AbstractMarker comp = (AbstractMarker)entry[0];
            
            // A label without a rotation of its own is positioned automatically
            boolean rotZ = Double.isNaN(comp.getRotation());
            
            double radius = ((Double)entry[1]).doubleValue();
            // Values above 5 are treated as a percentage beyond the radius.
            double h = 0;
            if (radius>5) radius = (1+(radius/100));
            if (radius<1) h=depth/1.98; else h=depth/2;

            // Alignment flags for the label, chosen by its position around the pie
            int alignment = 0;
            Point3D targ = null;
            if (comp instanceof Text && rotZ) {
                alignment = Align.MIDDLE | 
                            ( radius<1 ? Align.RIGHT : Align.LEFT );
                Point3D c1 = Angles.pointAt(o, realangle, 0, h, false);
                Point3D c2 = Angles.pointAt(o, realangle, 95, h, false);
                Text text = (Text)comp;
                text.setEndpoints(c1, c2);
            } else if (radius<1) {
                alignment = 4352;
            } else {
                targ = Angles.pointAt(o, realangle, 100, h, false);
                double aa = (realangle+getZRotation()) % 360;
                if (aa<22 || aa>=338) {
                    alignment = 4224;
                } else if (aa<67) {
                    alignment = 1152;
                } else if (aa<112) {
                    alignment = 1280;
                } else if (aa<157) {
                    alignment = 1088;
                } else if (aa<202) {
                    alignment = 4160;
                } else if (aa<247) {
                    alignment = 2112;
                } else if (aa<292) {
                    alignment = 2304;
                } else {
                    alignment = 2176;
                }
            }
            if (comp instanceof Text) {
                Text text = (Text)comp;
                String s = text.getText();
                if (s.indexOf(S[5])>=0) {
                    s = MetaString.replace(s, S[5], new DecimalFormat(S[1]).format(getProportion(key)));
                } else if (s.indexOf(S[2])>=0) {
                    s = MetaString.replace(s, S[2], new DecimalFormat(S[7]).format(getProportion(key)));
                } else if (s.indexOf(S[6])>=0) {
                    s = MetaString.replace(s, S[6], new DecimalFormat(S[4]).format(getProportion(key)));
                }
                text.setText(s);
            }
            comp.setPositionAndTarget(Angles.pointAt(o, realangle, radius*100, h, false),targ);
            comp.setAlignment(alignment);
            canvas.add(comp);
        }
    }
    
    void attachKey(Key key) {
        for (Iterator i=values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            String s = (String)e.getKey();
            Marker marker = new Marker(S[8], 0);
            marker.setStyle((Style)colors.get(s));
            key.addCustom(marker, s, null);
        }
    }
    
    /**
     * Flips the first character of a single-character input before decoding
     */
    private static char[] toChars(String s) {
        char[] c=s.toCharArray();
        if (c.length==1) {
            c[0] ^= 96;
        }
        return c;
    }

    /**
     * Decodes an encoded string constant with a rotating XOR key
     */
    private static String decode(final char[] str) {
        final int len = str.length;
        final char[] s = str;
        for (int i=0; i<len; i++) {
            s[i] ^= (char) ( (i % (5))==0 ? 94 : (i %(5))==1 ? 103 : (i%(5))==2 ? 58 : (i%(5))==3 ? 11 : (i%(5))==4 ? 96 : 0);
        }
        return new String(s).intern();
    }

    /**
     * Encoded string constants
     */
    final private static String[] S = new String[] {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
                               ,decode(toChars(""))
                               ,decode(toChars(""))
                               };
    
}
