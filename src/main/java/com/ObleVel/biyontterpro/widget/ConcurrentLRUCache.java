package com.ObleVel.biyontterpro.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that drops the least recently used one when a put goes past
 * that size. Every call locks the map, so each is atomic on its own and safe across threads.
 * values() is a copy, oldest use first.
 */
public class ConcurrentLRUCache<K, V> {
	private final LinkedHashMap<K, V> map;

	public ConcurrentLRUCache(final int maxSize) {
		map = new LinkedHashMap<K, V>(maxSize + 1, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V get(Object key) {
		return map.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public synchronized boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public synchronized V remove(Object key) {
		return map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}

	public synchronized Collection<V> values() {
		return new ArrayList<V>(map.values());
	}

	public synchronized void clear() {
		map.clear();
	}
}
