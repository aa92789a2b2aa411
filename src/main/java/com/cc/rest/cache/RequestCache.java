/*
 * Pairs a cached JSON response with the millisecond time it was stored, which the expiry sweep
 * compares against.
 */
package com.cc.rest.cache;

public class RequestCache {
	
	private final String responseJSON;
	
	private final long creationTime;
	
	public RequestCache(String responseJSON, long creationTime) {
		this.responseJSON = responseJSON;
		this.creationTime = creationTime;
	}
	
	public String getResponseJSON() {
		return responseJSON;
	}
	
	public long getCreationTime() {
		return creationTime;
	}
}
