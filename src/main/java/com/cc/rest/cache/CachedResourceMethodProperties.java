/*
 * Holds one cached method's expiry, converted from seconds to milliseconds, together with the
 * maximum number of request URIs it may cache.
 */
package com.cc.rest.cache;

public class CachedResourceMethodProperties {
	
	private final long expiresAfterMills;
	
	private final int maxCacheMapEntries;
	
	public CachedResourceMethodProperties(int expiresAfterSeconds, int maxCacheMapEntries) {
		// Multiplying by 1000L does the arithmetic in long, so large second counts don't overflow
		// int; -1 becomes -1000.
		this.expiresAfterMills = expiresAfterSeconds * 1000L;
		this.maxCacheMapEntries = maxCacheMapEntries;
	}
	
	public long getExpiresAfterMills() {
		return expiresAfterMills;
	}
	
	public int getMaxCacheMapEntries() {
		return maxCacheMapEntries;
	}
}
