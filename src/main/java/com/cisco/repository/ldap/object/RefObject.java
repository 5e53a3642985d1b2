/*
 * Stores and reads named reference entries in an LDAP directory, each holding a cn and one string
 * value that names another configuration object. Each public method opens its own connection
 * through ldapOps with jndiEnv. It then runs a one-level search under the given subcontext or
 * writes an entry at the name built by catObjectClass, and closes enumerations and the context in
 * finally blocks. Entries written under the older class, which use OLDREF_CLASS_FIELD, are still
 * found by name, read by getValue and listed by listObjectNames and getObjectNameMap, and getValue
 * can rewrite them into the current form. Framework RepositoryExceptions are wrapped into this
 * package's RepositoryException with the failing method's name, and NamingExceptions go to
 * LDAPUtils.handleException.
 */
package com.cisco.repository.ldap.object;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.NoSuchObjectException;
import com.cisco.repository.ldap.utils.LDAPUtils;
import com.cisco.wfframework.repository.FailProofOperations;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * RefObject contains all the operations
 * that can be performed on Ref type objects.
 */

public class RefObject extends ConfigObjectAttr {

    //GET ONE LEVEL OF LDAP OBJECTS ONLY
    private static final SearchControls ONELEVEL_SEARCH = new SearchControls();

    //Instance variables
    private Hashtable jndiEnv = null;
    /**
     * Supplies connections, searches and modifications; only the public constructor sets it, so
     * the private no-argument constructor leaves it and jndiEnv null.
     */
    FailProofOperations ldapOps = null;

    /**
     * Object class given to every entry created here; the name filter accepts it alongside OC_CES,
     * while listRefObjects accepts it alone.
     */
    private static final String REF_CLASS = OC_CIS;
    /**
     * Attribute holding the reference value on current entries; getValue and getObjectNameMap read
     * it first.
     */
    private static final String REF_CLASS_FIELD = AT_CIS;
    /**
     * Read only when REF_CLASS_FIELD is absent, so entries stored in the older form still yield
     * their value.
     */
    private static final String OLDREF_CLASS_FIELD = AT_CES;

    //Escapes LDAP filter special characters so the name is matched literally.
    private static String escapeFilterValue(String value) {
        // Null passes through unchanged; every caller rejects a null name before a filter is
        // built.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each filter metacharacter becomes a backslash and two hex digits, so a name such as a*b
        // turns into a\2ab and matches only that literal text instead of acting as a wildcard.
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Matches an entry whose cn equals the escaped name and whose object class is either OC_CES or
     * REF_CLASS, so old and new forms of a reference are found by the same search.
     */
    private String getSearchFilter(String cfgName) {
        String searchFilter = "(&(cn=" +
                              escapeFilterValue(cfgName) + ")(|(" +
                              AT_OC + "=" + OC_CES + ")(" +
                              AT_OC + "=" + REF_CLASS + ")) )";
        return searchFilter;
    }

    /**
     * Returns the reference value of the entry named cfgName; when flag is true and only the old
     * attribute is present, the entry is also replaced by one in the current form.
     */
    private String getValue(DirContext ctx, String cfgName, String subctx, boolean flag) throws RepositoryException {
        NamingEnumeration eAttr = null, vEnum = null;
        String value = null;
        try {
            eAttr = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, getSearchFilter(cfgName), ONELEVEL_SEARCH);
            // A null or empty result means no entry of either class has this cn directly under
            // subctx.
            if (eAttr == null || !eAttr.hasMore()) {
                throw new NoSuchObjectException(cfgName + " does not exist.");
            }
            // Only the first match is read; any further matches are ignored.
            SearchResult res = (SearchResult) eAttr.next();
            Attribute valueAttr = res.getAttributes().get(REF_CLASS_FIELD);
            if (valueAttr != null) {
                vEnum = valueAttr.getAll();
                // Only the first value of a multi-valued attribute is returned; an attribute with
                // no values leaves value null.
                if (vEnum != null && vEnum.hasMore()) {
                    value = (String) vEnum.next();
                }
            }
            else {
                // Fallback for entries written in the old form; with neither attribute present the
                // entry cannot be resolved and a RepositoryException is thrown.
                valueAttr = res.getAttributes().get(OLDREF_CLASS_FIELD);
                if (valueAttr == null) {
                    throw new RepositoryException("Cannot retrieve ref object (" + cfgName + ") value");
                }
                vEnum = valueAttr.getAll();
                if (vEnum != null && vEnum.hasMore()) {
                    value = (String) vEnum.next();
                }
                // Conver the old object to new object
                if (flag) {
                    // Delete has to run before create, because createSubcontext at a name that is
                    // still bound fails; delete opens its own connection while create reuses ctx.
                    delete(cfgName, subctx);
                    createAttribute(ctx, cfgName, value, subctx);
                }
            }
        }
        catch (NamingException excpt) {
            // Naming errors from the search go to LDAPUtils.handleException; framework errors are
            // wrapped with this method's name.
            LDAPUtils.handleException(excpt);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("getValue() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(eAttr);
            LDAPUtils.closeNameEnum(vEnum);
        }
        return value;
    }

    //Modify only the REF_CLASS_FIELD value.
    private String modifyAttribute(DirContext ctx, Attributes attribs,
                                    String cfgName, String value, String subctx) throws RepositoryException {
        // Reading with flag true first converts an old-form entry, so the replace below acts on an
        // entry in the current form; the value read here is what the method returns.
        String oldValue = getValue(ctx, cfgName, subctx, true);

        try {
            Attribute valueAttr = new BasicAttribute(REF_CLASS_FIELD);
            valueAttr.add(value);

            //Modify operation
            ModificationItem[] mods = new ModificationItem[1];
            // REPLACE_ATTRIBUTE overwrites every existing value of REF_CLASS_FIELD with the single
            // new one and leaves cn and the object classes untouched.
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, valueAttr);
            ldapOps.modifyLDAPAttributes(ctx, jndiEnv, catObjectClass(cfgName, subctx), mods);
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("modifyAttribute() failed", re);
        }
        return oldValue;
    }

    /**
     * Keeps code outside this class from building an instance without jndiEnv and ldapOps.
     */
    private RefObject() {
    }

    /** Constructor that sets LDAP specific information
     * @param jndiEnv LDAP specific connection information
     * @param ldapOps LDAP failproof operations object
     */
    public RefObject(Hashtable jndiEnv, FailProofOperations ldapOps) {
        this.jndiEnv = jndiEnv;
        this.ldapOps = ldapOps;
        // ONELEVEL_SEARCH is static, so each construction resets the same shared controls that all
        // instances pass to doLDAPSearch; the scope limits searches to direct children of subctx.
        ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    }

    /**
     * Creates a reference object
     * @param nodename : e.g, rtr1/xyzref
     * @param value    : reference to a configuration object, e.g, test.cnf1
     * @param subcontext : subcontext in which the object is created
     * @exception       : if something goes wrong
     */
    @Override
    protected void createAttribute(DirContext ctx, String nodename, Object value, String subcontext) throws RepositoryException {
        // The null checks come before the type test, so a null value raises
        // IllegalArgumentException rather than the RepositoryException for unsupported types.
        if (nodename == null) {
            throw new IllegalArgumentException("nodename can't be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value can't be null");
        }

        Attribute objClass = new BasicAttribute(AT_OC);
        objClass.add(AV_TOP);

        Attribute valueObject = null, cnObject = null;

        //Only String values are supported.
        if (value instanceof String) {
            // A new entry gets object classes top and REF_CLASS, cn set to nodename, and the value
            // under REF_CLASS_FIELD, which are the attributes the name filter and getValue look
            // for.
            objClass.add(REF_CLASS);
            cnObject = new BasicAttribute(AT_CN, nodename);
            valueObject = new BasicAttribute(REF_CLASS_FIELD);
            valueObject.add(value);
        }
        else {
            throw new RepositoryException("Cannot create reference object of type: " + value.getClass());
        }

        //Add attributes to the container
        Attributes attribs = new BasicAttributes();
        attribs.put(objClass);
        attribs.put(cnObject);
        attribs.put(valueObject);
        try {
            //Create subcontext
            ctx.createSubcontext(catObjectClass(nodename, subcontext), attribs);

        }
        catch (NamingException e) {
            // NamingExceptions from createSubcontext, for example when the name is already bound,
            // are passed to LDAPUtils.handleException.
            LDAPUtils.handleException(e);
        }
    }

    /**
     * Creates a reference object
     * @param cfgName : e.g, rtr1/xyzref
     * @param refName : reference to a configuration object, e.g, test.cnf1
     * @param subctx  : subcontext in which the object is created
     * @exception       : if something goes wrong
     */
    public void create(String cfgName, String refName, String subctx) throws RepositoryException {
        if (cfgName == null) {
            throw new IllegalArgumentException("cfgName can't be null");
        }
        if (refName == null) {
            throw new IllegalArgumentException("refName can't be null");
        }

        DirContext ctx = null;
        try {
            // Each call opens a fresh connection and closes it in finally, so no DirContext
            // outlives the call.
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            // searchObjSet is paired with searchObjClear in the finally block, so the clear runs
            // even when creation fails.
            searchObjSet(cfgName);
            createAttribute(ctx, cfgName, refName, subctx);
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("create() failed", re);
        }
        finally {
             searchObjClear();
             LDAPUtils.closeContext(ctx);
        }
    }

    public String modify(String cfgName, String refName, String subctx) throws RepositoryException {
        // Returns the reference value held before the change.
        if (cfgName == null) {
            throw new IllegalArgumentException("cfgName can't be null");
        }
        if (refName == null) {
            throw new IllegalArgumentException("refName can't be null");
        }
        String oldValue = null;
        DirContext ctx = null;
        NamingEnumeration result = null;

        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            //Get all the attributes in a container
            result = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, getSearchFilter(cfgName), ONELEVEL_SEARCH);
            // This lookup only confirms the entry exists and fetches attribs; modifyAttribute
            // searches again through getValue.
            if (result == null || !result.hasMore()) {
                throw new NoSuchObjectException(cfgName + " does not exist.");
            }
            Attributes attribs = ((SearchResult) result.next()).getAttributes();
            // May first convert an old-form entry before replacing its value.
            oldValue = modifyAttribute(ctx, attribs, cfgName, refName, subctx);
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("modify() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(result);
            LDAPUtils.closeContext(ctx);
        }
        return oldValue;
    }

    public void delete(String cfgName, String subctx) throws RepositoryException {
        if (cfgName == null) {
            throw new IllegalArgumentException("cfgName can't be null");
        }

        DirContext ctx = null;
        NamingEnumeration eName = null;
        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            //Check container exists.
            eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, getSearchFilter(cfgName), ONELEVEL_SEARCH);
            // Checking first turns a missing name into NoSuchObjectException carrying the name,
            // instead of whatever destroySubcontext would raise.
            if (eName == null || !eName.hasMore()) {
                throw new NoSuchObjectException(cfgName + " does not exist.");
            }
            // The search accepts either object class, so old-form entries are deleted as well.
            ctx.destroySubcontext(catObjectClass(cfgName, subctx));
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("delete() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(eName);
            LDAPUtils.closeContext(ctx);
        }
    }

    /**
     * Check for existence of a refernce object with the given name
     * in the given subcontext
     * @return true if it exist else false
     * @exception       : if something goes wrong
     */
    public boolean isObjectPresent(String cfgName, String subctx) throws RepositoryException {
        if (cfgName == null) {
            throw new IllegalArgumentException("cfgName can't be null");
        }

        DirContext ctx = null;
        boolean result = false;
        NamingEnumeration eName = null;
        // The NameNotFoundException handler has to stay before the general NamingException one
        // because it is its subclass; a missing subctx then leaves result false instead of raising
        // an error.
        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, getSearchFilter(cfgName), ONELEVEL_SEARCH);
            // True when at least one entry of either class has this cn directly under subctx.
            result = (eName != null) ? eName.hasMore() : false;
        }
        catch (NameNotFoundException ne) {
            // If not found, don't throw exception - eat it
        }
        catch (NamingException excpt) {
            LDAPUtils.handleException(excpt);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("isObjectPresent() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(eName);
            LDAPUtils.closeContext(ctx);
        }
        return result;
    }

    /**
     * Gets the configuration/service name (reference name) to which the reference objects is mapped to
     * @param cfgName : e.g, rtr1/xyzref
     * @exception       : if something goes wrong
     */
    public String getConfigName(String cfgName, String subctx) throws RepositoryException {
        if (cfgName == null) {
            throw new IllegalArgumentException("cfgName can't be null");
        }

        DirContext ctx = null;
        String value = null;
        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            // flag false makes this a pure read: an old-form entry is returned as is and not
            // rewritten.
            value = getValue(ctx, cfgName, subctx, false);
        }
        catch (NamingException excpt) {
            LDAPUtils.handleException(excpt);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("getConfigName() failed", re);
        }
        finally {
            LDAPUtils.closeContext(ctx);
        }
        return value;
    }

    public String[] listRefObjects(String subctx) throws RepositoryException {
        DirContext ctx = null;
        Vector configs = null;
        NamingEnumeration eName = null;

        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            // Only REF_CLASS entries match here, so old-form entries are not listed, unlike in
            // listObjectNames.
            String searchFilter = AT_OC + "=" + REF_CLASS;
            eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, searchFilter, ONELEVEL_SEARCH);
            configs = new Vector();
            SearchResult res;
            Attribute attrib;
            // Entries without a cn are skipped, and only the first cn value of each is taken.
            while (eName.hasMore()) {
                res = (SearchResult) eName.next();
                attrib = res.getAttributes().get(AT_CN);
                if (attrib != null) {
                    String objName = (String) attrib.get(0);
                    configs.add(objName);
                }
            }
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("listObjectNames() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(eName);
            LDAPUtils.closeContext(ctx);
        }
        // No matches give an empty array rather than null.
        if (configs != null && configs.size() > 0) {
            String[] names = new String[configs.size()];
            configs.copyInto(names);
            return names;
        }
        else {
            return new String[0];
        }
    }

    public String[] listObjectNames(String subctx) throws RepositoryException {
        DirContext ctx = null;
        Vector configs = null;
        NamingEnumeration eName = null;

        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            // Both object classes match, so old-form and current entries are listed together.
            String searchFilter = "(|(" + AT_OC + "=" + OC_CES + ")(" +
                AT_OC + "=" + REF_CLASS + "))";
            eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, searchFilter, ONELEVEL_SEARCH);
            configs = new Vector();
            SearchResult res;
            Attribute attrib;
            while (eName.hasMore()) {
                res = (SearchResult) eName.next();
                attrib = res.getAttributes().get(AT_CN);
                if (attrib != null) {
                    String objName = (String) attrib.get(0);
                    configs.add(objName);
                }
            }
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("listObjectNames() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(eName);
            LDAPUtils.closeContext(ctx);
        }
        // Unlike listRefObjects, no matches give null, so callers must check before iterating.
        if (configs != null && configs.size() > 0) {
            String[] names = new String[configs.size()];
            configs.copyInto(names);
            return names;
        }
        return null;
    }

    public Vector[] getObjectNameMap(String subctx) throws RepositoryException {
        DirContext ctx = null;
        NamingEnumeration searchResult = null, vEnum = null;
        Vector [] vectors = null;
        try {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            String searchFilter = "(|(" + AT_OC + "=" + OC_CES + ")(" +
                AT_OC + "=" + REF_CLASS + "))";
            searchResult = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, searchFilter, ONELEVEL_SEARCH);
            // Two parallel vectors: index i of vectors[0] is an entry name and index i of
            // vectors[1] is its reference value.
            vectors = new Vector[] {new Vector(), new Vector()};
            SearchResult res;
            Attribute attrib, valueAttr;
            while (searchResult.hasMore()) {
                res = (SearchResult) searchResult.next();
                attrib = res.getAttributes().get(AT_CN);
                if (attrib != null) {
                    String objName = (String) attrib.get(0);
                    // Same preference as getValue: the current attribute first, then the old one,
                    // but no entry is rewritten here.
                    valueAttr = res.getAttributes().get(REF_CLASS_FIELD);
                    if (valueAttr == null) {
                        valueAttr = res.getAttributes().get(OLDREF_CLASS_FIELD);
                    }
                    vEnum = (valueAttr == null) ? null : valueAttr.getAll();
                    // Name and value are added together or not at all, so the vectors keep equal
                    // length and entries without a value are left out; entries a with value x and
                    // b with no value give [a] and [x].
                    if (vEnum != null && vEnum.hasMore()) {
                        vectors[0].add(objName);
                        vectors[1].add(vEnum.next());
                    }
                }
            }
        }
        catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
        catch (com.cisco.wfframework.repository.RepositoryException re) {
            throw new RepositoryException("getObjectNameMap() failed", re);
        }
        finally {
            LDAPUtils.closeNameEnum(vEnum);
            LDAPUtils.closeNameEnum(searchResult);
            LDAPUtils.closeContext(ctx);
        }
        return vectors;
    }
}
