package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown when the directory refuses the caller's credentials.
 */
public class SecurityException extends RepositoryException {

    /**
     * The NamingException is handed to the superclass as the cause.
     */
    public SecurityException(String msg, NamingException e) {
        super(msg, e);
    }
}
