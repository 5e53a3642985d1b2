/*
 * Wraps JNDI LDAP operations so that a connection failure triggers failover to another directory
 * URL from an LDAPConfigurationSource. Each operation runs once on the caller's context and, on
 * CommunicationException, calls makeConnection. That opens a fresh context, repeats the operation
 * there and closes it again. The configuration source is shared state: failover reads its first
 * working index and URL count, marks directories good or bad, and moves its current-URL pointer to
 * the URL that connected. getLDAPConnection also adds a monitoring socket factory and a BER trace
 * stream to the environment before connecting, and the search methods record the context they used
 * for getLastSearchContext.
 */
package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.configuration.ldap.INILDAPConfiguration;
import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.io.PrintStream;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LDAPFailProofOperations implements FailProofOperations {
    /**
     * Supplies the URL list, the current and first-working indexes and the per-directory up/down
     * state; every failover reads and updates it.
     */
    private LDAPConfigurationSource ldapCfgSrc = null;
    /**
     * Number of full walks around the URL list that makeConnectionNew makes before giving up; at 1
     * each URL is tried at most once per failover.
     */
    private final int MAX_TRIES = 1;

    /**
     * Written by every search method before it runs and by makeConnectionNew after a successful
     * reconnect, so it holds whichever of the two happened last.
     */
    private DirContext lastSearchContext = null;

    /**
     * A null configuration is replaced by a new INILDAPConfiguration; each call builds a separate
     * instance, so failover state inside this object is not shared between callers.
     */
    public static LDAPFailProofOperations getLDAPFailProofOperations(
            LDAPConfigurationSource iniCfg) throws com.cisco.repository.RepositoryException {
        _Trace_.lFpo("getLDAPFailProofOperations() " + (iniCfg == null ? "default iniCfg" : iniCfg.toString()));
        LDAPFailProofOperations ldapFailProofOperations = null;
        if (iniCfg == null)
            iniCfg = new INILDAPConfiguration();

        ldapFailProofOperations = new LDAPFailProofOperations(iniCfg);
        return ldapFailProofOperations;
    }

    /**
     * Protected, so outside the package and subclasses instances come from
     * getLDAPFailProofOperations, which guarantees a non-null configuration source.
     */
    protected LDAPFailProofOperations(LDAPConfigurationSource ldapCfgSrc) {
        this.ldapCfgSrc = ldapCfgSrc;
    }

    /**
     * Opens a context at the configuration's current URL base and fails over through
     * makeConnectionNew when that URL cannot be reached. The passed env is changed in place:
     * tracing entries are added and PROVIDER_URL is rewritten.
     */
    @Override
    public LdapContext getLDAPConnection(Hashtable env) throws RepositoryException, NamingException {
        LdapContext ctx = null;
        _Trace_.lFpo("getLDAPConnection() IN");
        _Trace_.lStac();
        // Both helpers leave existing entries alone, so a caller-supplied socket factory or BER
        // stream wins.
        addTracingSocketFactory(env);
        addTracingBer(env);
        _Trace_.lFpo(env);

        String origURLinEnv = (String) env.get(Context.PROVIDER_URL);
        // Keeps whatever path follows the host in the caller's URL and swaps only the
        // scheme-and-host part for the configured current base.
        String newURL = massageURL(origURLinEnv,
                LDAPRepository.trimURLandEscapeSpaces(ldapCfgSrc.getURLBase()));
        env.put(Context.PROVIDER_URL, LDAPRepository.trimURLandEscapeSpaces(newURL));
        // Read after the base URL is fetched, so it names the directory just used; if that URL
        // fails, this index is marked down and skipped in the failover walk.
        int currURLIndex = ldapCfgSrc.getCurrentURLIndex();

        try {
            ctx = new InitialLdapContext(env, null);
        } catch (CommunicationException e) {     // okay, this URL is dead
            _Trace_.error("LDAP_CON_WARNING", new Object[]{newURL, e});
            // got an exception, so probably this directory is down
            ldapCfgSrc.setDirectoryState(currURLIndex, false);
            // Either returns a context to another URL or throws RepositoryException; other
            // NamingExceptions from the first attempt are not caught here and reach the caller.
            ctx = makeConnectionNew(env, currURLIndex, e);
        }
        _Trace_.lFpo("getLDAPConnection() OUT");
        return ctx;
    }

    /**
     * Same as the five-argument form with no attribute list, so the search returns all attributes.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          Name name, Attributes matchingAttrs)
            throws RepositoryException, NamingException {
        return doLDAPSearch(ctx, env, name, matchingAttrs, null);
    }

    /**
     * Matching-attributes search by Name with one failover retry. The caller's ctx is never closed
     * here; only a replacement context opened during failover is closed.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          Name name, Attributes matchingAttrs, String[] attrsToRet)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("doLDAPSearch() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(name);
        _Trace_.lFpo(matchingAttrs);
        _Trace_.lFpo(attrsToRet, "Return Attrs: ");
        NamingEnumeration resultsEnum = null;
        Control[] controls = null;
        // Recorded before the search runs, so it is updated even when the search then fails.
        lastSearchContext = ctx;
        try {
            // Request controls are saved up front because the context opened during failover is
            // built from env alone and would not carry them.
            if (ctx instanceof LdapContext)
                controls = ((LdapContext) ctx).getRequestControls();

            // A null attrsToRet selects the overload that returns every attribute; otherwise only
            // the listed ones come back.
            resultsEnum = (attrsToRet == null) ?
                    ctx.search(name, matchingAttrs) :
                    ctx.search(name, matchingAttrs, attrsToRet);
        } catch (CommunicationException e) {
            _Trace_.error("doLDAPSearch():", e);
            // makeConnection skips no particular index, so the failover walk starts from the
            // configuration's first working directory.
            ctx = makeConnection(env, e);
            if (ctx != null) {
                // Copies the saved controls onto the new context so the retried search uses the
                // same request controls as the first attempt.
                if (controls != null)
                    ((LdapContext) ctx).setRequestControls(controls);

                resultsEnum = (attrsToRet == null) ?
                        ctx.search(name, matchingAttrs) :
                        ctx.search(name, matchingAttrs, attrsToRet);
                // Only the replacement context is closed, after the search call returns.
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        } catch (NamingException e) {
            _Trace_.error("doLDAPSearch():", e);
            throw e;
        }
        _Trace_.lFpo("doLDAPSearch() OUT");
        _Trace_.lFpo(resultsEnum);
        return resultsEnum;
    }

    /**
     * Same as the six-argument form with no filter arguments, so filter is used as a literal
     * filter string.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          Name name, String filter, SearchControls cons)
            throws RepositoryException, NamingException {
        return doLDAPSearch(ctx, env, name, filter, null, cons);
    }

    /**
     * Filter-based search by Name with the same control-saving, single-retry pattern as the
     * matching-attributes form.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          Name name, String filterExpr, Object[] filterArgs,
                                          SearchControls cons)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("doLDAPSearch() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(name);
        _Trace_.lFpo(filterArgs, "Filter Args");
        _Trace_.lFpo(cons);
        NamingEnumeration resultsEnum = null;
        Control[] controls = null;
        lastSearchContext = ctx;
        try {
            if (ctx instanceof LdapContext)
                controls = ((LdapContext) ctx).getRequestControls();

            // Without filterArgs the filter is sent as written; with them, JNDI fills the {n}
            // placeholders in filterExpr from the array.
            resultsEnum = (filterArgs == null) ?
                    ctx.search(name, filterExpr, cons) :
                    ctx.search(name, filterExpr, filterArgs, cons);
        } catch (CommunicationException e) {
            _Trace_.error("doLDAPSearch():", e);
            ctx = makeConnection(env, e);
            if (ctx != null) {
                if (controls != null)
                    ((LdapContext) ctx).setRequestControls(controls);

                resultsEnum = (filterArgs == null) ?
                        ctx.search(name, filterExpr, cons) :
                        ctx.search(name, filterExpr, filterArgs, cons);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        } catch (NamingException e) {
            _Trace_.error("doLDAPSearch():", e);
            throw e;
        }
        _Trace_.lFpo("doLDAPSearch() OUT");
        _Trace_.lFpo(resultsEnum);
        return resultsEnum;
    }

    /**
     * String-name counterpart of the matching-attributes overload, delegating with no attribute
     * list.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          String name, Attributes matchingAttrs)
            throws RepositoryException, NamingException {
        return doLDAPSearch(ctx, env, name, matchingAttrs, null);
    }

    /**
     * Same flow as the Name-based matching-attributes search, with the entry name given as a
     * String.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          String name, Attributes matchingAttrs, String[] attrsToRet)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("doLDAPSearch() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(name);
        _Trace_.lFpo(matchingAttrs);
        _Trace_.lFpo(attrsToRet, "Ret Attrs: ");
        NamingEnumeration resultsEnum = null;
        Control[] controls = null;
        lastSearchContext = ctx;
        try {
            if (ctx instanceof LdapContext)
                controls = ((LdapContext) ctx).getRequestControls();

            resultsEnum = (attrsToRet == null) ?
                    ctx.search(name, matchingAttrs) :
                    ctx.search(name, matchingAttrs, attrsToRet);
        } catch (CommunicationException e) {
            _Trace_.error("doLDAPSearch():", e);
            ctx = makeConnection(env, e);
            if (ctx != null) {
                if (controls != null)
                    ((LdapContext) ctx).setRequestControls(controls);
                resultsEnum = (attrsToRet == null) ?
                        ctx.search(name, matchingAttrs) :
                        ctx.search(name, matchingAttrs, attrsToRet);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        } catch (NamingException e) {
            _Trace_.error("doLDAPSearch():", e);
            throw e;
        }
        _Trace_.lFpo("doLDAPSearch() OUT");
        _Trace_.lFpo(resultsEnum);
        return resultsEnum;
    }

    /**
     * String-name counterpart that delegates with null filter arguments.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          String name, String filter, SearchControls cons)
            throws RepositoryException, NamingException {
        return doLDAPSearch(ctx, env, name, filter, null, cons);
    }

    /**
     * String-name filter search; failover, control copying and closing follow the Name-based
     * version.
     */
    @Override
    public NamingEnumeration doLDAPSearch(DirContext ctx, Hashtable env,
                                          String name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("doLDAPSearch() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(name);
        _Trace_.lFpo(filterArgs, "Filter Args");
        _Trace_.lFpo(cons);
        NamingEnumeration resultsEnum = null;
        Control[] controls = null;
        lastSearchContext = ctx;
        try {
            if (ctx instanceof LdapContext)
                controls = ((LdapContext) ctx).getRequestControls();

            resultsEnum = (filterArgs == null) ?
                    ctx.search(name, filterExpr, cons) :
                    ctx.search(name, filterExpr, filterArgs, cons);
        } catch (CommunicationException e) {
            _Trace_.error("doLDAPSearch():", e);
            ctx = makeConnection(env, e);
            if (ctx != null) {
                if (controls != null)
                    ((LdapContext) ctx).setRequestControls(controls);

                resultsEnum = (filterArgs == null) ?
                        ctx.search(name, filterExpr, cons) :
                        ctx.search(name, filterExpr, filterArgs, cons);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        } catch (NamingException e) {
            _Trace_.error("doLDAPSearch():", e);
            throw e;
        }
        _Trace_.lFpo("doLDAPSearch() OUT");
        _Trace_.lFpo(resultsEnum);
        return resultsEnum;
    }

    // Will return the last context against which a search was done
    public DirContext getLastSearchContext() {
        // After a failover inside a search, this is the replacement context, which that search has
        // already closed.
        return lastSearchContext;
    }

    /**
     * Renames on the caller's context, retrying once on a failover context. Request controls are
     * not copied to that context, and communication failures are not traced here.
     */
    @Override
    public void doLDAPRename(DirContext ctx, Hashtable env,
                             String oldName, String newName)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("doLDAPRename() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(oldName);
        _Trace_.lFpo(newName);
        try {
            ctx.rename(oldName, newName);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.rename(oldName, newName);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("doLDAPRename() OUT");
    }

    /**
     * Creates an entry with the given attributes under a Name; on communication failure it is
     * created through a failover context that is closed before returning.
     */
    @Override
    public DirContext createLDAPSubContext(DirContext ctx, Hashtable env,
                                           Name dn, Attributes attrs)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("createLDAPSubContext() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(attrs);
        DirContext result = null;
        try {
            result = ctx.createSubcontext(dn, attrs);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                result = ctx.createSubcontext(dn, attrs);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("createLDAPSubContext() OUT");
        _Trace_.lFpo(result);
        return result;
    }


    /**
     * Creates an entry with no attributes under a Name, with the same one-retry failover.
     */
    @Override
    public Context createLDAPSubContext(DirContext ctx, Hashtable env,
                                        Name dn)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("createLDAPSubContext() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        Context result = null;
        try {
            result = ctx.createSubcontext(dn);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                result = ctx.createSubcontext(dn);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("createLDAPSubContext() OUT");
        _Trace_.lFpo(result);
        return result;
    }

    /**
     * String-name form of creating an entry with attributes, with the same one-retry failover.
     */
    @Override
    public DirContext createLDAPSubContext(DirContext ctx, Hashtable env,
                                           String dn, Attributes attrs)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("createLDAPSubContext() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(attrs);
        DirContext result = null;
        try {
            result = ctx.createSubcontext(dn, attrs);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                result = ctx.createSubcontext(dn, attrs);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("createLDAPSubContext() OUT");
        _Trace_.lFpo(result);
        return result;
    }


    /**
     * String-name form of creating an attribute-less entry, with the same one-retry failover.
     */
    @Override
    public Context createLDAPSubContext(DirContext ctx, Hashtable env,
                                        String dn)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("createLDAPSubContext() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        Context result = null;
        try {
            result = ctx.createSubcontext(dn);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                result = ctx.createSubcontext(dn);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("createLDAPSubContext() OUT");
        _Trace_.lFpo(result);
        return result;
    }

    /**
     * Deletes the entry named dn, retrying once through a failover context that is then closed.
     */
    @Override
    public void destroyLDAPSubcontext(DirContext ctx, Hashtable env,
                                      String dn)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("destroyLDAPSubcontext() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        try {
            ctx.destroySubcontext(dn);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.destroySubcontext(dn);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("destroyLDAPSubcontext() OUT");
    }

    /**
     * Applies the ModificationItem list to a String-named entry, retrying once on a fresh context
     * if the connection drops.
     */
    @Override
    public void modifyLDAPAttributes(DirContext ctx, Hashtable env,
                                     String dn, ModificationItem[] mods)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("modifyLDAPAttributes() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(mods);
        try {
            ctx.modifyAttributes(dn, mods);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.modifyAttributes(dn, mods);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("modifyLDAPAttributes() OUT");
    }

    /**
     * i is the JNDI modification operation code applied to all of attrs, such as
     * DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
     */
    @Override
    public void modifyLDAPAttributes(DirContext ctx, Hashtable env,
                                     String dn, int i, Attributes attrs)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("modifyLDAPAttributes() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(i, "i: ");
        _Trace_.lFpo(attrs);
        try {
            ctx.modifyAttributes(dn, i, attrs);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.modifyAttributes(dn, i, attrs);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("modifyLDAPAttributes() OUT");
    }

    /**
     * Name-based counterpart of the single-operation modify, with the same one-retry failover.
     */
    @Override
    public void modifyLDAPAttributes(DirContext ctx, Hashtable env,
                                     Name dn, int i, Attributes attrs)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("modifyLDAPAttributes() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(i, "i: ");
        _Trace_.lFpo(attrs);
        try {
            ctx.modifyAttributes(dn, i, attrs);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.modifyAttributes(dn, i, attrs);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("modifyLDAPAttributes() OUT");
    }

    /**
     * Name-based counterpart of the ModificationItem modify, with the same one-retry failover.
     */
    @Override
    public void modifyLDAPAttributes(DirContext ctx, Hashtable env,
                                     Name dn, ModificationItem[] mods)
            throws RepositoryException, NamingException {
        _Trace_.lFpo("modifyLDAPAttributes() IN");
        _Trace_.lFpo(ctx);
        _Trace_.lFpo(env);
        _Trace_.lFpo(dn);
        _Trace_.lFpo(mods);
        try {
            ctx.modifyAttributes(dn, mods);
        } catch (CommunicationException e) {
            ctx = makeConnection(env, e);
            if (ctx != null) {
                ctx.modifyAttributes(dn, mods);
                ctx.close();
            } else {
                throw new RepositoryException("Did not get a new valid connection to any LDAP Server", e);
            }
        }
        _Trace_.lFpo("modifyLDAPAttributes() OUT");
    }

    // internal communication routines
    private int NumOfURLs = 0;

    /**
     * Walks the configured URLs from the first working directory and returns the first context
     * that opens, skipping the pointer value that just failed. Synchronized so two failovers on
     * one instance do not move the configuration's pointer or directory states at the same time.
     * The env's PROVIDER_URL is overwritten on each attempt and keeps the last URL tried.
     */
    private synchronized LdapContext makeConnectionNew(Hashtable environment,
                                                       int indexThatFailedJustNow,
                                                       CommunicationException commExcpt)
            throws RepositoryException, NamingException {

        _Trace_.println("makeConnectionNew() IN");
        int connectionTryCount = 0;
        LdapContext ctx = null;
        // Refreshed on each call; it must be positive, because zero makes the modulo below throw
        // ArithmeticException.
        NumOfURLs = ldapCfgSrc.getNumURLS();
        int startptr = ldapCfgSrc.getFirstWorkingDirectory();
        int ptr = startptr;
        // Starts as the caller's exception so the final RepositoryException has a cause even when
        // no URL is attempted.
        CommunicationException eConn = commExcpt;


        while (connectionTryCount < MAX_TRIES) {
            // walk once around the configured URLs, starting at the first working one
            while (true) {
                // Compared with the raw pointer, which counts upward without wrapping, not with
                // the wrapped index.
                if (ptr != indexThatFailedJustNow) {
                    String origURLinEnv = (String) environment.get(Context.PROVIDER_URL);
                    // Wraps the pointer into the URL list, e.g. with 3 URLs a pointer of 4 selects
                    // index 1.
                    int ldapIndex = ptr % NumOfURLs;
                    _Trace_.lStac("makeConnectionNew() ctx changed for stack:");
                    _Trace_.lStac();
                    // Takes the path from the env's current URL, which an earlier attempt may
                    // already have rewritten, so the caller's path suffix carries through every
                    // attempt.
                    String newURL = massageURL(origURLinEnv,
                            ldapCfgSrc.getURLBase(ldapIndex));
                    environment.put(Context.PROVIDER_URL, LDAPRepository.trimURLandEscapeSpaces(newURL));
                    try {
                        ctx = new InitialLdapContext(environment, null);
                        // On success the configuration's current pointer moves to this URL and its
                        // directory is marked up. This lets the next getLDAPConnection start from
                        // the URL that worked.
                        ldapCfgSrc.moveCurrentURLPointer(ldapIndex);
                        ldapCfgSrc.setDirectoryState(ldapIndex, true);  // mark it good
                        lastSearchContext = ctx;
                        _Trace_.println("makeConnectionNew() OUT with new ctx");
                        return ctx;
                    } catch (CommunicationException e) {     // could not create context
                        _Trace_.error("LDAP_CON_WARNING", new Object[]{newURL, e});
                        // Keeps the latest connection error so the final exception reports the
                        // last URL that failed, not the first.
                        eConn = e;
                        ldapCfgSrc.setDirectoryState(ldapIndex, false);  // mark it bad
                        ptr += 1;
                    } catch (NamingException e) {
                        // A non-communication naming error, such as bad credentials, stops the
                        // walk at once instead of trying the other URLs.
                        _Trace_.error("LDAP_CON_ERROR", new Object[]{environment.get(Context.PROVIDER_URL), e});
                        _Trace_.println("makeConnectionNew() OUT with NamingException");
                        throw e;
                    }
                } else {
                    // don't bother to try with the one that already failed
                    ptr += 1;
                }
                // The walk stops when the wrapped pointer returns to its start. E.g. with 3 URLs,
                // start 1 and failed index 1, pointer 1 is skipped, 2 and 3 (index 0) are tried,
                // and 4 wraps to 1 and ends the walk.
                if (ptr % NumOfURLs == startptr)
                    break; // break the infinite while loop
            }
            // Counts whole walks; with MAX_TRIES at 1 the outer loop runs once.
            connectionTryCount++;
        }
        // if we are here we've reached our max limit of tries and no server could be reached

        _Trace_.error("LDAP_CON_ERROR", new Object[]{environment.get(Context.PROVIDER_URL), eConn});
        _Trace_.println("makeConnectionNew() OUT with exception");
        // Reached only when every candidate URL threw CommunicationException; the last one becomes
        // the cause.
        throw new RepositoryException("Could not establish connection to any LDAP server", eConn);
    }


    private synchronized LdapContext makeConnection(Hashtable environment,
                                                    CommunicationException commExcpt)
            throws RepositoryException, NamingException {
        // Uses 9999 as the failed index; the walk compares it with the raw pointer, so any pointer
        // value other than 9999 is tried.
        return makeConnectionNew(environment, 9999, commExcpt);
    }

    private String massageURL(String origURLinEnv, String newBase) {
        String oldURLLaterPart = null;
        if (origURLinEnv != null) {
            _Trace_.lFpo("Changing " + origURLinEnv +
                    " to new base " + newBase);
            // the host, with or without a port, starts after the scheme's "//"
            int host = origURLinEnv.indexOf("//") + 2;
            // indexOf returns -1 when "//" is absent, giving 1 here, so only URLs that actually
            // contain "//" are split.
            if (host > 1) {
                // check that there is a '/' after the host
                String temp = origURLinEnv.substring(host);
                int slash = temp.indexOf('/');
                if (slash > 0)
                    oldURLLaterPart = temp.substring(slash);
            }
        }

        // With no path found the new base is used on its own; otherwise the old path is appended
        // to it.
        String newURL = (oldURLLaterPart == null) ? newBase : (newBase + oldURLLaterPart);
        return newURL;
    }

    //////////////////////////////////////////////////////
    private String SOCKET_FACTORY_KEY = "java.naming.ldap.factory.socket";

    /**
     * Points the JNDI LDAP provider's socket factory property at MonitoredSocketFactory, unless
     * the caller has already chosen a factory.
     */
    private void addTracingSocketFactory(Hashtable env) {
        // do not force putting it if someone else has put it
        if (env.containsKey(SOCKET_FACTORY_KEY)) {
            _Trace_.println("Cannot subtitute socket factory, alternate already set");
        } else {
            env.put(SOCKET_FACTORY_KEY, MonitoredSocketFactory.class.getName());
            _Trace_.println("enabled monitored socket factory");
        }
    }

    //////////////////////////////////////////////////////
    private String BER_TRACE_KEY = "com.sun.jndi.ldap.trace.ber";

    /**
     * Adds the LDAP provider's BER trace property, whose value is a stream that receives the
     * encoded protocol traffic, unless the caller already set one.
     */
    private void addTracingBer(Hashtable env) {
        _Trace_.println("addTracingBer()");
        if (env.containsKey(BER_TRACE_KEY)) {
            _Trace_.println("ber trace destination already set, will not replace");
        } else {
            PrintStream ps = _Trace_.getBerTraceOutput();
            // Tracing output is optional; with no stream configured the property stays absent and
            // BER tracing remains off.
            if (ps != null) {
                _Trace_.println("Adding ps " + ps);
                env.put(BER_TRACE_KEY, ps);
            }
        }
    }
}
