/*
 * Holds an error's HTTP status, code, messages, info URL and an optional cause. Code builds it
 * from an HttpStatus through the public constructor. Jackson builds it through the package-private
 * @JsonCreator constructor, which always leaves the throwable null. Both constructors end in the
 * private one that sets every field. The cause stays out of the JSON because its getter is marked
 * @JsonIgnore.
 */
package com.cc.rest.error;

import com.cc.rest.client.enumerators.IREST_ERROR;
import com.cc.rest.http.HttpStatus;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error as a server sends it: {"status":400,"code":"…","message":"…","developerMessage":"…","moreInfoUrl":"…"}.
 */
public class RestError implements IREST_ERROR {

	private final int status;

	private final String code;

	private final String message;

	private final String developerMessage;

	private final String moreInfoUrl;

	private final Throwable throwable;

	public RestError(HttpStatus status, String code, String message, String developerMessage, String moreInfoUrl, Throwable throwable) {
		// status.value() turns the enum into its number, e.g. BAD_REQUEST becomes 400; a null
		// status throws a NullPointerException here before any field is set.
		this(status.value(), code, message, developerMessage, moreInfoUrl, throwable);
	}

	@JsonCreator
	RestError(@JsonProperty("status") int status, @JsonProperty("code") String code, @JsonProperty("message") String message,
			@JsonProperty("developerMessage") String developerMessage, @JsonProperty("moreInfoUrl") String moreInfoUrl) {
		this(status, code, message, developerMessage, moreInfoUrl, null);
	}

	private RestError(int status, String code, String message, String developerMessage, String moreInfoUrl, Throwable throwable) {
		this.status = status;
		this.code = code;
		this.message = message;
		this.developerMessage = developerMessage;
		this.moreInfoUrl = moreInfoUrl;
		this.throwable = throwable;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getDeveloperMessage() {
		return developerMessage;
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	@JsonIgnore
	public Throwable getThrowable() {
		return throwable;
	}
}
