/*
 * Holds a polygon or line segment as an array of cloned 3D points, plus a private copy of its
 * Style whose attribute bits mark, edge by edge, whether a border is drawn. Every constructor and
 * transform runs simplify, which drops duplicate and colinear vertices while keeping those bits
 * aligned with the edges. The normal, plane and bounding box are computed lazily and cleared on
 * transform. split uses the side mask against a cutting plane to cut the polygon into two new
 * Paths. draw either fills the polygon, shaded by the light where that applies, or draws a single
 * line when the polygon is seen edge-on.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.galteza.util.AffineTransform3D;
import org.galteza.util.ShadablePaintFactory;
import org.galteza.util.SparseArray;
import org.galteza.util.SuperBitSet;

/**
 * Internal class, representing a planar polygon, that is, a series of
 * coplanar straight lines between any number of points.
 */
// Note that this class allows the construction of Path-objects that contain only
// colinear points, meaning that computeNormal() may fail.
class Path extends Drawable {

    /**
     * After each simplify its length matches vertexCount; edge i runs from vertex i to vertex
     * (i+1) mod vertexCount, which closes the polygon.
     */
    private Point3D[] vertices;
    private int vertexCount;
    /**
     * Computed lazily by computeNormal and reset to null by transform, like plane and boundingBox.
     */
    private Vector3D normal;
    private Plane plane;
    private BoundingBox boundingBox;
    /**
     * Per-path copy of the caller's style; its attribute bits are indexed by edge.
     */
    protected Style graphicstyle;

    /**
     * Text fragments for exceptions, diagnostics and the names of split pieces, built once at
     * class load.
     */
    private static String[] strings = new String[]{
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
        decode(xorChars("")),
    };

    /**
     * Create a new path object through copies of the given points.
     * Throws IllegalArgumentException if no points are given, and
     * NullPointerException if the style is null.
     */
    Path(String name, Point3D[] points, Style style) {

        if (points.length == 0)
            throw new IllegalArgumentException(strings[3]);
        if (style == null)
            throw new NullPointerException(strings[4]);

        setName(name);
        // Copies the style so the caller's object isn't shared; when simplify must change the edge
        // bits it replaces this copy with another and locks it again.
        graphicstyle = Style.unlockedCopy(style);
        graphicstyle.lock();

        vertexCount = points.length;
        vertices = new Point3D[vertexCount];
        for (int i = 0; i < vertexCount; i++)
            vertices[i] = (Point3D) (points[i].clone());
        simplify();
    }

    Path(String name, Point3D startpoint, Point3D endpoint, Style style) {

        // A segment needs two distinct ends; split relies on this exception to discard zero-length
        // pieces.
        if (startpoint.equals(endpoint)) 
            throw new IllegalArgumentException(strings[21]+name+strings[20]+startpoint);
        if (style == null)
            throw new NullPointerException(strings[4]);

        setName(name);
        graphicstyle = Style.unlockedCopy(style);

        vertexCount = 2;
        vertices = new Point3D[vertexCount];
        vertices[0] = (Point3D) startpoint.clone();
        vertices[1] = (Point3D) endpoint.clone();
        simplify();
    }

    Path(String name, Point3D v1, Point3D v2, Point3D v3, Point3D v4, Style style) {

        if (style == null)
            throw new NullPointerException(strings[4]);

        normal = null;
        plane = null;
        setName(name);
        graphicstyle = Style.unlockedCopy(style);

        vertexCount = 4;
        vertices = new Point3D[vertexCount];
        vertices[0] = (Point3D) v1.clone();
        vertices[1] = (Point3D) v2.clone();
        vertices[2] = (Point3D) v3.clone();
        vertices[3] = (Point3D) v4.clone();
        simplify();
    }

    Style getStyle() {
        return graphicstyle;
    }

    Point3D getVertex(int i) {
        return vertices[i];
    }

    /**
     * Removes superfluous vertices, keeping the edge attributes in step:
     *
     *   step 1: if a vertex is the same as the previous, drop it
     *   step 2: if a vertex is colinear between its neighbours, replace
     *               it with the next one.
     *   step 3: if the last vertex equals the first, drop it.
     */
    private void simplify() {
        try {
            // Working buffer, sized for the case where no vertex is dropped.
            Point3D[] newVertices = new Point3D[vertexCount];
            int newVerticeCount = 0;
            int i= 0;

            /*--- Step 1 ---*/
            newVertices[newVerticeCount++]= vertices[i++];
            // The edge bits are copied and sized to the original vertex count, so they can be cut
            // in step with dropped vertices.
            SuperBitSet attribs = new SuperBitSet(graphicstyle.getAttributes());
            attribs.resize(vertexCount);
            boolean ok;
            while (i<vertexCount) {
                // For A, A, B the second A gives ok false, so it is skipped and its edge bit is
                // cut.
                ok = !(vertices[i].equals(newVertices[newVerticeCount-1]));

                /*--- Step 2 ---*/
                if (ok && newVerticeCount>1) {
                    // For A(0,0,0), B(1,0,0), C(2,0,0), at C the edges AB and BC are parallel, so
                    // B is overwritten by C and the buffer holds A, C.
                    if (
                        new Vector3D(
                            newVertices[newVerticeCount-2],
                            newVertices[newVerticeCount-1]
                        )
                        .isParallelTo(
                            new Vector3D(
                                newVertices[newVerticeCount-1],
                                vertices[i]
                            )
                        )
                    ) {
                        newVertices[newVerticeCount-1] = vertices[i];
                        ok = false;
                    }
                }

                if (ok)
                    newVertices[newVerticeCount++]= vertices[i];
                else
                    attribs.cut(newVerticeCount-1, newVerticeCount);
                ++i;
            }

            // Step 3: remove duplicated points that wrap the ends
            if (newVertices[0].equals(newVertices[newVerticeCount-1])) {
                attribs.resize(attribs.size()-1);
                --newVerticeCount;
            }

            // Reallocates only when something was dropped; otherwise the original array stays.
            if (newVerticeCount!=vertexCount) {
                vertices = new Point3D[newVerticeCount];
                System.arraycopy(newVertices, 0, vertices, 0, newVerticeCount);
                vertexCount = newVerticeCount;
            }

            // A new Style is built instead of changing the current one, because it may be locked;
            // the lock state is carried over.
            if (!attribs.equals(graphicstyle.getAttributes())) {
                boolean locked = graphicstyle.isLocked();
                graphicstyle = new Style(graphicstyle);
                graphicstyle.setAttributes(attribs);
                if (locked)
                    graphicstyle.lock();
            }
        } catch (RuntimeException e) {
            System.err.println(this);
            throw e;
        }
    }

    int getVertexCount() {
        return vertexCount;
    }

    /* True if this path and the other have an edge in common,
     * traversed in either direction.
     */
    boolean sharesEdge(Path other) {
        // Tries every pair of vertices, then checks the next vertex here against both the next and
        // the previous vertex there, so an edge matches in either direction, closing edges
        // included through the modulo.
        for (int i = 0; i < vertexCount; i++)
            for (int j = 0; j < other.vertexCount; j++)
                if (vertices[i].equals(other.vertices[j])
                    && (vertices[(i+1)%vertexCount].equals(other.vertices[(j+1)%other.vertexCount])
                        || vertices[(i+1)%vertexCount].equals(other.vertices[(j+other.vertexCount-1)%other.vertexCount])))
                    return true;
        return false;
    }

    /* A Path is considered 'empty' if has fewer than two vertices
     */
    boolean isEmpty() {
        return vertexCount < 2;
    }

    public boolean equals(Object obj) {
        // Vertices must match in the same order from the same start, so a rotated or reversed copy
        // of the polygon is not equal.
        if (obj instanceof Path) {
            Path p = (Path)obj;
            if (vertexCount != p.vertexCount)
                return false;
            for (int i = 0; i < vertexCount; i++)
                if (!vertices[i].equals(p.vertices[i]))
                   return false;
            return true;
        }
        return false;
    }

    void transform(AffineTransform3D matrix) {
        // getFlags and centroid are inherited from Drawable.
        int flags = getFlags();
        // The centroid-based branch runs only when some flag is set and the matrix type has the
        // TYPE_GENERAL_SCALER bit.
        if (flags != 0 && (matrix.getType() & AffineTransform3D.TYPE_GENERAL_SCALER) != 0) {
            // Moves the centroid by the full matrix and records the vectors that carry points from
            // the old centroid to the origin and from the origin to the new centroid.
            Vector3D toOrigin = new Vector3D(centroid, new Point3D(0.0, 0.0, 0.0));
            centroid.transform(matrix);
            Vector3D fromOrigin = new Vector3D(new Point3D(0.0, 0.0, 0.0), centroid);
            // the flags tie the scale of one axis to that of another,
            // and the vertices are scaled about the centroid
            matrix = new AffineTransform3D(matrix);
            // the translation is already in fromOrigin
            matrix.setTranslateX(0.0); matrix.setTranslateY(0.0); matrix.setTranslateZ(0.0);
            // The overrides run in this order, so later ones win: with flags 4 and 8 both set, Y
            // first takes X's scale and then Z's.
            if ((flags & 4) != 0)
                matrix.setScaleY(matrix.getScaleX());
            if ((flags & 0x10) != 0)
                matrix.setScaleZ(matrix.getScaleX());
            if ((flags & 1) != 0)
                matrix.setScaleX(matrix.getScaleY());
            if ((flags & 0x20) != 0)
                matrix.setScaleZ(matrix.getScaleY());
            if ((flags & 2) != 0)
                matrix.setScaleX(matrix.getScaleZ());
            if ((flags & 8) != 0)
                matrix.setScaleY(matrix.getScaleZ());
            // Each vertex is shifted so the old centroid sits at the origin, transformed there,
            // then shifted onto the new centroid; under a pure scale sx, a vertex 1 unit right of
            // the centroid ends up sx units right of the new one.
            for (int i = 0; i < vertexCount; i++) {
                vertices[i].translate(toOrigin);
                vertices[i].transform(matrix);
                vertices[i].translate(fromOrigin);
            }
        } else {
            for (int i = 0; i < vertexCount; i++)
                vertices[i].transform(matrix);
            // In this branch the centroid is optional and is moved only if present.
            if (centroid != null)
                centroid.transform(matrix);
        }
        // A transform can make vertices coincide or line up, so the polygon is simplified again
        // before the caches are cleared.
        simplify();
        normal = null;
        plane = null;
        boundingBox = null;
    }

    public String toString() {
        new DecimalFormat(strings[17]);
        String s = strings[18]+vertexCount+" "+getName()+strings[19];
        for (int i = 0; i < vertexCount; i++)
            s = s + vertices[i] + " ";
        return s+"";
    }

    void draw(Output output, Graph graph) {
        double normalAngle;
        try {
            // A path with no usable normal is skipped rather than aborting the whole render.
            normalAngle = getNormalAngle();
        } catch (IllegalStateException e) {
            return;
        }
        // True when the normal is within 1 degree of perpendicular to Vector3D.ABOVE; such a
        // polygon is drawn only as a line between its first two vertices.
        boolean planar = (Math.abs(90.0 - normalAngle) < 1.0);

        // A GradientPaint is re-anchored to the first two vertices
        Paint paint = graphicstyle.getPaint();
        if (paint instanceof GradientPaint) {
            // The gradient keeps its colors and cyclic flag but now runs from vertex 0 to vertex 1
            // in x and y.
            paint = new GradientPaint(
                (float)vertices[0].getXCoord(),
                (float)vertices[0].getYCoord(),
                ((GradientPaint)paint).getColor1(),
                (float)vertices[1].getXCoord(),
                (float)vertices[1].getYCoord(),
                ((GradientPaint)paint).getColor2(),
                ((GradientPaint)paint).isCyclic());

        }
        // Only filled polygons are shaded.
        if (vertexCount > 2 && !planar && paint != null && !isHidden())
            paint = shade(graph, paint);
        if (paint != null)
            output.setPaint(paint);
        output.setLineStyle(graphicstyle.getLineThickness(), graphicstyle.getLineDash());
        // Segments and edge-on polygons draw one line from vertex 0 to vertex 1; other polygons
        // are filled, then bordered.
        if (!(vertexCount > 2 && !planar)) {
            if (paint != null)
                output.addPathPoint(getName(), vertices[0], vertices[1]);
        } else {
            if (paint != null)
                output.fillPolygon(getName(), vertices, vertexCount);
            Color borderColor = graphicstyle.getBorderColor();
            if (borderColor != null) {
                output.setPaint(borderColor);
                for (int i = 0; i < vertexCount; i++) {
                    // Bit i decides whether edge i, from vertex i to the next with wraparound,
                    // gets a border.
                    if (graphicstyle.getAttributes().get(i))
                        output.addPathPoint(null, vertices[i], vertices[(i+1)%vertexCount]);
                }
            }
        }
    }

    boolean isHidden() {
        return graphicstyle == Style.NONE;
    }


    int sideMask(Plane cutplane) {
        // Identity test: when split gets this path's own cached plane object, the result 0 leaves
        // both slots null.
        if (cutplane==plane) {
            return 0;
        }
        int side = 0;
        // ORs the side codes of all vertices; split reads 1 and 2 as wholly on one side and 3 as
        // straddling the plane.
        for (int i = 0; i < vertexCount; i++)
            side |= cutplane.side(vertices[i]);
        return side;
    }

    Drawable[] split(Plane cutplane) {
        Path[] split = new Path[2];
        split[0] = split[1] = null;
        int side = sideMask(cutplane);
        // A mask of 0 matches no branch, so both slots stay null.
        if (side == 1)
            split[0] = this;
        else if (side == 2)
            split[1] = this;
        else if (side == 3) {
            Point3D newPt1 = null;
            Point3D newPt2 = null;
            int start1=0,start2=0,i=0;
            if (vertexCount == 2) {
                // A segment has one crossing, which splits it into a start-to-cut piece and a
                // cut-to-end piece, placed by the side of the start vertex.
                newPt1 = cutplane.intersect(vertices[0], vertices[1]);
                if (newPt1.equals(vertices[0]) && newPt1.equals(vertices[1]))
                    throw new IllegalStateException(strings[7]);
                if (cutplane.side(vertices[0])==1) {
                    // When the cut falls on an endpoint one piece has zero length, its constructor
                    // throws, and that slot stays null.
                    try { split[0] = new Path(getName()+'\0'+strings[13],
                            vertices[0], newPt1, graphicstyle);
                    } catch (IllegalArgumentException intentionallyIgnored) {
                    }
                    try { split[1] = new Path(getName()+'\0'+strings[5],
                            newPt1, vertices[1], graphicstyle);
                    } catch (IllegalArgumentException intentionallyIgnored) {
                    }
                } else {
                    try { split[1] = new Path(getName()+'\0'+strings[13],
                            vertices[0], newPt1, graphicstyle); 
                    } catch (IllegalArgumentException intentionallyIgnored) {
                    }
                    try { split[0] = new Path(getName()+'\0'+strings[5],
                            newPt1, vertices[1], graphicstyle);
                    } catch (IllegalArgumentException intentionallyIgnored) {
                    }
                }
            } else {
                // Finds the first edge among 0..n-2 that the plane crosses; afterwards start1 is
                // one past that edge's first vertex.
                while (i<vertexCount-1 && newPt1==null) {
                    newPt1 = cutplane.intersect(vertices[i], vertices[(i+1)%vertexCount]);
                    ++i;
                }
                start1 = i;
                // If intersect returned the very vertex object, that vertex is skipped so the
                // second search doesn't find the same crossing again.
                start2 = start1+((newPt1==vertices[start1])?1:0);
                i=start2;
                // The second search may include the closing edge from the last vertex back to
                // vertex 0.
                while (i<vertexCount && newPt2==null) {
                    newPt2 = cutplane.intersect(vertices[i], vertices[(i+1)%vertexCount]);
                    ++i;
                }
                start2 = i;

                if (newPt2==null) {
                    // With only one crossing found, the plane is reflected with newPt1 and the
                    // mask recomputed; if all vertices then lie on one side the whole path goes
                    // there, otherwise the state is printed and an IllegalStateException is
                    // thrown.
                    cutplane.reflect(newPt1);
                    side = sideMask(cutplane);
                    if (side == 1) {
                        split[0] = this;
                        return split;
                    } else if (side == 2) {
                        split[1] = this;
                        return split;
                    } else {
                        System.err.println(strings[11]+start1+strings[10]+newPt1);
                        System.err.println(strings[12]+start2+strings[10]+newPt2);
                        for (int j=0;j<vertexCount;j++) {
                            System.err.println(strings[16]
                                +j+strings[6]
                                +vertices[j].getXCoord()
                                +""
                                +vertices[j].getYCoord()
                                +""
                                +vertices[j].getZCoord()
                                +strings[8]
                                +cutplane.signedDistance(vertices[j]));
                        }
                        System.err.println(strings[9]+cutplane);
                        throw new IllegalStateException(strings[15]+this+strings[14]+cutplane);
                    }
                }
                // Turns both into the index of the first vertex of each cut edge.
                --start1;
                --start2;
                // the plane cuts the edges start1..start1+1 and start2..start2+1;
                // pts1 and pts2 are the polygons on either side of it

                List pts1 = new ArrayList();
                // A square v0..v3 cut across edges 0-1 and 2-3 gives start1 = 0 and start2 = 2, so
                // pts1 is v0, P1, P2, v3 and pts2 is P1, v1, v2, P2.
                for (i=0; i<=start1; i++)
                    pts1.add(vertices[i]);
                pts1.add(newPt1);
                pts1.add(newPt2);
                for (i=start2+1; i<vertexCount; i++)
                    pts1.add(vertices[i]);

                List pts2 = new ArrayList();
                pts2.add(newPt1);
                for (i=start1+1; i<=start2; i++)
                    pts2.add(vertices[i]);
                pts2.add(newPt2);

                Style style1 = new Style(graphicstyle);
                Style style2 = new Style(graphicstyle);
                // A new one-bit set supplies the bit for the new edge along the cut line in each
                // piece.
                SuperBitSet otherAttribs = new SuperBitSet(1);
                SuperBitSet attribs1 = graphicstyle.getAttributes();
                // Bits start1..start2 belong to the edges that pts2 keeps in whole or in part; in
                // the square example this is copy(0, 3), for edges 0, 1 and 2.
                SuperBitSet attribs2 = attribs1.copy(start1, start2+1);

                // Drops the bits of edges that went wholly to pts2 and inserts the cut-edge bit
                // after edge start1, so in the example pts1's edges read 0, cut, 2, 3.
                attribs1.cut(start1+1, start2);
                attribs1.paste(otherAttribs, start1+1);

                // pts2's closing edge runs from P2 back to P1 along the cut, so its bit goes last.
                attribs2.paste(otherAttribs, attribs2.size());
                style1.setAttributes(attribs1);
                style2.setAttributes(attribs2);
                // The piece that holds vertex start1 goes to the slot for that vertex's side, and
                // the other piece goes to the opposite slot.
                if (cutplane.side(vertices[start1])==1) {
                    split[0] = new Path(getName()+'\0'+strings[13],
                       (Point3D[])pts1.toArray(new Point3D[0]), style1);
                    split[1] = new Path(getName()+'\0'+strings[5],
                       (Point3D[])pts2.toArray(new Point3D[0]), style2);
                } else {
                    split[1] = new Path(getName()+'\0'+strings[5],
                       (Point3D[])pts1.toArray(new Point3D[0]), style1);
                    split[0] = new Path(getName()+'\0'+strings[13],
                       (Point3D[])pts2.toArray(new Point3D[0]), style2);
                }
            }
        }
        return split;
    }


    /**
     * Compute the normal given the vertices. If the polygon's points are
     * colinear, it is ill-defined and an IllegalStateException is thrown.
     */
    private Vector3D computeNormal() {
        if (isEmpty()) {
            System.out.println(this);
            throw new IllegalStateException(strings[1]+getName()+strings[0]);
        }
        // Cached after the first success; transform clears it.
        if (normal == null) {
            if (vertexCount > 2) {
                // use the first pair of non-parallel edges to define the normal
                for (int i = 0; normal==null && i < vertexCount-2; i++) {
                    int j = 1;
                    // Edge vectors are normalized so that equals detects edges pointing the same
                    // way.
                    Vector3D v1 = new Vector3D(vertices[i], vertices[i+1]);
                    Vector3D v2 = new Vector3D(vertices[i+1], vertices[i+2]);
                    v1.normalize();
                    v2.normalize();
                    while (v1.equals(v2) && j < vertexCount) {
                        ++j;
                        v2 = new Vector3D(vertices[j],vertices[(j+1)%vertexCount]);
                        v2.normalize();
                    }
                    if (j==vertexCount) {
                        /* Case: all edges are parallel. Use the first edge
                         * and an offset point to get a normal anyway.
                         */
                        int index = (vertices[0].getZCoord()<vertices[1].getZCoord())?0:1;
                        v1 = new Vector3D(vertices[1-index], vertices[index]);
                        v2 = new Vector3D(vertices[index],new Point3D(
                                        vertices[index].getXCoord()+10,
                                        vertices[index].getYCoord()+10,
                                        vertices[index].getZCoord()+10));
                    }

                    // A failing cross product leaves normal null, and the loop moves on to the
                    // next starting edge.
                    try {
                        normal = Vector3D.cross(v1, v2);
                    } catch (Throwable markIllegal) {}
                }
            } else if (vertexCount == 2) {
                // A segment has no plane of its own, so its normal is taken perpendicular to the
                // segment and to the (10, 10, 10) offset from its lower-z end.
                int index = (vertices[0].getZCoord()<vertices[1].getZCoord())?0:1;
                normal = Vector3D.cross(
                        new Vector3D(vertices[1-index], vertices[index]),
                        new Vector3D(vertices[index],new Point3D(
                                vertices[index].getXCoord()+10,
                                vertices[index].getYCoord()+10,
                                vertices[index].getZCoord()+10)));
            }

            // Reached when every attempt failed; draw catches this and skips the path.
            if (normal==null) {
                throw new IllegalStateException(strings[2]+this);
            }
        }
        return normal;
    }

    /**
     * Returns the plane this path lies in.
     */
    Plane getPlane() {
        if (plane == null) {
            // Plane through vertex 0 with the computed normal; sideMask compares against this same
            // object by identity.
            plane = new Plane(computeNormal(), vertices[0]);
        }
        return plane;
    }

    BoundingBox getBoundingBox(Output output) {
        if (boundingBox == null)
            boundingBox = new BoundingBox(vertices);
        return boundingBox;
    }

    private double getNormalAngle() {
        Vector3D normal = computeNormal();
        // Angle between Vector3D.ABOVE and the normal, which draw uses to spot edge-on polygons.
        return Vector3D.ABOVE.angleTo(normal);
    }

    /** Compute the centroid, the average of the vertex coordinates.
     */
    Point3D getCentroid() {
        // Recomputed on every call; for (0,0,0), (2,0,0), (2,2,0), (0,2,0) it gives (1,1,0).
        double x = 0.0, y = 0.0, z = 0.0;
        for (int i = 0; i < vertexCount; i++) {
            x += vertices[i].getXCoord();
            y += vertices[i].getYCoord();
            z += vertices[i].getZCoord();
        }
        return new Point3D((x/vertexCount),(y/vertexCount),(z/vertexCount));
    }

    private Paint shade(Graph graph, Paint paint) {
        // Shading needs a nonzero light level and a fixed style; otherwise the paint is returned
        // unchanged.
        if (paint != null && graph.getLightLevel() != 0 && graphicstyle.isFixed()) {
            Vector3D normal = computeNormal();
            double angle = graph.getLightVector().angleTo(normal);
            // Only faces turned more than 91 degrees from the light vector are darkened.
            if (angle > 91) {
                // The key is negative and truncated toward zero: at an angle of 120 with light
                // level 100 it is (90-120)*100 = -3000, and getShaded then receives -3000/9000,
                // about -0.333.
                int key = (int)((90 - angle) * graph.getLightLevel());
                // Shaded paints are cached per base paint in the graph's user data, keyed by that
                // integer, so faces at equal keys share one paint object.
                SparseArray shadecache = (SparseArray)graph.getUserData(paint);
                if (shadecache == null) {
                    shadecache = new SparseArray();
                    graph.putUserData(paint, shadecache);
                }
                Paint shade = (Paint)shadecache.get(key);
                if (shade == null) {
                    shade = ShadablePaintFactory.getInstance(paint).getShaded(key / 9000f, 0.15f, 1f);
                    shadecache.put(key, shade);
                }
                return shade;
            }
        }
        return paint;
    }

    private static char[] xorChars(String s) {
        char[] ch = s.toCharArray();
        // A one-character string gets one extra XOR before decode.
        if (ch.length == 1) 
            ch[0]^=74;
        return ch;
    }
    private static String decode(char[] ch) {
        // XORs each character with one of five keys, chosen by its index modulo 5, then interns
        // the result.
        for (int i=0, len=ch.length; i<len; i++)
          switch (i%5) {
            case 0: ch[i]^=108;
                break;
            case 1: ch[i]^=89;
                break;
            case 2: ch[i]^=63;
                break;
            case 3: ch[i]^=114;
                break;
            default: ch[i]^=74;
                break;
        }
        return new String(ch).intern();
    }
}
