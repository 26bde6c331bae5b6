package org.galteza.graph2;

import static org.galteza.graph2.PngCheck.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What an SVGOutput traces for the parts of a series: box whiskers and dashed lines. */
class SeriesTraceTest {

    private static SVGOutput svg(Graph g) {
        SVGOutput out = new SVGOutput(W, H, Color.white);
        g.draw(out);
        return out;
    }

    /** The traced segments of a group as {x1, y1, x2, y2}, ordered by x1. */
    private static List<double[]> segments(SVGOutput out, String group) {
        List<double[]> list = new ArrayList<>();
        for (String s : out.getTrace(group).split(",")) {
            String[] n = s.split(" ");
            list.add(new double[] {Double.parseDouble(n[0]), Double.parseDouble(n[1]), Double.parseDouble(n[2]), Double.parseDouble(n[3])});
        }
        Collections.sort(list, (a, b) -> Double.compare(a[0], b[0]));
        return list;
    }

    @Test
    void whiskersBelongToTheirBox() {
        AxesGraph g = new AxesGraph();
        BoxWhiskerSeries boxes = new BoxWhiskerSeries("boxes");
        boxes.set("a", 1, 2, 3, 4, 5);
        boxes.set("b", 6, 7, 8, 9, 10);
        g.addSeries(boxes);
        labelAxes(g);
        SVGOutput out = svg(g);
        double[][] y = new double[2][];
        for (int i = 0; i < 2; i++) {
            y[i] = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};
            for (double[] s : segments(out, i == 0 ? "a" : "b"))
                y[i] = new double[] {Math.min(y[i][0], Math.min(s[1], s[3])), Math.max(y[i][1], Math.max(s[1], s[3]))};
        }
        double step = (y[1][0] + y[1][1] - y[0][0] - y[0][1]) / 2; // five units from box a to box b
        for (int i = 0; i < 2; i++)
            assertEquals(0.8, (y[i][1] - y[i][0]) / step, 0.02, "box " + i + " traced from its lowest to its highest point");
    }

    @Test
    void dashesRunOnAcrossTheFacesOfALine() {
        AxesGraph g = new AxesGraph();
        LineSeries line = new LineSeries("line");
        for (int x = 0; x < 4; x++)
            line.set(x, 1);
        Style dashed = new Style(RED);
        dashed.setLineDash(new double[] {10, 3, 3, 3});
        line.setStyle(dashed);
        g.addSeries(line);
        List<Double> dashes = new ArrayList<>();
        double end = Double.NaN;
        for (double[] s : segments(svg(g), "line")) {
            if (s[2] - s[0] > 20)
                continue; // the undashed edges along the line
            if (Math.abs(s[0] - end) < 1e-3) // a dash cut where two faces meet
                dashes.set(dashes.size() - 1, dashes.get(dashes.size() - 1) + s[2] - s[0]);
            else
                dashes.add(s[2] - s[0]);
            end = s[2];
        }
        for (int i = 0; i < dashes.size() - 1; i++) // the last dash is cut by the line's end
            assertEquals(i % 2 == 0 ? 10 : 3, dashes.get(i), 1e-3, "dash " + i + " of " + dashes);
    }
}
