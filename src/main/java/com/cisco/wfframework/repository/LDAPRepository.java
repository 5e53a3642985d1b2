/*
 * Stores, finds and deletes directory entries of one configured object class below an LDAP base
 * URL through JNDI. The constructors build a JNDI environment from the URL and credentials, and
 * read class and attribute names from a schema source into prebuilt matching-attribute sets.
 * setSubcontexts then chooses and creates the chain of container entries that objects live under.
 * Each operation opens a context through the LDAPFailProofOperations helper, works on names
 * relative to subCtx, and closes the context in a finally block. Per-object searches add the
 * object's name to the shared objClassAttrs set and remove it afterwards, so concurrent calls on
 * one instance would share that set.
 */
package com.cisco.wfframework.repository;

import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.NoInitialContextException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPRepository implements LDAPConstants
{
    /**
     * Factory class name put under Context.INITIAL_CONTEXT_FACTORY, so JNDI builds contexts with
     * the LDAP service provider of the JDK.
     */
    protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
   
    /**
     * Per-instance JNDI environment handed to every ldapOps call; the constructor and the two
     * security setters are the only code that changes it.
     */
    protected Hashtable jndiEnv = new java.util.Hashtable(11);
    /**
     * Shared by all instances: it holds whichever instance's jndiEnv was assigned last, and
     * checkSubCtx searches with it rather than with jndiEnv.
     */
    protected static Hashtable jndiEnvStatic;
    protected String baseCtx = null;  // the baseURL than subcontexts saved 
    /**
     * Empty string means objects sit directly under the base URL; otherwise it holds comma-joined
     * RDNs with the deepest first, e.g. "ou=b, ou=a".
     */
    protected String subCtx = "";  // the subcontexts from baseCtx
    /**
     * Array last passed to setSubcontexts, top level first; returned as is by getSubcontexts.
     */
    protected String[] subCtxArray = null;
    protected Attributes objClassAttrs = new BasicAttributes(); // object class of saved objects
    protected String objClassNameAttr = null; // the attribute string of object name
    protected String[] objClassNameAttrArray = new String[1]; // for passing to getAttributes for attribute string of object name 
    protected String[] auxObjClasses = null; // the auxiliary object classes of saved objects
    protected String structObjClass = null; // the structural object class of saved objects
    
    protected Attributes supClassAttrs = new BasicAttributes(); // object class of subcontexts
    protected Attributes supClassAttrsCompat = new BasicAttributes(); // object class of subcontexts without "top", used for searches
    protected String supClassNameAttr = null; // the attribute string of subcontext name
    protected  String[] supClassNameAttrArray = new String[1]; // for passing to getAttributes for attribute string of subcontext name
    
    /**
     * Extra attr=value pair that objClassAttrs carries while the object filter is enabled; null
     * means no filter.
     */
    protected Attribute objectFilterAttr = null;
    
    /**
     * Attributes requested by loadObject, laid out by setObjectAttributes as operational
     * attributes, name attribute, AT_OC, then data attributes.
     */
    protected String[] loadAttrArray = null;
    /**
     * Data attributes that saveObject copies when it replaces the attributes of an existing entry.
     */
    protected String[] saveAttrArray = null;

    /**
     * Maximum number of polls in checkSubCtx; with its 100 ms sleep between polls the wait is
     * bounded at about 10 seconds.
     */
    private final static int NO_RETRY = 100;

    /**
     * Shared one-level search controls for checkSubCtx; each constructor sets the scope again,
     * which leaves the same value.
     */
    private static SearchControls ONELEVEL_SEARCH = new SearchControls();
    
    /**
     * Helper that does all connection, search, create and modify calls; it is set last in the
     * constructor.
     */
    private LDAPFailProofOperations ldapOps = null;
    
    

    public LDAPRepository(String ccnDirContext, String hostname, int portNum, LDAPObjectSchemaSource schema, LDAPFailProofOperations ldapFPO)
        throws IllegalArgumentException
    {
        this("ldap://" + hostname + ":" + portNum + "/" + ccnDirContext, schema, ldapFPO);
    }

    /**
     * Passes null identity and credentials, so setIdentity and setCredentials leave no security
     * entries in the environment.
     */
    public LDAPRepository(String ccnDirURL, LDAPObjectSchemaSource schema, LDAPFailProofOperations ldapFPO)
      throws IllegalArgumentException
    {
        this(ccnDirURL, null, null, schema, ldapFPO);
    }

    public LDAPRepository(String ccnDirURL, String ident, String credent, LDAPObjectSchemaSource schema, LDAPFailProofOperations ldapFPO)
      throws IllegalArgumentException
    {
        // baseCtx keeps the URL exactly as given, while the trimmed and space-escaped form is the
        // one put into the environment.
        baseCtx = ccnDirURL;

        ccnDirURL = trimURLandEscapeSpaces(ccnDirURL);

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);
        jndiEnv.put(Context.PROVIDER_URL, ccnDirURL);
        // With "follow", JNDI chases LDAP referrals itself instead of raising ReferralException.
        jndiEnv.put(Context.REFERRAL, "follow");
        
        setIdentity(ident);
        setCredentials(credent);

        // The schema must be applied after the environment is set up; any null class or name
        // attribute in it makes this throw IllegalArgumentException.
        setObjectSchemaSource(schema);
        
        ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        
       
        if (_Trace_.isEnabled())
            _Trace_.println("LDAPRepository.init(" + ccnDirURL + ", " + ident + ", " + (credent != null ? "********" : null) + ") for " + structObjClass);

        // The static copy is refreshed so checkSubCtx sees this instance's environment.
        jndiEnvStatic = jndiEnv;
        
        ldapOps = ldapFPO;
    }
    
    /**
     * A null identity removes the principal, so later connections are opened without one; the
     * change takes effect on the next operation, because each operation opens a new context.
     */
    public void setIdentity(String ident)
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: setIdentity(" + ident + ")");
        
        if (ident != null)
        {
            jndiEnv.put(Context.SECURITY_PRINCIPAL, ident);
        }
        else
        {
            jndiEnv.remove(Context.SECURITY_PRINCIPAL);
        }
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: setIdentity()");
        
        // Keeps the shared static environment pointing at this instance after the change.
        jndiEnvStatic = jndiEnv;

    }
    
    /**
     * Non-null credentials also select "simple" authentication; null removes both entries so the
     * two never disagree.
     */
    public void setCredentials(String credent)
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: setCredentials(" + (credent != null ? "********" : null) + ")");
        
        if (credent != null)
        {
            jndiEnv.put(Context.SECURITY_CREDENTIALS, credent);
            jndiEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        }
        else
        {
            jndiEnv.remove(Context.SECURITY_CREDENTIALS);
            jndiEnv.remove(Context.SECURITY_AUTHENTICATION);
        }
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: setCredentials()");
        
        jndiEnvStatic = jndiEnv;
    }
    
    /**
     * A non-null attr needs a non-null value; a null attr turns the filter off and forgets it.
     */
    public void setObjectFilter(String attr, String value) throws IllegalArgumentException
    {
        if (_Trace_.isEnabled()) 
            _Trace_.println("     : Classes filtered to " + attr + "=" + value);
        
        if (attr != null)
        {
            if (value == null)
                throw new IllegalArgumentException("value cannot be null");
            
            objectFilterAttr = new BasicAttribute(attr, value);
            
            // Puts the new pair into objClassAttrs at once, so list, contains and load searches
            // only match entries that carry it.
            setObjectFilterEnabled(true);
        }
        else 
        {
            // Disabling must happen before objectFilterAttr is cleared, because
            // setObjectFilterEnabled needs the old attribute's ID to remove it from objClassAttrs.
            setObjectFilterEnabled(false);
            
            objectFilterAttr = null;
        }
    }

    /**
     * The call order matters: the object name attribute must be set before setObjectAttributes,
     * which copies objClassNameAttr into loadAttrArray.
     */
    public void setObjectSchemaSource(LDAPObjectSchemaSource schema)
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: setObjectSchemaSource()");
        
        setObjectNameAttribute(schema.getObjectNameAttribute());
        setObjectClass(schema.getAuxiliaryObjectClasses(), schema.getStructuralObjectClass());
        setSuperiorNameAttribute(schema.getSuperiorClassNameAttribute());
        setSuperiorClass(schema.getSuperiorClass());
        setObjectAttributes(schema.getDataAttributes(), schema.getOperationalAttributes());
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: setObjectSchemaSource()");
    }

    /**
     * Builds the AT_OC attribute that search and creation match on, holding AV_TOP, the structural
     * class and each auxiliary class in that order.
     */
    private void setObjectClass(String[] auxClasses, String structClass)
        throws IllegalArgumentException
    {
        if (structClass != null)
        {
            auxObjClasses = auxClasses;
            structObjClass = structClass;
            
            
            Attribute objClassAttr = new BasicAttribute(AT_OC);
            
            objClassAttr.add(AV_TOP);
            objClassAttr.add(structObjClass);

            if (auxClasses != null) 
            {
                int i, len = auxObjClasses.length;
    
                for (i = 0; i < len; ++i)
                    objClassAttr.add(auxObjClasses[i]);
            }

            // put replaces any earlier AT_OC attribute in objClassAttrs, so a second call swaps
            // the class list rather than merging it.
            objClassAttrs.put(objClassAttr);
        }
        else
        {
            String msg = "object class cannot be null";
            throw new IllegalArgumentException(msg);
        }
    }



    /**
     * Fills two matching sets for container entries: the full one with AV_TOP is used when
     * creating them, and the one without AV_TOP when searching for them.
     */
    private void setSuperiorClass(String objClass)
        throws IllegalArgumentException
    {
        if (objClass != null)
        {
            Attribute supClassAttrCompat = new BasicAttribute(AT_OC);
            supClassAttrCompat.add(objClass);
                                
            supClassAttrsCompat.put(supClassAttrCompat);
            
            Attribute supClassAttr = new BasicAttribute(AT_OC);            
            supClassAttr.add(objClass);
            supClassAttr.add(AV_TOP);
                                
            supClassAttrs.put(supClassAttr);
        }
        else
        {
            String msg = "superior object class cannot be null";
            throw new IllegalArgumentException(msg);
        }
    }


    /**
     * Also fills the one-element array used to request only the name attribute when listing
     * objects.
     */
    private void setObjectNameAttribute(String attrName)
    {
        if (attrName != null)
        {
            objClassNameAttr = attrName;
            objClassNameAttrArray[0] = objClassNameAttr;
        }
        else
        {
            String msg = "object name attribute cannot be null";
            throw new IllegalArgumentException(msg);
        }

    }


    /**
     * Also fills the one-element array used to request only the name attribute when listing or
     * deleting containers.
     */
    private void setSuperiorNameAttribute(String attrName)
    {
        if (attrName != null)
        {
            supClassNameAttr = attrName;
            supClassNameAttrArray[0] = supClassNameAttr; 

        }
        else
        {
            String msg = "superior name attribute cannot be null";
            throw new IllegalArgumentException(msg);
        }
    }


    /**
     * Leaves both arrays unchanged when dataAttrs is null or empty; otherwise two slots are added
     * for the name attribute and AT_OC.
     */
    private void setObjectAttributes(String[] dataAttrs, String[] operAttrs)
    {
        if (dataAttrs != null)
        {
            if (dataAttrs.length > 0)
            {        
                // Example: operAttrs {"opA"} and dataAttrs {"d1","d2"} give loadLen 5 and
                // loadAttrArray {"opA", name attr, AT_OC, "d1", "d2"}.
                int loadLen = 2;
                saveAttrArray = dataAttrs;
                int dataLen = saveAttrArray.length;
                loadLen += dataLen;        
                
                int operLen = 0;
                if (operAttrs != null) 
                {
                    operLen = operAttrs.length;
                    loadLen += operLen;
                    loadAttrArray = new String[loadLen];

                    for (int i = 0 ; i < operLen; ++i)
                        loadAttrArray[i] = operAttrs[i];
                }
                else
                    loadAttrArray = new String[loadLen];
                
                // The name attribute and AT_OC follow the operational attributes, at indexes
                // operLen and operLen+1.
                loadAttrArray[operLen] = objClassNameAttr;        
                loadAttrArray[operLen+1] = AT_OC;
    
                
                for (int i = 0 ; i < dataLen; ++i)
                        loadAttrArray[i+operLen+2] = dataAttrs[i];
                 
            }
        }
    }

    /**
     * Resets subCtx to empty first, so createSubcontext builds the whole chain from the base URL,
     * top level first.
     */
    public void setSubcontexts(String[] subcontexts)
      throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: setSubcontext()");

        subCtx = "";
        subCtxArray = subcontexts;
        // The new relative name is built in a local variable; if creation throws, subCtx stays
        // empty while subCtxArray already holds the new array.
        String subCtxImpl = subCtx;

        if (subCtxArray != null)
        {
            int i, len = subCtxArray.length;
            
            for (i = 0; i < len; ++i)
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("       context: subcontexts[i]");
                // Each level is put in front, e.g. {"a","b"} with supClassNameAttr "ou" gives
                // "ou=a" and then "ou=b, ou=a".
                subCtxImpl = subCtxCat(subCtxArray[i], subCtxImpl);                
            }
            // Creates any missing container in the chain; failures arrive as RepositoryException
            // from handleException.
            createSubcontext(subCtxArray);    
        }
        
        // no reassign so that all verifications are done before corupting the stored URL
        subCtx = subCtxImpl;

        if (_Trace_.isEnabled())
                _Trace_.println(" EXIT: setSubcontext()");

    }

    public String[] getSubcontexts()
    {
        return subCtxArray;
    }
    
    public String getCurrentLDAPURL()
    {   
        return insertSubctxURL(subCtx,(String)jndiEnv.get(Context.PROVIDER_URL));
    }


    /**
     * Returns the name attribute value of each container entry that the search under subCtx finds.
     */
    public String[] listSubcontexts()
      throws NamingException, RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: listSubcontexts()");

        // Uses the set without AV_TOP and asks only for the container name attribute.
        LDAPObject[] result = listImpl(supClassAttrsCompat, supClassNameAttrArray);
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: listSubcontexts()");

        return convertLDAPObjectToString(result, supClassNameAttr);
    }

    /**
     * Returns object names only; objClassAttrs still holds the object filter when one is enabled,
     * so filtered-out entries are not listed.
     */
    public String[] listObjects()
      throws NamingException, RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: listObjects()");

        LDAPObject[] result = listImpl(objClassAttrs, objClassNameAttrArray);
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: listObjects()");

        return convertLDAPObjectToString(result, objClassNameAttr);
    }

    /**
     * Like listObjects() but returns whole LDAPObjects carrying only the requested attributes.
     */
    public LDAPObject[] listObjects(String[] returnAttrs)
      throws NamingException, RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: listObjects(attributes)");

        LDAPObject[] retVal = listImpl(objClassAttrs, returnAttrs);

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: listObjects()");

        return retVal;
    }

    /**
     * Gives a result array of the same length and order as objects, each element read as a string
     * from the given attribute.
     */
    private String[] convertLDAPObjectToString(LDAPObject[] objects, String attribute)
      throws NamingException
    {
        int i, len = objects.length;
        String[] retVal = new String[len];
        
        for (i = 0; i < len; ++i)
        {
            retVal[i] = (String)objects[i].getAttribute(attribute, LDAPObject.TYPE_STRING);
        }

        return retVal;

    }

    /**
     * Searches under subCtx for entries matching searchAttrs, wraps each result's attributes in an
     * LDAPObject, and returns an empty array when nothing matches.
     */
    private LDAPObject[] listImpl(Attributes searchAttrs, String[] returnAttrs)
      throws NamingException, RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: listImpl()");

        DirContext ctx = null;
        LDAPObject[] retVal = null;

        try
        {
            // get context, search, put in Vector until done, create LDAPObject array,
            // get rid of context.
            ctx =  ldapOps.getLDAPConnection(jndiEnv);

            if (_Trace_.isEnabled())
                _Trace_.println("       Context Created");

            // The search is made relative to the provider URL using the current subCtx.
            NamingEnumeration resultEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtx, searchAttrs, returnAttrs);

            if (_Trace_.isEnabled())
                _Trace_.println("       Search Completed");

            // Results are collected first because the enumeration does not give its size in
            // advance.
            Vector placeholder = new Vector();

            while (resultEnum.hasMore())
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("       has more");
                
                SearchResult result = (SearchResult) resultEnum.next();
                Attributes resultAttrs = result.getAttributes();
                
                placeholder.addElement(new LDAPObject(resultAttrs));
            }
            
            retVal = new LDAPObject[placeholder.size()];
            placeholder.copyInto(retVal);

        }
        catch (NamingException excpt)
        {
            // NamingExceptions are passed on unmapped; the public list methods declare
            // NamingException for this.
            throw (excpt);
        }
        finally
        {
            try
            {
                // ctx stays null if getting the connection failed, so close is only called on a
                // context that was opened.
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: listImpl()");
        
        return retVal;
        
    }

    
    /**
     * Removes the named container under subCtx together with everything below it: deleteSubctxImpl
     * empties it first, because a context must be empty before it can be destroyed.
     */
    public void deleteSubcontext(String name)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: deleteSubcontext(" + name +")");

        DirContext ctx = null;

        try
        {            
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            String topSubctx = subCtx;
            // Example with supClassNameAttr "ou" and subCtx "ou=a": name "x" becomes "ou=x, ou=a".
            topSubctx = subCtxCat(name, topSubctx);
            
            deleteSubctxImpl(topSubctx);
        
            if (_Trace_.isEnabled())
                _Trace_.println("     : Recursion done deleting profile");

            // Destroys the now empty container itself, using this method's own connection.
            ctx.destroySubcontext(topSubctx);
        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {
            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }
        
        // The exit trace names deleteprofile although it belongs to this method.
        if (_Trace_.isEnabled())
            _Trace_.println("EXIT: deleteprofile()");

    }

    /**
     * Empties the given container depth first: child containers are emptied and destroyed
     * recursively, then every entry still listed is destroyed. Each recursion level opens and
     * closes its own connection.
     */
    private void deleteSubctxImpl(String subctxURL)
        throws NamingException, RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: deleteSubctxImpl(" + subctxURL +")");

        DirContext ctx = null;
        
        try
        {
                
            ctx = ldapOps.getLDAPConnection(jndiEnv);

           
            // Finds the child containers with the search set without AV_TOP and asks only for
            // their name attribute.
            NamingEnumeration supEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subctxURL, supClassAttrsCompat, supClassNameAttrArray);
            
            while (supEnum.hasMore())
            {
                SearchResult ouResult = (SearchResult)supEnum.next();

                // The result name is joined with the parent's name below to form the child's full
                // name.
                String supName = ouResult.getName();

                if (_Trace_.isEnabled())
                    _Trace_.println("     : has result " + supName);

                // The child must be emptied before it can be destroyed.
                deleteSubctxImpl(supName + ", " + subctxURL );

                ctx.destroySubcontext(supName + ", " + subctxURL );

                // Polls the parent until the child no longer shows up, so later steps do not see
                // an entry the server has not yet removed.
                checkSubCtx(ctx, subctxURL, supName, false);
                
                
            }
            
            // Lists what is left after the containers are gone; each remaining entry is destroyed
            // as a leaf.
            NamingEnumeration contentsEnum = ctx.list(subctxURL);
            
            while (contentsEnum.hasMore())
            {
                NameClassPair contentsPair = (NameClassPair) contentsEnum.next(); 
                
                String contentName = contentsPair.getName();
                
                if (_Trace_.isEnabled())
                    _Trace_.println("     : has a item named " + contentName);
                    
                ctx.destroySubcontext(contentName + ", " + subctxURL);
                
                checkSubCtx(ctx, subctxURL, contentName, false);
            }
            
        }
        catch (NamingException excpt)
        {
            // Rethrown unmapped; the public caller deleteSubcontext turns it into a repository
            // exception.
            throw (excpt);
        }
        finally
        {
            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }
        
        
        // The exit trace names deleteOrgUnitImpl although it belongs to this method.
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: deleteOrgUnitImpl()");


    }

    
    
    /**
     * Creates an organizational unit. Will create all nessesary organizational
     * units up the tree
     */
    public void createSubcontext(String[] subctxs)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: createSubcontext()");

        createSupImpl(subctxs);


        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: createSubcontext()");

    }

    // Polls until the entry is present or absent as requested, giving up after NO_RETRY tries
    private void checkSubCtx(DirContext ctx, String baseCtx, String filter, boolean existent)
      throws NamingException, RepositoryException
    {
    
        for (int ii = 0; ii < NO_RETRY; ++ii) 
        {
            try 
            {
                // The filter is a plain string such as "ou=x" and searches one level below
                // baseCtx, using the static environment.
                NamingEnumeration testResults = ldapOps.doLDAPSearch(ctx, jndiEnvStatic, baseCtx, filter, ONELEVEL_SEARCH);
                
                if (testResults.hasMore() == existent)
                    break;
                
                // An interrupt during this sleep is ignored and the loop goes on to its next try.
                Thread.sleep(100);
            } 
            catch (InterruptedException e) 
            {
            }
        }
    }
    
    
    /**
     * Walks subCtxs from the top level down, starting at the current subCtx, and creates each
     * container that is missing.
     */
    private void createSupImpl(String[] subCtxs)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: createSupImpl()");

        DirContext ctx = null;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv);
            String implSubCtx = subCtx;
            
            for (int i = 0; i < subCtxs.length; ++i)
            {
                // Adds the level's name to both container sets; this is cleared again at the end
                // of each turn so the next level does not match on a stale name.
                searchSupSet(subCtxs[i]);

                
                // Searches the parent for a container with this name before the relative name is
                // extended to the child.
                NamingEnumeration testResults = ldapOps.doLDAPSearch(ctx, jndiEnv, implSubCtx, supClassAttrsCompat);
                
                String oldSubCtx = implSubCtx;
                implSubCtx = subCtxCat(subCtxs[i], implSubCtx);

                if (!testResults.hasMore())
                {
                    if (_Trace_.isEnabled())
                            _Trace_.println("     : creating new ou " + subCtxs[i]);
                    
                    // Creates the child with the full set, which at this point holds the superior
                    // class, AV_TOP and the name attribute.
                    ldapOps.createLDAPSubContext(ctx, jndiEnv, implSubCtx, supClassAttrs);                    
                    // Waits until the new child shows up under its parent, so creating the next
                    // level below it does not fail.
                    checkSubCtx(ctx, oldSubCtx, supClassNameAttr + "=" + subCtxs[i], true);
                
                }
                else
                {
                    if (_Trace_.isEnabled())
                            _Trace_.println("     : no create, ou found " + subCtxs[i]);
                }
    
                searchSupClear();
            }


        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {
            // Clears again in case an exception left a name in the sets partway through the loop.
            searchSupClear();

            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: createSupImpl()");

    }

    /**
     * Updates the entry named by the object's name attribute if it exists under subCtx, or creates
     * it otherwise.
     */
    public void saveObject(LDAPObject obj)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: saveObject()");

        DirContext ctx = null;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv); 


            String cfgName = (String)obj.getAttribute(objClassNameAttr, LDAPObject.TYPE_STRING);

            searchObjSet(cfgName);
            
            // The existence check runs without the object filter, so an entry with the same name
            // is found whatever its filter value.
            setObjectFilterEnabled(false);

            NamingEnumeration objectEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtx, objClassAttrs);

            if (_Trace_.isEnabled())
                _Trace_.println("     : search complete");

            if (objectEnum.hasMore())
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("modifying");
                
                if (_Trace_.isEnabled())
                    obj._dbg_printAttrs();
                
                Attributes srcAttrs = obj.getAttributes();
                Attributes bufAttrs = new BasicAttributes();
                int i, saveLen = saveAttrArray.length;
    
                Attribute bufAttr = null;
                
                // Only data attributes the object actually carries are copied; the name and AT_OC
                // of an existing entry are left untouched.
                for (i = 0 ; i < saveLen; ++i)
                {
                    bufAttr = srcAttrs.get(saveAttrArray[i]);
                    if (bufAttr != null)
                        bufAttrs.put(bufAttr);
                }
                // REPLACE_ATTRIBUTE overwrites each listed attribute's values on the entry named
                // "<nameAttr>=<name>, subCtx".
                ldapOps.modifyLDAPAttributes(ctx, jndiEnv, subCtxObjName(cfgName), DirContext.REPLACE_ATTRIBUTE, bufAttrs);
            }
            else
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("creating");
                
                Attributes srcAttrs = obj.getAttributes();
                Attributes bufAttrs = new BasicAttributes();
                bufAttrs.put(srcAttrs.get(objClassNameAttr));
                bufAttrs.put(srcAttrs.get(AT_OC));
    
                int i, saveLen = saveAttrArray.length;
    
                Attribute bufAttr = null;
                
                for (i = 0 ; i < saveLen; ++i)
                {
                    bufAttr = srcAttrs.get(saveAttrArray[i]);
                    if (bufAttr != null)
                        bufAttrs.put(bufAttr);
                }
                // The new entry is created with every attribute the object carries.
                ldapOps.createLDAPSubContext(ctx, jndiEnv, subCtxObjName(cfgName),  obj.getAttributes());
            }
        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {
            // Removes the name from the search set and puts the filter back, so later searches
            // match as before.
            searchObjClear();
            setObjectFilterEnabled(true);

            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: saveObject()");

    }

    /**
     * Returns false without changing anything when an entry with the object's name already exists
     * under subCtx, and true after creating it.
     */
    public boolean createObject(LDAPObject obj)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: createObject()");

        DirContext ctx = null;
        
        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv); 


            String cfgName = (String)obj.getAttribute(objClassNameAttr, LDAPObject.TYPE_STRING);

            searchObjSet(cfgName);
            // Disabled for the same reason as in saveObject: a name clash counts whatever the
            // filter value.
            setObjectFilterEnabled(false);

            NamingEnumeration objectEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtx, objClassAttrs);

            if (_Trace_.isEnabled())
                _Trace_.println("     : search complete");

            if (objectEnum.hasMore())
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("object exists so don't create");
                
                if (_Trace_.isEnabled())
                    obj._dbg_printAttrs();
                
                return false;                
            } 
            else
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("creating");
                }
                    
                Attributes srcAttrs = obj.getAttributes();
                Attributes bufAttrs = new BasicAttributes();
                bufAttrs.put(srcAttrs.get(objClassNameAttr));
                bufAttrs.put(srcAttrs.get(AT_OC));

                int i, saveLen = saveAttrArray.length;

                Attribute bufAttr = null;
                
                for (i = 0 ; i < saveLen; ++i)
                {
                    bufAttr = srcAttrs.get(saveAttrArray[i]);
                    if (bufAttr != null)
                        bufAttrs.put(bufAttr);
                }
                // As in saveObject, the entry is created with all of the object's attributes.
                ldapOps.createLDAPSubContext(ctx, jndiEnv, subCtxObjName(cfgName),  obj.getAttributes());
                return true;
            }
            
        }
        catch (NamingException excpt)
        {
            // handleException throws in every branch, so reaching this catch ends the method with
            // an exception.
            handleException(excpt);        
        }
        finally
        {

            searchObjClear();
            setObjectFilterEnabled(true);

            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }
        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: createdObject()");
        
        return true;

    }

    /**
     * Unlike saveObject and createObject, the object filter stays on here, so an entry with the
     * right name but another filter value counts as absent.
     */
    public boolean containsObject(String name)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: isObjectPresent(" + name + ")");

        boolean retVal = false;
        DirContext ctx = null;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv); 


            searchObjSet(name);


            NamingEnumeration objectEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtx, objClassAttrs);

            if (_Trace_.isEnabled())
                _Trace_.println("     : search complete");

            if (objectEnum.hasMore())
                retVal = true;
            else
                retVal = false;
        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {
            searchObjClear();

            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: isObjectPresent() returned " + retVal);

        return retVal;

    }

    /**
     * Fetches the attributes listed in loadAttrArray for the first entry that matches the name,
     * the object class and any enabled filter.
     */
    public LDAPObject loadObject(String name)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: loadObject(" + name + ")");

        Attributes objAttrs = null;
        DirContext ctx = null;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv); 

            searchObjSet(name);
            NamingEnumeration objectEnum = ldapOps.doLDAPSearch(ctx, jndiEnv, subCtx, objClassAttrs, loadAttrArray);

            if (_Trace_.isEnabled())
                _Trace_.println("     : search complete");

            if (objectEnum.hasMore())
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("     : has something");
                
                // Only the first match is used if several entries share the name.
                objAttrs = ((SearchResult) objectEnum.next()).getAttributes();
            }
            else
            {
                if (_Trace_.isEnabled())
                    _Trace_.println("     : no such object");
                
                
                // A missing object is reported by throwing, so the final return is only reached
                // with objAttrs filled in.
                throw new NoSuchObjectException("Can't find " + name);
            }
        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {
            searchObjClear();
            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: loadObject()");

        return (new LDAPObject(objAttrs));
    }

    /**
     * Destroys the entry by its full name without searching first; a missing entry shows up as the
     * directory's exception and is then mapped by handleException.
     */
    public void deleteObject(String name)
        throws RepositoryException
    {
        if (_Trace_.isEnabled())
            _Trace_.println("ENTER: deleteObject(" + name + ")");

        DirContext ctx = null;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv); 
            ctx.destroySubcontext(subCtxObjName(name));
        }
        catch (NamingException excpt)
        {
            handleException(excpt);
        }
        finally
        {

            try
            {
                if (ctx != null)
                    ctx.close();
            }
            catch (NamingException excpt)
            {
                if (_Trace_.isEnabled())
                {
                    _Trace_.println("Exception thrown on close()");
                    _Trace_.println(excpt);
                }
            }
        }

        
        if (_Trace_.isEnabled())
            _Trace_.println(" EXIT: deleteObject()");

    }
    
    // Methods designed for internal use

    private final void searchObjSet(String name)
    {
        // put replaces any earlier name value, so objClassAttrs holds at most one name constraint
        // at a time.
        objClassAttrs.put(new BasicAttribute(objClassNameAttr, name));
        
    }

    private final void searchObjClear()
    {
        // Must follow each searchObjSet, or later list and contains searches would still be
        // limited to that one name.
        objClassAttrs.remove(objClassNameAttr);

    }

    /**
     * Example with objClassNameAttr "cn" and subCtx "ou=a": name "n1" becomes "cn=n1, ou=a"; with
     * an empty subCtx only "cn=n1" is returned.
     */
    private final String subCtxObjName(String name)
    {
        String retVal = objClassNameAttr + "=" + name;

        if (!subCtx.equalsIgnoreCase(""))
            retVal += ", " + subCtx;

        return retVal;
    }

    /**
     * Both sets get the name: the full set is used to create a container and the other one to
     * search for it.
     */
    private final void searchSupSet(String name)
    {
    
        supClassAttrs.put(new BasicAttribute(supClassNameAttr, name));
        
        // compatibility only
        supClassAttrsCompat.put(new BasicAttribute(supClassNameAttr, name));
        
        
    }

    private final void searchSupClear()
    {
        supClassAttrs.remove(supClassNameAttr);
        supClassAttrsCompat.remove(supClassNameAttr);
            

    }

    private final String subCtxSupName(String name)
    {
        String retVal = supClassNameAttr + "=" + name;

        if (!subCtx.equalsIgnoreCase(""))
            retVal += ", " + subCtx;

        return retVal;
    }

    /**
     * Puts a container RDN in front of base, e.g. name "b" and base "ou=a" give "ou=b, ou=a"; an
     * empty base gives only the RDN.
     */
    private final String subCtxCat(String name, String base)
    {
        String retVal = supClassNameAttr + "=" + name;

        if (!base.equalsIgnoreCase(""))
            retVal += ", " + base;

        return retVal;
    }

    /**
     * Does nothing when no filter is set; removal is by attribute ID, so any value under that ID
     * is dropped.
     */
    private final void setObjectFilterEnabled(boolean enabled)
    {
        if (objectFilterAttr != null)
        {
            if (enabled)
                objClassAttrs.put(objectFilterAttr);
            else
                objClassAttrs.remove(objectFilterAttr.getID());
        }
    }

    /**
     * An empty insert returns the URL unchanged; otherwise the text goes right after the last
     * slash, in front of the base DN.
     */
    private static String insertSubctxURL(String insert, String baseURL)
    {
        if (insert.equalsIgnoreCase(""))
            return baseURL;

        int lastSlashPos = baseURL.lastIndexOf("/");
        String ouFramedInsert = insert  + ", ";
        
        StringBuffer updatedURL = new StringBuffer(baseURL);
        updatedURL.insert(lastSlashPos + 1, ouFramedInsert);
        
        return updatedURL.toString();
    }
    
    /**
     * Traces and prints the exception, then turns it into a repository-level exception; every
     * branch throws, so this method never returns normally. Tests run in order, so the first match
     * decides.
     */
    protected void handleException(NamingException excpt)
        throws RepositoryException
    {

        if (_Trace_.isEnabled())
        {
            _Trace_.println(excpt);
            _Trace_.println(excpt.getMessage());
            _Trace_.println(excpt.getExplanation());
        }

        excpt.printStackTrace();

        // Errors in how a request was built become a generic internal error.
        if (excpt instanceof ContextNotEmptyException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InterruptedNamingException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InvalidAttributeIdentifierException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InvalidAttributesException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InvalidAttributeValueException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InvalidSearchControlsException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof InvalidSearchFilterException)
        {
            throw new RepositoryException("Internal Error", excpt);
        }
        else if (excpt instanceof AttributeInUseException)
        {
            throw new RepositoryException("Schema Problem - input incorrect?", excpt);
        }
        else if (excpt instanceof AttributeModificationException)
        {
            throw new RepositoryException("Schema Problem - input incorrect?", excpt);
        }
        else if (excpt instanceof NameAlreadyBoundException)
        {
            throw new RepositoryException("Schema Problem - input incorrect?", excpt);
        }
        else if (excpt instanceof NoSuchAttributeException)
        {
            throw new RepositoryException("Schema Problem - input incorrect?", excpt);
        }
        else if (excpt instanceof SchemaViolationException)
        {
            throw new RepositoryException("Schema Problem - input incorrect?", excpt);
        }
        else if (excpt instanceof LimitExceededException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof LinkException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof NotContextException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof OperationNotSupportedException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof PartialResultException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof ReferralException)
        {
            throw new RepositoryException("Internal Error - Unimplemented", excpt);
        }
        else if (excpt instanceof CannotProceedException)
        {
            throw new InvalidProviderException("", excpt);
        }
        else if (excpt instanceof ConfigurationException)
        {
            throw new InvalidProviderException("", excpt);
        }
        else if (excpt instanceof NoInitialContextException)
        {
            throw new InvalidProviderException("", excpt);
        }
        else if (excpt instanceof NamingException && excpt.getRootCause() instanceof MalformedURLException)
        {
            throw new InvalidProviderException("", excpt);
        }
        else if (excpt instanceof CommunicationException)
        {
            throw new ProviderUnavailableException("", excpt);
        }
        else if (excpt instanceof InsufficientResourcesException)
        {
            throw new ProviderUnavailableException("", excpt);
        }
        else if (excpt instanceof ServiceUnavailableException)
        {
            throw new ProviderUnavailableException("", excpt);
        }
        else if (excpt instanceof InvalidNameException)
        {
            throw new NameSyntaxUnsupportedException("", excpt);
        }
        else if (excpt instanceof NameNotFoundException)
        {
            throw new NoSuchObjectException("", excpt);
        }
        else if (excpt instanceof NamingSecurityException)
        {
            throw new SecurityException("", excpt);
        }
        else
        {
            throw new RepositoryException("Unhandled exception", excpt);
        }

    }
    
    public static String trimURLandEscapeSpaces(String url) {
        StringBuffer urlStrBuf = new StringBuffer(url.trim());
    
        // escape spaces
        int lastSpacePos = 0;
        int curSpacePos = urlStrBuf.indexOf(" ", lastSpacePos);
        
        // After trimming, a space cannot be at index 0, so the test against 0 only stops the loop
        // when indexOf returns -1.
        while(curSpacePos > 0)
        {
            urlStrBuf.replace(curSpacePos, curSpacePos + 1, "%20");
            lastSpacePos = curSpacePos;
            // The search goes on from the replaced position, which now holds "%", so no space is
            // skipped and the inserted text is never scanned again as a space.
            curSpacePos = urlStrBuf.indexOf(" ", lastSpacePos);
        }
        
        return urlStrBuf.toString();
    }

}
