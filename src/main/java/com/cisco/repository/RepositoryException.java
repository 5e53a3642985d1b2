package com.cisco.repository;

import javax.naming.NamingException;

/**<p>Thrown by methods on a Repository instance, or by an
 * instance of the ConfigObject interface.</p>
 *
 * @see Repository
 * @see ConfigObject
 *
 */
public class RepositoryException extends Exception {

    protected Throwable rootCause=null;

    public RepositoryException(String msg) {
	super(msg);
    }

    public RepositoryException(String msg, NamingException e) {
	super(msg,e);
	// Keeps the naming exception's own root cause rather than the exception itself, so
	// getRootCause skips the NamingException wrapper.
	this.rootCause = e.getRootCause();
    }

    public RepositoryException(String msg, Throwable e) {
	super(msg,e);
	this.rootCause = e;
    }

    public Throwable getRootCause() {
	return this.rootCause;
    }

}
