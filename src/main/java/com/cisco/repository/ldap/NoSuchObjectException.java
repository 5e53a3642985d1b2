/*
 * Thrown by modifyObject and deleteObject when the encoded name has no reference under the current
 * context; constructors only forward a message and optional cause.
 */
package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

public class NoSuchObjectException extends RepositoryException {

  public NoSuchObjectException(String msg) {
    super(msg);
  }
  
  public NoSuchObjectException(String msg, NamingException cause) {
    super(msg, cause);    
  }

  public NoSuchObjectException(String msg, Throwable cause) {
    super(msg, cause);    
  }
  
}
