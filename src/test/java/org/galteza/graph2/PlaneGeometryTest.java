/*
 * Checks that a Plane built from an unnormalised normal measures true distances, that reflect
 * mirrors a point across a plane in place, and that a Path drops a vertex lying inside a straight
 * run.
 */
package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Planes built from any normal, mirroring across them, and colinear vertices in a flat path. */
class PlaneGeometryTest {

    @Test
    void aPlaneFromADoubledNormalKeepsItsPlace() {
        // The coefficients describe 2z - 2 = 0, that is z = 1. The distance from z = 2 comes out
        // as 1, not 2, so the normal's length of 2 is divided out.
        Plane plane = new Plane(0, 0, 2, -2);
        assertEquals(0, plane.side(new Point3D(0, 0, 1)), "z=1 lies on the plane");
        assertEquals(1.0, plane.signedDistance(new Point3D(0, 0, 2)), 1e-9);
    }

    @Test
    void reflectMirrorsAPointAcrossThePlane() {
        Plane plane = new Plane(new Vector3D(0, 0, 1), new Point3D(0, 0, 1));
        Point3D p = new Point3D(2, 3, 4);
        // reflect changes p itself: z = 4 lies 3 above the plane z = 1, so it moves to 1 - 3 = -2.
        plane.reflect(p);
        assertEquals(new Point3D(2, 3, -2), p, "mirrored: " + p.getZCoord());
    }

    @Test
    void colinearVerticesInACoordinatePlaneAreMerged() {
        Point3D[] points = { new Point3D(0, 0), new Point3D(1, 0), new Point3D(3, 0), new Point3D(3, 1) };
        // (0,0), (1,0) and (3,0) lie on one line, so (1,0) is merged away, leaving 3 vertices.
        assertEquals(3, new Path("flat", points, new Style(Color.red)).getVertexCount());
    }
}
