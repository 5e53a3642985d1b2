/*
 * Stores and reads typed configuration values as LDAP entries, one entry per value, each named by
 * a cn that carries a type suffix. saveAttribute picks the suffix with getFieldName and searches
 * for an existing entry through the objClassAttrs template. It then calls createAttribute, which
 * chooses the object class and value attribute from the Java type, or modifyAttribute, which
 * reuses the entry's current object class. Readers search by name or by the shared object class
 * filter, map each entry's object class to its value attribute through LDAPUtils.clazzToTypeName,
 * and rebuild the Java value with decodeInteger, decodeString or decodeBlob. Empty strings and
 * all-empty string arrays are written as placeholders and recognised on read by their name suffix,
 * and NamingExceptions are passed to LDAPUtils.handleException.
 */
package com.cisco.repository.ldap.object;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.repository.ldap.NoSuchObjectException;
import com.cisco.repository.ldap.utils.LDAPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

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
 * Implements LDAPConstants so its attribute, object class and suffix names can be used
 * unqualified.
 */
public class ConfigObjectAttr implements LDAPConstants {

    /**
     * Matching template for the searches in saveAttribute and isAttribPresent. The constructor
     * adds an AT_OC attribute with no values, and searchObjSet and searchObjClear add and remove
     * the AT_CN value around each search, so it must be cleared after every use or the next search
     * would keep the old name.
     */
    private Attributes objClassAttrs = new BasicAttributes();

    private static final String EMPTY_STRING = "";
    /**
     * Written in place of an empty string so the entry still holds a value; the EMPTY suffix on
     * the name, not this value, tells readers that the string is empty.
     */
    private static final String DUMMY = "x";

    /**
     * Matches entries of the four config object classes; the one-level getAttributes search uses
     * it.
     */
    public static final String searchFilter = "(|"
            + "(objectclass=ciscoCCNocConfigInfoInt)"
            + "(objectclass=ciscoCCNocConfigInfoCIS)"
            + "(objectclass=ciscoCCNocConfigInfoCES)"
            + "(objectclass=ciscoCCNocConfigInfoBlob)"
            + ')';

    /**
     * Shared by every instance; each constructor sets the scopes again, and the searches in this
     * class pass ONELEVEL_SEARCH.
     */
    public static final SearchControls SUBTREE_SEARCH = new SearchControls();
    public static final SearchControls ONELEVEL_SEARCH = new SearchControls();

    /**
     * True when every element has length zero, and also for a zero-length array. Elements must be
     * non-null because length() is called on each. For example {"", ""} and {} count as empty,
     * while {"", "a"} does not.
     */
    private static boolean isEmptyArray(String[] entry) {
        for (int ii = 0; ii < entry.length; ii++) {
            if (entry[ii].length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search
     * filter value.
     */
    private static String escapeFilterValue(String value) {
        // Each special character becomes a backslash and two hex digits, so a name such as a*b is
        // searched as a\2ab and matches only that literal cn instead of acting as a wildcard.
        StringBuilder sb = new StringBuilder(value.length());
        for (int ii = 0; ii < value.length(); ii++) {
            char c = value.charAt(ii);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first object class value that starts with OC_PREFIX, which selects the config
     * type among the entry's classes; returns null when the attribute is missing or no value
     * matches.
     */
    private static String getObjClassName(Attribute attrib)
            throws NamingException {
        if (attrib != null) {
            int size = attrib.size();
            for (int ii = 0; ii < size; ii++) {
                if (((String)attrib.get(ii)).startsWith(OC_PREFIX)) {
                    return (String)attrib.get(ii);
                }
            }
        }
        return null;
    }

    /**
     * Puts the Integer, Integer[] or int[] stored in valueAttr into map, keyed by attr with its
     * ARRAY or P_ARRAY suffix removed. Each value is parsed with new Integer, so non-numeric text
     * throws NumberFormatException.
     */
    private void decodeInteger(HashMap map, Attribute valueAttr, String attr)
            throws NamingException {
        if (valueAttr == null) {
            // A zero-length array is stored with no value attribute.
            valueAttr = new BasicAttribute(attr);
        }
        NamingEnumeration vEnum = null;
        try {
            vEnum = valueAttr.getAll();
            if (vEnum == null) {
                return;
            }
            Object values = null;
            // The suffix is cut at its last occurrence, so a name saved as ports plus ARRAY comes
            // back under the key ports; with no stored values the result is a zero-length array.
            if (attr.endsWith(ARRAY)) {
                int index = attr.lastIndexOf(ARRAY);
                attr = attr.substring(0, index);
                Vector valVector = new Vector();
                while (vEnum.hasMore()) {
                    valVector.add(new Integer((String)vEnum.next()));
                }
                Object[] integers = new Integer[valVector.size()];
                valVector.copyInto(integers);
                values = integers;
            } else if (attr.endsWith(P_ARRAY)) {
                int index = attr.lastIndexOf(P_ARRAY);
                attr = attr.substring(0, index);
                Vector valVector = new Vector();
                while (vEnum.hasMore()) {
                    valVector.add(new Integer((String)vEnum.next()));
                }
                // Parses the same way as the branch above, then unboxes the values so the caller
                // gets back the int[] type that getFieldName marked with P_ARRAY.
                values = new int[valVector.size()];
                for (int ii = 0; ii < valVector.size(); ii++) {
                    ((int[])values)[ii] = ((Integer)valVector.get(ii)).intValue();
                }
            } else {
                // A scalar takes only the first value; if the entry has none, nothing is put and a
                // lookup by that name yields null.
                if (vEnum.hasMore()) {
                    values = new Integer((String)vEnum.next());
                }
            }
            if (values != null) {
                map.put(attr, values);
            }
        } finally {
            LDAPUtils.closeNameEnum(vEnum);
        }
    }

    /**
     * Rebuilds a String, a String[] or an empty placeholder from valueAttr, keyed by attr with its
     * type suffix removed; unlike decodeInteger, a missing value attribute adds nothing.
     */
    private void decodeString(HashMap map, Attribute valueAttr, String attr)
            throws NamingException {
        if (valueAttr == null) {
            return;
        }
        NamingEnumeration vEnum = null;
        try {
            vEnum = valueAttr.getAll();
            if (vEnum == null) {
                return;
            }
            Object values = null;
            if (attr.endsWith(ARRAY)) {
                int index = attr.lastIndexOf(ARRAY);
                attr = attr.substring(0, index);
                Vector valVector = new Vector();
                vEnum = valueAttr.getAll();
                while (vEnum.hasMore()) {
                    valVector.add((String)vEnum.next());
                }
                Object[] strings = new String[valVector.size()];
                valVector.copyInto(strings);
                values = strings;
            } else if (attr.endsWith(EMPTY)) {
                int index = attr.lastIndexOf(EMPTY);
                attr = attr.substring(0, index);
                values = EMPTY_STRING;
            } else if (attr.endsWith(EMPTY_ARRAY)) {
                int index = attr.lastIndexOf(EMPTY_ARRAY);
                attr = attr.substring(0, index);
                vEnum = valueAttr.getAll();
                if (vEnum.hasMore()) {
                    int num = Integer.parseInt((String)vEnum.next());
                    String[] array = new String[num];
                    for(int ii = 0; ii < array.length; ii++) {
                        array[ii] = EMPTY_STRING;
                    }
                    values = array;
                } else {
                    // When no count is stored, a single empty string is returned.
                    values = new String[] { EMPTY_STRING };
                }
            } else {
                // A plain name takes the first value, or an empty string when the attribute has
                // none.
                if (vEnum.hasMore()) {
                    values = (String)vEnum.next();
                } else
                    values = EMPTY_STRING;
            }
            if (values != null) {
                map.put(attr, values);
            }
        } finally {
            LDAPUtils.closeNameEnum(vEnum);
        }
    }

    /**
     * Stores the first value as the bytes from String.getBytes, which uses the platform default
     * charset, under attr unchanged. A value attribute with no values gives an empty byte array,
     * and a missing attribute adds nothing.
     */
    private void decodeBlob(HashMap map, Attribute valueAttr, String attr)
            throws NamingException {
        if (valueAttr == null) {
            return;
        }
        NamingEnumeration vEnum = null;
        try {
            vEnum = valueAttr.getAll();
            if (vEnum == null) {
                return;
            }
            if (vEnum.hasMore()) {
                String blob = (String)vEnum.next();
                map.put(attr, blob.getBytes());
            } else {
                map.put(attr, new byte[0]);
            }
        } finally {
            LDAPUtils.closeNameEnum(vEnum);
        }
    }

    /**
     * Appends the suffix that readers use to restore the Java type. An all-empty String[] gets
     * EMPTY_ARRAY, any other String[] or Integer[] gets ARRAY, int[] gets P_ARRAY and an empty
     * String gets EMPTY. Anything else, including byte[], Integer and a non-empty String, keeps
     * the plain name.
     */
    private String getFieldName(String fieldName, Object value) {
        String retVal = fieldName;
        if (((value instanceof String[]) &&
                (isEmptyArray((String[])value)))) {
            retVal = fieldName + EMPTY_ARRAY;
        } else if ((value instanceof String[]) || (value instanceof Integer[])) {
            retVal = fieldName + ARRAY;
        } else if (value instanceof int[]) {
            retVal = fieldName + P_ARRAY;
        } else if ((value instanceof String) &&
                (((String)value).length()) == 0) {
            retVal = fieldName + EMPTY;
        }
        return retVal;
    }

    /**
     * Prepends "cn=" + objClass to the given base dn, e.g. objClass test and
     * base ou=foo,c=in give "cn=test, ou=foo,c=in".
     */
    protected String catObjectClass(String objClass, String base) {
        if (objClass == null) {
            throw new IllegalArgumentException("objClass can't be null");
        }
        String retVal = "cn="+objClass;
        // A null or empty base yields just cn=objClass.
        if ((base != null) && (base.length() > 0)) {
            retVal += (", " + base);
        }
        return retVal;
    }

    /**
     * The AT_OC attribute stays in the template for the object's lifetime, while only AT_CN is
     * swapped for each search.
     */
    private void setObjectClass() {
        objClassAttrs.put(new BasicAttribute(AT_OC));
    }

    protected final void searchObjSet(String name) {
        objClassAttrs.put(new BasicAttribute(AT_CN, name));
    }

    protected final void searchObjClear() {
        objClassAttrs.remove(AT_CN);
    }

    /**
     * Replaces the value of an existing entry. The value attribute is named from the entry's
     * current object class in attribs, not from the new value's type, and REPLACE_ATTRIBUTE
     * overwrites all old values. If the entry has no config object class, nothing is written.
     */
    protected void modifyAttribute(DirContext ctx, Attributes attribs,
            String nodename, Object value, String subcontext)
            throws RepositoryException {
        try {
            String objClassName = getObjClassName(attribs.get(AT_OC));
            if (objClassName == null) return;
            String valueAttrName = LDAPUtils.clazzToTypeName(objClassName);
            Attribute valueAttr = new BasicAttribute(valueAttrName);
            // Only String, Integer, String[], Integer[], int[] and byte[] are accepted; other
            // types throw IllegalArgumentException before the directory is touched. value must be
            // non-null because getClass is called on it.
            if (!value.getClass().isArray()) {
                if (value instanceof String) {
                    valueAttr.add(value);
                } else if (value instanceof Integer) {
                    valueAttr.add(value.toString());
                } else {
                    throw new IllegalArgumentException("Invalid object type");
                }
            } else {
                if (value instanceof String[]) {
                    String[] values = (String[])value;
                    for (int ii = 0; ii < values.length; ii++) {
                        valueAttr.add(values[ii]);
                    }
                } else if (value instanceof Integer[]) {
                    Integer[] values = (Integer[])value;
                    for (int ii = 0; ii < values.length; ii++) {
                        valueAttr.add(values[ii].toString());
                    }
                } else if (value instanceof int[]) {
                    int[] values = (int[])value;
                    for (int ii = 0; ii < values.length; ii++) {
                        valueAttr.add(String.valueOf(values[ii]));
                    }
                } else if (value instanceof byte[]) {
                    // The byte array is added as one value, not element by element.
                    valueAttr.add(value);
                } else {
                    throw new IllegalArgumentException("Invalid array object type");
                }
            }
            ModificationItem[] mods = new ModificationItem[1];
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, valueAttr);
            // nodename already carries the type suffix from saveAttribute, so this names the same
            // entry that saveAttribute's search found.
            String implSubCtx = catObjectClass(nodename, subcontext);
            ctx.modifyAttributes(implSubCtx, mods);
        } catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
    }

    /**
     * Creates the entry cn=nodename under subcontext, with object class and value attribute chosen
     * by Java type. String and String[] use OC_CES with AT_CES; Integer, Integer[] and int[] use
     * OC_INT with AT_INT; byte[] uses OC_BLOB with AT_BLOB. value must be non-null because
     * getClass is called on it.
     */
    protected void createAttribute(DirContext ctx, String nodename,
            Object value, String subcontext)
            throws RepositoryException {
        Attribute objClass = new BasicAttribute(AT_OC);
        objClass.add(AV_TOP);
        Attribute valueObject = null;
        Attribute cnObject = null;
        if (!value.getClass().isArray()) {
            if (value instanceof String) {
                objClass.add(OC_CES);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_CES);
                valueObject.add(value);
            } else if (value instanceof Integer) {
                objClass.add(OC_INT);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_INT);
                valueObject.add(value.toString());
            } else {
                throw new IllegalArgumentException("Invalid object type");
            }
        } else {
            if (value instanceof String[]) {
                objClass.add(OC_CES);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_CES);
                String[] valueArray = (String[])value;
                for (int ii = 0; ii < valueArray.length; ii++) {
                    valueObject.add(valueArray[ii]);
                }
            } else if (value instanceof Integer[]) {
                objClass.add(OC_INT);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_INT);
                Integer[] valueArray = (Integer[])value;
                for (int ii = 0; ii < valueArray.length; ii++) {
                    valueObject.add(valueArray[ii].toString());
                }
            } else if (value instanceof int[]) {
                objClass.add(OC_INT);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_INT);
                int[] valueArray = (int[])value;
                for (int ii = 0; ii < valueArray.length; ii++) {
                    valueObject.add(String.valueOf(valueArray[ii]));
                }
            } else if (value instanceof byte[]) {
                objClass.add(OC_BLOB);
                cnObject = new BasicAttribute(AT_CN, nodename);
                valueObject = new BasicAttribute(AT_BLOB);
                valueObject.add(value);
            } else {
                throw new IllegalArgumentException("Invalid array object type");
            }
        }
        Attributes attribs = new BasicAttributes();
        attribs.put(objClass);
        attribs.put(cnObject);
        // A zero-length Integer[] or int[] leaves the value attribute empty, so it is left out;
        // decodeInteger reads the missing attribute back as an empty array.
        if (valueObject.size() > 0) {
            attribs.put(valueObject);
        }
        try {
            ctx.createSubcontext(catObjectClass(nodename, subcontext), attribs);
        } catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
    }

    /**
     * Sets the shared static search scopes on every construction and seeds the matching template
     * with the AT_OC attribute.
     */
    public ConfigObjectAttr() {
        setObjectClass();
        SUBTREE_SEARCH.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    }

    /**
     * Returns all config attributes found directly below the given context.
     */
    public HashMap getAttributes(DirContext ctx, String subctx)
            throws RepositoryException {
        NamingEnumeration eAttr = null;
        HashMap attributes = new HashMap();
        try {
            // search everything in this context
            eAttr = ctx.search(subctx, searchFilter, ONELEVEL_SEARCH);
            // Each entry contributes one map key, its first cn value with the type suffix removed
            // by the decoders, while blobs keep the full name. A later entry whose key decodes to
            // the same name replaces the earlier one.
            while (eAttr.hasMore()) {
                SearchResult res = (SearchResult)eAttr.next();
                Attribute attrib = res.getAttributes().get(AT_CN);
                // Entries without a cn or without a config object class are skipped instead of
                // failing the whole read.
                if (attrib == null) continue;
                String attribName = (String)attrib.get(0);
                String objClassName = getObjClassName(res.getAttributes().get(AT_OC));
                if (objClassName == null) continue;
                String typeName = LDAPUtils.clazzToTypeName(objClassName);
                Attribute valueAttr = res.getAttributes().get(typeName);
                // Type names other than AT_INT, AT_CIS, AT_CES and AT_BLOB are ignored.
                if (typeName.equals(AT_INT)) {
                    decodeInteger(attributes, valueAttr, attribName);
                } else if (typeName.equals(AT_CIS) ||
                        typeName.equals(AT_CES)) {
                    decodeString(attributes, valueAttr, attribName);
                } else if (typeName.equals(AT_BLOB)) {
                    decodeBlob(attributes, valueAttr, attribName);
                }
            }
        } catch (NamingException excpt) {
            LDAPUtils.handleException(excpt);
        } finally {
            LDAPUtils.closeNameEnum(eAttr);
        }
        return attributes;
    }

    /**
     * Decodes entries that the caller has already fetched, in the same way as the search-based
     * getAttributes. Each list element must be an Attributes that carries AT_CN, and elements
     * without a config object class are skipped.
     */
    public HashMap getAttributes(ArrayList attributeList)
            throws RepositoryException {
        NamingEnumeration eAttr = null;
        HashMap attributes = new HashMap();
        for (int ii = 0; ii < attributeList.size(); ii++) {
            Attributes attribs = (Attributes)attributeList.get(ii);
            try {
                String attribName = (String)attribs.get(AT_CN).get(0);
                String objClassName = getObjClassName(attribs.get(AT_OC));
                if (objClassName == null) continue;
                String typeName = LDAPUtils.clazzToTypeName(objClassName);
                Attribute valueAttr = attribs.get(typeName);
                if (typeName.equals(AT_INT)) {
                    decodeInteger(attributes, valueAttr, attribName);
                } else if (typeName.equals(AT_CIS) ||
                        typeName.equals(AT_CES)) {
                    decodeString(attributes, valueAttr, attribName);
                } else if (typeName.equals(AT_BLOB)) {
                    decodeBlob(attributes, valueAttr, attribName);
                }
            } catch (NamingException excpt) {
                LDAPUtils.handleException(excpt);
            } finally {
                LDAPUtils.closeNameEnum(eAttr);
            }
        }
        return attributes;
    }

    /**
     * Creates the entry when the name search finds nothing and otherwise replaces the value of the
     * first match; objClassAttrs is cleared in finally even when the search or the write fails.
     */
    public void saveAttribute(DirContext ctx, String nodename, Object value,
            String subcontext) throws RepositoryException {
        NamingEnumeration result = null;
        try {
            // The suffixed name must be computed from the original value, before the placeholders
            // below replace it. Otherwise an empty string would be saved as the non-empty DUMMY
            // under its plain name and read back as that placeholder.
            nodename = getFieldName(nodename, value);
            searchObjSet(nodename);
            result = ctx.search(subcontext, objClassAttrs);
            if (value instanceof String) {
                if (((String)value).length() == 0) {
                    // empty strings are stored as a placeholder value
                    value = DUMMY;
                }
            } else if (value instanceof String[]) {
                // An all-empty array is stored as one element holding its length: {"", ""} becomes
                // {"2"} under the EMPTY_ARRAY name, and decodeString turns that back into two
                // empty strings.
                if (isEmptyArray((String[])value)) {
                    value = new String[] { String.valueOf(((String[])value).length) };
                }
            }
            if (!result.hasMore()) {
                createAttribute(ctx, nodename, value, subcontext);
            } else {
                Attributes attribs = ((SearchResult)result.next()).getAttributes();
                modifyAttribute(ctx, attribs, nodename, value, subcontext);
            }
        } catch (NamingException e) {
            LDAPUtils.handleException(e);
        } finally {
            searchObjClear();
            LDAPUtils.closeNameEnum(result);
        }
    }

    /**
     * Returns the integer value of the named attribute.
     */
    public int getIntAttr(DirContext ctx, String name,
            String subctx) throws RepositoryException {
        // Names ending in ARRAY or P_ARRAY mark integer arrays, so they are refused before any
        // search.
        if (name.endsWith(ARRAY) ||
                name.endsWith(P_ARRAY)) {
            throw new RepositoryException("Attribute " + name +
                    " is an integer array.");
        }
        NamingEnumeration eAttr = null;
        try {
            // The filter is (&(AT_CN=name)(AT_OC=OC_INT)) with name escaped, so only integer
            // entries with exactly this cn match, and only the first result is read.
            String filter = '(' + AT_CN + '='
                    + escapeFilterValue(name) + ')' + '(' + AT_OC + '=' + OC_INT + ')';
            filter = "(&" + filter + ")";
            eAttr = ctx.search(subctx, filter, ONELEVEL_SEARCH);
            if (eAttr.hasMore()) {
                SearchResult res = (SearchResult)eAttr.next();
                String objClassName = getObjClassName(res.getAttributes().get(AT_OC));
                if (objClassName != null) {
                    String typeName = LDAPUtils.clazzToTypeName(objClassName);
                    HashMap attributes = new HashMap();
                    Attribute valueAttr = res.getAttributes().get(typeName);
                    decodeInteger(attributes, valueAttr, name);
                    Object value = attributes.get(name);
                    // An entry with no stored value decodes to nothing, so value is null here and
                    // the call fails with this message instead of NoSuchObjectException.
                    if (!(value instanceof Integer)) {
                        throw new RepositoryException("Attribute " + name +
                                " has incompatible type.");
                    }
                    return ((Integer)value).intValue();
                }
            }
        } catch (NamingException excpt) {
            LDAPUtils.handleException(excpt);
        } finally {
            LDAPUtils.closeNameEnum(eAttr);
        }
        // Reached when no entry matches or the match has no config object class.
        throw new NoSuchObjectException("Attribute " + name +
                " does not exist.");
    }

    /**
     * Returns the String value of the named attribute.
     */
    public String getStringAttr(DirContext ctx, String name,
            String subctx) throws RepositoryException {
        // Array names are refused, and names that carry the EMPTY suffix return an empty string
        // without a directory lookup.
        if (name.endsWith(ARRAY) ||
                name.endsWith(EMPTY_ARRAY)) {
            throw new RepositoryException("Attribute " + name +
                    " is a string array.");
        }
        if (name.endsWith(EMPTY)) {
            return EMPTY_STRING;
        }
        NamingEnumeration eAttr = null;
        try {
            String escapedName = escapeFilterValue(name);
            // The filter also accepts the name plus EMPTY because saveAttribute stores an empty
            // string under that suffixed name. Asking for host therefore finds the entry saved as
            // host plus EMPTY and returns an empty string without reading its placeholder value.
            // Only OC_CES entries match.
            String filter = "(|" + '(' + AT_CN + '='
                    + escapedName + ')' + '(' + AT_CN + '='
                    + (escapedName + EMPTY) + ')' + ')';
            filter = filter + '(' + AT_OC + '='
                    + OC_CES + ')';
            filter = "(&" + filter + ")";
            eAttr = ctx.search(subctx, filter, ONELEVEL_SEARCH);
            if (eAttr.hasMore()) {
                SearchResult res = (SearchResult)eAttr.next();
                Attribute attrib = res.getAttributes().get(AT_CN);
                if (attrib != null) {
                    String attribName = (String)attrib.get(0);
                    if (attribName.endsWith(EMPTY)) {
                        return EMPTY_STRING;
                    }
                    String objClassName = getObjClassName(res.getAttributes().get(AT_OC));
                    if (objClassName != null) {
                        String typeName = LDAPUtils.clazzToTypeName(objClassName);
                        HashMap attributes = new HashMap();
                        Attribute valueAttr = res.getAttributes().get(typeName);
                        decodeString(attributes, valueAttr, name);
                        Object value = attributes.get(name);
                        if (!(value instanceof String)) {
                            throw new RepositoryException("Attribute " + name +
                                    " has incompatible type.");
                        }
                        return (String)value;
                    }
                }
            }
        } catch (NamingException excpt) {
            LDAPUtils.handleException(excpt);
        } finally {
            LDAPUtils.closeNameEnum(eAttr);
        }
        // Reached when nothing matches or the match lacks a cn or a config object class.
        throw new NoSuchObjectException("Attribute " + name +
                " does not exist.");
    }

    /**
     * Objects at the specified node is destroyed in the directory.
     * removes objects that belong to only node.
     */
    public void removeAttribute(DirContext ctx, String name,
            String subcontext) throws RepositoryException {
        try {
            // The name is used as given, so it must include any type suffix that saveAttribute
            // added, such as ARRAY or EMPTY.
            ctx.destroySubcontext(catObjectClass(name, subcontext));
        } catch (NamingException e) {
            LDAPUtils.handleException(e);
        }
    }

    /**
     * return true if the named attribute(tree level) exist
     */
    public boolean isAttribPresent(DirContext ctx, String name,
            String subcontext) throws RepositoryException {
        NamingEnumeration result = null;
        try {
            // Matches by exact cn, so the name must carry the same type suffix that was used when
            // saving.
            searchObjSet(name);
            result = ctx.search(subcontext, objClassAttrs);
            return result.hasMore();
        } catch (NamingException e) {
            LDAPUtils.handleException(e);
        } finally {
            searchObjClear();
            LDAPUtils.closeNameEnum(result);
        }
        return false;
    }
}
