package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * This abstract class defines the basic functionality of drawable primitives.
 */
abstract class Drawable {
    protected Point3D centroid;
    private int index;
    private String name;
    private int flags;

    /**
     * Set this object's 'document order' index
     */
    final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get this object's 'document order' index
     */
    final int getIndex() {
        return index;
    }

    /**
     * Sets a name on this primitive.
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Return this primitive's name
     */
    final String getName() {
        return name;
    }

    /**
     * Return the bounding box of this primitive when rendered in the specified output.
     *
     * @param o
     *            The Output
     * @return A 3D Bounding Box
     */
    abstract BoundingBox getBoundingBox(Output o);

    /**
     * Return the bounding box of this primitive when rendered in the specified output,
     * with no allowances made for the bounding box of text objects contained in the
     * primitive.
     *
     * @param o
     *            The Output
     * @return A 3D Bounding Box
     */
    BoundingBox getBoundingBoxWithoutText(Output o) {
        return getBoundingBox(o);
    }


    /**
     * Mutate this object by applying the specified transform.
     */
    abstract void transform(AffineTransform3D transform);

    /**
     * Allow the object to do special processing when it is
     * <b>added</b> to the Canvas, after the object has been added.
     */
    protected void added(Canvas canvas) {}

    /**
     * Draw the Drawable to an Output
     */
    abstract void draw(Output output, Graph g);

    /**
     * Split the Drawable by returning one or two Drawables so the result doesn't straddle
     * the specified {@link Plane}.
     */
    abstract Drawable[] split(Plane p);

    /**
     * Get the Plane that this Drawable is mostly parallel to.
     */
    abstract Plane getPlane();

    /**
     * Return true if this Drawable is empty (ie doesn't need to be drawn
     * in any Output). Primitives which return true to this method are
     * not kept when added to a Canvas.
     */
    abstract boolean isEmpty();

    /**
     * Returns a bit mask of this primitive's flags.
     */
    int getFlags() {
        return flags;
    }

    /**
     * Whether this Drawable is 'hidden'. Hidden Drawables are left out of
     * a Canvas's bounding box.
     */
    boolean isHidden() {
        return false;
    }

    /**
     * Whether this Drawable is painted after all the others, as markers and
     * texts are.
     */
    boolean isDeferred() {
        return false;
    }
}
