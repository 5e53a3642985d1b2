package com.cisco.repository.ldap.utils;

/** 
 *  Accessor marks objects that hold what is needed to access the correct objects.  
 */
 public interface Accessor {

 }
