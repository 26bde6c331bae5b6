/*
 * Checks three layout and style rules. Pie labels on slices too thin to separate by angle must end
 * up with non-intersecting bounding boxes after drawing. A Text on a sealed TextStyle takes its
 * rotation from its transformed endpoints without changing the shared style. A Marker with no
 * style of its own leaves the series style unchanged and still open to change.
 */
package org.galteza.graph2;

import static org.galteza.graph2.PngCheck.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.galteza.util.AffineTransform3D;
import org.junit.jupiter.api.Test;

/** Pie labels kept apart by the overlap resolver, and the styles that markers and texts take. */
class MarkerLayoutTest {

    @Test
    void labelsOfThinSlicesAreStackedApart() throws Exception {
        PieGraph pie = new PieGraph();
        pie.set("big", 1000);
        Marker[] labels = new Marker[3];
        for (int i = 0; i < labels.length; i++) {
            // Beside the 1000 slice, each 1 slice covers 360/1003, about 0.36 degrees, so the
            // labels placed by angle alone would pile up.
            pie.set("s" + i, 1); // the labels' angles differ by less than a degree
            labels[i] = new Marker("m" + i, "", 1, new Point3D(0, 0), new Style(RED), new double[] {0, 0, 30, 10});
            pie.addLabel("s" + i, labels[i], 1.2, null);
        }
        ImageOutput out = new ImageOutput(W, H);
        pie.draw(out);
        for (int i = 0; i < labels.length; i++)
            for (int j = i + 1; j < labels.length; j++)
                assertNull(labels[i].getBoundingBox(out).intersection(labels[j].getBoundingBox(out)), "labels " + i + " and " + j + " overlap");
    }

    @Test
    void aTextOnASealedStyleTurnsWithItsEndpoints() {
        TextStyle sealed = text();
        sealed.seal();
        Text label = new Text("slice", new Point3D(0, 0), sealed);
        label.setEndpoints(new Point3D(0, 0), new Point3D(10, 10));
        Canvas canvas = new Canvas();
        canvas.add(label);
        canvas.transform(AffineTransform3D.getScaleInstance(2, 2, 1));
        // The sealed style may be shared by many texts, so the rotation must be kept on the Text
        // itself. A uniform scale keeps the 45 degree slope of the endpoints.
        assertEquals(0, sealed.getRotate(), "the shared style is left as it was");
        assertEquals(315, label.getRotation(), 1e-3, "turned along the line from (0,0) to (20,20)");
    }

    @Test
    void aMarkerWithoutAStyleLeavesTheSeriesStyleAlone() {
        Style series = thick(RED);
        Marker marker = new Marker("m", "", 1, new Point3D(0, 0), null, new double[] {0, 0, 10, 10});
        marker.applyStyle(series);
        assertEquals(3, series.getLineThickness());
        // If applyStyle had sealed the series style, this call would be refused and the test would
        // fail.
        series.setLineThickness(2); // still open to change
    }
}
