/*
 * Runs a Jersey resource on a local Grizzly server and calls it with Requester, both as a demo in
 * main and as the server setup behind the tests. start() registers the resource together with the
 * cache filters and the project's mapper providers, binds a free port and points
 * defaultConfiguration at it, so Requester.request() with no name reaches that server.
 * ItemResource numbers each run of its GET, so repeated calls show when the cache answered.
 */
package com.cc.rest.example;

import com.cc.rest.cache.annotations.Cacheable;
import com.cc.rest.cache.filters.CacheContainerRequestFilter;
import com.cc.rest.cache.filters.CacheContainerResponseFilter;
import com.cc.rest.client.ClientConfigurator;
import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;

import java.net.URI;
import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Starts Jersey on Grizzly at localhost with a small resource and calls it through Requester.
 */
public class Example {

	/**
	 * Plain public fields, used as the body in both JSON and XML throughout the tests.
	 */
	public static class Item {
		public String name;
		public Date created;
	}

	@Path("items")
	public static class ItemResource {

		/**
		 * Counts runs of get; a cached answer keeps the old number in its name.
		 */
		private static int calls;

		@GET
		@Path("{name}")
		@Cacheable(maxEntries = 100, entryExpiresAfter = 60)
		@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
		public Item get(@PathParam("name") String name) {
			Item item = new Item();
			item.name = name + " (resource call " + ++calls + ")";
			item.created = new Date(0);
			return item;
		}

		@POST
		@Consumes(MediaType.APPLICATION_JSON)
		@Produces(MediaType.APPLICATION_JSON)
		public Item post(Item item) {
			item.name = "stored " + item.name;
			return item;
		}
	}

	/**
	 * Starts Jersey on Grizzly at localhost, on a free port, with the resource, the project's providers and cache filters,
	 * and points "defaultConfiguration" at it.
	 */
	public static HttpServer start(Class<?> resource) {
		// The server gets the same mapper providers that ClientConfiguration registers on the
		// client, plus the two cache filters.
		ResourceConfig config = new ResourceConfig(resource, CacheContainerRequestFilter.class, CacheContainerResponseFilter.class,
				JSONMapperProvider.class, XMLMapperProvider.class, JacksonXMLProvider.class);
		// Port 0 lets the system pick a free port; the real port is read back from the listener
		// named "grizzly".
		HttpServer server = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://localhost:0/"), config);
		// Overwrites defaultConfiguration on each start, so Requester.request() reaches the newest
		// server.
		ClientConfigurator.configure("defaultConfiguration", "http://localhost:" + server.getListener("grizzly").getPort() + "/");
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(ItemResource.class);
		try {
			// The same GET is sent twice, so the printed call numbers show whether the second
			// answer came from the cache.
			for (int i = 1; i <= 2; i++) {
				Item item = Requester.request().path(() -> "items").pathParam("book").get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
				System.out.println("JSON GET " + i + ": " + item.name + ", created " + item.created.toInstant());
			}

			Item xml = Requester.request().path(() -> "items").pathParam("pen").get(MEDIA_TYPE.XML).getResponseObject(Item.class);
			System.out.println("XML GET: " + xml.name + ", created " + xml.created.toInstant());

			Item item = new Item();
			item.name = "lamp";
			item.created = new Date();
			// The resource prefixes the name, so this prints "stored lamp".
			System.out.println("POST: " + Requester.request().path(() -> "items").post(item).getResponseObject(Item.class).name);
		} finally {
			// Runs in finally so the port is released even if a request throws.
			server.shutdownNow();
		}
	}
}
