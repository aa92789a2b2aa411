/*
 * Checks the server-side cache filters through TestResource's cached methods, using the call
 * number each answer carries. An equal number means the cache answered, and a different one means
 * the resource ran again. The tests share one server, and lru has only two entries, so each test
 * uses its own query values.
 */
package com.cc.rest.cache;

import static com.cc.rest.TestResource.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.cc.rest.TestResource;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.error.CCRestException;
import com.cc.rest.example.Example.Item;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * TestResource's cached methods answer with the number of resource method calls so far.
 */
public class CacheTest {

	@ClassRule
	public static final ExternalResource server = TestResource.server();

	private static String get(String method, String q) throws Exception {
		// Always asks for JSON and returns only the item name, which holds the call number.
		return test(method).queryParam(() -> "q", q).get(MEDIA_TYPE.JSON).getResponseObject(Item.class).name;
	}

	@Test
	public void answersTheSameUriFromTheCacheAndOtherUrisApart() throws Exception {
		String first = get("lru", "same");
		assertEquals(first, get("lru", "same"));
		// A different query string is a different key, so the resource runs again.
		assertNotEquals(first, get("lru", "other"));
	}

	@Test
	public void replaysOnlySuccessfulAnswersAndOnlyToJsonRequests() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertThrows(CCRestException.class, () -> test("error").get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		}
		String json = get("lru", "format");
		// The same URI asked for as XML must reach the resource again, so its number differs from
		// the JSON answer's.
		assertNotEquals(json, test("lru").queryParam(() -> "q", "format").get(MEDIA_TYPE.XML).getResponseObject(Item.class).name);
	}

	@Test
	public void dropsTheLeastRecentlyUsedEntryPastMaxEntries() throws Exception {
		// With two entries: x and y are cached; reading x again makes y the least recently used;
		// adding z drops y, so x still answers from the cache and y runs again.
		String x = get("lru", "x");
		String y = get("lru", "y");
		get("lru", "x");
		get("lru", "z");
		assertEquals(x, get("lru", "x"));
		assertNotEquals(y, get("lru", "y"));
	}

	@Test
	public void dropsEntriesAfterTheyExpire() throws Exception {
		String first = get("expiring", "e");
		assertEquals(first, get("expiring", "e"));
		String now = first;
		// Polls at most 50 times with 100 ms between tries, about five seconds in all, and stops
		// as soon as the number changes.
		for (int i = 0; i < 50 && now.equals(first); i++) {
			Thread.sleep(100);
			now = get("expiring", "e");
		}
		assertNotEquals(first, now);
	}
}
