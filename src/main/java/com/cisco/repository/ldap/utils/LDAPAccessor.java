package com.cisco.repository.ldap.utils;

import com.cisco.repository.ldap.LDAPRepository;
import com.cisco.wfframework.repository.object.LDAPObjectRepository;

/** 
 *  LDAPAccessor holds the configuration wrapper, repositories and subcontexts
 *  needed to access the correct objects.  
 */

public class LDAPAccessor implements Cloneable, Accessor {
    /**
     *  Subcontext names, outermost first.  
     */
    String subcontext[] = null;

    /**
     *  Keeps LDAPConfigWrapper so we can dynamically create LDAPObjectRepository's.
     */
    LDAPConfigWrapper conf = null;
    /** 
     *  Keeps LDAPObjectRepository object for access to objects.
     */
    LDAPObjectRepository lor;
    /**
     *  LDAPRepository used for creating name list for filtering LDAPObjectRepository
     *  requests.
     */
    LDAPRepository rp = null;

    /**  Creates LDAPAccessor from already instantiated LDAPConfigWrapper.
     */
    public LDAPAccessor( LDAPConfigWrapper cf, String name )
    {
        // Delegates with no LDAPRepository, so rp stays null until setLDAPRepository is called.
        this( cf, null, name );
    }

    /**  Creates LDAPAccessor from already instantiated LDAPConfigWrapper.
     */
    public LDAPAccessor( LDAPConfigWrapper cf, LDAPRepository repos, String name )
    {
        this.conf = cf;
        this.rp = repos; 
        // A null name leaves subcontext null rather than creating an empty array.
        if ( name != null )
            catContext( name );
        // The object repository is built lazily in getLDAPObjectRepository, so it starts unset.
        this.lor = null;
    }

    /**  Creates LDAPAccessor from already instantiated LDAPConfigWrapper.
     */
    public LDAPAccessor( LDAPConfigWrapper cf, LDAPRepository repos )
    {
        this( cf, repos, null );
    }

    /**  Used by the outside world to append sub contexts.
     */
    public void catContext( String name )
    {
        // A null name is ignored in both branches, so the list never gains a null entry.
        if ( subcontext == null && name != null )
        {
            subcontext = new String[1];
            subcontext[0] = name;
        }
        else if( name != null )
        {
            // The array grows by one per call and is copied each time, so n appends cost O(n
            // squared) copies.
            String newContext[] = new String[subcontext.length+1];
            for ( int i = 0; i < subcontext.length; ++i )
                newContext[i] = subcontext[i];
            newContext[subcontext.length] = name;
            subcontext = newContext;
        }
    }

    /**  Overwrites the subcontex.
     */
    public void setSubContext( String name[] )
    {
        // The caller's array is stored as is, so later changes to it show through here.
        subcontext = name;
    }

    /**  Returns the elements for the subcontext.
     */
    public String[] getSubContext( )
    {
        // Returns the internal array itself; callers that change it change this accessor's URL.
        return subcontext;
    }

    /**  Sets the LDAPConfigWrapper for the accessor methods-useful if the user/password or anything 
     *   else changes
     *   @param rp LDAPConfigWrapper to use.
     */
    public void setLDAPWrapper( LDAPConfigWrapper rp )
    {
        // The cached LDAPObjectRepository is dropped, so the next one is built from this wrapper.
        this.conf = rp;
        this.lor = null;
    }

    /**  Gets the current LDAPConfigWrapper being used.
     *   @return current LDAPConfigWrapper being used.
     */
    public LDAPConfigWrapper getLDAPWrapper( )
    {
        return conf;
    }

    /**  Sets the LDAPObjectRepository directly.  This method allows the user to inject
     *   an external LDAPObjectRepository and is meant to be used by developers for
     *   special use.  This does create an additional API to screw up so be careful.
     *   @param lp LDAPObjectRepository to use.
     */
    public void setLDAPObjectRepository( LDAPObjectRepository lp )
    {
        this.lor = lp;
    }

    /**  Builds the correct LDAPObjectRepository to use.
     * @return correct LDAPObjectRepository to handle this request.
     */
    public LDAPObjectRepository getLDAPObjectRepository( )
    {
        // Builds only once; after success the same instance is returned even if the subcontext or
        // wrapper changes later.
        if ( lor == null && conf != null )
        {
            String lorURL = getURL();
            System.out.println( "*** LDAPObjectRepository URL: " + lorURL );

            try
            {
                // If construction throws, lor stays null, so this returns null and the next call
                // tries again.
                lor =  new LDAPObjectRepository( lorURL, conf.getServerType(), conf.getIdentity(),
                        conf.getCredentials() );
            }
            catch( Exception e )
            {
                System.out.println( "*** Cannot instantiate LDAPObjectRepository!" );
                e.printStackTrace();
            }
        }

        return lor;
    }

    /**  Sets the LDAPRepository directly.  This method allows the user to inject
     *   an external LDAPRepository and is meant to be used by developers for
     *   special use.  This does create an additional API to screw up so be careful.
     *   @param rp LDAPRepository to use.
     */
    public void setLDAPRepository( LDAPRepository rp )
    {
        this.rp = rp;
    }

    /**  Getter for setLDAPRepository.
     */
    public LDAPRepository getLDAPRepository( )
    {
        return rp;
    }

    /**  Returns the subcontexts as a single string.
     */
    public String toStringSubContext( )
    {
        String temp = "";
        if ( subcontext != null && subcontext.length > 0 )
        {
            temp = subcontext[0];

            // Elements are joined with ", ", so ["a","b"] becomes "a, b"; null or empty yields "".
            for ( int i = 1; i < subcontext.length; ++i )
                temp += ", " + subcontext[i];

        }

        return temp;
    }

    /**  Clone method that copies the subcontexts and shares the wrapper and repository.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The result of super.clone() is discarded; a fresh accessor is built so the subcontext
        // array is not shared.
        super.clone();
        String newContext[] = null;

        if ( this.subcontext != null )
        {
            newContext = new String[subcontext.length];
            for ( int i = 0; i < subcontext.length; ++i )
                newContext[i] = subcontext[i];
        }

        LDAPAccessor repos = new LDAPAccessor( this.conf, this.rp );
        // The clone rebuilds its own object repository on first use instead of sharing the
        // original's.
        repos.setLDAPObjectRepository( null );
        repos.setSubContext( newContext );

        return repos;
    }


    /** Inserts the subcontext, profile and configurations OUs after the last '/' of the directory URL.
     */
    private String getURL(){
        // A URL with no '/' gives lastSlashPos -1, so the insert goes at position 0.
        String ccnDirURL = this.conf.getCcnDirURL();
        int lastSlashPos = ccnDirURL.lastIndexOf("/");

        StringBuffer ouFramedInsert = new StringBuffer();
        if (this.subcontext != null){
            // Walks backward so the innermost subcontext comes first in the DN, as LDAP names run
            // innermost to outermost.
            int i = this.subcontext.length - 1;
            while (i >= 0){
                // With subcontext ["a","b"] and profile p this yields "ou=b, ou=a, ou=p,
                // ou=configurations , ".
                ouFramedInsert.append("ou=" + this.subcontext[i] + ", ");
                --i;
            }
        }

        // getProfile comes from the inherited configuration repository and is read on every build.
        ouFramedInsert.append("ou=" + this.conf.getProfile() + ", ");
        ouFramedInsert.append("ou=configurations" + " , "  );

        StringBuffer updatedURL = new StringBuffer( ccnDirURL);
        updatedURL.insert( lastSlashPos + 1, ouFramedInsert);

        return updatedURL.toString();
    }


}
