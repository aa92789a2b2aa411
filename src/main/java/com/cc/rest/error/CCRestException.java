/*
 * A checked exception that carries an IREST_ERROR and takes its exception message from that error,
 * so getMessage() and getError().getMessage() agree.
 */
package com.cc.rest.error;

import com.cc.rest.client.enumerators.IREST_ERROR;

@SuppressWarnings("serial")
public class CCRestException extends Exception {

	private final IREST_ERROR error;

	public CCRestException(IREST_ERROR error) {
		super(error.getMessage());
		this.error = error;
	}

	public IREST_ERROR getError() {
		return error;
	}
}
