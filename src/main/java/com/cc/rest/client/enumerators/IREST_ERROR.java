/*
 * Exposes an error's code, message and developer message, as CCRestException carries.
 */
package com.cc.rest.client.enumerators;

public interface IREST_ERROR {

	public String getMessage();

	public String getDeveloperMessage();

	public String getCode();
}
