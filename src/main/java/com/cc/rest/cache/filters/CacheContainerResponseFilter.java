/*
 * Runs after a Cacheable resource method returns 200 with an entity, serializes that entity to
 * JSON and stores it in Cache under the method key and the full request URI. It stores only for
 * methods the request filter has already registered, and only when that URI is not cached yet.
 */
package com.cc.rest.cache.filters;

import com.cc.rest.cache.Cache;
import com.cc.rest.cache.annotations.Cacheable;
import com.cc.rest.client.Requester;
import com.cc.rest.jersey.ObjectMapperProvider;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class CacheContainerResponseFilter implements ContainerResponseFilter {
	
	@Context
	private ResourceInfo resourceInfo;

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {	
	
		if (resourceInfo != null) {
			// The notPresent check keeps an existing entry from being overwritten with a new
			// creation time that would push back its expiry. This includes an entry that was just
			// served from the cache.
			if (resourceInfo.getResourceMethod() != null && resourceInfo.getResourceMethod().isAnnotationPresent(Cacheable.class) && responseContext.getStatus() == Response.Status.OK.getStatusCode() && responseContext.hasEntity() && Cache.isMethodRegistered(methodKey()) && Cache.notPresent(methodKey(), requestContext.getUriInfo().getRequestUri().toString())) {
				Cache.addToCache(
						methodKey(),
						requestContext.getUriInfo().getRequestUri().toString(),
						ObjectMapperProvider.getObjectMapper(Requester.MEDIA_TYPE.JSON).writeValueAsString(responseContext.getEntity()));
			}
		}
	}
	
	/**
	 * Must build the same key as the request filter's methodKey, or registrations and cached
	 * entries won't match.
	 */
	private String methodKey() {
		return resourceInfo.getResourceClass().getName() + "#" + resourceInfo.getResourceMethod().toGenericString();
	}
}
