/*
 * Divides each bar slot among the member series so their bars sit side by side within the slot.
 */
package org.galteza.graph2;

import java.util.Iterator;

/**
 * A subclass of {@link CompositeBarSeries} which displays the data as separate, adjacent bars set side by side.
 */
public class MultiBarSeries extends CompositeBarSeries {
  
  public MultiBarSeries(String name) {
    super(name);
  }
  
  public void setBarWidth(double width) {
    this.barwidth = width;
  }
  
  /**
   * bars holds start/end pairs. Each series gets an equal share of barwidth times the slot, offset
   * after a centring margin. For example, slot 0–10 with barwidth 0.8 and 2 series gives a margin
   * of 1 and a width of 4 each, so the spans are 1–5 and 5–9.
   */
  void setBounds(double[] bars) {
    super.setBounds(bars);
    int total = seriesset.size();
    int i=0;
    for (Iterator it=seriesset.iterator();it.hasNext();i++) {
      GeneralBarSeries series = (GeneralBarSeries)it.next();
      double[] lbars = new double[bars.length];
      for (int j=0;j<bars.length; j+=2) {
        double margin = ((bars[j+1]-bars[j]) * (1 - barwidth)) / 2;
        double eachwidth = ((bars[j+1]-bars[j]) / total) * barwidth;
        lbars[j] = bars[j] + margin + (eachwidth * i);
        lbars[j+1] = lbars[j] + eachwidth;
      }
      series.setBounds(lbars);
    }
  }
}
