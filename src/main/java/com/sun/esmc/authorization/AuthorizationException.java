package com.sun.esmc.authorization;

/**
 * Thrown when the authorization client cannot answer.
 */
public class AuthorizationException extends Exception {

	public AuthorizationException(String msg) {
		super(msg);
	}
}
