package com.cisco.wfframework.repository.configuration.ldap;

/**
 * Process-wide failover pointer for the repository URLs of RepositoryLDAPConfiguration. Its index
 * and states are kept apart from those of ConfigurationLDAPPointer.
 */
public class RepositoryLDAPPointer extends ConfigurationLDAPPointer {

	/**
	 * A separate static field, so this getInstance never returns the ConfigurationLDAPPointer
	 * instance and the two keep their failover state apart.
	 */
	private static RepositoryLDAPPointer instance = null;

	public static synchronized RepositoryLDAPPointer getInstance() {
		if ( instance == null ) {
			instance = new RepositoryLDAPPointer();
		}
		return instance;
	}
}
