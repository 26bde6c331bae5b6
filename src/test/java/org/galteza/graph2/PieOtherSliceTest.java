package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Slices below the threshold of setOtherSlice are merged into one slice when drawn. */
class PieOtherSliceTest {

    @Test
    void mergedSliceKeepsItsShareOnceDrawn() throws Exception {
        PieGraph pie = new PieGraph();
        pie.set("a", 90);
        pie.set("b", 6);
        pie.set("c", 4);
        pie.setOtherSlice("other", 10);
        PngCheck.draw(pie);
        assertEquals(0.1, pie.getProportion("other"), 1e-6);
        assertEquals(0.9, pie.getProportion("a"), 1e-6);
    }
}
