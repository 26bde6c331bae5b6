package org.galteza.graph2;

/**
 * This interface consists of the methods necessary to implement an object which
 * knows how to add a list of graphical primitives to an {@link Output}.
 */
interface PrimitiveList {
    /**
     * Adds a primitive to the list
     */
    void add(Drawable d);
    /**
     * Returns the bounding box of all the primitives added to this PrimitiveList
     */
    BoundingBox getBoundingBox(Output o);
}
