/*
 * Declares the LDAP operations (connect, search, rename, create, destroy and modify) as one
 * contract. Each method receives a Hashtable environment, and all except getLDAPConnection also
 * take the DirContext to act on. Every method can throw the framework RepositoryException as well
 * as NamingException. Most operations come in matching Name and String overloads whose parameter
 * lists follow the corresponding javax.naming methods.
 */
package com.cisco.wfframework.repository;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

public interface FailProofOperations {
    /**
     * Takes only the environment table and returns an LdapContext; it is the one method that is
     * not handed an existing DirContext.
     */
    public LdapContext getLDAPConnection(Hashtable env) throws RepositoryException, NamingException;
    /**
     * The search overloads follow the forms of DirContext.search: matching attributes, matching
     * attributes with the names to return, a filter with arguments plus controls, and a filter
     * expression plus controls.
     */
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, Name name, Attributes attrs)
        throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, Name name, Attributes attrs, String[] attributeNames)
        throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, Name name, String filter, Object[] filterArgs, SearchControls cons)
        throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, Name name, String filterExpr, SearchControls cons)
        throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, String name, Attributes attrs)
		throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, String name, Attributes attrs, String[] attributeNames)
    	throws RepositoryException, NamingException;
	public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, String name, String filter, Object[] filterArgs, SearchControls cons)
    	throws RepositoryException, NamingException;
    public NamingEnumeration doLDAPSearch(DirContext dir, Hashtable env, String name, String filterExpr, SearchControls cons)
    	throws RepositoryException, NamingException;
    /**
     * Rename is declared only with String names.
     */
    public void doLDAPRename(DirContext dir, Hashtable env, String oldName, String newName)
      	throws RepositoryException, NamingException;
    /**
     * With attributes the result is a DirContext, and without them only a Context, matching the
     * return types of DirContext.createSubcontext and Context.createSubcontext.
     */
    public DirContext createLDAPSubContext(DirContext dir, Hashtable env, Name name, Attributes attrs)
        throws RepositoryException, NamingException;
    public Context createLDAPSubContext(DirContext dir, Hashtable env, Name name)
        throws RepositoryException, NamingException;
	public DirContext createLDAPSubContext(DirContext dir, Hashtable env, String name, Attributes attrs)
		throws RepositoryException, NamingException;
    public Context createLDAPSubContext(DirContext dir, Hashtable env, String name)
    	throws RepositoryException, NamingException;
    /**
     * Removal is declared only with a String name.
     */
    public void destroyLDAPSubcontext(DirContext dir, Hashtable env, String name)
   		throws RepositoryException, NamingException;
    /**
     * The modify overloads take either a ModificationItem array or a single operation code applied
     * to an Attributes set; although they have no public modifier, interface methods are public.
     */
    void modifyLDAPAttributes(DirContext dir, Hashtable env, String name, ModificationItem[] mods)
    	throws RepositoryException, NamingException;
    void modifyLDAPAttributes(DirContext dir, Hashtable env, String name, int modificationOp, Attributes attrs)
		throws RepositoryException, NamingException;
	void modifyLDAPAttributes(DirContext dir, Hashtable env, Name name, int modificationOp, Attributes attrs)
		throws RepositoryException, NamingException;
    void modifyLDAPAttributes(DirContext dir, Hashtable env, Name name, ModificationItem[] mods)
        throws RepositoryException, NamingException;
}
