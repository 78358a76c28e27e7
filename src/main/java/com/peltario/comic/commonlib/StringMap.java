/*
 * Thin generic wrapper over a Map, plus a parser that turns a delimited string into alternating
 * key and value pairs.
 */
package com.peltario.comic.commonlib;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StringMap<K, V> {
	
    Map<K, V> map;

    public StringMap() {
        this(new HashMap<K, V>());
    }

    /**
     * Stores the given map itself, so changes made through either reference are visible to both.
     */
    public StringMap(Map<K, V> map) {
        this.map = map;
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }
    
    /**
     * The delimiter is a regular expression passed to String.split. Tokens pair up in order:
     * "a,1,b" with "," maps a to 1 and b to null. A repeated key keeps its last value, and empty
     * or null input gives an empty map.
     */
    public static StringMap<String, String> parseDelimited(String srcString, String delimiter) {
        StringMap<String, String> urlParams = new StringMap<String, String>();
        if (!TextUtils.isEmpty(srcString) && !TextUtils.isEmpty(delimiter)) {
        	String[] strArr = srcString.split(delimiter);
        	for (int i = 0; i < strArr.length; i++) {
				if (i + 1 < strArr.length) {
					urlParams.put(strArr[i], strArr[++i]);
				} else {
					urlParams.put(strArr[i], null);
				}
			}
        }
        return urlParams;
    }

}
