package com.cc.rest.cache.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Values are read only when a method key is first registered and stay for the life of the process.
 * Any negative expiry disables expiration; 0 drops entries at the next sweep.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Cacheable {
    
    /**
     * The maximum number of entries the cache for this resource can reach.
     *
     */
    int maxEntries();
    
    /**
     * The resource will expire after the specified seconds. Default value is -1, which means no expire at all.
     *
     */
    int entryExpiresAfter() default -1;
}
