/*
 * Checks that a rotated TransformedScene reports its bounds in the coordinates of its content, not
 * of the rotated result.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.galteza.util.AffineTransform3D;
import org.junit.jupiter.api.Test;

/** The bounds a TransformedScene reports are in the coordinates of what was added to it. */
class TransformedSceneTest {

    @Test
    void boundsOfARotatedSceneEncloseItsContent() {
        TransformedScene scene = new TransformedScene(new Canvas());
        scene.transform(AffineTransform3D.getZRotationInstance(Math.PI / 4));
        Point3D low = new Point3D(0, 0, 0), high = new Point3D(10, 10, 0);
        scene.add(new Path("square", low, new Point3D(10, 0, 0), high, new Point3D(0, 10, 0), new Style(Color.red)));
        // Turned 45° about z, the square would span x from about -7.07 to 7.07, so a box that
        // holds x = 10 shows the bounds are untransformed.
        BoundingBox box = scene.getBoundingBox(null);
        assertTrue(box.contains(new BoundingBox(low, high)), box.toString());
    }
}
