package org.galteza.util;

import java.util.LinkedHashMap;

/**
 * A map that iterates its entries in the order their keys were first put.
 */
public class OrderedMap extends LinkedHashMap {
}
