/*
 * Keeps parsed responses in memory, keyed by request URL, with least-recently-used eviction.
 */
package com.ixvario.android.util;

import android.support.v4.util.LruCache;

import com.ixvario.android.entity.ResponseEntity;

public class JsonCache {
	   private LruCache<String, ResponseEntity> cache;

	    public JsonCache() {
	        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	        // sizeOf is not overridden, so this caps the number of entries, not KB: a 256 MB heap
	        // gives 262144 / 8 = 32768 entries.
	        int cacheSize = maxMemory / 8;
	        cache = new LruCache<String, ResponseEntity>(cacheSize);
	    }

	    public ResponseEntity get(String url) {
	        return cache.get(url);
	    }

	    public void put(String url, ResponseEntity responseJson) {
	        if (responseJson != null)
	            cache.put(url, responseJson);
	    }
}
