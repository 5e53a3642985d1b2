/*
 * Holds failover state for the Spanlink LDAP URL list in static fields behind a lazily created
 * singleton: a current index and one working flag per URL. setDirectoryIndexArray must run before
 * the flag methods, because they read the array it creates.
 */
package com.cisco.wfframework.repository.configuration.ldap;

public class SpanlinkLDAPPointer {

	 private static int index = 0;
	  private static boolean[] directoryIndexArray ;
	  private static SpanlinkLDAPPointer instance = null ;

	  public static synchronized SpanlinkLDAPPointer getInstance() {
	    if ( instance == null ) {
	      instance = new SpanlinkLDAPPointer();
	    }
	    return instance ;
	  }

	  private void SpanlinkLDAPPointer() {
	    index = 0 ;
	  }

	  public int getCurrentIndex() {
	    return index ;
	  }

	  public synchronized void setCurrentIndex(int curr) {
	    index = curr ;
	  }

	  public synchronized void setDirectoryIndexArray(int size) {
	    directoryIndexArray = new boolean[size] ;
	    for (int i=0; i<directoryIndexArray.length; i++ ) {
	      directoryIndexArray[i] = true ;
	    }
	  }

	  public synchronized void setDirectoryState(int index, boolean state) {
	    directoryIndexArray[index] = state ;
	  }

	  /**
	   * Returns the lowest index still marked working. When every flag is false, it marks all of
	   * them working again and returns 0, so a full round of failures restarts from the first URL.
	   */
	  public int getFirstWorkingDirectory() {
	    int i=0 ;
	    for ( i=0; i<directoryIndexArray.length; i++) {
	      if ( directoryIndexArray[i] == true ) {
	        return i ;
	      }
	    }
	    // no working directory left: mark all as working again
	    synchronized(this) {
	      if ( i == directoryIndexArray.length ) {
	        for ( int j=0; j<directoryIndexArray.length; j++) {
	          directoryIndexArray[j] = true ;
	        }
	      }
	    }
	    return 0 ;
	  }

}
