/*
 * Pairs one JAX-RS Client with the base endpoint string that requests made through this
 * configuration are aimed at. The Client is built once, when the object is created, and is then
 * shared by every request that uses this configuration.
 */
package com.cc.rest.client;

import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.jackson.JacksonFeature;

public class ClientConfiguration {

	private final Client configuredClient;

	private final String targetEndpoint;

	public ClientConfiguration(String targetEndpoint) {
		// Each instance builds its own Client with the project's JSON and XML mapper providers
		// plus Jackson's JSON feature and XML provider, so both formats can be read and written.
		this.configuredClient = ClientBuilder.newClient()
				.register(JSONMapperProvider.class)
				.register(XMLMapperProvider.class)
				.register(JacksonFeature.class)
				.register(JacksonXMLProvider.class);
		this.targetEndpoint = targetEndpoint;
	}

	public Client getConfiguredClient() {
		return configuredClient;
	}

	public String getTargetEndpoint() {
		return targetEndpoint;
	}
}
