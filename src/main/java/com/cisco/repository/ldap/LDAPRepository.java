/*
 * Stores configuration objects as a tree of LDAP organizational-unit entries reached through JNDI.
 * A current position (subctx) is moved by traverseDown and traverseUp. Each named object lives in
 * an entry named after it plus a millisecond timestamp, and RefObject maps the encoded name to
 * that entry. Readers resolve the name through RefObject, read plain values via ConfigObjectAttr
 * and other Java values via JavaObjectAttr, and recurse into nested objects. Writers build the new
 * entry fully before creating or repointing the reference, and only then delete any old entry.
 */
package com.cisco.repository.ldap;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.object.ConfigObjectAttr;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.repository.ldap.object.JavaObjectAttr;
import com.cisco.repository.ldap.object.RefObject;
import com.cisco.repository.ldap.utils.LDAPUtils;
import com.cisco.repository.ldap.utils.OUNameHandler;
import com.cisco.wfframework.repository.FailProofOperations;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP-backed implementation of Repository.
 */
public class LDAPRepository extends Repository implements LDAPConstants {
 
  /**
   * Shared by every instance; the constructor sets its scope to one level, so searches using it
   * match only immediate children of the base DN.
   */
  private static final SearchControls ONELEVEL_SEARCH = new SearchControls();

  private static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

  private static final String DOT = ".";
  
  private static final String QMARK = "?";
  
  /**
   * Maximum number of polls checkSubCtx makes; with its 100 ms sleep, that is a wait of about ten
   * seconds at most.
   */
  private static final int NO_RETRY = 100;
  
  private static final String LDAP_PREFIX = "ldap://";
  
  private static final String AUTHENTICATION = "simple";
  
  private FailProofOperations ldapOps = null;

  /**
   * JNDI environment built once in the constructor and passed to every connection and operation;
   * RefObject is given the same table.
   */
  private Hashtable jndiEnv = null;

  private String providerURL = null;
  
  private final String EMPTY = "";
  private final String[] EMPTY_ARRAY = new String[0];

  /**
   * DN of the current position relative to the base context, innermost ou first, e.g. "ou=b,
   * ou=a"; empty at the root.
   */
  private String subctx = EMPTY;
  
  /**
   * Components of subctx, innermost first, e.g. {"b", "a"} for the DN above; traverseUp rebuilds
   * subctx from this array.
   */
  private String[] subCtxArray = EMPTY_ARRAY;
  
  /**
   * Objectclass set used when creating ou entries; searchSupSet temporarily adds an ou value to it
   * and to its companion.
   */
  private Attributes supClassAttrs = new BasicAttributes();
  /**
   * Search-side companion holding only OC_OU as objectclass, used as the match filter that finds
   * an existing ou entry.
   */
  private Attributes supClassAttrsCompat = new BasicAttributes(); 
  
  private ConfigObjectAttr cfgObjAttr = null;
  
  private RefObject refObj = null;
  
  private JavaObjectAttr javaObjAttr = null;
  
  /**
   * Deletes the entry ou=objectName under subCTX and everything it holds, depth first. Each nested
   * object reached through a reference is deleted recursively, then each child with a cn is
   * destroyed, and the ou entry goes last, since LDAP refuses to remove an entry that still has
   * children. The ou entry itself is destroyed only when the search returns a non-null
   * enumeration.
   */
  private static void deleteTheObject(FailProofOperations ldapOps, Hashtable jndiEnv, DirContext ctx, String subCTX, String objectName) throws com.cisco.repository.RepositoryException {
    if(objectName == null)
      throw new IllegalArgumentException("objectName is null");
    RefObject myRef = new RefObject(jndiEnv, ldapOps);
    NamingEnumeration eName = null;
    try {
      // E.g. objectName "cfg.123" and subCTX "ou=a" give "ou=cfg.123, ou=a".
      String subCtxImpl = LDAPRepository.catSubctx(objectName, subCTX);
      String[] myRefObjs = myRef.listRefObjects(subCtxImpl);
      for (int i = 0; i < myRefObjs.length; i++) {
        // Each reference resolves to a timestamped entry name, which becomes the objectName of the
        // recursive call.
        String refName = myRef.getConfigName(myRefObjs[i], subCtxImpl);
        LDAPRepository.deleteTheObject(ldapOps, jndiEnv, ctx, subCtxImpl, refName);
      }
      Attributes objClassAttrs = new BasicAttributes();
      objClassAttrs.put(new BasicAttribute(AT_OC));
      // Matches on the presence of an objectclass attribute to find the cn children of the entry.
      eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtxImpl, objClassAttrs);          
      if(eName != null) {
        while(eName.hasMore()) {
          SearchResult res = (SearchResult)eName.next();
          Attribute attrib = res.getAttributes().get(AT_CN);
          if(attrib != null) {
            String nodename= (String)attrib.get(0);
            ldapOps.destroyLDAPSubcontext(ctx, jndiEnv, LDAPRepository.catObjectClass(nodename, subCtxImpl));
          }
        }
        ldapOps.destroyLDAPSubcontext(ctx, jndiEnv, subCtxImpl);
      }
    }catch(NamingException e) {
      // NamingExceptions go to LDAPUtils.handleException, and framework RepositoryExceptions are
      // wrapped in this package's RepositoryException; each method here that opens a connection
      // follows this pattern.
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
      throw new com.cisco.repository.RepositoryException("deleteTheObject()", re);
    }finally {
      // Runs on every path, so the enumeration is released even when a destroy call fails.
      LDAPUtils.closeNameEnum(eName);
    }
  }

  /**
   * Builds a cn-relative DN, e.g. ("x", "ou=a") gives "cn=x, ou=a"; a null or empty base gives
   * just "cn=x".
   */
  private static String catObjectClass(String objClass, String base) {
    if(objClass == null)
      throw new IllegalArgumentException("objClass can't be null");
    String retVal = "cn=" + objClass;
    if(base != null && !base.equalsIgnoreCase("")) {
      retVal += ", " + base;
    }
    return retVal;
  }

  /**
   * Prefixes an ou component to base, e.g. ("b", "ou=a") gives "ou=b, ou=a" and ("b", "") gives
   * "ou=b". Applied in a loop, it makes each later name the innermost.
   */
  private static String catSubctx(String name, String base) {
    if(name == null)
      throw new IllegalArgumentException("name can't be null");
    String retVal = "ou=" + name;
    if(base != null && !base.equalsIgnoreCase("")) {
      retVal += ", " + base;
    }
    return retVal;
  }
  
  // Polls until the presence of the entry matches 'existent', giving up after NO_RETRY attempts.
  private static void checkSubCtx(FailProofOperations ldapOps, Hashtable jndiEnv, DirContext ctx, String baseCtx, String filter, boolean existent) throws NamingException, com.cisco.wfframework.repository.RepositoryException {
    NamingEnumeration res = null;
    // Returns silently once all attempts are used, so callers carry on even if the entry never
    // reached the wanted state.
    for(int ii = 0; ii < NO_RETRY; ii++) {
      try {
        res = ldapOps.doLDAPSearch(ctx, jndiEnv, baseCtx, filter, ONELEVEL_SEARCH);
        // The break leaves the loop, but the finally block still closes this attempt's
        // enumeration.
        if(res.hasMore() == existent) 
          break;
        // An interruption during this sleep is swallowed, and the next attempt runs at once.
        Thread.sleep(100);
      }catch(InterruptedException e) {
        
      }finally {
        LDAPUtils.closeNameEnum(res);
      }
    }
  }
  
  /**
   * Removes the entry named cfgname under the current position, using a fresh connection for the
   * recursive static delete.
   */
  private void deleteTheObject(String cfgname) throws RepositoryException {
    if(cfgname == null)
      throw new IllegalArgumentException("Argument 'cfgname' is null");
    DirContext ctx = null;
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);
      LDAPRepository.deleteTheObject(ldapOps, jndiEnv, ctx, subctx, cfgname);
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
      throw new com.cisco.repository.RepositoryException("deleteTheObject() failed", re);
    }finally {
      LDAPUtils.closeContext(ctx);
    }
  }
  
  /**
   * Writes attributes into the entry reached by the ou path objName below subctx, creating missing
   * ou entries first. Null values are skipped. Strings, integers and their listed arrays go
   * through ConfigObjectAttr and other Java values through JavaObjectAttr. A nested ConfigObject
   * becomes its own timestamped child entry, linked by a reference.
   */
  private void createObject(String[] objName, Map attributes) throws com.cisco.repository.RepositoryException {
    if(objName == null)
      throw new IllegalArgumentException("objName can't be null");
    if(attributes == null)
      throw new IllegalArgumentException("attributes can't be null");
    DirContext ctx = null;
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);

      createSubcontext(objName);
      String subcontext = subctx;
      // E.g. objName {"cfg.123"} under "ou=a" gives "ou=cfg.123, ou=a"; a second component would
      // become the innermost ou.
      for (int i = 0; i < objName.length; i++) {
        subcontext = LDAPRepository.catSubctx(objName[i], subcontext);  
      }
      String name;
      Object value;
      for(Iterator keys = attributes.keySet().iterator(); keys.hasNext(); ) {
        name = (String)keys.next();
        value = attributes.get(name);
        if(value == null)
          continue;
        if(!isJavaObject(value)) {
          if(!(value instanceof ConfigObject)) {
            cfgObjAttr.saveAttribute(ctx, name, value, subcontext);            
            continue;
          }
          ConfigObject myObj = (ConfigObject)value;
          boolean modifyFlag = false;
          String myName = myObj.getName();
          // An existing reference means the nested value replaces an earlier one, so its old entry
          // must be removed after the reference is repointed.
          if(refObj.isObjectPresent(myName, subcontext)) {
            modifyFlag = true;
          }
          // Each write gets a new entry name, e.g. "sub.123456", so the old and new versions can
          // exist side by side until the reference moves.
          String actualObjName = myName + DOT + System.currentTimeMillis();
          String[] objNameArray = new String[objName.length + 1];
          System.arraycopy(objName, 0, objNameArray, 0, objName.length);
          objNameArray[objName.length] = actualObjName;
          
          // The ConfigObject is passed here as the attribute map, so the nested object's values
          // are written into the child entry before any reference points to it.
          createObject(objNameArray, myObj);
          try {
            if(!modifyFlag) {
              refObj.create(myName, actualObjName, subcontext);
            }else {
              // modify returns the entry name the reference pointed to before; that entry is then
              // deleted.
              String oldObjName = refObj.modify(myName, actualObjName, subcontext);
              LDAPRepository.deleteTheObject(ldapOps, jndiEnv, ctx, subcontext, oldObjName);
            }
          }catch(RepositoryException e) {
            throw e;
          }
          continue;
        }
        javaObjAttr.saveAttribute(ctx, name, value, subcontext);
      }
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
      throw new com.cisco.repository.RepositoryException("createObject() failed", re);
    }finally {
      LDAPUtils.closeContext(ctx);
    }
  }
  
  /**
   * Decides which store handles a value. It returns false for String, Integer, ConfigObject and
   * for arrays of String, Integer, int or byte, and true for anything else, including other
   * arrays. E.g. a Long or a long[] returns true, while a byte[] returns false.
   */
  private boolean isJavaObject(Object value) {
    if(value.getClass().isArray()) {
      if(value instanceof String[] || value instanceof Integer[] || value instanceof int[] || value instanceof byte[]) {
        return false;
      }
    }else if(value instanceof String || value instanceof Integer || value instanceof ConfigObject) {
      return false;
    }
    return true;
  }
  
  /**
   * Fills the two objectclass sets once, from the constructor. The compat set holds only OC_OU and
   * serves as a search filter; the full set adds AV_TOP for entry creation.
   */
  private void setSuperiorClass() {
    Attribute supClassAttrCompat = new BasicAttribute(AT_OC);
    supClassAttrCompat.add(OC_OU);
    supClassAttrsCompat.put(supClassAttrCompat);    
    Attribute supClassAttr = new BasicAttribute(AT_OC);
    supClassAttr.add(OC_OU);
    supClassAttr.add(AV_TOP);
    supClassAttrs.put(supClassAttr);
  }

  /**
   * Adds the same ou value to both sets. Callers must call searchSupClear afterwards, since the
   * sets are instance fields reused by every later search and create.
   */
  private final void searchSupSet(String name) {
    supClassAttrs.put(new BasicAttribute(AT_OU, name));
    supClassAttrsCompat.put(new BasicAttribute(AT_OU, name));
  }
  
  private final void searchSupClear() {
    supClassAttrs.remove(AT_OU);
    supClassAttrsCompat.remove(AT_OU);
  }

  /**
   * Walks subCtxs outermost first below subctx, creating each ou entry that a match search does
   * not find and leaving existing ones untouched. E.g. subctx "ou=a" and {"b", "c"} check and
   * create "ou=b, ou=a", then "ou=c, ou=b, ou=a".
   */
  private void createSubcontext(String[] subCtxs) throws com.cisco.repository.RepositoryException {
    DirContext ctx = null;
    NamingEnumeration testResults= null;    
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);
      String implSubCtx = subctx;
      for(int ii = 0; ii < subCtxs.length; ii++) {
        try {
          searchSupSet(subCtxs[ii]);
          // Searching from the parent DN with objectclass plus ou finds an existing child of that
          // name.
          testResults = ldapOps.doLDAPSearch(ctx, jndiEnv, implSubCtx, supClassAttrsCompat);
          String oldBaseCtx = implSubCtx;
          implSubCtx = LDAPRepository.catSubctx(subCtxs[ii], implSubCtx);
          if(!testResults.hasMore()) {
            ldapOps.createLDAPSubContext(ctx, jndiEnv, implSubCtx, supClassAttrs);
            // Waits until a one-level search under the parent sees the new entry before the next
            // level is created beneath it.
            LDAPRepository.checkSubCtx(ldapOps, jndiEnv, ctx, oldBaseCtx, "ou=" + subCtxs[ii], true);
          }
          // Cleared for each component so the next iteration sets a fresh ou value; the outer
          // finally clears again if an exception skipped this line.
          searchSupClear();
        }finally {
          LDAPUtils.closeNameEnum(testResults);
        }
      }
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
      throw new com.cisco.repository.RepositoryException("createSubContext() failed", re);
    }finally {
      searchSupClear();    
      LDAPUtils.closeContext(ctx);      
    }    
  }

  /**
   * Renames ou=oldName to ou=newName under the current position, and does nothing when no ou entry
   * named oldName is found there.
   */
  private void renameObject(String oldName, String newName) throws com.cisco.repository.RepositoryException {
    DirContext ctx = null;
    NamingEnumeration testResults = null;
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);
      searchSupSet(oldName);
      testResults = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, supClassAttrsCompat);
      if(testResults.hasMore())
        ldapOps.doLDAPRename(ctx, jndiEnv, LDAPRepository.catSubctx(oldName, subctx), LDAPRepository.catSubctx(newName, subctx));
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
      throw new com.cisco.repository.RepositoryException("renameObject() failed", re);
    }finally {
      searchSupClear();
      LDAPUtils.closeNameEnum(testResults);
      LDAPUtils.closeContext(ctx);
    }
  } 
  
  /**
   * Returns the position to the base context by forgetting every descended level; no directory
   * call is made.
   */
  public void reinitialize() {
    subctx = EMPTY;
    subCtxArray = EMPTY_ARRAY;
  }

  /**
   * Create an LDAPRepository object that connects using the provided
   * values.
   * @param ldapURL the provider URL to connect to
   * @param baseCtx the base context to connect to
   * @param ldapDN the DN to use for authentication -- passed as "java.naming.security.principal"
   * @param passwd the password to use for authentication -- passed as "java.naming.security.credentials"
   * @param dirType the directory type handed to JavaObjectAttr
   * @param ldapOps FailProofOperations impl to be used for JNDI operations
   */
  public LDAPRepository(String ldapURL, String baseCtx, String ldapDN, String passwd, int dirType, FailProofOperations ldapOps) {
    providerURL = ldapURL + "/" + baseCtx;
    
    jndiEnv = new Hashtable(11);
    jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);    
    providerURL = com.cisco.wfframework.repository.LDAPRepository.trimURLandEscapeSpaces(providerURL);
    jndiEnv.put(Context.PROVIDER_URL, providerURL);
    jndiEnv.put(Context.SECURITY_AUTHENTICATION, AUTHENTICATION);
    jndiEnv.put(Context.SECURITY_PRINCIPAL, ldapDN);
    jndiEnv.put(Context.SECURITY_CREDENTIALS, passwd);
    // Referrals returned by the server are followed rather than reported as exceptions.
    jndiEnv.put(Context.REFERRAL, "follow");
    
    cfgObjAttr = new ConfigObjectAttr();
    // RefObject gets the same environment table and operations instance, so it works against the
    // same base as this repository.
    refObj = new RefObject(jndiEnv, ldapOps);  
    javaObjAttr = new JavaObjectAttr(dirType);
    this.ldapOps = ldapOps;
    // Sets the shared static controls on each construction; the value is the same for every
    // instance.
    ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    setSuperiorClass();    
  }
    
  /**
   * Descends into subcontexts (outermost first), creating missing ou entries. The array is
   * prepended to subCtxArray in reverse order, innermost first, and the new DN is prefixed to
   * subctx.
   */
  public void traverseDown(String[] subcontexts) throws com.cisco.repository.RepositoryException {
    String subCtxImpl = EMPTY;
    if(subcontexts == null) {
      throw new IllegalArgumentException("LDAPRepository cannot traverseDown() null subcontexts!!!");
    } else {
      // E.g. {"a", "b"} builds "ou=b, ou=a", with the last name innermost.
      for(int ii = 0; ii < subcontexts.length; ii++)
        subCtxImpl = LDAPRepository.catSubctx(subcontexts[ii], subCtxImpl);
      // The path is created relative to the old subctx, before it changes, so a failure here
      // leaves the position unmoved.
      createSubcontext(subcontexts);
      String[] newArray = new String[subCtxArray.length + subcontexts.length];
      int ii;
      // With subCtxArray {"x"} and subcontexts {"a", "b"}, the new array is {"b", "a", "x"}.
      for(ii = 0; ii < subcontexts.length; ii++)
        newArray[ii] = subcontexts[subcontexts.length - 1 - ii];
      int xx = ii;
      for(int yy = 0; yy < subCtxArray.length; yy++) {
        newArray[xx] = subCtxArray[yy];
        xx++;
      }
      subCtxArray = newArray;
      // E.g. "ou=b, ou=a" joined to an old "ou=x" gives "ou=b, ou=a,ou=x".
      if(subctx.length() == 0)
        subctx = subCtxImpl;
      else
        subctx = subCtxImpl + "," + subctx;
    }
  }

  /**
   * With a name, replaces the innermost component, moving sideways to that ou at the same depth
   * without checking or creating it. With null, drops the innermost component and moves up one
   * level. Both forms need at least one descended level: on an empty array, null asks for a size
   * of -1 and a name indexes past the end, so both throw.
   */
  public void traverseUp(String subcontext) {
    if(subcontext != null) {
      subCtxArray[0] = subcontext;
    } else {
      String subctxs[] = new String[subCtxArray.length - 1];
      for(int ii = 0; ii < subctxs.length; ii++)
        subctxs[ii] = subCtxArray[ii + 1];
      subCtxArray = subctxs;
    }
    String subctxImpl = EMPTY;
    // Rebuilt from the outermost component, since catSubctx makes each later one the prefix.
    for(int ii = subCtxArray.length - 1; ii >= 0; ii--)
      subctxImpl = LDAPRepository.catSubctx(subCtxArray[ii], subctxImpl);
    subctx = subctxImpl;
  }

  /**
   * get the list of all config objects under current context, or null when there are none.
   */
  public String[] listObjectNames() throws com.cisco.repository.RepositoryException {
    // Names come back encoded from RefObject; a null result is passed through instead of being
    // decoded.
    String[] ouNames = refObj.listObjectNames(subctx);
    return ouNames == null ? null : OUNameHandler.decode(ouNames);
  }

  /**
   * get the list of all directories under current context.
   */
  public String[] listDirNames() throws com.cisco.repository.RepositoryException 
  {
    DirContext ctx = null;
    Vector dirs = null;
    NamingEnumeration eName  = null;   
    try
    {
      ctx = ldapOps.getLDAPConnection(jndiEnv);

     // Each immediate child with objectclass organizationalunit contributes the first value of its
     // ou attribute.
     String searchFilter = "objectclass=organizationalunit";   
      eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, searchFilter, ONELEVEL_SEARCH);
      if(eName != null) 
      {
        dirs = new Vector();
	      while(eName.hasMore())
        {
          SearchResult res = (SearchResult)eName.next();
          Attribute attrib = res.getAttributes().get(AT_OU);
          if(attrib != null)
          {
            String dirName = (String)attrib.get(0);
          
            dirs.add( dirName);            
          }
        }        
      }
    }catch(NamingException e)
    {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) 
    {
      throw new com.cisco.repository.RepositoryException("listDirNames() failed.", re);  
    } finally 
    {
      LDAPUtils.closeNameEnum(eName);
      LDAPUtils.closeContext(ctx);    
    }
    
    // No results, or a null enumeration, yield null rather than an empty array.
    if(dirs != null && dirs.size() > 0) 
    {
      String[] dirNames = new String[dirs.size()];
      dirs.copyInto(dirNames);
      return OUNameHandler.decode(dirNames);
    }
    return null;
  }

  public boolean isObjectPresent(String name) throws com.cisco.repository.RepositoryException
  {
    // The caller's plain name is encoded before lookup, matching how createObject stores
    // references.
    return refObj.isObjectPresent(OUNameHandler.encode(name), subctx);
  }
  
  public boolean isDirPresent(String dirName) throws com.cisco.repository.RepositoryException 
  {
    if(dirName == null)
    {
      throw new IllegalArgumentException("dirName can't be null");
    }
    DirContext ctx = null;
    boolean result = false;    
    NamingEnumeration eName = null;
    // If subctx itself is missing, NameNotFoundException leaves the result false instead of
    // failing.
    try 
    {
      ctx = ldapOps.getLDAPConnection(jndiEnv);      
      // Only the encoded ou value is matched, one level below subctx.
      String searchFilter = "ou=" + OUNameHandler.encode(dirName);
      //pass searchFilter without objectclass!!!
      eName = ldapOps.doLDAPSearch(ctx, jndiEnv, subctx, searchFilter, ONELEVEL_SEARCH);
      // A null enumeration counts as absent.
      result = (eName != null ? eName.hasMore() : false);
      
    } 
    catch(NameNotFoundException e)
    {
      
    } 
    catch (NamingException e)
    {
      LDAPUtils.handleException(e);
    }
    catch(com.cisco.wfframework.repository.RepositoryException re) 
    {
      throw new com.cisco.repository.RepositoryException("isDirPresent() failed", re);  
    }
    finally 
    {
      LDAPUtils.closeNameEnum(eName);
      LDAPUtils.closeContext(ctx);        
    }
    
    return result;
  }
  
  /**
   * Reads a nested object whose name is already encoded, as stored in a reference, so only the
   * display name is decoded. It recurses through listRefObjects, so a tree of nested objects is
   * read depth first.
   */
  private ConfigObject getObject(String name, String mySubCtx) throws com.cisco.repository.RepositoryException {
    if(name == null)
      throw new IllegalArgumentException("name can't be null");
    // A name with no reference under mySubCtx yields null rather than an exception.
    String refName = refObj.getConfigName(name, mySubCtx);
    if(refName == null) {
      return null;
    }
    DirContext ctx = null;
    ConfigObject cfgObj = null;
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);

      String subCtxImpl = LDAPRepository.catSubctx(refName, mySubCtx);
      HashMap map = cfgObjAttr.getAttributes(ctx, subCtxImpl);
      
      HashMap javaMap = javaObjAttr.getAttributes(ctx, subCtxImpl);
      // Java-object values are merged over the plain ones, so on a duplicate key the
      // JavaObjectAttr value wins.
      if((javaMap != null) && (javaMap.size() > 0)) {
        map.putAll(javaMap);
      }
      cfgObj = new ConfigObjectImpl(OUNameHandler.decode(name), map);
      
      String[] myRefObjs = refObj.listRefObjects(subCtxImpl);
      for(int i = 0; i < myRefObjs.length; i++) {
        // Each child entry is read with its own connection while this one stays open.
        ConfigObject myCfgObj = getObject(myRefObjs[i], subCtxImpl);
        cfgObj.put(OUNameHandler.decode(myRefObjs[i]), myCfgObj);
      }
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
	  throw new com.cisco.repository.RepositoryException("getObject() failed", re);  
	}finally {
      LDAPUtils.closeContext(ctx);
    }
    return cfgObj;    
  }

  /**
   * get the ConfigObject with config name <name>.
   */
  public ConfigObject getObject(String name) throws com.cisco.repository.RepositoryException {
    // Resolves the caller's plain name through its encoded reference under subctx and builds the
    // object from the referenced entry, nested objects included; it returns null when no reference
    // exists.
    if(name == null)
      throw new IllegalArgumentException("name can't be null");
    String refName = refObj.getConfigName(OUNameHandler.encode(name), subctx);
    if(refName == null) {
      return null;
    }
    DirContext ctx = null;
    ConfigObject cfgObj = null;
    try {
      ctx = ldapOps.getLDAPConnection(jndiEnv);

      String subCtxImpl = LDAPRepository.catSubctx(refName, subctx);
      HashMap map = cfgObjAttr.getAttributes(ctx, subCtxImpl);
      
      HashMap javaMap = javaObjAttr.getAttributes(ctx, subCtxImpl);
      if((javaMap != null) && (javaMap.size() > 0)) {
        map.putAll(javaMap);
      }
      // Keeps the caller's unencoded name, whereas nested objects get decoded reference names.
      cfgObj = new ConfigObjectImpl(name, map);
      
      String[] myRefObjs = refObj.listRefObjects(subCtxImpl);
      for(int i = 0; i < myRefObjs.length; i++) {
        ConfigObject myCfgObj = getObject(myRefObjs[i], subCtxImpl);
        cfgObj.put(OUNameHandler.decode(myRefObjs[i]), myCfgObj);
      }
    }catch(NamingException e) {
      LDAPUtils.handleException(e);
    }catch(com.cisco.wfframework.repository.RepositoryException re) {
	  throw new com.cisco.repository.RepositoryException("getObject() failed", re);  
	}finally {
      LDAPUtils.closeContext(ctx);
    }
    return cfgObj;    
  }

  /**
   * create the ConfigObject.
   */
  public void createObject(ConfigObject cfgObj) throws com.cisco.repository.RepositoryException {
    if(cfgObj == null)
      throw new IllegalArgumentException("cfgObj is null");
    // Encoded before any lookup, so presence checks and stored references use the same form.
    String objName = OUNameHandler.encode(cfgObj.getName());
    if(refObj.isObjectPresent(objName, subctx)) {
      throw new ObjectAlreadyExistException(objName + " already exists.");      
    }
    // E.g. "cfg" becomes "cfg.123456", the actual ou entry name. The reference is created only
    // after the entry is written, so the name resolves only to a complete entry.
    String actualObjName = objName + DOT + System.currentTimeMillis();
    createObject(new String[]{actualObjName}, cfgObj);
    refObj.create(objName, actualObjName, subctx);
  }

  /**
   * modify the ConfigObject.
   */
  public void modifyObject(ConfigObject cfgObj) throws com.cisco.repository.RepositoryException {
    if(cfgObj == null)
      throw new IllegalArgumentException("cfgObj is null");
    String objName = OUNameHandler.encode(cfgObj.getName());
    if(!refObj.isObjectPresent(objName, subctx)) {
      throw new NoSuchObjectException(objName + " does not exist.");
    }
    // A new timestamped entry is written beside the old one, the reference is repointed, and then
    // the old entry is deleted, so the reference points to a complete entry at each step.
    String newObjName = objName + DOT + System.currentTimeMillis();
    createObject(new String[]{newObjName}, cfgObj);
    String oldObjName = null;
    try {
      // A null result from modify skips the delete below.
      oldObjName = refObj.modify(objName, newObjName, subctx);
    } catch(RepositoryException e) {
      throw e;
    }

    try {
      if(oldObjName != null) {
        deleteTheObject(oldObjName);
      }
    } catch(RepositoryException re) {
      // failure to remove the old entry is ignored
    }
  }

  /**
   * delete the ConfigObject.
   */
  public void deleteObject(String cfgname) throws com.cisco.repository.RepositoryException {
    if(cfgname == null)
      throw new IllegalArgumentException("cfgname can't be null");
    // Encoded before use, so the exception message below shows the encoded form.
    cfgname = OUNameHandler.encode(cfgname);
    if(!refObj.isObjectPresent(cfgname, subctx)) {
      throw new NoSuchObjectException(cfgname + " does not exist.");      
    }
    // The entry name is read before the reference is deleted, since afterwards it could no longer
    // be resolved.
    String referencedObjName = refObj.getConfigName(cfgname, subctx);
    refObj.delete(cfgname, subctx);
    try {
      if(referencedObjName != null)
        deleteTheObject(referencedObjName);
    }catch(RepositoryException e) {
      // failure to remove the referenced entry is ignored
    }
  }
  
  /**
   * get all the ConfigObjects under the current context
   */  
  public ConfigObject[] getAllObjects() throws com.cisco.repository.RepositoryException {
    // Names are decoded here and re-encoded inside getObject, so each lookup uses the stored form;
    // a name whose reference is gone by then comes back as a null element.
    String[] myRefObjs = refObj.listObjectNames(subctx);
    if(myRefObjs == null || myRefObjs.length == 0) {
      // No objects yield an empty array, unlike listObjectNames, which can return null.
      return new ConfigObject[0];
    }else {
      ConfigObject[] configs = new ConfigObject[myRefObjs.length];
      for(int i = 0; i < myRefObjs.length; i++) {
        configs[i] = getObject(OUNameHandler.decode(myRefObjs[i]));
      }
      return configs;
    }
  }
}
