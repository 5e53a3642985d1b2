package com.cisco.wfframework.repository.configuration.ldap;

/**
 * Process-wide failover pointer for the URLs of the configuration profile location: the current
 * URL index and whether each URL is working. Every holder of the instance shares this state.
 */
public class ConfigurationLDAPPointer {

	private int index = 0;
	/**
	 * Empty until setDirectoryIndexArray is called, so setDirectoryState throws
	 * ArrayIndexOutOfBoundsException before that.
	 */
	private boolean[] directoryIndexArray = new boolean[0];
	private static ConfigurationLDAPPointer instance = null;

	public static synchronized ConfigurationLDAPPointer getInstance() {
		if ( instance == null ) {
			instance = new ConfigurationLDAPPointer();
		}
		return instance;
	}

	public int getCurrentIndex() {
		return index;
	}

	public synchronized void setCurrentIndex(int curr) {
		index = curr;
	}

	/**
	 * Every URL starts out marked as working.
	 */
	public synchronized void setDirectoryIndexArray(int size) {
		directoryIndexArray = new boolean[size];
		for ( int i=0; i<directoryIndexArray.length; i++ ) {
			directoryIndexArray[i] = true;
		}
	}

	/**
	 * index must lie in 0..size-1 for the size given to the last setDirectoryIndexArray call.
	 */
	public synchronized void setDirectoryState(int index, boolean state) {
		directoryIndexArray[index] = state;
	}

	/**
	 * Returns the lowest index marked working. With all entries false, it marks them all working
	 * again and returns 0.
	 */
	public synchronized int getFirstWorkingDirectory() {
		for ( int i=0; i<directoryIndexArray.length; i++ ) {
			if ( directoryIndexArray[i] ) {
				return i;
			}
		}
		// Marking every URL working again lets failover start over instead of running out.
		// Example: {false, true} gives 1; {false, false} resets and gives 0. An empty array also
		// gives 0.
		setDirectoryIndexArray( directoryIndexArray.length );
		return 0;
	}
}
