package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown when the named entry does not exist.
 */
public class NoSuchObjectException extends RepositoryException {

    /**
     * For a missing entry reported without an underlying NamingException.
     */
    public NoSuchObjectException(String msg) {
        super(msg);
    }

    public NoSuchObjectException(String msg, NamingException e) {
        super(msg, e);
    }
}
