/*
 * Insertion-ordered map from each key to a list of values: add appends to a key's list, set
 * replaces it with a one-element list, and getFirst and toSingleValueMap read the first element.
 */
package jp.co.nordalio.pos.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 挿入順を保持するMultiValueMap (キーごとに値のリストを持つ)
 */
public class LinkedMultiValueMap<K, V> extends LinkedHashMap<K, List<V>> implements MultiValueMap<K, V> {

    private static final long serialVersionUID = 1L;

    @Override
    public V getFirst(K key) {
        List<V> values = get(key);
        // Returns null both for a missing key and for an empty list.
        return (values != null && !values.isEmpty()) ? values.get(0) : null;
    }

    @Override
    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) {
            values = new ArrayList<>();
            // The list is created on the first add for a key.
            put(key, values);
        }
        values.add(value);
    }

    @Override
    public void set(K key, V value) {
        List<V> values = new ArrayList<>();
        values.add(value);
        // Any earlier values for the key are discarded.
        put(key, values);
    }

    @Override
    public Map<K, V> toSingleValueMap() {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, List<V>> entry : entrySet()) {
            // A key with an empty list maps to null.
            map.put(entry.getKey(), entry.getValue().isEmpty() ? null : entry.getValue().get(0));
        }
        return map;
    }

    @Override
    public void setAll(Map<K, V> map) {
        // Only the keys in the given map are replaced; other keys keep their lists.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }
}
