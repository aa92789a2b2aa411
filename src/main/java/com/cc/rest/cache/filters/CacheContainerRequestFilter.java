/*
 * Runs before a resource method annotated with Cacheable, registers that method's cache settings
 * the first time it is seen, and looks up the full request URI in Cache. On a hit, if the client
 * accepts a JSON-compatible type, the request is aborted with a 200 JSON response built from the
 * cached string, so the resource method is skipped. The response filter stores entries only for
 * methods registered here.
 */
package com.cc.rest.cache.filters;

import com.cc.rest.cache.Cache;
import com.cc.rest.cache.annotations.Cacheable;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class CacheContainerRequestFilter implements ContainerRequestFilter {
		
	@Context
	private ResourceInfo resourceInfo;

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {

		if (resourceInfo != null) {
			if (resourceInfo.getResourceMethod() != null && resourceInfo.getResourceMethod().isAnnotationPresent(Cacheable.class)) {
				int maxCacheMapEntries = resourceInfo.getResourceMethod().getAnnotation(Cacheable.class).maxEntries();
				int expiresAfter = resourceInfo.getResourceMethod().getAnnotation(Cacheable.class).entryExpiresAfter();			
				String methodKey = methodKey();
				// Only the first request registers, so the size limit and expiry come from the
				// annotation as first read.
				if (!Cache.isMethodRegistered(methodKey)) {
					Cache.addMethodProperties(methodKey, expiresAfter, maxCacheMapEntries);
				}
				
				// getRequestUri includes the query string, so requests that differ only in query
				// parameters are cached separately.
				String cachedJson = Cache.retreiveJsonFromCache(methodKey, requestContext.getUriInfo().getRequestUri().toString());
				if (cachedJson != null && requestContext.getAcceptableMediaTypes().stream().anyMatch(MediaType.APPLICATION_JSON_TYPE::isCompatible)) {
					requestContext.abortWith(Response.ok(cachedJson, MediaType.APPLICATION_JSON_TYPE).build());
				}
			}
		}
	}
	
	private String methodKey() {
		return resourceInfo.getResourceClass().getName() + "#" + resourceInfo.getResourceMethod().toGenericString();
	}

}
