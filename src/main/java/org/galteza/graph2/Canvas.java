/*
 * Keeps a flat list of drawables that callers fill through add, and turns that list into a
 * renderer. When add receives another Canvas it adds that Canvas's children instead, and it drops
 * any drawable that is already empty. It also registers markers that have a target with a lazily
 * created overlap resolver, and records dashed Paths that use a shared style in styleGroups.
 * transform and fitToBounds change every child and accumulate the matrix in transform. snapshot
 * must come after all adds: it first replaces each grouped path with dash pieces, then numbers the
 * children and wraps them in a BspTree or PlainRenderer.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.AffineTransform3D;

/**
 * Contains a list of primitives and provides transform and
 * dash-expanding functionality.
 */
class Canvas extends Drawable implements PrimitiveList {
    /**
     * Maps each Style to a list of segments; each segment is a list of Paths chained edge to edge
     * in insertion order. It is set to null while expandDashes runs, so paths added during the
     * expansion are not grouped.
     */
    Map styleGroups = new HashMap();
    /**
     * Created on the first marker that has a target; while it is null, resolveMarkerOverlaps
     * reports false.
     */
    private AbstractMarker.MarkerOverlapResolver markers;
    private boolean uniformScale;
    /**
     * Starts as the identity and accumulates, by concatenation, every transform applied through
     * transform(), including the scale and translation passes of fitToBounds.
     */
    private AffineTransform3D transform;
    /**
     * Never holds a Canvas, because add flattens them, and never holds a drawable that was empty
     * when added or became empty after a transform.
     */
    private List children;
    /**
     * Entries 0 and 1 are the messages of the unsupported-operation exceptions; entry 2 is placed
     * into the names of the dash pieces built by expandDashes.
     */
    static private String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    Canvas() {
        uniformScale = false;
        children = new ArrayList();
        transform = new AffineTransform3D();
    }

    AffineTransform3D getTransform() {
        return transform;
    }

    /**
     * Whether this Canvas scales symmetrically. If true, all coordinates
     * are scaled by the same amount in each axis.
     */
    boolean isUniformScale() {
        return uniformScale;
    }

    void setUniformScale(boolean uniformScale) {
        this.uniformScale = uniformScale;
    }

    boolean isEmpty() {
        return children.size() == 0;
    }

    /**
     * Returns the resolver's answer, or false when no marker with a target was ever added.
     */
    boolean resolveMarkerOverlaps(Output output) {
        if (markers != null) {
            return markers.resolveOverlaps(output);
        }
        return false;
    }

    /**
     * A nested Canvas is not kept itself; each of its children is added recursively. Its markers
     * and style groups are therefore re-registered here rather than copied. Before added(this) is
     * called, the child is already in the list and registered as a marker. Dash grouping applies
     * only to Paths whose style has a non-empty dash pattern and is shared.
     */
    public void add(Drawable d) {
        if (d instanceof Canvas) {
            int size = ((Canvas) d).children.size();
            for (int i = 0; i < size; i++) {
                add((Drawable) ((Canvas) d).children.get(i));
            }
        } else if (!d.isEmpty()) {
            children.add(d);
            if (d instanceof AbstractMarker
                    && ((AbstractMarker) d).getTarget() != null) {
                if (markers == null) {
                    markers = new AbstractMarker.MarkerOverlapResolver();
                }
                markers.addMarker((AbstractMarker) d);
            }
            d.added(this);
            if (d instanceof Path
                    && ((Path) d).graphicstyle.getLineDash().length > 0
                    && ((Path) d).graphicstyle.isShared()) {
                groupByStyle((Path) d);
            }
        }
    }

    private void removeChild(Drawable d) {
        children.remove(d);
    }

    /**
     * Builds the union of the boxes of all non-hidden children; returns null when there are no
     * children or all are hidden.
     */
    public BoundingBox getBoundingBox(Output o) {
        BoundingBox bounds = null;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Drawable child = (Drawable) children.get(i);
            if (!child.isHidden()) {
                bounds = (bounds == null) ? child.getBoundingBox(o) : bounds
                                .superset(child.getBoundingBox(o));
            }
        }
        return bounds;
    }

    /**
     * Same union as getBoundingBox, built from each child's box without text.
     */
    public BoundingBox getBoundingBoxWithoutText(Output o) {
        BoundingBox bounds = null;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Drawable child = (Drawable) children.get(i);
            if (!child.isHidden()) {
                bounds = (bounds == null) ? child.getBoundingBoxWithoutText(o)
                        : bounds.superset(child.getBoundingBoxWithoutText(o));
            }
        }
        return bounds;
    }

    /**
     * Each child receives the same transform. After a child that became empty is removed, i is
     * decremented so the element that moves into slot i is not skipped. For example, with [A, B,
     * C], if B empties at i=1, i drops to 0 and then returns to 1, which is C.
     */
    void transform(AffineTransform3D transform) {
        this.transform.concatenate(transform);
        for (int i = 0; i < children.size(); i++) {
            Drawable d = (Drawable) children.get(i);
            d.transform(transform);
            if (d.isEmpty()) {
                children.remove(i--);
            }
        }
    }

    Drawable[] split(Plane p) {
        // A Canvas has no plane and cannot be split; only its children can.
        throw new UnsupportedOperationException(strings[0]);
    }

    Plane getPlane() {
        throw new UnsupportedOperationException(strings[1]);
    }

    /**
     * Dashes are expanded first so the dash pieces are present before numbering; each child's
     * index becomes its position in the list, which is its document order. fancy selects a
     * BspTree, otherwise a PlainRenderer.
     */
    Object snapshot(boolean fancy) {
        expandDashes();
        for (int i = 0; i < children.size(); i++) {
            ((Drawable) children.get(i)).setIndex(i);
        }
        if (fancy) {
            return new BspTree(children);
        } else {
            return new PlainRenderer(children);
        }
    }

    void draw(Output o, Graph g) {
        throw new UnsupportedOperationException();
    }

    // Scales (up to 10 passes) and then centres the contents so they fit the given bounds
    void fitToBounds(BoundingBox fit, Output out) {
        // Nothing is done for an empty canvas, which also avoids the null box getBoundingBox
        // returns in that case.
        if (children.size() == 0)
            return;
        BoundingBox chbb = getBoundingBox(out);
        // The layout is treated as flat when either box has zero depth; z is then scaled by the
        // mean of the x and y factors and is not translated.
        boolean flat = (chbb.getDepth() * fit.getDepth() == 0.0);
        double scalex = fit.getWidth() / chbb.getWidth();
        double scaley = fit.getHeight() / chbb.getHeight();
        double scalez = flat ? (scalex + scaley) / 2 : fit.getDepth()
                / chbb.getDepth();
        // With uniform scaling, every axis takes the smallest factor, so the content fits in all
        // axes while keeping its proportions.
        if (uniformScale) {
            if (flat) {
                scalex = scaley = scalez = Math.min(scalex, scaley);
            } else {
                scalex = scaley = scalez = Math
                        .min(Math.min(scalex, scaley), scalez);
            }
        }
        int iterations = 0;
        // The box is measured again after each pass, and scaling stops once every factor lies
        // between 0.999 and 1.0001 or after 10 passes. For example, a fit width of 200 and a
        // content width of 100 give scalex 2; if the next measurement is 200 wide, scalex becomes
        // 1 and the loop ends.
        while ((scalex > 1.0001 || scaley > 1.0001 || scalez > 1.0001
                || scalez < 0.999 || scalex < 0.999 || scaley < 0.999)
                && iterations < 10) {
            iterations++;
            AffineTransform3D tx = AffineTransform3D.getScaleInstance(scalex,
                    scaley, scalez);
            transform(tx);
            chbb = getBoundingBox(out);
            scalex = fit.getWidth() / chbb.getWidth();
            scaley = fit.getHeight() / chbb.getHeight();
            scalez = flat ? (scalex + scaley) / 2 : fit.getDepth()
                    / chbb.getDepth();
            if (uniformScale) {
                if (flat) {
                    scalex = scaley = scalez = Math.min(scalex, scaley);
                } else {
                    scalex = scaley = scalez = Math.min(Math.min(scalex, scaley), scalez);
                }
            }
        }
        // Each offset is the fit centre minus the content centre. For example, fit x 0..100 and
        // content x 10..50 give ((0-10)+(100-50))/2 = 20, which moves the content centre from 30
        // to 50.
        AffineTransform3D tx = AffineTransform3D.getTranslateInstance(
                ((fit.getMinX() - chbb.getMinX()) + fit.getMaxX() - chbb
                        .getMaxX()) / 2,
                ((fit.getMinY() - chbb.getMinY()) + fit.getMaxY() - chbb
                        .getMaxY()) / 2, flat ? 0 : ((fit.getMinZ() - chbb
                        .getMinZ()) + fit.getMaxZ() - chbb.getMaxZ()) / 2);
        transform(tx);
    }

    // A style group consists of any Faces that share a style.
    // Faces that share an edge with the last Face of a segment
    // are appended to that segment.
    void groupByStyle(Path f) {
        if (styleGroups == null) { // null while dashes are being expanded
            return;
        }
        if (f.getVertexCount() != 4 && f.getVertexCount() != 2) {
            return;
        }
        Style st = f.graphicstyle;
        List group = (List) styleGroups.get(st);
        if (group == null) {
            group = new ArrayList();
            styleGroups.put(st, group);
        }

        for (int i = 0; i < group.size(); i++) {
            List segment = (List) group.get(i);
            Path chkFg = (Path) segment.get(segment.size() - 1);
            if (chkFg.sharesEdge(f)) {
                segment.add(f);
                return;
            }
        }
        List g = new ArrayList();
        g.add(f);
        group.add(g);
        return;
    }

    /**
     * Grouped paths are removed and replaced with dash pieces of the same style, using a copy of
     * that style when it is locked, with the dash pattern cleared.
     */
    void expandDashes() {
        Map og = styleGroups;
        // While the map is null, groupByStyle returns early for the pieces that this method adds.
        styleGroups = null;
        Iterator sti = og.entrySet().iterator();
        while (sti.hasNext()) {
            Map.Entry el = (Map.Entry) sti.next();
            Style st = (Style) el.getKey();
            // The pattern is read before it is cleared from the style.
            double[] dash = st.getLineDash();
            // A locked style is copied, changed and locked again. An unlocked style is changed in
            // place, so every path that uses it loses its dash pattern.
            if (st.isLocked()) {
                st = new Style(st);
                st.setLineDash(null);
                st.lock();
            } else {
                st.setLineDash(null);
            }
            List group = (List) el.getValue();
            for (int j = 0; j < group.size(); j++) {
                List segment = (List) group.get(j);
                Path fg0 = (Path) segment.get(0);
                // cursor and offset reset at the start of each segment but carry over between its
                // paths, so the pattern continues across the joints.
                double cursor = 0;
                int offset = 0;
                for (int i = 0; i < segment.size(); i++) {
                    Path fg = (Path) segment.get(i);
                    boolean isLine = fg.getVertexCount() == 2;
                    String name = fg.getName();
                    removeChild(fg);
                    // For a line, a and pD are vertex 0 and pA is vertex 1. For a face, a is
                    // vertex 0, pD is vertex 3 and pA is vertex 2. b is the direction from pD to
                    // pA.
                    double a0 = fg.getVertex(0).getXCoord();
                    double a1 = fg.getVertex(0).getYCoord();
                    double a2 = fg.getVertex(0).getZCoord();
                    double pA0 = fg.getVertex(isLine ? 1 : 2).getXCoord();
                    double pA1 = fg.getVertex(isLine ? 1 : 2).getYCoord();
                    double pA2 = fg.getVertex(isLine ? 1 : 2).getZCoord();
                    double pD0 = fg.getVertex(isLine ? 0 : 3).getXCoord();
                    double pD1 = fg.getVertex(isLine ? 0 : 3).getYCoord();
                    double pD2 = fg.getVertex(isLine ? 0 : 3).getZCoord();

                    double b0 = pA0 - pD0;
                    double b1 = pA1 - pD1;
                    double b2 = pA2 - pD2;
                    // The length is measured only in x and y. sin, cos and sinz are the x, y and z
                    // steps per unit of that length.
                    double dlen = Math.sqrt(b0 * b0 + b1 * b1);
                    double sin = b0 / dlen; // Yes, this is x/vector
                    double cos = b1 / dlen; // Yes, this is y/vector
                    double sinz = b2 / dlen;

                    // Each pass uses two pattern entries, a drawn length and then a gap. The drawn
                    // span runs from cursor to cursor plus the first entry, clamped to 0..dlen,
                    // and is laid out along both long edges.
                    while (cursor < dlen) {
                        double es = Math.min(dlen, Math.max(0, cursor));
                        double aA = pD0 + sin * es;
                        double aA0 = pD1 + cos * es;
                        double aA1 = pD2 + sinz * es;
                        double aB = a0 + sin * es;
                        double aB0 = a1 + cos * es;
                        double aB1 = a2 + sinz * es;

                        cursor += dash[offset++];
                        es = Math.min(dlen, Math.max(0, cursor));
                        double aC = pD0 + sin * es;
                        double aC0 = pD1 + cos * es;
                        double aC1 = pD2 + sinz * es;
                        double aD = a0 + sin * es;
                        double aD0 = a1 + cos * es;
                        double aD1 = a2 + sinz * es;

                        cursor += dash[offset++];
                        if (offset == dash.length) {
                            offset = 0;
                        }
                        Path ff = null;
                        if (isLine) {
                            Point3D ppA = new Point3D(aA, aA0, aA1);
                            Point3D ppC = new Point3D(aC, aC0, aC1);
                            // A piece is kept only if its end lies past the start of the path and
                            // its endpoints differ. Adding the cursor value to the name keeps
                            // piece names distinct.
                            if (es > 0 && !ppA.equals(ppC)) {
                                ff = new Path(name + '\000' + strings[2]
                                        + cursor, ppA,
                                ppC, st);
                            }
                        } else {
                            Point3D ppB = new Point3D(aB, aB0, aB1);
                            Point3D ppD = new Point3D(aD, aD0, aD1);
                            Point3D ppC = new Point3D(aC, aC0, aC1);
                            Point3D ppA = new Point3D(aA, aA0, aA1);
                            if (es > 0 && !ppB.equals(ppD)) {
                                ff = new Path(name + '\000' + strings[2]
                                        + cursor, ppB,
                                        ppD, ppC, ppA, st);
                            }
                        }
                        if (ff != null) {
                            add(ff);
                        }
                    }
                    // Moves back to the last pair of entries and shifts cursor into the next
                    // path's frame, so a dash that crosses a joint continues there. For example,
                    // with pattern {3,2} and dlen 7, the pieces are 0..3 and 5..7 and cursor ends
                    // at 10. The next path starts at 10-7-5 = -2 and draws 0..1, which completes
                    // the 3-unit dash.
                    offset -= 2;
                    if (offset < 0) {
                        offset += dash.length;
                    }
                    cursor -= dlen + dash[offset] + dash[offset + 1];
                }
            }
        }
        // The same map object is restored, and it is emptied so the groups are not expanded a
        // second time.
        styleGroups = og;
        styleGroups.clear();
    }
    /**
     * A one-character input has its single character XORed with a fixed constant; longer inputs
     * are returned unchanged.
     */
    static private char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 15;
        }
        return cs;
    }
    /**
     * XORs each character with a key that cycles through five values by position, then returns the
     * interned string.
     */
    static private String decodeString(char[] cs) {
        int c = cs.length;
        for (int i = 0; c > i; i++) {
            cs[i] = (char) (int) (cs[i] ^ (i % 5 == 0 ? 9 : i % 5 == 1 ? 91
                    : i % 5 == 2 ? 8 : i % 5 == 3 ? 36 : 15));
        }
        return new String(cs).intern();
    }
}
