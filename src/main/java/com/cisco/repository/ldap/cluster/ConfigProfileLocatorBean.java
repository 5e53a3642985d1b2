package com.cisco.repository.ldap.cluster;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Bean to hold information regarding various CCN Application Configuration <br>
 * Profile Locations. Following is an example of this information. <br>
 * <br>
 * ds=Default<br>
 * ldapURL=ldap://hostname:port<br>
 * mgrDN=Directory Manager<br>
 * mgrPW=password<br>
 * ccnAppsBase=ou=CCN Apps,o=company.example<br>
 * ccnAppsProfile=sample_cfg_profile<br>
 */
public class ConfigProfileLocatorBean {

    // Corresponds to attribute ds
    private String ds;

    // Corresponds to attribute ldapURL
    private String ldapURLs;

    // Corresponds to attribute mgrDN
    private String userid;

    // Corresponds to attribute mgrPW
    private String password;

    // Corresponds to attribute ccnAppsBase
    private String ccnappsbase;

    // Corresponds to attribute ccnAppsProfile
    private String ccnappsprofile;

    /**
     * Bean's no argument constructor 
     */
    public ConfigProfileLocatorBean () {}

    /**
     * Constructor with arguments 
     *
     * @param ds Corresponds to the Directory Server type.
     * @param ldapURLs Corresponds to the LDAP URLs, separated by ';', ' ' or ','.
     * @param userid Corresponds to the UserID.
     * @param password Corresponds to the password.
     * @param ccnappsbase Corresponds to the CCN Apps Base location.
     * @param ccnappsprofile Corresponds to the CCN Apps Profile location.
     */
    public ConfigProfileLocatorBean (String ds,
        String ldapURLs,
        String userid,
        String password,
        String ccnappsbase,
        String ccnappsprofile) {
        // All fields are stored as given with no checks, so any of them may be null.
        this.ds = ds;
        this.ldapURLs = ldapURLs;
        this.userid = userid;
        this.password = password;
        this.ccnappsbase = ccnappsbase;
        this.ccnappsprofile = ccnappsprofile;
    }

    /**
     * Get method that returns the Directory Server type.
     *
     * @return String The Directory Server type.
     */
    public String getDirectoryServer() {
        return ds;
    }

    /**
     * Get method that returns the LDAP URLs.
     *
     * @return String The LDAP URLs.
     */
    public String getLDAPURLs() {
        return ldapURLs;
    }

    /**
     * Get method that returns the UserID.
     *
     * @return String The UserID.
     */
    public String getLDAPIdentity() {
        return userid;
    }

    /**
     * Get method that returns the password.
     *
     * @return String The password value.
     */
    public String getLDAPCredentials() {
        return password;
    }

    /**
     * Get method that returns the CCN Apps Base location.
     *
     * @return String The CCN Apps Base location.
     */
    public String getCCNAppsBase() {
        return ccnappsbase;
    }

    /**
     * Get method that returns the CCN Apps Profile location.
     *
     * @return String The CCN Apps Profile location.
     */
    public String getCCNAppsProfile() {
        return ccnappsprofile;
    }

    /**
     * Get method that returns the list of LDAP URLs parsed
     * from the "ldapURLs" string attribute value.
     *
     * @return Set The LDAP URLs, in their original order.
     */
    public Set getLDAPUrlList () {
        // The set is built fresh on each call, so changing it does not change ldapURLs.
        Set entries = new LinkedHashSet();
        if (this.ldapURLs != null) {
            // Semicolons, spaces and commas all split URLs, and runs of them give no empty
            // entries; "a, b;a" yields [a, b].
            StringTokenizer st = new StringTokenizer (ldapURLs, "; ,");
            while (st.hasMoreTokens())
            {
                // The linked set drops repeated URLs but keeps the order of their first
                // appearance.
                entries.add(st.nextToken());
            }
        }

        // A null ldapURLs gives an empty set, never null.
        return entries;
    }

    /**
     * Set method that sets the value of Directory Server type.
     *
     * @param ds The Directory Server type value.
     */
    public void setDirectoryServer(String ds) {
        this.ds = ds;
    }

    /**
     * Set method that sets the value of the LDAP URLs.
     *
     * @param ldapURLs The LDAP URLs Value.
     */
    public void setLDAPURLs (String ldapURLs) {
        this.ldapURLs = ldapURLs;
    }

    /**
     * Set method that sets the value of UserID.
     *
     * @param userid The UserID Value.
     */
    public void setLDAPIdentity (String userid) {
        this.userid = userid;
    }

    /**
     * Set method that sets the value of Password.
     *
     * @param password The Password.
     */
    public void setLDAPCredentials(String password) {
        this.password = password;
    }

    /**
     * Set method that sets the value of CCN Apps Base location.
     *
     * @param ccnappsbase The CCN Apps Base location.
     */
    public void setCCNAppsBase(String ccnappsbase) {
        this.ccnappsbase = ccnappsbase;
    }

    /**
     * Set method that sets the value of CCN Apps Profile.
     *
     * @param ccnappsprofile The CCN Apps Profile.
     */
    public void setCCNAppsProfile(String ccnappsprofile) {
        this.ccnappsprofile = ccnappsprofile;
    }
}
