/*
 * Maps status names to their numeric HTTP codes, read through value().
 */
package com.cc.rest.http;

public enum HttpStatus {

	BAD_REQUEST(400);

	private final int value;

	HttpStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
