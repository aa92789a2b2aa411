/*
 * Drives Requester end to end against TestResource on a local server. The tests build requests
 * with path and query steps, send them with each HTTP verb in JSON or XML, and read the answer as
 * an object, a list, a raw response or printed text. Other tests check that error answers, wrong
 * content types and unknown configuration names turn into exceptions with the expected codes. The
 * tests rely on defaultConfiguration, which the ClassRule sets when the server starts.
 */
package com.cc.rest.client;

import static com.cc.rest.TestResource.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cc.rest.TestResource;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.client.Requester.PathParamStep;
import com.cc.rest.client.Requester.PathStep;
import com.cc.rest.client.Requester.ResponseStep;
import com.cc.rest.error.CCRestException;
import com.cc.rest.example.Example.Item;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class RequesterTest {

	@ClassRule
	public static final ExternalResource server = TestResource.server();

	/**
	 * Checks the name and that the fixed date came back unchanged.
	 */
	private static void assertItem(String name, Item item) {
		assertEquals(name, item.name);
		assertEquals(TestResource.DATE, item.created);
	}

	@Test
	public void getsJsonObjectAndList() throws Exception {
		MultivaluedMap<String, String> tags = new MultivaluedHashMap<>();
		tags.add("tag", "c");
		// new Date(1000) is sent as 1970-01-01T00:00:01Z; tags from the varargs call and from the
		// map arrive in order as [a, b, c].
		Item item = test("echo").pathParam("x").queryParam(() -> "date", new Date(1000)).queryParam(() -> "tag", "a", "b").queryParams(tags)
				.get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
		assertItem("x 1970-01-01T00:00:01Z [a, b, c]", item);

		// path also takes a list of segments, here building test/list.
		List<Item> list = Requester.request().path(Arrays.asList("test", "list")).get(MEDIA_TYPE.JSON).getResponseList(Item.class);
		assertEquals(2, list.size());
		assertItem("b", list.get(1));
		// A content type with a charset parameter is still read as JSON.
		assertItem("charset", test("charset").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
	}

	@Test
	public void keepsEachRequestsOwnTargetAndConfiguration() throws Exception {
		// Adds a second configuration at the default endpoint plus test/, so the echo builder
		// below resolves to test/echo/x.
		ClientConfigurator.configure("testConfiguration", ClientConfigurator.clientConfigurations.get("defaultConfiguration").getTargetEndpoint() + "test/");
		// Both builders are created before either is sent, so this checks that each one keeps its
		// own target and configuration.
		PathStep byDefault = Requester.request();
		PathParamStep echo = Requester.request("testConfiguration").path(() -> "echo");
		assertItem("got", byDefault.path(() -> "test").subPath(() -> "item").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		assertItem("x null []", echo.pathParam("x").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
	}

	@Test
	public void getsXmlObject() throws Exception {
		assertItem("got", test("item").get(MEDIA_TYPE.XML).getResponseObject(Item.class));
	}

	@Test
	public void postsPutsAndDeletes() throws Exception {
		Item sent = TestResource.item("sent");
		assertItem("sent", test("item").post(sent).getResponseObject(Item.class));
		// Sends the body as XML and asks for XML back.
		assertItem("sent", test("item").post(sent, MEDIA_TYPE.XML, MEDIA_TYPE.XML).getResponseObject(Item.class));
		// Posts with no entity, once with each media type.
		assertItem("created", test("empty").post(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		assertItem("created", test("empty").post(MEDIA_TYPE.XML).getResponseObject(Item.class));
		assertItem("sent", test("item").put(sent).getResponseObject(Item.class));
		ResponseStep deleted = test("item").delete();
		// DELETE answers 204 with no body, and reading an object from that answer gives null
		// rather than throwing.
		assertEquals(204, deleted.getResponse().getStatus());
		assertNull(deleted.getResponseObject(Item.class));
	}

	@Test
	public void turnsErrorsIntoCCRestException() throws Exception {
		// The code and message from the RestError body reach the exception.
		CCRestException error = assertThrows(CCRestException.class, () -> test("error").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		assertEquals("badThing", error.getError().getCode());
		assertEquals("A bad thing", error.getMessage());

		// A text/html answer to a JSON request also ends as a CCRestException, with code "400".
		error = assertThrows(CCRestException.class, () -> test("html").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		assertEquals("400", error.getError().getCode());

		// Asking getResponseObject for List fails with code noListAllowed; the same path works
		// through getResponseList in getsJsonObjectAndList.
		error = assertThrows(CCRestException.class, () -> test("list").get(MEDIA_TYPE.JSON).getResponseObject(List.class));
		assertEquals("noListAllowed", error.getError().getCode());

		// An unregistered name fails as soon as request is called, and the message quotes the
		// name.
		RuntimeException unknown = assertThrows(RuntimeException.class, () -> Requester.request("unknownConfiguration"));
		assertTrue(unknown.getMessage().contains("'unknownConfiguration'"));
	}

	private interface Print {
		public void print() throws Exception;
	}

	/**
	 * Swaps System.out for a UTF-8 buffer while print runs and restores it in finally, so a
	 * failing print still leaves the real stream in place.
	 */
	private static String printed(Print print) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			print.print();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void printsTheAnswer() throws Exception {
		ResponseStep json = test("item").get(MEDIA_TYPE.JSON);
		// The same ResponseStep is printed twice; pretty JSON writes fields as "key" : value and
		// dates in ISO 8601 with Z.
		assertTrue(printed(json::printEverything).contains("\"name\" : \"got\""));
		assertTrue(printed(json::prettyPrint).contains("\"created\" : \"2001-09-09T01:46:40Z\""));
		assertTrue(printed(test("item").get(MEDIA_TYPE.XML)::prettyPrint).contains("<name>got</name>"));
	}
}
