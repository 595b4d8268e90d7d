/*
 * HashMap whose get returns a fixed default for missing keys and for keys mapped to null; the
 * no-argument constructor makes that default null.
 */
package com.velvevel.talk.api.utils;

import java.util.HashMap;

public class DefaultHashMap<K,V> extends HashMap<K,V> {
	
	private V default_value_ = null;
	
	public DefaultHashMap() {
		
	}
	
	public DefaultHashMap(V default_value) {
		this.default_value_ = default_value;
	}

	@Override
	public V get(Object key) {
		V result = super.get(key);
		result = result != null ? result : default_value_;

        return result;
	}
}
