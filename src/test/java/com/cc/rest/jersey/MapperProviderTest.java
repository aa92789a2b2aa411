/*
 * Checks the ObjectMapper from JSONMapperProvider directly, with no server: how it writes dates
 * and empty values, and which date strings it reads.
 */
package com.cc.rest.jersey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cc.rest.TestResource;
import com.cc.rest.example.Example.Item;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class MapperProviderTest {

	private final ObjectMapper mapper = new JSONMapperProvider().getContext(Item.class);

	@Test
	public void writesDatesInGmtAndLeavesOutNullAndEmpty() throws Exception {
		Item item = TestResource.item("");
		// The empty name is left out and the date is written in GMT; whitespace is removed so
		// indentation does not matter.
		assertEquals("{\"created\":\"2001-09-09T01:46:40Z\"}", mapper.writeValueAsString(item).replaceAll("\\s", ""));
		item.created = null;
		assertEquals("{}", mapper.writeValueAsString(item).replaceAll("\\s", ""));
	}

	@Test
	public void readsDatesWithoutTimeAndRejectsOtherForms() throws Exception {
		Item item = mapper.readValue("{\"created\":\"2001-09-09\"}", Item.class);
		assertEquals(ObjectMapperProvider.DATE_FORMAT_ISO8601_WITHOUT_TIME.parse("2001-09-09"), item.created);
		// A slash-separated date matches neither accepted form, so reading it fails.
		assertThrows(Exception.class, () -> mapper.readValue("{\"created\":\"09/09/2001\"}", Item.class));
	}
}
