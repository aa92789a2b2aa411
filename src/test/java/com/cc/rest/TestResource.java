/*
 * A Jersey resource that tests start on a local Grizzly server through server() and reach through
 * test(method). Most methods answer with an Item built by item(), whose name reflects the input or
 * a fixed word, so a test can check both how Requester sent a request and how it read the answer.
 * The error and HTML methods give answers the client has to turn into CCRestException. The cached
 * methods return a running call count, so an unchanged number means the cache answered.
 */
package com.cc.rest;

import com.cc.rest.cache.annotations.Cacheable;
import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.PathParamStep;
import com.cc.rest.error.RestError;
import com.cc.rest.example.Example;
import com.cc.rest.example.Example.Item;
import com.cc.rest.http.HttpStatus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.rules.ExternalResource;

/**
 * The resource that the tests call through Requester.
 */
@Path("test")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class TestResource {

	// Fixed instant that every item() carries; the tests expect it to serialize as
	// 2001-09-09T01:46:40Z.
	public static final Date DATE = new Date(1_000_000_000_000L);

	// Shared by lru and expiring, so a new number only shows that the method ran, not which method
	// ran.
	private static final AtomicInteger calls = new AtomicInteger();

	/**
	 * Runs Jersey on Grizzly with this resource around a test class.
	 */
	public static ExternalResource server() {
		// Used as a ClassRule: before() starts one server for the whole test class and after()
		// stops it; Example.start also points defaultConfiguration at the new port.
		return new ExternalResource() {

			private HttpServer server;

			@Override
			protected void before() {
				server = Example.start(TestResource.class);
			}

			@Override
			protected void after() {
				server.shutdownNow();
			}
		};
	}

	/**
	 * Starts a request to one of this resource's methods through Requester.
	 */
	public static PathParamStep test(String method) {
		// Builds test/{method} on defaultConfiguration; the caller goes on with path params, query
		// params and a verb.
		return Requester.request().path(() -> "test").subPath(() -> method);
	}

	public static Item item(String name) {
		Item item = new Item();
		item.name = name;
		item.created = DATE;
		return item;
	}

	@GET
	@Path("echo/{id}")
	public Item echo(@PathParam("id") String id, @QueryParam("date") String date, @QueryParam("tag") List<String> tags) {
		// Puts the inputs into the name, e.g. id x with no date and no tags gives "x null []".
		return item(id + " " + date + " " + tags);
	}

	@GET
	@Path("list")
	public List<Item> list() {
		return Arrays.asList(item("a"), item("b"));
	}

	@GET
	@Path("item")
	public Item get() {
		return item("got");
	}

	@POST
	@Path("item")
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Item post(Item item) {
		// Returns the body unchanged, so one round trip exercises both the request and the
		// response mapping.
		return item;
	}

	@POST
	@Path("empty")
	public Item postEmpty() {
		return item("created");
	}

	@PUT
	@Path("item")
	@Consumes(MediaType.APPLICATION_JSON)
	public Item put(Item item) {
		return item;
	}

	// A void method, so the answer has no body; RequesterTest expects status 204.
	@DELETE
	@Path("item")
	public void delete() {
	}

	// Always answers 400 with a RestError body; it is @Cacheable so CacheTest can call a cached
	// method that fails.
	@GET
	@Path("error")
	@Cacheable(maxEntries = 10)
	public Response error() {
		return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
				.entity(new RestError(HttpStatus.BAD_REQUEST, "badThing", "A bad thing", "Developer detail", "", null)).build();
	}

	@GET
	@Path("charset")
	@Produces("application/json;charset=UTF-8")
	public Item charset() {
		return item("charset");
	}

	// RequesterTest expects a CCRestException with code "400" when it asks this method for JSON.
	@GET
	@Path("html")
	public Response html() {
		return Response.ok("<html></html>", MediaType.TEXT_HTML).build();
	}

	// maxEntries = 2 lets CacheTest push an entry out with only three query values.
	@GET
	@Path("lru")
	@Cacheable(maxEntries = 2)
	public Item lru(@QueryParam("q") String q) {
		return item(String.valueOf(calls.incrementAndGet()));
	}

	// CacheTest polls this method until the cached number changes.
	@GET
	@Path("expiring")
	@Cacheable(maxEntries = 10, entryExpiresAfter = 1)
	public Item expiring(@QueryParam("q") String q) {
		return item(String.valueOf(calls.incrementAndGet()));
	}
}
