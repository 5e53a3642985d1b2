package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown when no directory provider can be reached.
 */
public class ProviderUnavailableException extends RepositoryException {

    /**
     * The NamingException is handed to the superclass as the cause.
     */
    public ProviderUnavailableException(String msg, NamingException e) {
        super(msg, e);
    }
}
