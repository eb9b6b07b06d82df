package com.elnerio.android.lib.util;

/**
 * An error of the checkout: a server answer, a network failure or bad input,
 * with the message to show to the user.
 */
public class ZooZException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZooZException(String message) {
		super(message);
	}

	public ZooZException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
