/*
 * Reads and writes int and string fields kept as attributes of one LDAP entry named after "Locks".
 * Each call resolves the entry name through RefObject, opens a new connection through
 * FailProofOperations with the JNDI environment built in the constructor, and reads or writes the
 * attribute through ConfigObjectAttr under "ou=<name>". The context is closed in a finally block.
 * NamingExceptions go to LDAPUtils.handleException, and the framework's RepositoryException is
 * wrapped in this package's RepositoryException.
 */
package com.cisco.repository.ldap;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.object.ConfigObjectAttr;
import com.cisco.repository.ldap.object.RefObject;
import com.cisco.repository.ldap.utils.LDAPUtils;
import com.cisco.wfframework.repository.FailProofOperations;
import com.cisco.wfframework.repository.LDAPRepository;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/** 
 * This class is used to obtain global locks.
 */
public class LDAPLock implements LDAPConstants {

    private final static String JNDI_CONTEXT_FACTORY =
				"com.sun.jndi.ldap.LdapCtxFactory";
    private final static String AUTHENTICATION = "simple";

    private static final String	LOCK_OBJNAME = "Locks";

    private FailProofOperations ldapOps = null;

    // This hashtable is used for getting a user principle context
    private Hashtable jndiEnv = null;

    private ConfigObjectAttr cfgObjAttr = null;
    private RefObject refObj = null;

    /////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////

    public LDAPLock(String ldapURL, String lockCtx, String ldapDN, String passwd,
			FailProofOperations ldapOps)
    {
	// Joins the server URL and lock context with "/", e.g. "<url>" and "<ctx>" give "<url>/<ctx>".
	String providerURL = ldapURL + "/" + lockCtx;

	// ----- set up the hashtable for JNDI
	jndiEnv = new Hashtable(11);
	jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);
	
	// Runs after the join, so trimming and escaping cover the whole URL, context part included.
	providerURL = 
		LDAPRepository.trimURLandEscapeSpaces(providerURL);
	jndiEnv.put(Context.PROVIDER_URL, providerURL);

	jndiEnv.put(Context.SECURITY_AUTHENTICATION, AUTHENTICATION);
	jndiEnv.put(Context.SECURITY_PRINCIPAL, ldapDN);
	jndiEnv.put(Context.SECURITY_CREDENTIALS, passwd);

	// Makes JNDI follow LDAP referrals automatically instead of reporting them.
	jndiEnv.put(Context.REFERRAL, "follow");
	
	cfgObjAttr = new ConfigObjectAttr();
	// RefObject is given the same environment and operations object as this class.
	refObj     = new RefObject(jndiEnv, ldapOps);
	this.ldapOps = ldapOps;
    }


    public int getIntField(String fldName) throws RepositoryException {
	if (fldName == null)
	    throw new IllegalArgumentException("name can't be null"); 

	// Resolved before the try, so anything it throws escapes without the handlers or the close
	// below.
	String refName = refObj.getConfigName(LOCK_OBJNAME, "");
	DirContext ctx = null;
	// Stays -1 if handleException returns without throwing.
	int value = -1;

	try {
	    // Each call opens its own connection; the finally block closes it.
	    ctx = ldapOps.getLDAPConnection(jndiEnv);

	    String subctx = AT_OU + "=" + refName;
	    value = cfgObjAttr.getIntAttr(ctx, fldName, subctx);   

	} catch (NamingException e) {
	    LDAPUtils.handleException(e);
	} catch (com.cisco.wfframework.repository.RepositoryException re) {
	    // Wrapped with the Throwable constructor, so the framework exception becomes both cause
	    // and root cause.
	    throw new RepositoryException("getIntField() failed", re);
	} finally {
	    // Runs on every path, including when getLDAPConnection failed and ctx is still null.
	    LDAPUtils.closeContext(ctx);
	}
	return value;
    }

    public void setIntField(String fldName, int fldVal) throws RepositoryException{
	if (fldName == null)
	    throw new IllegalArgumentException("name can't be null"); 

        String refName = refObj.getConfigName(LOCK_OBJNAME, "");
	DirContext ctx = null;

	try {
	    ctx = ldapOps.getLDAPConnection(jndiEnv);

	    String subctx = AT_OU + "=" + refName;
	    // The int is boxed so saveAttribute receives an object value.
	    cfgObjAttr.saveAttribute(ctx, fldName,
                           new Integer(fldVal), subctx);
	} catch (NamingException e) {
	    LDAPUtils.handleException(e);
	} catch (com.cisco.wfframework.repository.RepositoryException re) {
	    throw new RepositoryException("setIntField() failed", re);
	} finally {
	    LDAPUtils.closeContext(ctx);
	}
    }


    public String getStringField(String fldName) throws RepositoryException {
	if (fldName == null)
	    throw new IllegalArgumentException("name can't be null"); 
	
	String refName = refObj.getConfigName(LOCK_OBJNAME, "");
	DirContext ctx = null;
	// Stays null if handleException returns without throwing.
	String value = null;

	try {
	    ctx = ldapOps.getLDAPConnection(jndiEnv);

	    String subctx = AT_OU + "=" + refName;
	    value = cfgObjAttr.getStringAttr(ctx, fldName, subctx);   

	} catch (NamingException e) {
	    LDAPUtils.handleException(e);
	} catch (com.cisco.wfframework.repository.RepositoryException re) {
	    throw new RepositoryException("getStringField() failed", re);
	} finally {
	    LDAPUtils.closeContext(ctx);
	}
	return value;
    }

    
    public void setStringField(String fldName, String fldVal) 
	throws RepositoryException {
	
	if (fldName == null)
	    throw new IllegalArgumentException("name can't be null"); 

        String refName = refObj.getConfigName(LOCK_OBJNAME, "");
	// Built before the try because the finally block needs it too.
	String subctx = AT_OU + "=" + refName ;
	DirContext ctx = null;

	try {
	    ctx = ldapOps.getLDAPConnection(jndiEnv);

	    cfgObjAttr.saveAttribute(ctx, fldName, fldVal, subctx);

	} catch (NamingException e) {
	    LDAPUtils.handleException(e);
	} catch (com.cisco.wfframework.repository.RepositoryException re) {
	    throw new RepositoryException("setStringField() failed", re);
	} finally {

	    // Runs even when the save threw. A non-empty value removes any "<field>?empty" marker, and
	    // an empty value removes the field attribute itself. A null fldVal throws
	    // NullPointerException here.
	    try {
		// empty values are tracked by an explicit marker attribute;
		// drop whichever of the two no longer applies
		if (fldVal.length() > 0) {
		    String fldName_empt = fldName + EMPTY;
		    
		    // Any RepositoryException from this cleanup is swallowed, so the close below still
		    // runs.
		    if (cfgObjAttr.isAttribPresent(ctx, fldName_empt, subctx)) {
			cfgObjAttr.removeAttribute(ctx, fldName_empt, subctx);
		    }
		    
		} else {			
		    if (cfgObjAttr.isAttribPresent(ctx, fldName, subctx)) {
			cfgObjAttr.removeAttribute(ctx, fldName, subctx);
		    }
		}
	    } catch (RepositoryException e) {}

	    // Closed last because the marker cleanup uses the same context.
	    LDAPUtils.closeContext(ctx);
	}
    }
}
