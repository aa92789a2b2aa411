package com.cc.rest.client;

import java.util.HashMap;
import java.util.Map;

public class ClientConfigurator {

	static final Map<String, ClientConfiguration> clientConfigurations = new HashMap<>();

	/**
	 * Makes the configuration that Requester.request(configurationName) uses to call targetEndpoint.
	 */
	public static void configure(String configurationName, String targetEndpoint) {
		// Configuring a name again replaces its earlier configuration, as each test server does
		// with defaultConfiguration.
		clientConfigurations.put(configurationName, new ClientConfiguration(targetEndpoint));
	}
}
