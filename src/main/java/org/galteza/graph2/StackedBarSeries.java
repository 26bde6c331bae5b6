package org.galteza.graph2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A composite series that stacks the individual bar series
 * one on top of another.
 */
public class StackedBarSeries extends CompositeBarSeries {

    /**
     * Construct a new StackedBarSeries
     */
    public StackedBarSeries(String name) {
        super(name);
    }

    void refresh() {
        Map largesttotals = new HashMap();
        for (Iterator e = seriesset.iterator();e.hasNext();) {
            GeneralBarSeries bs = (GeneralBarSeries)e.next();
            for (Iterator f = bs.getValues().entrySet().iterator();f.hasNext();) {
                Map.Entry me = (Map.Entry)f.next();
                String k = (String)me.getKey();
                double[] v = (double[])me.getValue();
                                                        // Bars starting below zero use the running
                                                        // total at index 1, all others index 0
                int n = v[0] < 0 ? 1:0;
                double[] totals = (double[])largesttotals.get(k);
                if (totals == null) {
                    totals = new double[2];
                    largesttotals.put(k,totals);
                }
                double delta = v[1-n] - v[n];
                bs.shiftValues(k,v,totals[n]);
                totals[n] += delta;
            }
        }
    }

    void setBounds(double[] range) {
        super.setBounds(range);
        for (Iterator e = seriesset.iterator();e.hasNext();) {
            GeneralBarSeries bs = (GeneralBarSeries)e.next();
            bs.setBounds(range);
        }
    }
}
