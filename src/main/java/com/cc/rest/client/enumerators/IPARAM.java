package com.cc.rest.client.enumerators;

/**
 * Names a query parameter; one abstract method, so lambdas implement it.
 */
public interface IPARAM {

	/**
	 * The name of the query parameter.
	 */
	public String getStringValue();
}
