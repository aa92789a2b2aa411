/*
 * Gives a path as a string; with one method, a lambda can implement it.
 */
package com.cc.rest.client.enumerators;

public interface IREST_PATH {

	public String getPath();
}
