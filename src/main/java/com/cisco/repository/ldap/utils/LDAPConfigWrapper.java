package com.cisco.repository.ldap.utils;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.configuration.LDAPConfigurationRepository;

/**
 * LDAPConfigWrapper keeps the directory URL, identity, credentials and server type
 * used to set up the underlying LDAPRepository.
 */

public class LDAPConfigWrapper extends LDAPConfigurationRepository {
    /** Cisco configurations OU.
     */
    protected static final String CSCO_CFG_OU = "configurations";
    /**
     * Copies of the connection settings are kept here because the accessor reads them back to
     * build object repositories.
     */
    protected String ccnDirURL = null;
    protected String ident = null;
    protected String credent = null;
    protected int serverType = 0;

    /** Creates LDAPConfigWrapper in order to interface to configuration
     *  repository correctly.
     */
    public LDAPConfigWrapper(String CCNDirURL, String identity, String credentials )
        throws RepositoryException
    {
        super( CCNDirURL, identity, credentials );
        this.ccnDirURL = CCNDirURL;
        this.ident = identity;
        this.credent = credentials;
        // This constructor always records server type DS_DCL and passes no OU to super.
        this.serverType = LDAPConstants.DS_DCL;

        // changeRepository is called with the configurations OU after super, so the repository
        // ends up on that OU whatever super chose.
        changeRepository( CCNDirURL, identity, credentials, CSCO_CFG_OU );
    }

    /** Creates LDAPConfigWrapper in order to interface to configuration
     *  repository correctly.
     */
    public LDAPConfigWrapper(String CCNDirURL, String identity, String credentials, int serverType )
        throws RepositoryException
    {
        super( CCNDirURL, identity, credentials, CSCO_CFG_OU );
        this.ccnDirURL = CCNDirURL;
        this.ident = identity;
        this.credent = credentials;
        this.serverType = serverType;

        changeRepository( CCNDirURL, identity, credentials, CSCO_CFG_OU );
    }

    /** Creates LDAPConfigWrapper in order to interface to configuration
     *  repository correctly.
     */
    protected LDAPConfigWrapper(String CCNDirURL, String identity, String credentials, int serverType, String app_ou )
        throws RepositoryException
    {
        // Subclasses pick the OU; both super and changeRepository receive the same app_ou.
        super( CCNDirURL, identity, credentials, app_ou );

        this.ccnDirURL = CCNDirURL;
        this.ident = identity;
        this.credent = credentials;
        this.serverType = serverType;

        changeRepository( CCNDirURL, identity, credentials, app_ou );
    }


    /** Sets the Credentials that the repository uses to gain authenticated access
     * to the directory server.
     */
    public void setCredentials(String credentials) {
        // Updates the parent and the local copy together so getCredentials matches what the
        // repository uses.
        super.setCredentials( credentials );
        this.credent = credentials;
    }

    /** Sets the unique DN of a user to gain access the directory
     * server.  This works in tandem with the credentials.
     */
    public void setIdentity( String identity ) {
        super.setIdentity( identity );
        this.ident = identity;
    }

    /** Sets the LDAP server Type we will use for the initial protocol.
     */
    public void setServerType( int serverType )
    {
        // Only the stored value changes; the parent repository is not told, so it affects
        // repositories built afterward.
        this.serverType = serverType;
    }

    /** List the subcontexts that the underlying LDAPRepository is pointing to.
     */
    public String[] listSubcontexts() throws com.cisco.wfframework.repository.RepositoryException
    {
        String temp[] = null;

        try
        {
            // Any failure is wrapped in the framework RepositoryException, which is a different
            // class from the one the constructors throw.
            temp = this.repos.listSubcontexts();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new com.cisco.wfframework.repository.RepositoryException( "ERROR retrieving subcontext: " + e );
        }

        return temp;
    }

    /** Getter for ccnDirURL.
     */
    public String getCcnDirURL(){
        return ccnDirURL;
    }

    /** Returns the credentials.
     */
    public String getCredentials(){
        return credent;
    }

    /** Returns the identity
     */
    public String getIdentity(){
        return ident;
    }

    /** Returns the serverType
     */
    public int getServerType(){
        return serverType;
    }

    /** Returns the underlying repository.
     * @return repository used
     */
    public LDAPRepository getRepository() {
         // Exposes the inherited repos field directly, not a copy.
         return this.repos;
     }    
    
}
