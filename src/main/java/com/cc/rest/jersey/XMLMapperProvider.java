package com.cc.rest.jersey;

import com.cc.rest.util.DateUtil;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Registered for application/xml; every instance shares the one static mapper, so construction
 * after the first changes nothing.
 */
@Provider
@Produces("application/xml")
public class XMLMapperProvider implements ContextResolver<XmlMapper> {


	/**
	 * This is a special deserializer hack.
	 * Dates are parsed through DateUtil instead of Jackson's own date handling.
	 */
	private static class CustomJsonDateDeserializer extends JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext) throws IOException, JsonProcessingException {

			String date = jsonparser.getText();
			try {
				return DateUtil.parseDate(date);
			} catch (ParseException e) {
				// Rethrown unchecked, so an unparsable date fails the whole read instead of
				// leaving the field null.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Stays null until a provider is constructed or init() is called, and getObjectMapper()
	 * returns it as it is.
	 */
	private static XmlMapper xmlMapper;

	public XMLMapperProvider() {
		init();
	}

	public static void init() {
		// todo: may need thread safety in future
		if (xmlMapper == null) {
			// The module is set up before the mapper is built from it. Without wrappers, a list
			// field items = [a, b] is written as <items>a</items><items>b</items>, not nested
			// inside an outer items element.
			JacksonXmlModule module = new JacksonXmlModule();
			// !!! IMPORTANT, used for arrays.
			module.setDefaultUseWrapper(false);

			// use own jackson xml module
			xmlMapper = new XmlMapper(module);

			// The second setSerializationInclusion call replaces the first; NON_EMPTY drops nulls
			// as well as empty values.
			xmlMapper
				// true = Prettifies output
				.configure(SerializationFeature.INDENT_OUTPUT, true)

				// don't fail on POJOs with no properties
				.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)

				// write dates as actual date values, not epoch values
					.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
					.configure(SerializationFeature.WRITE_DATE_KEYS_AS_TIMESTAMPS, false)

				// omit null and empty values from output
				.setSerializationInclusion(JsonInclude.Include.NON_NULL)
				.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

			xmlMapper
				// write the xml declaration at the start of the output
				.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true)
			;

			xmlMapper
				// use bigdecimal types in deserialization
				.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true)

				// will allow the custom deserializer to NOT ERROR correctly.
				.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)

				// POJOs without the field will just be skipped
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			// SimpleDateFormat is NOT thread safe. we use static SimpleDateFormat.
			ObjectMapperProvider.DATE_FORMAT_ISO8601.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The GMT zone set just above makes the pattern's literal Z true. The format is the
			// same instance JSONMapperProvider uses.
			xmlMapper.setDateFormat(ObjectMapperProvider.DATE_FORMAT_ISO8601);

			// If we have DateType as Date, then we need a custom deserializer
			SimpleModule dateDeserializerModule = new SimpleModule("DateDeserializerModule",
				Version.unknownVersion());
			// This deserializer is used instead of the date format when reading Date, so the
			// format above only shapes written dates.
			dateDeserializerModule.addDeserializer(Date.class, new CustomJsonDateDeserializer());
			xmlMapper.registerModule(dateDeserializerModule);

		}
	}

	@Override
	public XmlMapper getContext(Class<?> type) {
		// Ignores type and prints to standard output on every lookup.
		System.out.println("XMLMapperProvider.getContext() called with type: " + type);
		return xmlMapper;
	}

	static public XmlMapper getObjectMapper() {
		return xmlMapper;
	}
}
