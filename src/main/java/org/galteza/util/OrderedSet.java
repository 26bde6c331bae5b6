package org.galteza.util;

import java.util.LinkedHashSet;

/**
 * A set that iterates its elements in the order they were first added.
 */
public class OrderedSet extends LinkedHashSet {
}
