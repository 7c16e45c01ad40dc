package com.garnolia.util;

/**
 * Unchecked exception that the DAOs wrap a HibernateException in.
 */
public class InfrastructureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InfrastructureException(Throwable cause) {
		super(cause);
	}
}
