/*
 * Thrown by createObject when a reference for the encoded name already exists under the current
 * context; constructors only forward a message and optional cause.
 */
package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;

import javax.naming.NamingException;

public class ObjectAlreadyExistException extends RepositoryException {

  public ObjectAlreadyExistException(String msg) {
    super(msg);
  }

  public ObjectAlreadyExistException(String msg, NamingException cause) {
    super(msg, cause);
  }

  public ObjectAlreadyExistException(String msg, Throwable cause) {
    super(msg, cause);
  }
  
}
