package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown when the directory provider is not a valid one (bad URL or configuration).
 */
public class InvalidProviderException extends RepositoryException {

    /**
     * The NamingException is handed to the superclass as the cause.
     */
    public InvalidProviderException(String msg, NamingException e) {
        super(msg, e);
    }
}
