/*
 * Draws a log-scaled left axis over y 0.1..10 to SVG and extracts the text of every tspan with a
 * regular expression. The test then checks that the tick labels include 0.1, 1 and 10 and that
 * none is negative. Reading SVG text gives the label strings exactly, which a pixel check could
 * not.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The tick labels a LogAxis writes, read back from an SVGOutput. */
class LogAxisLabelTest {

    @Test
    void valuesBelowOneAreLabelledAsThemselves() throws Exception {
        AxesGraph g = new AxesGraph();
        // Locale.US fixes the decimal separator, so the value below one is written as "0.1".
        g.setAxis(Axis.LEFT, new LogAxis(new NumericAxis(NumberFormat.getNumberInstance(Locale.US))));
        g.addSeries(AxisPngTest.line("line", new Style(Color.red), 0, 0.1, 1, 1, 2, 10));
        PngCheck.labelAxes(g);
        SVGOutput out = new SVGOutput(PngCheck.W, PngCheck.H, Color.white);
        g.draw(out);
        StringWriter w = new StringWriter();
        out.writeSVG(w, true);
        List<String> labels = new ArrayList<>();
        Matcher m = Pattern.compile(">([^<>]+)</tspan>").matcher(w.toString());
        while (m.find())
            labels.add(m.group(1));
        assertTrue(labels.containsAll(List.of("0.1", "1", "10")), labels.toString());
        // Below 1 the logarithms are negative, but every value on this axis is positive, so no
        // label may start with a minus sign.
        assertTrue(labels.stream().noneMatch(s -> s.startsWith("-")), labels.toString());
    }
}
