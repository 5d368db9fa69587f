package app.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from each key to the list of values put under it.
 */
public final class MultiValueMap<K, V> {
  /**
   * Each key keeps its own list; a key without a list has never been put.
   */
  final Map<K, List<V>> map = new HashMap<K, List<V>>();

  /**
   * The key's list is made on the first put; duplicate values are kept in put order.
   */
  public void put(K key, V value) {
    getList(key, true).add(value);
  }

  /**
   * Gets the list of values for the key; with create, an empty list is added when there is none,
   * otherwise null is returned.
   */
  public List<V> getList(K key, boolean create) {
    List<V> list = map.get(key);
    if (list == null && create) {
      list = new ArrayList<V>();
      map.put(key, list);
    }
    return list;
  }
}
