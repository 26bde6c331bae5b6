package org.galteza.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of the {@link LongMap} interface, backed by a hash table
 * keyed on <code>long</code> values.
 */
public final class SparseArray implements LongMap, Serializable {

  private transient Entry[] table;
  private float loadFactor;
  private transient int size;
  private transient int modCount;
  private transient int threshold;
  private transient int mask;

  static final long serialVersionUID = -806555017536554509L;

  public static final SparseArray EMPTY = new SparseArray(false);

  // Creates the immutable EMPTY instance
  private SparseArray(boolean b) {
    table = new Entry[1];
    mask = 0;
    loadFactor = 0.75f;
    threshold = 0;
    modCount = 0;
  }

  /**
   * Constructs an empty SparseArray.
   */
  public SparseArray() {
    this(64);
  }

  /**
   * Constructs an empty SparseArray with space for <code>size</code> mappings.
   * @param size The initial size of the mapping.
   */
  public SparseArray(int size) {
    this(size, 0.75);
  }

  /**
   * Constructs an empty SparseArray with space for <code>size</code> mappings and specified loadfactor.
   * @param size The initial size of the mapping.
   * @param loadFactor The loadFactor before resize.
   */
  public SparseArray(int size, double loadFactor) {
    allocate(size, (float)loadFactor);
  }

  private void allocate(int size, float loadFactor) {
    int length;
    for (length=1;length<size;length<<=1);
    table = new Entry[length];
    this.loadFactor = loadFactor;
    mask = length-1;
    threshold = (int)(length * loadFactor);
    modCount = 0;
  }

  /**
   * Constructs a new SparseArray with the mappings of another SparseArray.
   * @param v The map of the initial data.
   */
  public SparseArray(LongMap v) {
    this.loadFactor = (v instanceof SparseArray) ? ((SparseArray)v).loadFactor : 0.75f;
    allocate((int)Math.ceil(v.size() / loadFactor), loadFactor);
    putAll(v);
  }

  /**
   * Place all of the values in the specified map into this one.
   * Only a SparseArray is accepted, other maps cause a <code>ClassCastException</code>.
   * @param v The mappings to add.
   */
  public void putAll(LongMap v) {
    if (v instanceof SparseArray) {
      Iterator i = ((SparseArray)v).iterator();
      while (i.next()) {
        put(i.getKey(), i.getValue());
      }
    } else {
      throw new ClassCastException(v.getClass().toString());
    }
  }

  private final static int hash(long keylong) {
    int key = (int)(keylong ^ ((int)(keylong >> 16)) ^ ((int)(keylong >> 48)));
    key = ~key + (key << 15);
    key = key ^ (key >> 11);
    key = key + (key << 3);
    return key;
  }

  /**
   * Get the object mapping for the specified <code>key</code>.
   * @param keylong The key to look up
   * @return The associated value, or null if no value exists
   */
  public Object get(long keylong) {
    int hash = hash(keylong);
    int idx = hash & mask;
    for (Entry cur = table[idx]; cur != null; cur = cur.next) {
      if (cur.key == keylong) {
        return cur.value;
      }
    }
    return null;
  }

  /**
   * Test to see if the specified key exists in this map.
   * @param key the key to look up
   * @return true if the specified key exists in this map.
   */
  public boolean containsKey(long key) {
    return get(key) != null;
  }

  /**
   * Set the object mapping for the specified <code>key</code>.
   * @param key The key to create the mapping.
   * @param value The object to map.
   * @return The previous mapped value, or null if no previous value exists.
   */
  public Object set(long key, Object value) {
    return put(key, value);
  }

  /**
   * Set the object mapping for the specified <code>key</code>.
   * @param keylong The key to create the mapping.
   * @param value The object to map.
   * @return The previous mapped value, or null if no previous value exists.
   */
  public Object put(long keylong, Object value) {
    if (this == EMPTY) throw new UnsupportedOperationException();
    if (value == null) return remove(keylong);
    int hash = hash(keylong);
    int idx = hash & mask;
    Entry e = table[idx];
    if (e == null) {
      modCount++;
      size++;
      table[idx] = new Entry(keylong, value, hash);
      return null;
    }
    for (;;) {
      if (e.key == keylong) {
        Object oldValue = e.value;
        e.value = value;
        return oldValue;
      }
      if (e.next == null) {
        modCount++;
        size++;

        e.next = new Entry(keylong, value, hash);
        if (size > threshold) resize();
        return null;
     }
     e = e.next;
    }
  }

  /**
   * Remove the mapped value associated with <code>key</code>.
   * @param keylong The key of the mapped value to remove.
   * @return The value that was removed, or null if no value was removed.
   */
  public Object remove(long keylong) {
    int hash = hash(keylong);
    int idx = hash & mask;
    Entry e = table[idx];
    if (e == null) return null;
    if (e.key == keylong) {
      table[idx] = e.next;
      size--;
      modCount++;
      return e.value;
    }
    Entry next;
    while ((next = e.next) != null) {
      if (next.key == keylong) {
        e.next = next.next;
        size--;
        modCount++;
        return next.value;
      }
      e = e.next;
    }
    return null;
  }

  private void resize() {
    Entry[] oldTable = table;
    int oldCapacity = oldTable.length;
    int newCapacity = oldCapacity << 1;
    Entry[] newTable = new Entry[newCapacity];
    int newmask = newTable.length-1;
    for (int ii=0;ii<oldCapacity;ii++) {
      Entry cur = oldTable[ii];
      if (cur != null) {
        oldTable[ii] = null;
        do {
          Entry next = cur.next;
          int idx = cur.hash & newmask;
          cur.next = newTable[idx];
          newTable[idx] = cur;
          cur = next;
        } while (cur != null);
      }
    }
    table = newTable;
    mask = newmask;
    threshold = (int)(newTable.length * loadFactor);
  }

  public void close() { }

  /**
   * Returns the total number of mappings in this map.
   * @return The number of mappings in this map.
   */
  public int size() {
    return size;
  }

  /**
   * Test to see if any mappings exist in this map.
   * @return true if this map is empty.
   */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Remove all of the mappings in this map.
   */
  public void clear() {
    for (int ii=0;ii<=mask;ii++) table[ii] = null;
    size = 0;
    modCount++;
  }

  /**
   * Return the full list of ids in this SparseArray
   * @return A list of ids.
   */
  public long[] keyArray() {
    long l[] = new long[size()];
    int i = 0;
    Iterator ii = iterator();
    while (ii.next()) {
      l[i++] = ii.getKey();
    }
    return l;
  }

  /**
   * Return the full list of ids in this SparseArray as a <code>Set</code> of <code>Long</code>s
   * @return A list of ids.
   */
  public Set keySet() {
    long l[] = keyArray();
    Set s = new HashSet();
    for (int ii=0;ii<l.length;ii++) {
      s.add(new Long(l[ii]));
    }
    return s;
  }

  /**
   * Return the entries in this map, ordered by key.
   * @return the entries of this map
   */
  public String toString() {
    long[] sortedKeys = keyArray();
    Arrays.sort(sortedKeys);
    String ret = "";
    for (int ii=0;ii<sortedKeys.length;ii++) {
      ret += sortedKeys[ii] + "" + get(sortedKeys[ii]) + " ";
    }
    return sortedKeys.length == 0 ? strings[3] : "" + ret.substring(0, ret.length()-1) + "";
  }
  
  /**
   * Return a copy of this SparseArray.
   */
  public Object clone() {
    return new SparseArray(this);
  }

  /**
   * Return an iterator over this map.
   * @return an iterator over this map.
   */
  public Iterator iterator() {
    return new Iterator(modCount);
  }

  /**
   * Returns a <code>Collection</code> of the values in this map.
   * The Collection is unmodifiable.
   * @return a <code>Collection</code>.
   */    
  public Collection values() {
      List values = new ArrayList(size());
      for (Iterator it = iterator(); it.next(); ) {
          values.add(it.getValue());
      }
      return Collections.unmodifiableList(values);
  }

  static Class stringClass, integerClass, characterClass;

  private static String[] strings = new String[]{xorDecode(toCharsForDecode("")), xorDecode(toCharsForDecode("")), xorDecode(toCharsForDecode("")), xorDecode(toCharsForDecode(""))};
  
  private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
    s.defaultWriteObject();
    s.writeInt(table.length);
    s.writeInt(size);
    long[] keys = keyArray();
    Arrays.sort(keys);
    long maxKey = Long.MIN_VALUE;
    long minKey = Long.MAX_VALUE;
    int[] counts = new int[keys.length];
    int valuemode = 0;
    int c = 0;
    for (int ii=0; ii < keys.length; ii++) {
      if (keys[ii] < minKey) minKey = keys[ii];
      if (keys[ii] > maxKey) maxKey = keys[ii];
      if (ii > 0 && c < 254 && keys[ii] == keys[ii-1]+1) c++; else c = 0;
      counts[ii-c]++;
      Object value = get(keys[ii]);
      if (value.getClass() == (stringClass == null ? (stringClass = classForName(strings[0])) : stringClass)) {
        valuemode |= 1;
      } else if (value.getClass() == (integerClass == null ? (integerClass = classForName(strings[2])) : integerClass)) {
        valuemode |= 2;
      } else if (value.getClass() == (characterClass==null?(characterClass = classForName(strings[1])):characterClass)) {
        valuemode |= 4;
      } else if (value.getClass().isArray() && value.getClass().getComponentType() == Integer.TYPE && Array.getLength(value) < 255) {
        valuemode |= 8;
      } else {
        valuemode = 255;
      }
    }
    int keymode;
    for (int ii=0; ii < keys.length; ii++) {
    }
    if (minKey >= 0 && maxKey <= 255) keymode = 1;
    else if (minKey >= 0 && maxKey <= 65535) keymode = 2;
    else if ((int)minKey == minKey && (int)maxKey == maxKey) keymode = 4;
    else keymode = 8;
    s.writeByte(keymode);
    s.writeByte(valuemode);
    int idx = 0;
    while (idx < keys.length) {
      int len = counts[idx];
      long pos = keys[idx];
      s.writeByte(len);
      switch (keymode) {
        case 1: s.writeByte((int)pos); break;
        case 2: s.writeShort((int)pos); break;
        case 4: s.writeInt((int)pos); break;
        default: s.writeLong(pos);
      }
      while (len-- > 0) {
        Object value = get(keys[idx++]);
        if (valuemode == 1) {
          s.writeUTF((String)value);
        } else if (valuemode == 2) {
          s.writeInt(((Integer)value).intValue());
        } else if (valuemode == 4) {
          s.writeChar(((Character)value).charValue());
        } else if (valuemode == 8) {
          int[] v = (int[])value;
          s.writeByte(v.length);
          for (int ii=0;ii<v.length;ii++) {
            s.writeInt(v[ii]);
          } 
        } else {
          s.writeObject(value);
        }
      }
    }
    s.writeByte(0);
  }

  private void readObject(java.io.ObjectInputStream s) throws java.io.IOException, ClassNotFoundException {
    s.defaultReadObject();
    int length = s.readInt();
    table = new Entry[length];
    mask = length - 1;
    threshold = (int)(length * loadFactor);
    // the stored size is skipped, put() counts the entries again
    s.readInt();
    int keymode = s.readUnsignedByte();
    int valuemode = s.readUnsignedByte();
    int len = s.readUnsignedByte();
    while (len > 0) {
      long pos;
      switch (keymode) {
        case 1: pos = s.readUnsignedByte(); break;
        case 2: pos = s.readUnsignedShort(); break;
        case 4: pos = s.readInt(); break;
        default: pos = s.readLong();
      }
      for (int ii=0;ii<len;ii++) {
        Object value;
        if (valuemode == 1) {
          value = s.readUTF();
        } else if (valuemode == 2) {
          value = new Integer(s.readInt());
        } else if (valuemode == 4) {
          value = new Character(s.readChar());
        } else if (valuemode == 8) {
          int l = s.readUnsignedByte();
          int[] v = new int[l];
          for (int jj=0;jj<l;jj++) {
            v[jj] = s.readInt();
          }
          value = v;
        } else {
          value = s.readObject();
        }
        put(pos+ii, value);
      }
      len = s.readUnsignedByte();
    }
  }

  static Class classForName(String n) {
    try {
      return Class.forName(n);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } 

  private static char[] toCharsForDecode(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0]^=86;
    }
    return cs;
  }

  private static String xorDecode(char[] cs) {
    for (int i = 0, l = cs.length; i < l; i++) {
      cs[i]=(char)(cs[i]^(i%5==0?30:i%5==1?59:i%5==2?74:i%5==3?40:86));
    }
    return new String(cs).intern();
  }

  public final class Iterator {
    private int expectedModCount;
    private Entry currentEntry;
    private int bucketIndex;

    Iterator(int c) {
      expectedModCount = c;
      bucketIndex = -1;
    }

    public long getKey() {
      return currentEntry.key;
    }

    public Object getValue() {
      return currentEntry.value;
    }
    
    /**
     * Set the value associated with the current entry.
     * @param v The new value
     */
    public void setValue(Object v) {
        if (modCount != expectedModCount) throw new ConcurrentModificationException();
        currentEntry.value = v;
    }

    public boolean next() {
      if (modCount != expectedModCount) throw new ConcurrentModificationException();
      if (currentEntry != null) {
        currentEntry = currentEntry.next;
      }
      while (currentEntry == null) {
        if (bucketIndex == mask) return false;
        bucketIndex++;
        currentEntry = table[bucketIndex];
      }
      return true;
    }

    public void remove() {
      int idx = currentEntry.hash & mask;
      Entry e = table[idx];
      if (e == currentEntry) {
        table[idx] = currentEntry.next;
      } else {
        while (e.next != currentEntry) {
          e = e.next;
        }
        e.next = currentEntry.next;
      }
      size--;
    }
  }

  private class Entry {
    final long key;
    final int hash;
    Object value;
    Entry next;
    private static String[] strings = new String[]{xorDecode(toCharsForDecode("")), xorDecode(toCharsForDecode(""))};

    Entry(long key, Object value, int hash) {
      this.key = key;
      this.value = value;
      this.next = next;
      this.hash = hash;
    }

    public String toString() {
      return "" + key + ("" + value) + strings[1] + Integer.toHexString(hash) + strings[0] + next + "";
    }
    private static char[] toCharsForDecode(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1) {
        cs[0]^=80;
      }
      return cs;
    }
    
    private static String xorDecode(char[] cs) {
      for (int i = 0, l = cs.length; i < l; i++) {
        cs[i]=(char)(cs[i]^(i%5==0?55:i%5==1?14:i%5==2?69:i%5==3?73:80));
      }
      return new String(cs).intern();
    }
  }
}
