package com.cisco.wfframework.repository;

import javax.naming.NamingException;

/**
 * Thrown by the workflow framework repository classes. Callers in com.cisco.repository wrap it in
 * their own RepositoryException, whose root-cause handling it shares.
 */
public class RepositoryException extends com.cisco.repository.RepositoryException {

    public RepositoryException(String msg) {
        super(msg);
    }

    /**
     * Kept beside the Throwable overload so a NamingException cause uses the parent's
     * naming-specific constructor.
     */
    public RepositoryException(String msg, NamingException e) {
        super(msg, e);
    }

    /**
     * For causes that are not naming errors.
     */
    public RepositoryException(String msg, Throwable e) {
        super(msg, e);
    }
}
