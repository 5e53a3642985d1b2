package com.cisco.wfframework.repository.configuration;

import com.cisco.repository.ldap.utils.LDAPInfo;

/**
  * Provides plumbing for handling LDAP configuration modifications.
  */
public abstract class AbstractLDAPConfiguration {

    protected LDAPConfigurationRepository repos = null;
    protected ConfigurationObject cObj = null;

    protected String profile = null;
    protected String filter = null;
    protected String[] subcontexts = null;

    /**
      * Flag for setting exception-generation.
      */
    protected boolean throwExceptions = false;

    /**
     * Contains information for the UI, used by the base class.
     */
    protected String lastErrorMsg = null;
    /**
     * Set only by handleException; internalError resets it to null.
     */
    protected Exception lastException = null;

    /**
     * Also reported when the repository is missing, not only the profile.
     */
    private static final String nullProfileMsg = "Profile has not been set.";

    /**
      * Constructor. Does nothing; note that
      * throwExceptions is set to false during this constructor.
      */
    public AbstractLDAPConfiguration() {
        // The no-argument form records errors instead of throwing, leaving repos null until
        // initialize is called.
        throwExceptions = false;
    }

    /**
      * Constructor.
      *
      * @param ldapInfo LDAP Info object.
      */
    public AbstractLDAPConfiguration(LDAPInfo ldapInfo)
        throws Exception
    {
        // Set before initialize so any failure during connection setup is rethrown to the caller.
        throwExceptions = true;
        initialize(ldapInfo);
    }

    /**
      * Constructor.
      *
      * @param url The URL to use in the connection to the LDAP server.
      */
    public AbstractLDAPConfiguration(String url)
        throws Exception
    {
        throwExceptions = true;
        initialize(url, null, null);
    }

    /**
      * Constructor.
      *
      * @param url The URL to use in the connection to the LDAP server.
      * @param ident The LDAP identity to use during the connection.
      * @param credent The LDAP connection credentials.
      */
    public AbstractLDAPConfiguration(String url, String ident, String credent)
        throws Exception
    {
        throwExceptions = true;
        initialize(url, ident, credent);
    }

    /**
      * Connects to the LDAP server, using the specified URL,
      * identity, and credentials.
      *
      * @param url The URL to use in the connection to the LDAP server.
      * @param ident The LDAP identity to use during the connection.
      * @param credent The LDAP connection credentials.
      */
    public void initialize(String url, String ident, String credent)
        throws Exception
    {
        repos = new LDAPConfigurationRepository(url);
        // Filter, subcontexts and profile set before initialize are pushed into the new repository
        // so earlier setter calls are not lost.
        repos.setFilter(filter);
        repos.setSubcontexts(subcontexts);
        repos.setProfile(profile);
        repos.setIdentity(ident);
        repos.setCredentials(credent);
    }

    /**
      * Connects to the LDAP server, using the specified LDAP info object.
      *
      * @param ldapInfo LDAP Info object.
      */
    public void initialize(LDAPInfo ldapInfo)
        throws Exception
    {
        repos = new LDAPConfigurationRepository(ldapInfo);
        repos.setFilter(filter);
        repos.setSubcontexts(subcontexts);
        repos.setProfile(profile);
        // Identity and credentials come from the manager entries of the LDAP info object.
        String ident = ldapInfo.getMGR_DN();
        String credent = ldapInfo.getMGR_PW();
        repos.setIdentity(ident);
        repos.setCredentials(credent);
    }

    /**
      * Lists any existing LDAP configuration profiles.
      *
      * @return A String[] containing any existing profiles, or
      *       null on error/not found.
      */
    public String[] listProfiles()
        throws Exception
    {
        String[] retVal = null;

        // Without a repository the result is null, the same as an error in the non-throwing mode.
        if(repos != null) {
            try{
                retVal = repos.listProfiles();
            }
            catch(Exception excpt) {
                // Either rethrows or records the error; in the latter case retVal stays null.
                handleException(excpt);
            }
        }

        return(retVal);
    }

    /**
      * Creates a new profile with the specified name.
      *
      * @param profName The profile name to use.
      */
    public void createProfile(String profName)
        throws Exception
    {
        try {
            // Unlike listProfiles, there is no null check on repos here.
            repos.createProfile(profName);
        }
        catch(Exception excpt) {
            handleException(excpt);
        }
    }

    /**
      * Sets the filter for configuration objects that this
      * repository will search for.
      *
      * @param className The class name to filter on.
      */
    protected void setFilter(String className) {
        // Stored even without a repository so a later initialize applies it.
        this.filter = className;
        if(repos != null) {
            repos.setFilter(filter);
        }
    }

    /**
      * Sets the subcontexts to be used for configuration
      * searching.
      *
      * @param ctxs A String[] containing the list of
      *       subcontexts that this instance is permitted to
      *       search.
      */
    protected void setSubcontexts(String[] ctxs)
        throws Exception
    {
        try {
            subcontexts = ctxs;
            if(repos != null) {
                repos.setSubcontexts(subcontexts);
            }
        }
        catch(Exception excpt) {
            handleException(excpt);
        }
    }

    /**
      * Sets the profile to use during configuration
      * retrieval.
      *
      * @param profName The profile name of the instance.
      */
    public void setProfile(String profName)
        throws Exception
    {
        try {
            profile = profName;
            if(repos != null) {
                repos.setProfile(profile);
            }
        }
        catch(Exception excpt) {
            handleException(excpt);
        }
    }

    /**
      * Returns the profile used by this instance.
      *
      * @return A string pointing to the profile currently used
      *       by this instance, or null if a profile has not
      *       been set yet.
      */
    public String getProfile() {
        return(profile);
    }

    /**
      * Internal method for loading up/setting configuration items
      * from of a particular type from the LDAP directory. This is
      * where the process begins.
      *
      * @param cObj The ConfigurationObject
      *
      * @return True if the load succeeded, false otherwise.
      */
    protected boolean loadInternal(ConfigurationObject cObj)
        throws Exception
    {
        boolean retVal = false;

        // Both a repository and a profile are required; the loaded object replaces the cached
        // cObj.
        if(repos != null && profile != null) {
            this.cObj = repos.loadConfiguration(cObj);
            retVal = true;
        }
        else {
            retVal = internalError(nullProfileMsg);
        }
        
        return(retVal);
    }

    /**
      * Method which performs the work of saving the configuration
      * specified in this object to the LDAP server.
      *
      * @return True on success, false otherwise.
      */
    protected boolean saveInternal()
        throws Exception
    {
        boolean retVal = false;

        if(repos != null && profile != null) {
            // Saves whatever cObj the last successful load left, which may be null if nothing was
            // loaded.
            repos.saveConfiguration(cObj);
            retVal = true;
        }
        else {
            retVal = internalError(nullProfileMsg);
        }

        return(retVal);
    }

    /**
      * Returns the message of the most recent error.
      *
      * @return A String containing the description of the last
      *       error that has been encountered.
      */
    public String getLastErrorMsg() {
        return(lastErrorMsg);
    }

    /**
      * Returns the most recent NON-internal exception
      * that has been generated by this instance.
      *
      * @return A pointer to the latest Exception object
      *       which was generated, or null if none have
      *       been generated. Note that this is cleared
      *       if internal errors are encountered (anytime
      *       internalError() is called).
      */ 
    public Exception getLastException() {
        return(lastException);
    }

    /**
      * Method used for handling **internal** errors.
      * NOT TO BE CONFUSED WITH handleException().
      */
    protected boolean internalError(String message) {
        // Clears lastException so callers can tell internal errors from exception-based ones.
        this.lastErrorMsg = message;
        this.lastException = null;
        return(false);
    }

    /**
      * Internal method for handling exceptions en masse. This
      * does two things: If the throwExceptions flag is set to
      * true, then the exception object that is passed in is
      * re-thrown.
      *
      * Otherwise, the error description string and
      * exception object pointers within the class are populated
      * so that external threads can retrieve them, and return
      * false.
      *
      * @param excpt The exception that was generated.
      *
      * @return Boolean false, if an exception was not rethrown.
      *
      * @exception Exception Re-throws the associated exception
      *       if throwExceptions is set to true, otherwise has
      *       no semantics.
      */
    protected boolean handleException(Exception excpt)
    	  throws Exception
    {
        // In throwing mode nothing is recorded; the exception propagates unchanged.
        if(this.throwExceptions) {
            throw excpt;
        }
        this.lastErrorMsg = excpt.getMessage();
        this.lastException = excpt;

        return(false);
    }
}
