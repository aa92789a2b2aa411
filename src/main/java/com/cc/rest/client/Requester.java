/*
 * Offers a staged, fluent HTTP client. request picks a named ClientConfiguration, then the chain
 * adds a path, optional sub-paths, path and query parameters and an HTTP verb, and ends by reading
 * the response. Each stage is an interface, and one RequesterSteps object implements them all and
 * returns itself, so the interfaces only restrict which call may come next. Responses are decoded
 * by the JSON or XML mapper chosen through MEDIA_TYPE, and non-2xx or wrong-media-type responses
 * become a CCRestException. post, put and delete check for errors at once, while get defers the
 * check until the response is read.
 */
package com.cc.rest.client;

import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_ERROR;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class Requester {
	
	/**
	 * Handed from request to the RequesterSteps constructor; each chain keeps its own copy, so a
	 * later request with another configuration doesn't change an existing chain.
	 */
	private static ClientConfiguration currentClientConfiguration;
	
	/**
	 * Offered right after the HTTP call and before the response is read.
	 */
	public interface DisableLogger extends ResponseStep {
		public ResponseStep disableLogger();
	}
	
	public interface EndpointStep {
		public PathStep endpoint(String endpoint);
	}
	
	/**
	 * Each constant supplies both the Accept or Content-Type value and the key used to pick an
	 * object mapper.
	 */
	public static enum MEDIA_TYPE {
		
		JSON(MediaType.APPLICATION_JSON_TYPE),
		XML(MediaType.APPLICATION_XML_TYPE),
		TEXT_HTML(MediaType.TEXT_HTML_TYPE),
		TEXT_PLAIN(MediaType.TEXT_PLAIN_TYPE),
		TEXT_XML(MediaType.TEXT_XML_TYPE),
		WILDCARD(MediaType.WILDCARD_TYPE), 
		MULTIPART_FORM_DATA(MediaType.MULTIPART_FORM_DATA_TYPE), 
		OCTET_STREAM(MediaType.APPLICATION_OCTET_STREAM_TYPE);
		
		private final MediaType contentType;

		MEDIA_TYPE(MediaType contentType) {
			this.contentType = contentType;
		}
		
		public MediaType getContentType() {
			return contentType;
		}		
	}
	
	public interface PathParamStep extends QueryParams {
		
		public PathParamStep subPath(IREST_PATH subPath);
		
		public QueryParams pathParam(Object pathParam);
	}
	
	/**
	 * Starts every chain by building the WebTarget; later steps only append to it.
	 */
	public interface PathStep {	

		public SubPathStep path(IREST_PATH path);
		
		public PathParamStep path(List<String> paths);
	}
	
	public interface QueryParams extends RequestStep {
		
		public <T> QueryParams queryParam(IPARAM queryParam, T... values);
		
		public QueryParams queryParams(MultivaluedMap<String, String> queryParams);	
	}
	
	public interface RequestStep {

		public DisableLogger get(MEDIA_TYPE responseType);

		public DisableLogger post(Object entity) throws Exception;
		
		public DisableLogger post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception;

		public DisableLogger post(MEDIA_TYPE responseType) throws Exception;

		public DisableLogger put(Object entity) throws Exception;

		public DisableLogger delete() throws Exception;
	}
	
	public interface ResponseStep {
		
		public <T> T getResponseObject(Class<T> objectType) throws Exception;
		
		public <T> List<T> getResponseList(Class<T> listType) throws Exception;
		
		public Response getResponse();
		
		public void prettyPrint() throws Exception;
		
		public void printEverything() throws Exception;
	}
	
	public interface SubPathStep extends PathParamStep {
		
		public PathParamStep subPath(IREST_PATH subPath);
	}
	
	/**
	 * Guarded by the synchronized request(String), so the mapper providers are initialized once.
	 */
	private static boolean mappersInitialized = false;
	
	public static PathStep request() {
		return request("defaultConfiguration");
	}
	
	/**
	 * Synchronized so that setting the static configuration and copying it into the new steps
	 * object happen together.
	 */
	public static synchronized PathStep request(String configurationName) {
		initClientAndWebResource(configurationName);
		return new RequesterSteps();
	}
	
	private static void initClientAndWebResource(String configurationName) {
		// An unknown configuration name fails with a RuntimeException before any target is built.
		if (!ClientConfigurator.clientConfigurations.containsKey(configurationName)) {
			throw new RuntimeException("Configuration with name '" + configurationName + "' does not exists! Cannot perform request!");
		}
		
		currentClientConfiguration = ClientConfigurator.clientConfigurations.get(configurationName);
		
		if(!mappersInitialized) {
			JSONMapperProvider.init();
			XMLMapperProvider.init();
			mappersInitialized = true;
		}
	}
	
	private static class RequesterSteps implements PathStep, SubPathStep, PathParamStep, QueryParams, DisableLogger, ResponseStep {
		
		/**
		 * Copied at construction from the static field while request(String) holds the lock.
		 */
		private final ClientConfiguration currentClientConfiguration = Requester.currentClientConfiguration;
		
		private WebTarget webTarget;
		
		private Response serverResponse;
		
		/**
		 * Defaults to JSON; delete keeps this default because it sets no response type.
		 */
		private MEDIA_TYPE responseType = MEDIA_TYPE.JSON;
		
		/**
		 * Cleared by each path call. disableLogger() can only be chained after the HTTP call, so
		 * it silences only the media-type lines printed when getResponseObject or getResponseList
		 * runs the error check.
		 */
		private boolean disableLogger;
		
		private <T> T readErrorEntity(Class<T> entityType) throws Exception {
			responseType = MEDIA_TYPE.JSON; //TODO - JSON OR XML?
			return readEntity(entityType);
		}
		
		private <T> T readEntity(Class<T> entityType) throws Exception {
			// A 204 No Content response has no body, so null is returned instead of parsing.
			if (serverResponse.getStatus() == Status.NO_CONTENT.getStatusCode()) {
				return null;
			}
			// Buffering lets the body be read again, e.g. after printEverything has already read
			// it.
			serverResponse.bufferEntity();		
			return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class), entityType);
		}
		
		private <T> List<T> readEntityAsList(Class<T> entityType) throws Exception {
			if (serverResponse.getStatus() == Status.NO_CONTENT.getStatusCode()) {
				return null;
			}
			// The List<entityType> collection type is built at runtime because erasure leaves no
			// element type in Class<T>.
			return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class), ObjectMapperProvider.getObjectMapper(responseType).getTypeFactory().constructCollectionType(List.class, entityType));
		}
		
		private void checkForError() throws Exception {
		
			//Check for desired MediaType in response
			if (!disableLogger) {
				System.out.println("Server Response Media Type: " + serverResponse.getMediaType());
				System.out.println("Requested Response Media Type: " + responseType.getContentType());
			}
			// Only type and subtype are compared and parameters are dropped, so
			// application/json;charset=UTF-8 matches JSON; a missing Content-Type skips this
			// check. A mismatch prints the body and throws with code 400.
			if (serverResponse.getMediaType() != null && !new MediaType(serverResponse.getMediaType().getType(), serverResponse.getMediaType().getSubtype()).equals(responseType.getContentType())) {
				printEverything();
				throw new CCRestException(new IREST_ERROR() {
					
					@Override
					public String getMessage() {
						return "Server response not in desired media type. Maybe server returned http error page!";
					}
					
					@Override
					public String getDeveloperMessage() {
						return "Server response not in desired media type. Maybe server returned http error page!";
					}
					
					@Override
					public String getCode() {
						return String.valueOf(HttpStatus.BAD_REQUEST.value());
					}
				});
			}
			
			//Check for Error status
			if (!String.valueOf(serverResponse.getStatus()).startsWith("2") && serverResponse.getStatus() != Status.NO_CONTENT.getStatusCode()) {
				// Reached for any status not starting with 2, e.g. 404 or 500. Buffering lets the
				// body be printed as text and then parsed as a RestError for the exception.
				serverResponse.bufferEntity();
				System.out.println(serverResponse.readEntity(String.class));
				System.out.println("========ERROR JSON=======");
				
				throw new CCRestException(readErrorEntity(RestError.class));
			}
		}
		
		@Override
		public <T> List<T> getResponseList(Class<T> listType) throws Exception {
			// The error check runs here because get does not run it.
			checkForError();
			return readEntityAsList(listType);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T getResponseObject(Class<T> objectType) throws Exception {
			
			// List types are refused before the response is touched, pointing callers to
			// getResponseList, which keeps the element type.
			if (List.class.isAssignableFrom(objectType)) {
				throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed", "For getting list of objects use getResponseList method!", "For getting list of objects use getResponseList method!", "", null));
			}
			
			checkForError();
			// String targets get the raw body text without going through the object mapper.
			if (String.class.isAssignableFrom(objectType)) {
				return (T) serverResponse.readEntity(String.class);
			}
			return readEntity(objectType);
		}
		
		@Override
		public Response getResponse() {
			// Returned as is, without the error check.
			return serverResponse;
		}

		@Override
		public void prettyPrint() throws JsonGenerationException, JsonMappingException, IOException {
			// Reads the body through the client's own readers as a generic Object, then
			// re-serializes it with the mapper's pretty printer.
			System.out.println(
					ObjectMapperProvider.getObjectMapper(responseType).writerWithDefaultPrettyPrinter().writeValueAsString(serverResponse.readEntity(Object.class)));
		}

		@Override
		public void printEverything() throws JsonGenerationException, JsonMappingException, IOException {
			serverResponse.bufferEntity();
			System.out.println(
					serverResponse.readEntity(String.class));
		}
		
		@Override
		public ResponseStep disableLogger() {
			this.disableLogger = true;
			return this;
		}
		
		@Override
		public DisableLogger get(MEDIA_TYPE responseType) {
			// Unlike the other verbs, runs no error check here; that happens when the response is
			// read.
			System.out.println("======= GET " + webTarget);
			this.responseType = responseType;
			long startTime = System.currentTimeMillis();
			serverResponse = webTarget
					.request(responseType.getContentType())
					.get();	
			if (!disableLogger) {
				// Integer division truncates, e.g. 1,800 ms prints 1 second.
				System.out.println("Total request read time: " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
			}
			return this;
		}

		@Override
		public DisableLogger post(Object entity) throws Exception {
			System.out.println("======= POST " + webTarget);
			this.responseType = MEDIA_TYPE.JSON; //TODO-MEDIA TYPE
			// Uses JSON for both the Accept header and the entity's content type.
			serverResponse = webTarget
					.request(responseType.getContentType())
					.post(Entity.entity(entity, responseType.getContentType()));
			checkForError();
			return this;
		}
		
		@Override
		public DisableLogger post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception {
			System.out.println("======= POST " + webTarget);
			this.responseType = responseType;

			// Serializes the entity with the requestType mapper first, so the body is sent as a
			// ready-made string in that format.
			String entityAsString = ObjectMapperProvider.getObjectMapper(requestType).writeValueAsString(entity);		
			serverResponse = webTarget
					.request(responseType.getContentType())
					.post(Entity.entity(entityAsString, requestType.getContentType()));
			checkForError();
			return this;
		}
		
		@Override
		public DisableLogger post(MEDIA_TYPE responseType) throws Exception {
			System.out.println("======= POST " + webTarget);
			this.responseType = responseType;
			// Sends the POST with a null entity, i.e. with no request body.
			serverResponse = webTarget
					.request(responseType.getContentType())
					.post(null);
			checkForError();
			return this;
		}

		@Override
		public DisableLogger put(Object entity) throws Exception {
			System.out.println("======= PUT " + webTarget);
			this.responseType = MEDIA_TYPE.JSON; //TODO-MEDIA TYPE
			serverResponse = webTarget
					.request(responseType.getContentType())
					.put(Entity.entity(entity, responseType.getContentType()));
			checkForError();
			return this;
		}

		@Override
		public DisableLogger delete() throws Exception {
			System.out.println("======= DELETE " + webTarget);
			// No Accept type is set, and responseType keeps its earlier value for the error check.
			serverResponse = webTarget
					.request()
					.delete();	
			checkForError();
			return this;
		}

		@Override
		public <T> QueryParams queryParam(IPARAM queryParam, T... values) {
			List<T> valuesAsList = Arrays.asList(values);
			List<String> valuesAsString = new ArrayList<>();
			// Null or zero values leave the target unchanged.
			if (values == null || values.length <= 0) {
				return this;
			} else {
				// Only the first value decides, so either all values are formatted as dates or
				// none are.
				boolean dateParameters = Date.class.isAssignableFrom(values[0].getClass());
				for (T value : valuesAsList) {
					if (dateParameters) {
						// Formats with a clone of the JSON mapper's configured DateFormat, because
						// DateFormat instances hold mutable state.
						valuesAsString.add(((DateFormat) ObjectMapperProvider.getObjectMapper(MEDIA_TYPE.JSON).getSerializationConfig().getDateFormat().clone()).format((Date)value));
					} else {
						valuesAsString.add(String.valueOf(value));
					}
				}
				// All values go under one name, e.g. values 1 and 2 give ?name=1&name=2. WebTarget
				// methods return new targets, hence the reassignment.
				webTarget = webTarget.queryParam(queryParam.getStringValue(), valuesAsString.toArray());
			}
			return this;
		}
		
		@Override
		public QueryParams queryParams(MultivaluedMap<String, String> queryParams) {
			if (queryParams == null || queryParams.isEmpty()) {
				return this;
			} else {
				for (Map.Entry<String, List<String>> queryParam : queryParams.entrySet()) {
					for (String paramValue : queryParam.getValue()) {
						// Each value of a multi-valued key becomes its own repetition of that
						// parameter.
						webTarget = webTarget.queryParam(queryParam.getKey(), paramValue);
					}
				}
			}
			return this;
		}

		@Override
		public QueryParams pathParam(Object pathParam) {
			// String.valueOf turns any object, including a number, into the appended path segment.
			webTarget = webTarget.path(String.valueOf(pathParam));
			return this;
		}

		@Override
		public PathParamStep subPath(IREST_PATH subPath) {
			webTarget = webTarget.path(subPath.getPath());
			return this;
		}

		@Override
		public SubPathStep path(IREST_PATH path) {
			// Resets logging for this chain, since path always starts it.
			this.disableLogger = false;
			if (!disableLogger) {
				System.out.println(currentClientConfiguration.getConfiguredClient());
				System.out.println(currentClientConfiguration.getTargetEndpoint());
			}
			
			// Builds a fresh target from the configured client and endpoint, replacing any earlier
			// one.
			webTarget = currentClientConfiguration.getConfiguredClient()
					.target(currentClientConfiguration.getTargetEndpoint())
					.path(path.getPath());
			
			return this;
		}
		
		@Override
		public PathParamStep path(List<String> paths) {
			this.disableLogger = false;
			// A null or empty list returns without building a target.
			if (paths == null || paths.isEmpty()) {
				return this;
			} else {
				// The first element is appended to the endpoint and the rest follow in order, e.g.
				// [a, b] gives endpoint/a/b.
				webTarget = currentClientConfiguration.getConfiguredClient()
						.target(currentClientConfiguration.getTargetEndpoint())
						.path(paths.get(0));
				for (int i = 1; i < paths.size(); i++) {
					webTarget = webTarget.path(paths.get(i));
				}
			}
			return this;
		}
	}
}
