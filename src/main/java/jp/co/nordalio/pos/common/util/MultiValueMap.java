/*
 * Declares a map whose keys each hold a list of values, with single-value accessors and
 * conversions.
 */
package jp.co.nordalio.pos.common.util;

import java.util.List;
import java.util.Map;

public interface MultiValueMap<K, V> extends Map<K, List<V>> {
    V getFirst(K key);

    void add(K key, V value);

    void set(K key, V value);

    Map<K, V> toSingleValueMap();

    void setAll(Map<K, V> map);
}
