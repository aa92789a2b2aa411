/*
 * Keeps an in-memory cache of JSON response strings, grouped first by resource method key and then
 * by request URI. A method's settings must be registered with addMethodProperties before
 * addToCache is called for it, because addToCache reads them to size a new per-method LRU map. The
 * first addToCache starts a daemon sweeper thread that, about once a second, deletes entries older
 * than their method's expiry. All state is static and guarded by the Cache.class monitor, which
 * both the synchronized static methods and the sweeper hold.
 */
package com.cc.rest.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class Cache {
	
	/**
	 * Per-method expiry and size settings keyed by method path; read when a method's map is
	 * created and on every sweep.
	 */
	private static Map<String, CachedResourceMethodProperties> cachedMethodProperties = new HashMap<>();
	
	/**
	 * Per-method LRU maps from request URI to cached response; a method's map is created lazily on
	 * its first addToCache.
	 */
	private static Map<String, LinkedHashMap<String, RequestCache>> cacheMap = new HashMap<>();
		
	/**
	 * Changed only under the class lock, so at most one sweeper thread is started.
	 */
	private static boolean threadStarted = false;
	
	public static synchronized void addToCache(String methodAbsolutePath, String requestUri, String responseJSON) {
		
		if (!threadStarted) {			
			CheckExpirationThread checkExpirationThread = new CheckExpirationThread();
			checkExpirationThread.setDaemon(true);
			checkExpirationThread.start();
			threadStarted = true;
		}
		
		LinkedHashMap<String, RequestCache> currentCache = cacheMap.get(methodAbsolutePath);	
		CachedResourceMethodProperties properties = cachedMethodProperties.get(methodAbsolutePath);
		if (currentCache == null) {
			currentCache = createLRUMap(properties.getMaxCacheMapEntries());
		}
		
		// Putting an existing URI again replaces its entry with a fresh creation time, which
		// restarts that entry's expiry.
		currentCache.put(requestUri, new RequestCache(responseJSON, System.currentTimeMillis()));	
		cacheMap.put(methodAbsolutePath, currentCache);
	}
	
	public static synchronized String retreiveJsonFromCache(String methodAbsolutePath, String requestUri) {
		// The final get on the inner map, unlike containsKey, counts as an access in access-order
		// mode and so marks the entry as recently used for eviction.
		if (cacheMap.containsKey(methodAbsolutePath) && cacheMap.get(methodAbsolutePath).containsKey(requestUri)) {
			return cacheMap.get(methodAbsolutePath).get(requestUri).getResponseJSON();
		}
		return null;		
	}
	
	public static synchronized void addMethodProperties(String methodAbsolutePath, int expiresAfter, int maxCacheMapEntries) {		
		cachedMethodProperties.put(methodAbsolutePath, new CachedResourceMethodProperties(expiresAfter, maxCacheMapEntries));	
	}
	
	/**
	 * A cached null JSON string is reported as absent too.
	 */
	public static boolean isPresent(String methodAbsolutePath, String requestUri) {
		if (retreiveJsonFromCache(methodAbsolutePath, requestUri) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean notPresent(String methodAbsolutePath, String requestUri) {
		return !isPresent(methodAbsolutePath, requestUri);
	}
	
	public static synchronized boolean isMethodRegistered(String methodUri) {
		return cachedMethodProperties.containsKey(methodUri);
	}
	
    @SuppressWarnings("serial")
	public static <K, V> LinkedHashMap<K, V> createLRUMap(final int maxEntries) {
        // Requests an initial capacity of about maxEntries/0.7 to match the 0.7 load factor, e.g.
        // maxEntries 7 asks for 10. Access order true makes reads move an entry to the end, so
        // eviction drops the least recently read or written entry.
        return new LinkedHashMap<K, V>(maxEntries * 10 / 7, 0.7f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each put, e.g. with maxEntries 2, adding a third URI drops whichever
                // of the first two was touched longer ago.
                return size() > maxEntries;
            }
        };
    }
    
	public static class CheckExpirationThread extends Thread {
		@Override
		public void run() {
			try {
				while(true) {
					Thread.sleep(999);
					// Same monitor as the static synchronized methods, so no add or lookup runs in
					// the middle of a sweep.
					synchronized (Cache.class) {
						for (Entry<String, LinkedHashMap<String, RequestCache>> methodCacheEntry : cacheMap.entrySet()) {
							String methodAbsolutePath = methodCacheEntry.getKey();
							
							CachedResourceMethodProperties properties = cachedMethodProperties.get(methodAbsolutePath);
							// A negative expiry, such as the -1000 ms produced by the annotation
							// default of -1, means this method's entries never expire.
							if (properties.getExpiresAfterMills() < 0) {
								continue;
							}
							
							LinkedHashMap<String, RequestCache> methodCache = methodCacheEntry.getValue();
							Iterator<Entry<String, RequestCache>> it = methodCache.entrySet().iterator();
							while (it.hasNext()) {
								Entry<String, RequestCache> requestCache = it.next();
								// E.g. an entry created at 10,000 ms with a 5 s expiry expires at
								// 15,000 and is dropped on the first sweep after that, so it can
								// outlive its expiry by up to about a second.
								long expirationTime = requestCache.getValue().getCreationTime() + properties.getExpiresAfterMills();
								if (expirationTime < System.currentTimeMillis()) {
									// Removing through the iterator avoids a
									// ConcurrentModificationException while walking the map.
									it.remove();
								}
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the sweeper loop.
				e.printStackTrace();
			}
		}
	}	
}
