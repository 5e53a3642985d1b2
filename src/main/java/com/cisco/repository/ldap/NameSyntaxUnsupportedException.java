/*
 * Repository exception type with no behaviour of its own: each constructor passes a message, and
 * optionally a NamingException or other Throwable cause, to RepositoryException.
 */
package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

public class NameSyntaxUnsupportedException extends RepositoryException {

  
  public NameSyntaxUnsupportedException(String msg) {
    super(msg);
  }

  public NameSyntaxUnsupportedException(String msg, NamingException cause) {
    super(msg, cause);
  }

  public NameSyntaxUnsupportedException(String msg, Throwable cause) {
    super(msg, cause);
  }
  
}
