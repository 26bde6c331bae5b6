package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galteza.util.OrderedMap;
import org.galteza.util.ShadablePaintFactory;

/**
 * This class represents a series
 * of values, each of which has a descriptive string used to
 * position it along the X-axis.
 */
abstract public class GeneralBarSeries extends Series {

	protected double barwidth = 1;
	protected double bardepth = 1;
	protected double min = Double.POSITIVE_INFINITY;
	protected double max = Double.NEGATIVE_INFINITY;

	private OrderedMap values;
	private HashMap styles;
	protected Collection order;
    private TextStyle labelStyle;
    private NumberFormat labelFormat;
    private double labelPosition;

	private double[] barBounds;
    private double offset;
    private double roundRadius;

	private static final String[] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

	GeneralBarSeries(String name) {
		super(name);
		this.values = new OrderedMap();
		this.styles = new HashMap();
        this.offset = 0;
        this.roundRadius = 0;
	}	

	void set(String cat, double a, double b) {
		if (a > b) {
            double c = a; a = b; b = c;
        }
		setValues(cat, new double[] {a,b });
    }

	void setValues(String cat, double[] values) {
		for (int i=0;i<values.length;i++) {
			if (values[i] != (int)values[i]) {
				setFloatingPointY();
			}
			if (values[i] < min) {
				min = values[i];
			}
			if (values[i] > max) {
				max = values[i];
			}
		}
		this.values.put(cat, values);
    }

    /**
     * Set the style for a specific data point in this series.
     * If no style is specified, the parent <code>Chart</code>s style is used.
	 * Tip - to disable/hide a particular bar, set its style
	 * to one with no color, border or padding.
     * @param category the category to modify
     * @param style the style to use, or null to use the default
     */
	public void setStyle(String category, Style style) {
		if (style == null) {
			styles.remove(category);
        } else {
			styles.put(category, style);
        }
	}

    /**
     * The size of this bar series, as a proportion of the space available. 
     * Available space
     * is the distance between categories, so if there is room for only
     * one bar per category, that one bar has a <code>barWidth</code> of <code>1</code>.
     * @param d the new width of bars in this series, in the range 0 &lt; width &lt;= 1.
     */
    public void setBarWidth(double d) {
        if (d <= 0 || d > 1) {
            throw new IllegalArgumentException(messages[5] + d + messages[4]);
        }
        this.barwidth = d;
    }

    /**
     * The depth of this bar series, as a proportion of the space available.
     * @param d the new depth of bars in this series, in the range 0 &lt; depth &lt;= 1.
     */
    public void setBarDepth(double d) {
        if (d <= 0 || d > 1) {
            throw new IllegalArgumentException(messages[1] + d + messages[2]);
        }
        this.bardepth = d;
    }

    /**
     * Sets whether the bars in this series will be drawn 
	 * with rounded edges. If so, the <code>Style</code> border color should be set
	 * and probably a thin border linestyle, otherwise the bars will look rather bland.
     * @param d whether to round the bars; <code>true</code> uses a roundness
     * radius of <code>5.0</code>
     */
    public void setRoundBars(boolean d) {
        setRoundBars(d ? 5.0 : 0);
    }

	/**
     * If the bars in this series are to be drawn with rounded edges, this is the 
	 * radius to use. If set to 0, "sharp" rectangles are drawn.
     * @param d the new round radius in points. Non-zero values are clamped to the
	 * range 0.5 to 120
     */
    public void setRoundBars(double d) {
		this.roundRadius = (d == 0) ? 0 : Math.max(Math.min(120, d), 0.5);
	}

	void setBounds(double[] bounds) {
		this.barBounds = bounds;
	}

	double getMinX() { 
		return (barBounds == null) ? 0 : (isBarsAtNoon() ? barBounds[0] : (barBounds[0] + barBounds[1]) / 2);
	}

	double getMaxX() { 
		return (barBounds == null) ? 0 : (isBarsAtNoon() ? barBounds[barBounds.length - 2] : (barBounds[barBounds.length - 2] + barBounds[barBounds.length - 1]) / 2);
	}
	
	double getMinY() {
		return Math.min(super.getMinY(), min);
	}

	double getMaxY() {
		return Math.max(super.getMaxY(), max);
	}

	double getPadding() {
		double pad = 0.0;
		for (int i=0;i<barBounds.length;i+=2) {
			pad += (barBounds[i+1] - barBounds[i]);
        }
		return pad / barBounds.length * 2;
	}

	OrderedMap getValues() { 
		return values; 
	}

	void drawPoints(PrimitiveList facelist, double offset, AxisScale xscale, AxisScale yscale) {
		double depth = bardepth * getPadding();
		double z = offset + getPadding() / 2;
        int i = 0;
		for (Iterator e = order.iterator(); e.hasNext(); i += 2) {
            String cat = (String)e.next();
			double[] values = (double[])this.values.get(cat);
			if (values != null) {
				for (int j=0;j<values.length;j++) {
					if (values[j] != values[j]) { }
				}
				double start = barBounds[i], end = barBounds[i+1];
				drawBox(facelist, (start + end) / 2, end - start, z, xscale, yscale, depth, cat, values, getStyle(cat, values));
                if (labelStyle != null) {
                    double deriv = values[1] - values[0];
                    String label = (labelFormat == null) ?
                        ((deriv == (int)deriv) ? Integer.toString((int)deriv) : Double.toString(deriv)) : labelFormat.format(deriv);
                    double pos = yscale.scale(values[0] + (values[1] - values[0]) * labelPosition);
                    addMarker(new Text(label, labelStyle), i/2, pos);
                }
			}
		}
    }

	protected void drawBox(PrimitiveList facelist, double x, double width, double z, AxisScale xscale, AxisScale yscale, double depth, String cat, double[] values, Style style) {
		width *= barwidth;
        if (roundRadius != 0) {
            double radius = (xscale.scale(x + width) - xscale.scale(x)) / 2;
            Point3D middle = new Point3D(xscale.scale(x), yscale.scale((values[1] + values[0]) / 2), z);
            double height = yscale.scale(values[1]) - yscale.scale(values[0]);
            facelist.add(new Angles(messages[0] + getFullName() + "" + cat + '\0' + values[0] + "" + values[1], middle, radius, radius, height, 
                style, 0, 360, roundRadius, true, 0.0, 0.0));
        } else {
            Point3D min = new Point3D(xscale.scale(x - width / 2), yscale.scale(values[0]), z - depth / 2);
            Point3D max = new Point3D(xscale.scale(x + width / 2), yscale.scale(values[1]), z + depth / 2);
            facelist.add(new Rectangle2(messages[0] + getFullName() + "" + cat + '\0' + values[0] + "" + values[1], min, max, style));
        }
    }

	protected Style getStyle(String cat, double[] values) {
        Style style = (Style)styles.get(cat);
        if (style == null) {
            style = resolveStyle();
        }
		if (style.getPaint() == null) {
			style.setColor(resolveStyle().getPaint());
        }
		if (style.getPaint() instanceof GradientPaint) {
			double c1 = (values[0] - getMinY()) / (getMaxY() - getMinY());
			double c2 = (values[values.length - 1] - getMinY()) / (getMaxY() - getMinY());
            if (c1 != 0 || c2 != 1) {
                GradientPaint gp = (GradientPaint)style.getPaint();
                Color col1 = ShadablePaintFactory.getColorAt(gp, c1);
                Color col2 = ShadablePaintFactory.getColorAt(gp, c2);
                style.setColor(new GradientPaint(0, 0, col1, 0, 0, col2, gp.isCyclic()));
            }
        }
        return style;
    }

    Collection getCategories() {
        return values.keySet();
    }

    /*
     * Initializes any markers that used String indexes.
     */
    void setCategories(Collection order) {
        this.order = order;
        for (Iterator i = markers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            if (e.getValue().getClass().getComponentType() == (objectArrayType == null ? (objectArrayType = loadClass(messages[3])) : objectArrayType)) {
                Object[] a = (Object[])e.getValue();
                String key = (String)a[0];
                double index = categoryIndex(key);
                if (index == order.size()) {
                    try {
                        index = Double.parseDouble(key);
                    } catch (NumberFormatException ex) { }
                }
                double value = ((Double)a[1]).doubleValue();
                e.setValue(new double[] { index, value });
            }
        }
    }

    void shiftValues(String key, double[] values, double offset) {
        values[0] += offset; values[1] += offset;
        max = Math.max(max, Math.max(values[0], values[1]));
        min = Math.min(min, Math.min(values[0], values[1]));
        for (Iterator e = markers.entrySet().iterator(); e.hasNext(); ) {
            Map.Entry e2 = (Map.Entry)e.next();
            if (key.equals(Array.get(e2.getValue(), 0))) {
                double n = ((Double)Array.get(e2.getValue(), 1)).doubleValue() + offset;
                e2.setValue(new Object[] { Array.get(e2.getValue(), 0), new Double(n) });
            }
        }
    }

    public void setBarLabels(TextStyle labelStyle, NumberFormat labelFormat) {
        if (labelStyle != null) {
            this.labelStyle = new TextStyle(labelStyle);
            this.labelFormat = labelFormat;
            int align = labelStyle.getAlign();
            labelPosition = Align.isTop(align) ? 1.0 : Align.isBottom(align) ? 0.0 : 0.5;
            if (labelPosition == 1.0) {
                if (labelStyle.getPaddingTop() == 0) this.labelStyle.setPaddingTop(2);
            } else if (labelPosition == 0.0) {
                if (labelStyle.getPaddingBottom() == 0) this.labelStyle.setPaddingBottom(2);
            }
            this.labelStyle.setAlign(Align.withCenter(align));
            this.labelStyle.seal();
        } else {
            this.labelStyle = null;
            this.labelFormat = null;
        }
    }    

    public void addMarker(AbstractMarker marker, String category, double value) {
        markers.put(marker, new Object[] { category, new Double(value) });
    }

    private final double categoryIndex(String category) {
        double index = 0.0;
        for (Iterator e = order.iterator(); e.hasNext() && !category.equals(e.next()); ) {
            index++;
        }
        return index;
    }

	protected boolean isBarsAtNoon() {
		Axis axis = getGraph().getAxis(isOnTopAxis() ? Axis.TOP : Axis.BOTTOM);
		return (axis instanceof DateAxis) && ((DateAxis)axis).getBarsAtNoon();
	}

	double getPadMinX() { 
		return isBarsAtNoon() ? 0 : (barBounds[1] - barBounds[0]) / 2;
	}

	double getPadMaxX() {
		return isBarsAtNoon() ? (barBounds[barBounds.length - 1] - barBounds[barBounds.length - 2]) : (barBounds[barBounds.length - 1] - barBounds[barBounds.length - 2]) / 2;
	}

    void drawMarkers(PrimitiveList facelist, double zclosest, double zfurthest, AxisScale xscale, AxisScale yscale, BoundingBox bounds) {
		for (Iterator e = markers.entrySet().iterator(); e.hasNext(); ) {
    		Map.Entry e2 = (Map.Entry)e.next();
			AbstractMarker marker = (AbstractMarker)e2.getKey();
			Object categoryObj = Array.get(e2.getValue(), 0);
            double categoryIndex = (categoryObj instanceof String) ? categoryIndex((String)categoryObj) : ((Double)categoryObj).doubleValue();
            double categoryValue = (barBounds[(int)categoryIndex * 2] + barBounds[(int)categoryIndex * 2 + 1]) / 2;
            double facevalue = ((Double)Array.get(e2.getValue(), 1)).doubleValue();
            marker.setPositionAndTarget(new Point3D(xscale.scale(categoryValue), yscale.scale(facevalue), zclosest - (zfurthest - zclosest) / 50), null);
            if (marker instanceof Marker) ((Marker)marker).applyStyle(Style.unlockedCopy(resolveStyle()));
            facelist.add(marker);
        }
	}

    /*
     * Cached class, loaded by name, compared against the component type of marker values
     */
    static Class objectArrayType;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x31;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i=0,l=chars.length;i<l;i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 103; break;
                case 1: c ^= 101; break;
                case 2: c ^= 33; break;
                case 3: c ^= 12; break;
                default: c ^= 49; break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
