package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.OrderedSet;

/**
 * An AxesGraph renders a set of {@link Series} objects, using its axes to determine
 * the position and scale of the data.
 */

public class AxesGraph extends Graph {

	public static final int BOTTOMLEFT = 0, BOTTOMRIGHT = 1, TOPLEFT = 2, TOPRIGHT = 3;
	private List<Series> seriesList;
	private Axis[] axes;
	private AffineTransform3D[] transforms;
	private double scaleX = 0, scaleY = 0, offsetX = 0, offsetY = 0;
	private Object backWallPaint;
	private static String[] errorMessages = {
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

	/**
	 * Create a new AxesGraph 
	 */
	public AxesGraph() {
		axes = new Axis[5];
		transforms = new AffineTransform3D[4];
		seriesList = new ArrayList<Series>();
		for (int i =0; i<4; i++) {
			axes[i] = new NullAxis();
			axes[i].setPosition(i);
			axes[i].lock();
			transforms[i] = new AffineTransform3D();
		}
		axes[4] = new NullAxis();
		axes[4].setPosition(4);
		axes[4].lock();
	}

	/**
	 * Add a new series to this graph. The series will be added to the BOTTOMLEFT axis set.
	 * @param series the Series to add
	 * @throws IllegalArgumentException if the Series, or a Series with the same name, was already added to this graph
	 */
	public void addSeries(Series series) {
		addSeries(series, BOTTOMLEFT);
	}

	/**
	 * Add a new series to this graph.
	 * @param series the Series to add
	 * @param position one of {@link #BOTTOMLEFT}, {@link #BOTTOMRIGHT}, {@link #TOPLEFT} or {@link #TOPRIGHT}
	 * @throws IllegalArgumentException if the position is invalid, or if the Series, or a Series with the
	 * same name, was already added to this graph
	 */
	public void addSeries(Series series, int position) {
		if (position<0 || position>3) {
			throw new IllegalArgumentException(errorMessages[4]);
		}
		if (seriesList.contains(series)) {
			throw new IllegalArgumentException(errorMessages[6]);
		}
		for (int i =0; i<seriesList.size(); i++) {
			if (seriesList.get(i).getFullName().equals(series.getFullName())) {
				throw new IllegalArgumentException(errorMessages[5]);
			}
		}
		series.attach(this, position);
		seriesList.add(series);
		assignAxes(series.getAxisIndex(), series);
	}

	/**
	 * Return the Series with the supplied full name, or <code>null</code> if one wasn't found.
	 * A name of the form "parent.child" returns the named sub-series of an {@link AreaSeries}
	 * or composite bar series.
	 * @param name the full name of the Series to return
	 * @see Series#getFullName
	 */
	public Series getSeries(String name) {
		for (int i =0; i<seriesList.size(); i++) {
			if (seriesList.get(i).getFullName().equals(name)) {
				return seriesList.get(i);
			}
		}
		int dot = name.indexOf('.');
		if (dot>0) {
			String rest = name.substring(dot+1);
			name = name.substring(0,dot);
			for (int i =0; i<seriesList.size(); i++) {
				if (seriesList.get(i).getFullName().equals(name)) {
					Series s = seriesList.get(i);
					if (s instanceof AreaSeries) {
						return ((AreaSeries)s).findSeries(rest);
					} else if (s instanceof CompositeBarSeries) {
						return ((CompositeBarSeries)s).findSeries(rest);
					}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Set an axis for rendering. To remove a previously set axis, replace it with a {@link NullAxis}.
	 * @param position one of {@link #BOTTOMLEFT}, {@link #BOTTOMRIGHT}, {@link #TOPLEFT}, {@link #TOPRIGHT}
	 * or 4 for the Z axis
	 * @throws IllegalArgumentException if an invalid position is supplied, if the Axis is a {@link ZAxis}
	 * and the <code>position</code> isn't 4, or if the Axis isn't a {@link ZAxis} or {@link NullAxis}
	 * and the <code>position</code> is 4
	 */
	public void setAxis(int position, Axis axis) {
		if (position<0 || position>4) {
			throw new IllegalArgumentException(errorMessages[8]);
		} else if (position==4 && !(axis instanceof NullAxis) && !(axis instanceof ZAxis)) {
			throw new IllegalArgumentException(errorMessages[7]);
		} else if (position!=4 && axis instanceof ZAxis) {
			throw new IllegalArgumentException(errorMessages[9]);
		}
		axis.setPosition(position);
		axes[position] = axis;
	}

	/**
	 * Return an Axis for rendering.
	 * @param position one of {@link #BOTTOMLEFT}, {@link #BOTTOMRIGHT}, {@link #TOPLEFT}, {@link #TOPRIGHT}
	 * or 4 for the Z axis
	 * @throws IllegalArgumentException if an invalid position is supplied
	 */
	public Axis getAxis(int position) {
		if (position<0 || position>4) {
			throw new IllegalArgumentException(errorMessages[8]);
		}
		return axes[position];
	}

	/**
	 * Set the fill of the back wall of the chart.
	 * @param paint the paint to use - will be filled across the whole backwall
	 * @see #setBackWallPaint(Paint[],Color,int,int,double[])
	 */
	public void setBackWallPaint(Paint paint) {
		backWallPaint = paint;
	}

	/**
	 * Set a pattern of alternating shapes for the back wall of the chart. If no colors and
	 * no outline are supplied, the back wall is removed.
	 * @param colors An array of colors to use as a repeating sequence
	 * @param outline The outline to use for pattern sections, or <code>null</code> for no outline
	 * @param dim0 One of 0, 1, 2 or 3, the axis the pattern is laid out along
	 * @param dim1 The axis which the alternating shapes should be drawn across, or -1 for a
	 * 1-dimensional split across the whole <code>dim0</code> axis. This is treated as -1 if there
	 * is no outline or if the two axes don't represent a surface.
	 * @param secondary Any secondary values to pass to the painter, or <code>null</code> if none available
	 * @throws IllegalArgumentException if <code>dim0</code> is not between 0 and 3
	 */
	public void setBackWallPaint(Paint[] colors, Color outline, int dim0, int dim1, double[] secondary) {
		if ((colors==null || colors.length==0) && outline==null) {
			backWallPaint = null;
		} else {
			if (dim0<0 || dim0>3) {
				throw new IllegalArgumentException(errorMessages[14]+dim0);
			}
			if (outline==null) {
				dim1 = -1;
			} else if ((dim0==2 || dim0==3) && (dim1!=0 && dim1!=1) || (dim0==0 || dim0==1) && (dim1!=2 && dim1!=3)) {
				dim1 = -1;
			}
			backWallPaint = new FaceBuilder(colors, outline, secondary);
			((FaceBuilder)backWallPaint).setAxes(dim0,dim1);
		}
	}

	/**
	 * Set the horizontal scale of this graph by specifying which two values on axis 1
	 * map to which two values on axis 0.
	 * @throws IllegalArgumentException if the two mappings run in opposite directions or are identical
	 */
	public void setHorizontalScale(double y1, double x1, double y2, double x2) {
		y1 = axes[1].scale(y1);
		y2 = axes[1].scale(y2);
		x1 = axes[0].scale(x1);
		x2 = axes[0].scale(x2);
		if ((y2-y1)*(x2-x1)<=0) {
			throw new IllegalArgumentException(errorMessages[13]);
		}
		if (y1>y2) {
			double t=y1; y1=y2; y2=t;
			t=x1; x1=x2; x2=t;
		}
		scaleX = (y2-y1)/(x2-x1);
		offsetX = y1/scaleX-x1;
	}

	/**
	 * @see #setHorizontalScale
	 */
	public void setVerticalScale(double y1, double x1, double y2, double x2) {
		y1 = axes[2].scale(y1);
		y2 = axes[2].scale(y2);
		x1 = axes[3].scale(x1);
		x2 = axes[3].scale(x2);
		if ((y2-y1)*(x2-x1)<=0) {
			throw new IllegalArgumentException(errorMessages[12]);
		}
		if (y1>y2) {
			double t=y1; y1=y2; y2=t;
			t=x1; x1=x2; x2=t;
		}
		scaleY = (y2-y1)/(x2-x1);
		offsetY = y1/scaleY-x1;
	}

	// layout method implementing Graph
	void layout(Output output) {
		if (seriesList.size()==0) {
			return;
		}
		for (int i =0; i<seriesList.size(); i++) {
			Series s = seriesList.get(i);
			if (s.isOnLeftAxis()) {
				axes[2].addSeries(s);
			} else {
				axes[3].addSeries(s);
			}
			if (s.isOnTopAxis()) {
				axes[0].addSeries(s);
			} else {
				axes[1].addSeries(s);
			}
			s.attach(this, s.getAxisIndex());
			if (s instanceof CompositeBarSeries) {
				((CompositeBarSeries)s).refresh();
			}
		}
		boolean hroom=false, vroom=false;
		for (int i =0; i<2; i++) {
			hroom |= axes[i].hasRange();
		}
		for (int i =2; i<4; i++) {
			vroom |= axes[i].hasRange();
		}
		if (hroom && vroom) {
			computeAxisTicks();
			computeScales();
			double[] depths = computeSeriesOffsets(output); // fills in points as a side-effect
			if (Double.isInfinite(depths[depths.length-1])) {
				depths[depths.length-1] = 1;
			}
			if (backWallPaint!=null) {
				renderBackWall(output, depths[depths.length-1]);
			}
			renderSeries(output, depths);
			renderAxes(output, depths[depths.length-1]);
			// Stretch the canvas to match the aspect ratio of the output
			if (!canvas.isUniformScale()) {
				BoundingBox obb = output.getBounds();
				double oheight = obb.getHeight();
				double owidth = obb.getWidth();
				BoundingBox cbb = canvas.getBoundingBoxWithoutText(null);
				if (cbb==null) {
					return;
				}
				double cheight = cbb.getHeight();
				double cwidth = cbb.getWidth();
				if (cheight>cwidth) {
					// Measure again including the text
					BoundingBox gbb = canvas.getBoundingBox(null);
					cheight = gbb.getHeight();
					cwidth = gbb.getWidth();
				}
				double ratio = cwidth/cheight*(oheight/owidth);
				AffineTransform3D t = AffineTransform3D.getScaleInstance(1,ratio,1);
				if (ratio!=0 && ratio==ratio && !Double.isInfinite(ratio)) {
					canvas.transform(t);
				}
			}
		}
	}

	private void assignAxes(int axisIndex, Series s) {
		int[] indexes = new int[] {
				(axisIndex==BOTTOMLEFT || axisIndex==TOPLEFT ? Axis.LEFT : Axis.RIGHT),
				(axisIndex==BOTTOMLEFT || axisIndex==BOTTOMRIGHT ? Axis.BOTTOM : Axis.TOP)
		};
		for (int i =0; i<2; i++) {
			int index = indexes[i];
			if (axes[index].isLocked()) {
				if (s instanceof GeneralBarSeries && i==1) {
					if (!(axes[index] instanceof BarAxis)) {
						axes[index] = new BarAxis();
						axes[index].setPosition(index);
						axes[index].lock();
					}
				} else {
					if (axes[index] instanceof NullAxis) {
						axes[index] = NumericAxis.getIntegerAxis();
						axes[index].setPosition(index);
						axes[index].lock();
					}
					boolean needReformat = (axes[index] instanceof NumericAxis && i==0) ? s.isFloatingY() : s.isFloatingX();
					needReformat = needReformat && ((NumericAxis)axes[index]).isIntegerSteps();
					if (needReformat) {
						((NumericAxis)axes[index]).setFormatter(NumberFormat.getNumberInstance());
					}
				}
			}
		}
	}

	private void computeAxisTicks() {
		for (int i =0; i<2; i++) {
			List<Series> as = Collections.unmodifiableList(axes[i].getSeries());
			boolean hasBars=false;
			for (int j=0; !hasBars && j<as.size(); j++) {
				hasBars |= (as.get(j) instanceof GeneralBarSeries);
			}
			if (hasBars) {
				Collection categories;
				double[] bounds;
				if (axes[i] instanceof BarAxis) {
					BarAxis axis = (BarAxis)axes[i];
					if (axis.getOrder()==null) {
						axis.setOrderUnchecked(new OrderedSet());
					}
					categories = axis.getOrder();
					for (int j =0; j<as.size(); j++) {
						Series s = as.get(j);
						if (s instanceof GeneralBarSeries) {
							categories.addAll(((GeneralBarSeries)s).getCategories());
						}
					}
					bounds = new double[categories.size()*2];
					double v = -0.5;
					for (int j =0; j<bounds.length; j++) {
						bounds[j++] = v;
						bounds[j] = ++v;						
					}
				} else if (axes[i] instanceof DateAxis) {
					DateAxis axis = (DateAxis)axes[i];
					double min=Double.POSITIVE_INFINITY, max=Double.NEGATIVE_INFINITY;
					TreeMap<Double,String> order = new TreeMap<Double,String>();
					for (int j =0; j<as.size(); j++) {
						Series s = as.get(j);
						if (s instanceof GeneralBarSeries) {
							for (String name : (Collection<String>)((GeneralBarSeries)s).getCategories()) {
								try {
									double l = DateAxis.toDouble(axis.getDateFormat().parse(name));
									order.put(new Double(l), name);
									if (l<min) {
										min=l;
									}
									if (l>max) {
										max=l;
									}
								} catch (Exception e) {
									String msg = (axis.getDateFormat() instanceof SimpleDateFormat) ? "" + errorMessages[2] + ((SimpleDateFormat)axis.getDateFormat()).toPattern() + "" : "";
									throw new IllegalArgumentException(errorMessages[0] + name + errorMessages[1] + msg);
								}
							}
						} else { // other series extend the date range
							double min2 = s.getMinX();
							if (min2<min) {
								min = min2;
							}
							double max2 = s.getMaxX();
							if (max2>max) {
								max = max2;
							}
						}
					}
					int barWidth = axis.getBarWidth();
					if (barWidth==0) {
						barWidth = 24*60*60*365;
						if (axis.getShowMonths()) {
							barWidth = 0;
						}
						if (axis.getShowDays()) {
							barWidth = 24*60*60;
						}
						if (axis.getShowHours()) {
							barWidth = 60*60;
						}
						if (axis.getShowMinutes()) {
							barWidth = 60;
						}
						if (axis.getShowSeconds()) {
							barWidth = 1;
						}
					}
					if (barWidth==0) {
						// Months vary in length, so step a day at a time and start a new
						// category whenever the formatted value changes.
						String previous = null;
						List<String> categories2 = new ArrayList<String>();
						List<Double> bounds2 = new ArrayList<Double>();
						for (double l = min; l<=max+24*60*60*32; l+=24*60*60) {
							String name = axis.format(l);
							if (!name.equals(previous)) {
								categories2.add(name);
								bounds2.add(new Double(l));
								previous = name;
							}
						}
						categories2.remove(categories2.size()-1);
						bounds = new double[(bounds2.size()-1)*2];
						for (int j=0; j<bounds2.size(); j++) {
							double d = bounds2.get(j).doubleValue();
							if (j!=0) {
								bounds[j*2-1] = d;
							}
							if (j*2!=bounds.length) {
								bounds[j*2] = d;
							}
						}
						categories = categories2;
					} else {
						categories = new ArrayList<String>(order.size());
						bounds = new double[order.size()*2];
						int j =0;
						for (Map.Entry<Double,String> e : order.entrySet()) {
							categories.add(e.getValue());
							double l = e.getKey().doubleValue();
							bounds[j*2] = l;
							bounds[j*2+1] = l+barWidth;
							j++;
						}
					}
					if (!axis.getBarsAtNoon()) {
						if (barWidth==0) {
							barWidth = 2592000;
						}
						for (int j=0; j<bounds.length; j+=2) {
							bounds[j] -= barWidth/2;
							bounds[j+1] -= barWidth/2;
						}
					}
				} else if (axes[i] instanceof NumericAxis) {
					NumericAxis axis = (NumericAxis)axes[i];
					double min=Double.POSITIVE_INFINITY, max=Double.NEGATIVE_INFINITY;
					TreeSet order = new TreeSet();
					for (int j =0; j<as.size(); j++) {
						Series s = as.get(j);
						if (s instanceof GeneralBarSeries) {
							for (String name : (Collection<String>)((GeneralBarSeries)s).getCategories()) {
								try {
									double l = Double.parseDouble(name);
									if (l<min) {
										min=l;
									}
									if (l>max) {
										max=l;
									}
									order.add(new Double(l));
								} catch (Exception e) {
									throw new IllegalArgumentException(errorMessages[0] + name + errorMessages[3]);
								}
							}
						} else {
							double min2 = s.getMinX();
							if (min2<min) {
								min = min2;
							}
							double max2 = s.getMaxX();
							if (max2>max) {
								max = max2;
							}
						}
					}
					double barWidth = 0;
					if (barWidth==0) {
						if (order.size()==1) {
							barWidth = 1;
						} else {
							// use the smallest gap between two values as the step
							barWidth = Double.POSITIVE_INFINITY;
							double d2 = Double.NaN;
							for (Iterator j = order.iterator(); j.hasNext(); ) {
								double d = ((Double)j.next()).doubleValue();
								if (d2==d2 && d-d2<barWidth) {
									barWidth = d-d2;
								}
								d2 = d;
							}
						}
					}
					List<String> categories2 = new ArrayList<String>();
					for (double l = min; l<max+barWidth/2; l+=barWidth) {
						categories2.add(axis.format(l));
					}
					categories = categories2;
					bounds = new double[categories.size()*2];
					for (int j =0; j<bounds.length; j++) {
						bounds[j++] = min;
						min += barWidth;
						bounds[j] = min;						
					}
					if (barWidth==0) {
						barWidth = 2592000;
					}
					for (int j=0; j<bounds.length; j+=2) {
						bounds[j] -= barWidth/2;
						bounds[j+1] -= barWidth/2;
					}
				} else {
					categories = new OrderedSet();
					for (int j =0; j<as.size(); j++) {
						Series s = as.get(j);
						if (s instanceof GeneralBarSeries) {
							categories.addAll(((GeneralBarSeries)s).getCategories());
						}
					}
					bounds = new double[categories.size()*2];
					double v = -0.5;
					for (int j =0; j<bounds.length; j++) {
						bounds[j++] = v;
						bounds[j] = ++v;						
					}
				}
				for (int j =0; j<as.size(); j++) {
					Series s = as.get(j);
					if (s instanceof GeneralBarSeries && (i==0) == s.isOnTopAxis()) {
						((GeneralBarSeries)s).setCategories(categories);
						((GeneralBarSeries)s).setBounds(bounds);
					}
				}
			}
		}
	}

	private void computeScales() {
		if (axes[2].hasRange() && axes[3].hasRange()) {
			if (scaleY==0) {
				setVerticalScale(
					axes[2].getMinExtent(),
					axes[3].getMinExtent(),
					axes[2].getMaxExtent(),
					axes[3].getMaxExtent()
				);
			}
			if (scaleY<1) {
				offsetY = -offsetY;
				scaleY = 1/scaleY;
				transforms[2] = AffineTransform3D.getScaleInstance(1,scaleY,1);
				transforms[2].concatenate(AffineTransform3D.getTranslateInstance(0,offsetY/scaleY,0));
			} else {
				transforms[3] = AffineTransform3D.getScaleInstance(1,scaleY,1);
				transforms[3].concatenate(AffineTransform3D.getTranslateInstance(0,offsetY,0));
			}
		}
		if (axes[0].hasRange() && axes[1].hasRange()) {
			if (scaleX==0) {
				setHorizontalScale(
					axes[1].getMinExtent(),
					axes[0].getMinExtent(),
					axes[1].getMaxExtent(),
					axes[0].getMaxExtent()
				);
			}
			if (scaleX<1) {
				offsetX = -offsetX;
				scaleX = 1/scaleX;
				transforms[1] = AffineTransform3D.getScaleInstance(scaleX,1,scaleX);
				transforms[1].concatenate(AffineTransform3D.getTranslateInstance(offsetX/scaleX,0,0));
			} else {
				transforms[0] = AffineTransform3D.getScaleInstance(scaleX,1,scaleX);
				transforms[0].concatenate(AffineTransform3D.getTranslateInstance(offsetX,0,0));
			}
		}
	}

	private double[] computeSeriesOffsets(Output output) {
		TransformedScene ts = new TransformedScene(canvas);
		double[] depths = new double[seriesList.size()+1];
		for (int i =0; i<seriesList.size(); i++) {
			Series s = seriesList.get(i);
			AffineTransform3D t = new AffineTransform3D(transforms[s.isOnLeftAxis() ? 2 : 3]);
			t.concatenate(transforms[s.isOnTopAxis() ? 0 : 1]);
			ts.transform(t);
			if (s.hasFiniteRange()) {
				s.drawPoints(ts, depths[i]/t.getScaleZ(), axes[s.isOnTopAxis() ? 0 : 1], axes[s.isOnLeftAxis() ? 2 : 3]);
				s.initAxes(depths[i]/t.getScaleZ(), ts, axes[s.isOnTopAxis() ? 0 : 1], axes[s.isOnLeftAxis() ? 2 : 3]);
			}
			depths[i+1] = depths[i]+s.getPadding()*t.getScaleZ();
			if (axes[4] instanceof ZAxis) {
				((ZAxis)axes[4]).addSegment(s.getFullName(), s.getPadding()*t.getScaleZ());
			}
		}
		return depths;
	}

	private void renderSeries(Output output, double[] depths) {
		TransformedScene ts = new TransformedScene(canvas);
		BoundingBox nbb = ts.getBoundingBox(output);
		for (int i =0; i<seriesList.size(); i++) {
			Series s = seriesList.get(i);
			AffineTransform3D t = new AffineTransform3D(transforms[s.isOnLeftAxis() ? 2 : 3]);
			t.concatenate(transforms[s.isOnTopAxis() ? 0 : 1]);
			ts.transform(t);
			s.drawMarkers(ts, depths[i]/t.getScaleZ(), depths[i+1]/t.getScaleZ(), axes[s.isOnTopAxis() ? 0 : 1], axes[s.isOnLeftAxis() ? 2 : 3], nbb);
			s.drawLines(ts, depths[i]/t.getScaleZ(), depths[i+1]/t.getScaleZ(), axes[s.isOnTopAxis() ? 0 : 1], axes[s.isOnLeftAxis() ? 2 : 3], nbb);
		}
	}

	private double[] computeBounds() {
		double[] bounds = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (int i =0; i<4; i++) {
			if (axes[i].hasRange()) {
				AffineTransform3D at = transforms[i];
				if (i==2 || i==3) {
					Point3D pt = new Point3D(0,axes[i].scale(axes[i].getMinExtent()),0);
					pt.transform(at);
					if (pt.getYCoord()<bounds[1]) {
						bounds[1] = pt.getYCoord();
					}
					pt = new Point3D(0,axes[i].scale(axes[i].getMaxExtent()),0);
					pt.transform(at);
					if (pt.getYCoord()>bounds[3]) {
						bounds[3] = pt.getYCoord();
					}
				} else {
					Point3D pt = new Point3D(axes[i].scale(axes[i].getMinExtent()),0,0);
					pt.transform(at);
					if (pt.getXCoord()<bounds[0]) {
						bounds[0] = pt.getXCoord();
					}
					pt = new Point3D(axes[i].scale(axes[i].getMaxExtent()),0,0);
					pt.transform(at);
					if (pt.getXCoord()>bounds[2]) {
						bounds[2] = pt.getXCoord();
					}
				}
			}
		}
		return bounds;
	}

	private void renderAxes(Output output, double offset) {
		TransformedScene ts = new TransformedScene(canvas);
		boolean zaxisDone = false;
		for (int i =0; i<4; i++) {
			int dimension = i ^ 1;
			if (axes[i].hasRange()) {
				double min = axes[i].getMinExtent(), max = axes[i].getMaxExtent();
				// Extend the axis so it also covers the extent of its paired axis
				if (axes[dimension].hasRange()) {
					AffineTransform3D inverse = transforms[i].createInverse();
					Point3D pt1, pt2;
					if (i==2 || i==3) {
						pt1 = new Point3D(0,axes[dimension].scale(axes[dimension].getMinExtent()),0);
						pt2 = new Point3D(0,axes[dimension].scale(axes[dimension].getMaxExtent()),0);
					} else {
						pt1 = new Point3D(axes[dimension].scale(axes[dimension].getMinExtent()),0,0);
						pt2 = new Point3D(axes[dimension].scale(axes[dimension].getMaxExtent()),0,0);
					}
					pt1.transform(transforms[dimension]);
					pt2.transform(transforms[dimension]);
					pt1.transform(inverse);
					pt2.transform(inverse);
					min = Math.min(min, axes[i].unscale(i==2||i==3 ? pt1.getYCoord() : pt1.getXCoord()));
					max = Math.max(max, axes[i].unscale(i==2||i==3 ? pt2.getYCoord() : pt2.getXCoord()));
				}
				Series s = (Series)axes[i].getSeries().get(0);
				int dim=i==2||i==3 ? (s.isOnTopAxis() ? 0 : 1) : (s.isOnLeftAxis() ? 2 : 3);
				AffineTransform3D t = new AffineTransform3D(transforms[i]);
				t.concatenate(transforms[dim]);
				t.setScaleZ(1);
				ts.transform(t);
				axes[i].layoutAxis(ts,axes[dim],0,offset,min,max,output,this);
				if (!zaxisDone && (i==0||i==1) && axes[4].hasRange()) {
					axes[4].layoutAxis(ts,axes[i],max,max,axes[4].getMinExtent(),axes[4].getMaxExtent(),output,this);
					zaxisDone = true;
				}
			}
		}
	}

	void renderBackWall(Output output, double offset) {
		double[] bounds = computeBounds();
		if (backWallPaint instanceof FaceBuilder) {
			int x = ((FaceBuilder)backWallPaint).getAlongAxis();
			int y = ((FaceBuilder)backWallPaint).getAcrossAxis();
			Axis xa = getAxis(x);
			Axis ya = y==-1 ? null : getAxis(y);
			if (xa instanceof NullAxis || ya instanceof NullAxis) {
				throw new IllegalStateException(errorMessages[11]+xa+" "+ya);
			}
			TransformedScene ts = new TransformedScene(canvas);
			double[] xs = xa.steps(xa.getMinData(), xa.getMaxData());
			xs = xa.clipSteps(xs, xa.getMinExtent(), xa.getMaxExtent());
			int numdim = 3;
			double[] ys;
			if (ya!=null) {
				AffineTransform3D t = new AffineTransform3D(transforms[x]);
				t.concatenate(transforms[y]);
				ts.transform(t);
				ys = ya.steps(ya.getMinData(), ya.getMaxData());
				ys = ya.clipSteps(ys, ya.getMinExtent(), ya.getMaxExtent());
				if (x==1 || x==0) {
					numdim = 2;
				}
			} else {
				ts.transform(transforms[x]);
				if (x!=2 && x!=3) {
					ys = xs;
					xs = new double[] { bounds[1], bounds[3] };
					ya = xa;
					xa = null;
				} else {
					ys = new double[] { bounds[0], bounds[2] };
				}
			}
			((FaceBuilder)backWallPaint).addFaces(ts, offset, xs, ys, xa, ya, errorMessages[10], numdim);
		} else {
			Point3D pt1 = new Point3D(bounds[0],bounds[1],offset);
			Point3D pt2 = new Point3D(bounds[0],bounds[3],offset);
			Point3D pt3 = new Point3D(bounds[2],bounds[3],offset);
			Point3D pt4 = new Point3D(bounds[2],bounds[1],offset);
			Path rect = new Path(errorMessages[10],pt1,pt2,pt3,pt4,new Style((Paint)backWallPaint));
			canvas.add(rect);
		}
	}

	// Add every series to the key
	void attachKey(Key key) {
		for (int i =0; i<seriesList.size(); i++) {
			key.addSeries(seriesList.get(i), null);
		}
	}
	private static char[] toChars(String s) { char[] c = s.toCharArray(); if (c.length==1) c[0]^=0x37; return c; }
	private static String decode(char[] input) { for (int i=0; i<input.length; i++) { input[i] ^= "\u007fc\u0005T7".charAt(i%5); } return (new String(input)).intern(); }
}
