/*
 * Holds an x-to-y series sorted by x in a TreeMap and tracks the running x and y extents as set
 * adds points. An infinite y is stored as NaN and left out of the y extents, while a NaN or
 * infinite x is rejected. When a nonzero maxDataPoints is exceeded, getEntries thins the stored
 * map in place: it first drops points that are not local peaks or troughs, then drops points at a
 * regular stride. func interpolates linearly between stored keys and reads the extents that set
 * maintains, so it gives useful results only after points have been added.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LineSeries extends AbstractLineSeries {
  /**
   * Keys are Double x values and values are Double y values, so setting an existing x replaces its
   * y.
   */
  private SortedMap data = new TreeMap();
  /**
   * The extents start at opposite infinities so the first point sets both bounds; minY > maxY
   * means no non-NaN y has been seen yet.
   */
  private double minX,maxX,minY,maxY;

  /**
   * Zero means no limit; setMaxDataPoints accepts only zero or values of 2 or more.
   */
  private int maxDataPoints;

  public LineSeries(String name) {
    super(name);
    minX = Double.POSITIVE_INFINITY;
    maxY = Double.NEGATIVE_INFINITY;
    minY = Double.POSITIVE_INFINITY;
    maxX = Double.NEGATIVE_INFINITY;
  }

  public void set(double x, double y) {
    if (Double.isNaN(x) || Double.isInfinite(x))
      throw new IllegalArgumentException(strings[3]);
    if (Double.isInfinite(y))
      y = Double.NaN;
    // A fractional x such as 2.5 (which casts to 2) marks the series as having floating-point x
    // values.
    if ((x) != (int) x)
      setFloatingPointX();
    if (x < minX)
      minX = x;
    if (x > maxX)
      maxX = x;
    if (!Double.isNaN(y)) {
      if ((y != (int)y) && y==y)
        setFloatingPointY();
      if (y < minY)
        minY = y;
      if (y > maxY)
        maxY = y;
    }
    data.put(new Double(x),new Double(y));
  }

  /**
   * Return a copy of the data as a SortedMap containing the X values (in the keySet)
   * and the Y values (the values of the returned map) as Doubles.
   */
  public SortedMap getData() {
    return new TreeMap(data);
  }

  /**
   * Each extent is merged with the one the superclass reports, so the wider of the two bounds
   * wins.
   */
  double getMaxX() { return Math.max(super.getMaxX(), maxX); }
  double getMinX() { return Math.min(super.getMinX(), minX); }
  double getMaxY() { return Math.max(super.getMaxY(), maxY); }
  double getMinY() { return Math.min(super.getMinY(), minY); }

  /**
   * Thinning removes entries from data itself, so the dropped points are also gone for later calls
   * to getData, func and toString.
   */
  Iterator getEntries() {
    if (maxDataPoints != 0 && data.size()>maxDataPoints) {
      // Remove all points from the data series that aren't at local minima/maxima
      List toremove = new ArrayList(data.size() - maxDataPoints + 5);
      Iterator it = data.entrySet().iterator();
      Map.Entry last = (Map.Entry)it.next();
      Map.Entry cur = (Map.Entry)it.next();
      while(it.hasNext()) {
        Map.Entry next = (Map.Entry)it.next();
        double l = ((Double)last.getValue()).doubleValue();
        double c = ((Double)cur.getValue()).doubleValue();
        double n = ((Double)next.getValue()).doubleValue();
        // The middle point is dropped when it is flat with both neighbours or lies strictly
        // between them; for example, y values 1,2,3 drop the 2, while 1,3,2 keep the 3 as a peak.
        // After a removal, last is kept, so the next test compares against the surviving left
        // neighbour.
        if ((l==c && c==n) || (c>l && c<n) || (c<l && c>n)) {
          toremove.add((Double)cur.getKey());
          cur = next;
        }
        else {
          last = cur;
          cur = next;
        }
      }
      // Removal stops once the limit is reached, so candidates at lower x are dropped first.
      for (int i=0;i<toremove.size() && data.size()>maxDataPoints;i++) {
        Double a = (Double)toremove.get(i);
        data.remove(a);
      }
      
      // We might still have too many points, at which point take every nth point
      while(data.size()>maxDataPoints) {
        // The stride spreads the remaining removals over the series; for example, 10 points with a
        // limit of 6 give 10/4 = 2. The divisor is at least 1 because size exceeds the limit. A
        // stride of 0, or one reaching size-1, falls back to size/4, with a minimum of 1.
        int n = data.size() / (data.size()-maxDataPoints);
        if (n==0 || n>=data.size()-1)
          if ((n = (data.size() >> 2)) < 1)
            n = 1;
        toremove.clear();
        it = data.entrySet().iterator();
        last = (Map.Entry)it.next();
        // i is the 1-based position of cur, starting at 2 for the second entry. At each stride
        // position, the triple last, cur, next is examined, and whichever of last or cur lies
        // strictly between the other two is removed; otherwise next is removed.
        for (int i=2;it.hasNext();i++) {
          cur = (Map.Entry)it.next();
          if ((i%n)!=0)
            last = cur;
          else {
            Map.Entry next = null;
            if (it.hasNext()) {
              next = (Map.Entry)it.next();
              i++;
            }
            // A triple whose next is the final entry is skipped unless nothing has been chosen yet
            // in this pass, so the last point is kept when possible.
            if (next!=null && (it.hasNext() || toremove.isEmpty())) {
              double l = ((Double)last.getValue()).doubleValue();
              double c = ((Double)cur.getValue()).doubleValue();
              double n2 = ((Double)next.getValue()).doubleValue();
              if ((l>c && l<n2) || (l<c && l>n2)) {
                toremove.add((Double)last.getKey());
                last = next;
                continue;
              }
              if ((c>l && c<n2) || (c<l && c>n2)) {
                toremove.add((Double)cur.getKey());
                last = next;
                continue;
              }
              toremove.add((Double)next.getKey());
              last = cur;
            }
          }
        }
        // The outer while repeats strided passes until the size is within the limit.
        for (int i=0;i<toremove.size() && data.size()>maxDataPoints;i++) {
          Double a = (Double)toremove.get(i);
          data.remove(a);
        }
      }
    }
    return data.entrySet().iterator();
  }

  /**
   * Zero disables thinning; 1 or a negative value throws IllegalArgumentException.
   */
  public void setMaxDataPoints(int maxDataPoints) {
    if (maxDataPoints<2 && maxDataPoints!=0)
      throw new IllegalArgumentException(strings[4]);
    this.maxDataPoints = maxDataPoints;
  }

  boolean isFilled() { return true; }
  
  /**
   * Keys are copied in ascending order. The result is 0 when no defined y exists and NaN outside
   * the recorded x range; otherwise an exact key returns its stored y, and a value between keys is
   * interpolated. For example, points (0,0) and (2,4) at x=1 give 0 + (1/2)*4 = 2.
   */
  double func(double x) { // Return the func of this line, as previously plotted
    Double[] d = (Double[])data.keySet().toArray(new Double[0]);
    if (minY > maxY)
      return 0; // no defined point: nothing to stack on
    if (x<minX || x>maxX)
      return Double.NaN;
    for (int i=0;i<d.length-1;i++) {
      double x1 = d[i].doubleValue();
      if (x1==x)
        return ((Double)data.get(d[i])).doubleValue();
      double x2 = d[i+1].doubleValue();
      if (x2==x)
        return ((Double)data.get(d[i+1])).doubleValue();
      if (x>=x1 && x<x2) {
        double y1 = ((Double)data.get(d[i])).doubleValue();
        return y1+((x-x1)/(x2-x1))*(((Double)data.get(d[i+1])).doubleValue() - y1);
      }
    }
    // Reached for a single-point series, where the loop does not run, or for an x at or beyond the
    // last key.
    return ((Double)data.get(d[d.length-1])).doubleValue();
  }

  /**
   * Builds a legend row pairing a size-0 Marker, styled with this series' resolved style, with the
   * series name as Text.
   */
  void addLegendEntry(List l, TextStyle labelstyle) {
    Marker m = new Marker(strings[2],0);
    m.applyStyle(resolveStyle());
    l.add(new Object[] {m, new Text(getName(),labelstyle)});
  }

  /**
   * Collects formatted x and y pairs, each preceded by a space; substring(1) drops the leading
   * space before wrapping the pairs with the name.
   */
  public String toString() {
    String s = "";
    Iterator i = data.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry e = (Map.Entry)i.next();
      double x = ((Number)e.getKey()).doubleValue();
      double y = ((Number)e.getValue()).doubleValue();
      s = new StringBuffer().append(s).append(" ").append(Point3D.format(x)).append("").append(Point3D.format(y)).toString();
    }
    return new StringBuffer().append(strings[0]).append(getName()).append(strings[1]).append((s.length()==0 ? "" : s.substring(1))).append("").toString();
  }

  
  private static char[] keyChars(String param0String) { char[] arr = param0String.toCharArray(); if (arr.length == 1) arr[0] = (char) (arr[0] ^ 0x55); return arr; } private static String unscrambleString(char[] param0ArrayOfchar) { int i = param0ArrayOfchar.length; for (int j = 0; j < i; ) { param0ArrayOfchar[j] = (char) (param0ArrayOfchar[j] ^ (char) ( j % 5 != 1 ? (j % 5 != 0 ? (j % 5 != 3 ? (j % 5 != 2 ? 85 : 110) : 51) : 110) : 9)); j++; }  return (new String(param0ArrayOfchar)).intern(); } private static String[] strings = new String[] { unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")), unscrambleString(keyChars("")) };

}
