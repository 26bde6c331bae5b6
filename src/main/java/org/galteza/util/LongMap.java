package org.galteza.util;

/**
 * Interface for a Map, but one which uses long keys
 *
 */
public interface LongMap {

  /**
   * Put a Long key/Object value pair
   */
  public Object put(long key, Object value);
  
  /**
   * Add all the entries from another LongMap
   */
  public void putAll(LongMap map);
  
  /**
   * Get a long[] of all the keys
   */
  public long[] keyArray();

  /**
   * Get the item with the given key
   */
  public Object get(long key);

  /**
   * Remove the item with the given key
   */
  public Object remove(long key);

  /**
   * Check if a key exists
   */
  public boolean containsKey(long key);
  
  /** 
   * Check if the map is empty
   */
  public boolean isEmpty();
  
  /** 
   * Clear all values from the map
   */
  public void clear();
  
  /**
   * Get the number of items in the map
   */
  public int size();
  
  /**
   * Make the map immutable.
   */
  public void close();
}
