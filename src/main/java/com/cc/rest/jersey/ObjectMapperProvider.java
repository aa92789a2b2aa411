/*
 * Picks the shared Jackson mapper for a requested media type; each provider's static mapper stays
 * null until that provider's init runs.
 */
package com.cc.rest.jersey;

import com.cc.rest.client.Requester;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

public class ObjectMapperProvider {

	public static ObjectMapper getObjectMapper(Requester.MEDIA_TYPE acceptType) {
		switch (acceptType) {
			case JSON:
				return JSONMapperProvider.getObjectMapper();

			case XML:
			case TEXT_XML:
				return XMLMapperProvider.getObjectMapper();

			// Any other media type yields null.
			default:
				return null;
		}
	}

	/**
	 * Shared by both mappers; each provider's init sets its time zone to GMT.
	 */
	public static final SimpleDateFormat DATE_FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static final SimpleDateFormat DATE_FORMAT_ISO8601_WITHOUT_TIME = new SimpleDateFormat("yyyy-MM-dd");
}
