/*
 * Mutable holder for the ten directory settings. CCMInfoLocator reads every getter when saving a
 * record and builds a new bean through the full constructor when loading one. No value is checked
 * or changed, so nulls and malformed strings pass straight through to the repository.
 */
package com.cisco.repository.ldap.ccm;


/**
 *
 * This class explicitly holds all attributes that are needed to initialize
 * the appropriate classes and get the LDAP environment set.
 */

public class CCMInfoLocatorBean {
	private String ds; // Directory Server
	/**
	 * One string that may hold several URLs; CCMInfoLocator splits it at each comma.
	 */
	private String ldapURLs; // URL to LDAP directory server(s)
	private String userid; // User ID for connecting to LDAP
	private String password; // Password
	private String userbase;
	private String userinfobase;
	private String profilebase;
	private String systemprofilebase;
	private String devicebase;
	private String ldapBaseContext;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public CCMInfoLocatorBean() {
	}

	/**
	 * Arguments are matched by position and all are Strings, so swapping two of them still
	 * compiles but stores values under the wrong attributes; getCCMInfoLocation calls it in
	 * exactly this order.
	 */
	public CCMInfoLocatorBean(String ds, String ldapURLs, String userid,
			String password, String userbase, String userinfobase,
			String profilebase, String systemprofilebase, String devicebase,
			String ldapBaseContext) {
		this.ds = ds;
		this.ldapURLs = ldapURLs;
		this.userid = userid;
		this.password = password;
		this.userbase = userbase;
		this.userinfobase = userinfobase;
		this.profilebase = profilebase;
		this.systemprofilebase = systemprofilebase;
		this.devicebase = devicebase;
		this.ldapBaseContext = ldapBaseContext;
	}

	public String getDirectoryServer() {
		return ds;
	}

	public String getLDAPURLs() {
		return ldapURLs;
	}

	public String getLDAPIdentity() {
		return userid;
	}

	/**
	 * Holds whatever was set or loaded; after getCCMInfoLocation this is already the decrypted
	 * password.
	 */
	public String getLDAPCredentials() {
		return password;
	}

	public String getUserBase() {
		return userbase;
	}

	public String getUserInfoBase() {
		return userinfobase;
	}

	public String getProfileBase() {
		return profilebase;
	}

	public String getSystemProfileBase() {
		return systemprofilebase;
	}

	public String getLDAPBaseContext() {
		return ldapBaseContext;
	}

	public String getDeviceBase() {
		return devicebase;
	}

	// setters
	public void setDirectoryServer(String ds) {
		this.ds = ds;
	}

        public void setLDAPURLs(String ldapURLs) {
                this.ldapURLs = ldapURLs;
        }

        public void setLDAPIdentity(String userid) {
                this.userid = userid;
        }

        // the password is held in plain text; saveCCMInfoLocation encrypts it
	public void setLDAPCredentials(String password) {
		this.password = password;
	}

	public void setUserBase(String userbase) {
		this.userbase = userbase;
	}

	public void setUserInfoBase(String userinfobase) {
		this.userinfobase = userinfobase;
	}

	public void setProfileBase(String profilebase) {
		this.profilebase = profilebase;
	}

	public void setSystemProfileBase(String systemprofilebase) {
		this.systemprofilebase = systemprofilebase;
	}

	public void setDeviceBase(String devicebase) {
		this.devicebase = devicebase;
	}

	public void setLDAPBaseContext(String ldapBaseContext) {
		this.ldapBaseContext = ldapBaseContext;
	}
}
