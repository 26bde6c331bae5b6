/*
 * Maps keys to values by reference identity, using one array in which each key sits at an even
 * index and its value at the next odd index. put, get and containsKey all hash with
 * System.identityHashCode and probe forward two slots at a time until they meet the key or an
 * empty key slot. put grows the table through resize before inserting. close turns off put and
 * clear, and the key and value iterators walk the same occupied slots in the same order, failing
 * once modCount moves.
 */
package org.galteza.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A map keyed on object identity, storing keys and values
 * side by side in a single open-addressed table.
 */
public class IdentityMap {

  /**
   * The length is twice the number of pair slots and stays even, so every probe position p is a
   * key slot and p+1 holds its value.
   */
  private Object[] table;
  /**
   * count is the number of stored pairs; modCount rises on every put and clear call and is what
   * the iterators compare against.
   */
  private int count, modCount;
  private float loadFactor;
  private boolean closed;
  
  public IdentityMap() {
    // 109 pair slots, which makes a table of 218 entries.
    this(109, 0.75f);
  }

  /**
   * The table array itself is copied, so later puts on either map do not touch the other, while
   * the key and value objects are shared; the closed flag and modCount carry over.
   */
  public IdentityMap(IdentityMap copy) {
    table = new Object[copy.table.length];
    System.arraycopy(copy.table, 0, table, 0, table.length);
    count = copy.count;
    loadFactor = copy.loadFactor;
    modCount = copy.modCount;
    closed = copy.closed;
  }

  public IdentityMap(int initialCapacity, float loadFactor) {
    table = new Object[initialCapacity*2];
    count = 0;
    this.loadFactor = loadFactor;
  }
  
  public Object put(Object key, Object value) {
    if (closed) throw new IllegalStateException(messages[0]);
    modCount++;
    if (key == null) throw new NullPointerException(messages[1]);
    // Growth happens when the pair count exceeds pair slots times loadFactor, so with 218 entries
    // and 0.75 it happens once 82 pairs are stored. The check runs before the key is looked up, so
    // replacing an existing value can also grow the table.
    if (count * 2 > table.length * loadFactor) resize();
    int hc = System.identityHashCode(key);
    if (hc < 0) hc = -hc;
    // % binds tighter than &, so the remainder is rounded down to an even key slot: hashing 1001
    // into 218 entries gives 129, then 128.
    int p = hc % table.length & ~1;
    // No method removes a single pair, so an empty key slot ends every probe chain.
    while (table[p] != null && table[p] != key)
      p = (p + 2) % table.length;
    if (table[p] == null) {
      table[p] = key;
      table[p+1] = value;
      count++;
      return null;
    } else {
      Object r = table[p+1];
      table[p+1] = value;
      return r;
    }
  }

  public Object get(Object key) {
    // Null keys are never stored, so get answers null for them, while containsKey throws.
    if (key == null) return null;
    int hc = System.identityHashCode(key);
    if (hc < 0) hc = -hc;
    int p = hc % table.length & ~1;
    while (table[p] != null && table[p] != key)
      p = (p + 2) % table.length;
    return table[p] == key ? table[p+1] : null;
  }

  public boolean containsKey(Object key) {
    if (key == null) throw new NullPointerException(messages[1]);
    int hc = System.identityHashCode(key);
    if (hc < 0) hc = -hc;
    int p = hc % table.length & ~1;
    while (table[p] != null && table[p] != key)
      p = (p + 2) % table.length;
    return table[p] == key;
  }
  
  public void clear() {
    if (closed) throw new IllegalStateException(messages[0]);
    modCount++;
    for (int i=0;i<table.length;i++)
      table[i] = null;
    count = 0;
  }

  public int size() {
    return count;
  }
  
  private void resize() {
    Object[] oldtable = table;
    table = new Object[oldtable.length*2];
    count = 0;
    for (int i=0;i<oldtable.length;i+=2) {
      if (oldtable[i] != null) {
        // Reinserting through put recounts the pairs and bumps modCount, so any iterator made
        // before the growth fails on its next call to next.
        put(oldtable[i], oldtable[i+1]);
      }
    }
  }
  
  public Iterator keyIterator() {
    return new SlotIterator() {
      Object slotAt(int i) {
        return table[i];
      }
    };
  }
  
  public Iterator valueIterator() {
    return new SlotIterator() {
      Object slotAt(int i) {
        return table[i+1];
      }
    };
  }
  
  public void close() {
    // Only put and clear check this flag; reads and iteration still work.
    closed = true;
  }
  
  private abstract class SlotIterator implements Iterator {
    private int index;
    /**
     * Captured when the iterator is made; any put or clear after that makes next throw.
     */
    private int expectedModCount = modCount;

    SlotIterator() {
      // index always rests on an occupied key slot or at table.length, which is what hasNext
      // tests.
      index = 0;
      while (index < table.length && table[index] == null)
        index+=2;
    }
    
    public boolean hasNext() {
      return index < table.length;
    }
    
    public Object next() {
      if (index == table.length)
        throw new NoSuchElementException();
      if (modCount != expectedModCount)
        throw new ConcurrentModificationException();
      // slotAt picks the key or the value of the same pair, so a key iterator and a value iterator
      // made together line up position by position.
      Object rv = slotAt(index);
      index+=2;
      while (index < table.length && table[index] == null)
        index+=2;
      return rv;
    }
    
    public void remove() {
      throw new UnsupportedOperationException();
    }

    abstract Object slotAt(int index);
  }
  
  private final static char[] decryptChars(String ciphertext) {
    char[] c = ciphertext.toCharArray();
    if (c.length == 1)
     c[0] ^= 0x2D;
    return c;
  }

  private final static String decryptString(char[] c) {
    char[] keys = new char[] { 0x40, 0x26, 0x77, 0x51, 0x2D};
    for (int i=0,l=c.length;i<l;i++) {
      c[i] ^= keys[i % keys.length];
    }
    return new String(c).intern();
  }
  
  private static String[] messages = {
    decryptString(decryptChars("")),
    decryptString(decryptChars("")),
  };
}
