package com.cisco.repository.ldap.object;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPJavaObjConst;
import com.cisco.repository.ldap.utils.LDAPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * This class uses Java Naming And Directory Interface (JNDI) Directory
 * Service to manage Java configuration objects on a repository using a
 * LDAP protocol.
 * <P>
 * Java Naming And Directory Interface specification enables Java-based
 * technology-enabled applications to interact with
 * directories and directory-enabled applications.  A simplified version of the
 * API is provided by Directory Services.  A full description of the
 * Directory Services API is provided on the javax.naming.directory package.
 *
 */
public class JavaObjectAttr implements
    LDAPJavaObjConst
{
	//----------------------------------------------------------
	//Immutable class string constants
	//----------------------------------------------------------

	final static String LJ_NAME = AT_CN;
	/**
	 * These auxiliary object classes are added to every entry unless the server type is
	 * DS_MSAD_2000.
	 */
	private final static String[] LJ_AUXCLASSES =
	{
		LJ_JAVAOBJCLASS, LJ_SERIALOBJCLASS
	};

	private final static String[] LJ_AUXCLASSES_MS_AD_2000 =
	{
	};

	/**
	 * getAuxClasses reads this, so it must be set before setAttributes runs.
	 */
	private int dirServerType = 0;

	/**
	 * These are the only attributes written when an existing entry is updated. cn and objectClass
	 * are sent only when an entry is created.
	 */
	private final static String[] OBJ_ATTRS = 
	{
		LJ_CLASSNAME,
		LJ_SERIALDATA,
		LJ_CLASSNAMES,
    };

	private final static String[] OPR_ATTRS =
	{
		AT_CTIME,
		AT_MTIME,
	};

	private final static String[] LIST_RETURN =
	{
		LJ_NAME,
		AT_CTIME,
		AT_MTIME,
		LJ_CLASSNAME,
	};

	//----------------------------------------------------------
	//Class object instance variables
	//----------------------------------------------------------

	/** Class attributes objClassAttrs */
	private Attributes objClassAttrs = new BasicAttributes();

	/** load object attributes array*/
	private String loadAttrArray[] = null;

	/** write object attributes array*/
	private String saveAttrArray[] = null;

	//----------------------------------------------------------
	//Private Hepler Methods
	//----------------------------------------------------------

	/**
     * Creates a new JavaObject with the appropriate attributes
     * initialized from a configuration object.
     *
     * @param  name String the name of the object saved in LDAP.
     * @param  cfgObj the object to be serialized
     * @return JavaObject the created object
     * @throws RepositoryException
     */
    private JavaObject createObject(
		String name,
		Object cfgObj
	) throws
	    RepositoryException
    {
        // Quote the name if necessary
        String quotedName = quoteName(name);

        // Create the JavaObject
        JavaObject saveObj = new JavaObject(quotedName,this);
        
        // Set the name
        saveObj.setAttribute(LJ_NAME,quotedName);
        
        // Put the original class name
        Class objClass = cfgObj.getClass();
        // This stores the concrete class name. LJ_CLASSNAMES below gets its directly declared
        // interfaces, then every class up the chain. For ConfigObjectImpl that gives ConfigObject,
        // ConfigObjectImpl and java.lang.Object.
        saveObj.setAttribute(LJ_CLASSNAME,objClass.getName());
        // Get the interfaces that the class implements
        Class [] objClasses = objClass.getInterfaces();
        // Interfaces of superclasses, and superinterfaces, are not listed.
        int len = objClasses.length;
        // Save them as multivalued attribute
        for (int ii=0; ii < len; ii++)
            saveObj.addAttributeMulti(LJ_CLASSNAMES,
		objClasses[ii].getName());

        // Check all of the inheritance
        Class superClass = objClass;
        // The loop ends after java.lang.Object, whose getSuperclass() is null. The unordered
        // BasicAttribute drops repeated names.
        while (superClass != null)
        {
            // Save the name
            saveObj.addAttributeMulti(LJ_CLASSNAMES,
		superClass.getName());
            superClass = superClass.getSuperclass();
        }

        // Serialize the object
        try
        {
            ByteArrayOutputStream baos =new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // cfgObj must be Serializable. Otherwise NotSerializableException, an IOException,
            // surfaces as a RepositoryException.
            oos.writeObject(cfgObj);
            // The bytes are stored raw, since encodeAttribute passes byte[] through.
            saveObj.setAttribute(LJ_SERIALDATA, baos.toByteArray());
        }
        // Problems serializing the object
        catch(IOException excpt)
        {
            throw new RepositoryException("Serialization problem", excpt);
        }
        return saveObj;
    }

   /**
     * Queries the named object and reconstitutes it from its serialized data.
     *
     * @param  ctx DirContext to be searched
     * @param  subctx java.lang.String a distinguished name of a subcontext
     *         that should be queried
     * @param  objName java.lang.String name of the object
     * @return java.lang.Object reconstructed object
     * @throws RepositoryException
	 * @throws NamingException
     */
    private Object loadObject(
		DirContext ctx,
		String subctx,
		String objName
	) throws
		NamingException,
		RepositoryException
    {
        NamingEnumeration objEnum = null;
        Object obj = null;
		
		// objClassAttrs is instance state used by every search. The cn added here narrows it to
		// one entry, and the finally block must remove it again.
		try
		{
			// Put object name into objClassAttrs
			searchObjSet(objName);

			//search for just one entry
			objEnum = ctx.search(subctx, objClassAttrs, loadAttrArray);
            // Only the first match is used; no match returns null.
            if (objEnum.hasMore())
			{
                Attributes objAttrs = ((SearchResult)objEnum.next()).
		    			getAttributes();
                JavaObject javaObj = new JavaObject(objAttrs);
                byte[] objSerial =(byte[])javaObj.
					getAttribute(LJ_SERIALDATA, JavaObject.TYPE_BINARY);
                try
                {
                    ByteArrayInputStream bais =
						new ByteArrayInputStream(objSerial);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // Only the JDK's own classes and this product's are reconstructed.
                    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "java.base/*;com.cisco.**;!*"));
                    // A class outside the filter makes readObject throw InvalidClassException,
                    // reported below as a serialization problem.
                    obj = ois.readObject();
                }
                // Could not reconstruct the object
                catch(IOException excpt)
                {
                    throw new RepositoryException("Serialization problem",
		       			excpt);
                }
                catch(ClassNotFoundException excpt)
                {
                    throw new RepositoryException("Original class not found",
		       			excpt);
                }
            }
        }
		finally
		{
			// Remove object name from objClassAttrs
			searchObjClear();
			LDAPUtils.closeNameEnum(objEnum);
		}
        return obj;
	}
	
    /**
     * Returns the names of the auxiliary classes to be associated
     * with the new object.
     */
	String [] getAuxClasses()
	{
		// MS Active Directory 2000 gets no auxiliary classes
		if(dirServerType == DS_MSAD_2000)
			return LJ_AUXCLASSES_MS_AD_2000;
		else
			return LJ_AUXCLASSES;
	}

	/**
     * Builds attributes table the object saved in LDAP repository.
     */
	private void setAttributes()
	{
		setObjectClass();
		setObjectAttributes();
		return;
	}

	/**
     * Builds saving objects attributes table from
     * object operation attributes, 'cn', objclass,
     * and an array of attributes of saving objects and sets the
     * 'loadAttrArray' ivar.
     */
	private void setObjectAttributes()
	{
		// loadAttrArray is filled with the operational attributes, then cn and objectClass, then
		// OBJ_ATTRS. With 2 + 2 + 3 entries it holds 7 names: AT_CTIME, AT_MTIME, LJ_NAME, AT_OC,
		// LJ_CLASSNAME, LJ_SERIALDATA, LJ_CLASSNAMES.
		int ii = 0;
		int loadLen = 0;
		
		saveAttrArray = OBJ_ATTRS;

		// The 2 reserves slots for LJ_NAME and AT_OC.
		loadLen += 2;
		loadLen += saveAttrArray.length;
		loadLen += OPR_ATTRS.length;

		// allocate a loadAttrArray
		loadAttrArray = new String[loadLen];

		// get the object operation attributes
		for(ii = 0; ii < OPR_ATTRS.length; ii++)
			loadAttrArray[ii] = OPR_ATTRS[ii]; 
			
		// set general object attributes 'cn' and object class 
		loadAttrArray[OPR_ATTRS.length]    = LJ_NAME;
		loadAttrArray[OPR_ATTRS.length+1]  = AT_OC;

		// set saving object attributes
		for(ii = 0; ii < saveAttrArray.length; ii++)
			loadAttrArray[ii+OPR_ATTRS.length+2] = saveAttrArray[ii];

		return;
	}

	/**
     * Builds attributes object class table, 'top', javaContainer,
     * and the auxiliary classes, and sets the objClassAttrs ivar.
     */
	private void setObjectClass()
	{
		// This serves as the matching set for every search, so only entries carrying all these
		// object classes are found.
		Attribute objClassAttr = new BasicAttribute(AT_OC);
		objClassAttr.add(AV_TOP);
		objClassAttr.add(LJ_OBJCLASS);
		String [] auxClasses = getAuxClasses();
		for(int ii = 0; ii < auxClasses.length; ii++)
		{
			objClassAttr.add(auxClasses[ii]);
		}
		objClassAttrs.put(objClassAttr);
		return;
	}

	/**
     * add a 'cn' attribute to the attribute list objClassAttrs.
     *
     * @param  objName java.lang.String the object name
     */
	private final void searchObjSet(String objName)
	{
		// put replaces any earlier cn, so only one name is matched at a time.
		objClassAttrs.put(new BasicAttribute(LJ_NAME, objName));
		return;
	}
		
	/**
     * remove the 'cn' attribute from the attribute list objClassAttrs.
     *
     */
	private final void searchObjClear()
	{
		objClassAttrs.remove(LJ_NAME);
		return;
	}
		
	/**
     * Conjunct sub context and objet name.
     *
     * @param  name java.lang.String the object name
     * @param  subctx java.lang.String a name of a subcontext
     * @return java.lang.String conjuncted value
     */
	private final String subCtxObjName(String name, String subctx)
	{
		// For example, "app" with subctx "ou=cfg" gives "cn=app, ou=cfg", and an empty subctx
		// gives "cn=app". name must already be quoted.
		String retVal = "cn="+name;
		if(subctx.equalsIgnoreCase("") == false)
			retVal += ", "+subctx;
		return retVal;
	}

    /**
     * Quotes a name using backslash escapes
     * so the name can be passed to a LDAP repository.
	 *
	 * @param name java.lang.String the name to quote
	 * @return java.lang.String the quoted string
     */
	private String quoteName(String name)
	{
		// How many quotes in name
		int nx = 0;
		// The first pass counts special characters to size the buffer exactly. A name with none is
		// returned unchanged.
		for(int ii = 0; ii < name.length(); ii++)
		{
			switch(name.charAt(ii))
			{
			case '\\':
			case '"':
			case '+':
			case ';':
			case ',':
			case '=':
			case '<':
			case '>':
			case '#':
			case '\n':
			{
				// Add an extra character length
				nx++;
				break;
			}
			}
		}
		
		// No quoting specials in name
		if(nx == 0)
			return(name);

		// Allocate a quoted string
		StringBuffer sb = new StringBuffer(name.length()+nx);
		// Each special character gets one backslash, e.g. "a,b=c" (5 chars, 2 specials) becomes
		// "a\,b\=c" (7 chars). Spaces are never escaped, including leading or trailing ones.
		for(int ii = 0; ii < name.length(); ii++)
		{
			switch(name.charAt(ii))
			{
			case '\\':
			case '"':
			case '+':
			case ';':
			case ',':
			case '=':
			case '<':
			case '>':
			case '#':
			case '\n':
			{
				// Quote a special character
				sb.append('\\').append(name.charAt(ii));
				break;
			}
			default:
			{
				// Append the plain character
				sb.append(name.charAt(ii));
				break;
			}
			}
		}			
		return sb.toString();
	}

	//----------------------------------------------------------
	//Public Methods
	//----------------------------------------------------------

	//
	// Empty constructor to prevent default one from being creating
	//
	private JavaObjectAttr() {}

    /**
     * Creates a new JavaObjectAttr that consruct a specific JavaObject.
	 *
	 *
	 * @param type  the directory server type
     */
	public JavaObjectAttr(int type)
	{
		this.dirServerType = type;
		// This must follow the dirServerType assignment, because setObjectClass reads it through
		// getAuxClasses.
		this.setAttributes();
	}

	//-----------------------------------------------------------------
	//Get Object Attributes
	//-----------------------------------------------------------------
	/**
	 * Reconstructs a HashMap object from objects saved in the subcontex.
	 *
     * @param  ctx DirContext
     * @param  subctx java.lang.String a distinguished name of the subcontext
     * @throws RepositoryException
	 */
	public HashMap getAttributes(
		DirContext ctx,
		String subctx
	) throws
		RepositoryException
	{
		NamingEnumeration objEnum = null;
		HashMap attributes = new HashMap();
		try
		{
	    	// Search subcontext for Java objects
	    	Attribute attrib;
	    	objEnum = ctx.search(subctx, objClassAttrs, loadAttrArray);
	    	while (objEnum.hasMore())
	        {
	        	// Get object name
	        	SearchResult res = (SearchResult)objEnum.next();
	        	// Entries without a cn are skipped.
	        	attrib = res.getAttributes().get(LJ_NAME);

		    	// Reconstruct Java Object
	        	if (attrib != null)
	        	{
	            	// Only the first cn value is used as the map key. A repeated name overwrites
	            	// the earlier entry.
	            	String attribName = (String)attrib.get(0);
	            	// Each entry is fetched again with its own search by name.
	            	Object obj = loadObject(ctx, subctx, attribName);
	            	attributes.put(attribName, obj);
	        	}
	        }
	    }
	    catch(NamingException excpt)
	    {
	        LDAPUtils.handleException(excpt);
	    }
		finally
		{
			LDAPUtils.closeNameEnum(objEnum);
		}
		return(attributes);
	}

	//-----------------------------------------------------------------
	//Save Object Attributes
	//-----------------------------------------------------------------
	/**
     * Creates a new object (in the specified subcontext) and associates
     * a new value defined in the given pair.
     * <P>
     * &nbsp;<B>IMPORTANT:</B>
     * <P>
     * If an object with a same name is already saved it's values (pairs)
     * are changed.  All the other object values are removed from the object,
     * and only values that are associated with a given value are set.
     *
     * @param  ctx DirContext to be searched
     * @param  name of an object
	 * @param  value to be saved
     * @param  subctx distinguished name of a subcontext that should be queried
     * @throws RepositoryException
     */
    public void saveAttribute(
		DirContext ctx,
		String name,
		Object value,
		String subctx
	) throws
		RepositoryException
    {
        // Create a JavaObject from the saving object
        JavaObject obj = createObject(name, value);
		
        // NamingEnum to use in present
        NamingEnumeration objEnum = null;
        try
        {
            // search an enumeration associated with an object
            String cfgName = (String)obj.getAttribute(LJ_NAME,
            	JavaObject.TYPE_STRING);
            // cfgName is the quoted name, the same string used to build the entry's DN.
            searchObjSet(cfgName);			
			objEnum = ctx.search(subctx, objClassAttrs);
            // An existing entry has only its OBJ_ATTRS replaced; its cn and objectClass stay as
            // they are.
            if (objEnum.hasMore())
			{
				// Get saving object's attributes
				Attributes srcAttrs = obj.getAttributes();
				
				Attributes bufAttrs = new BasicAttributes();
				int saveLen = saveAttrArray.length;
				Attribute bufAttr = null;
				for(int ii = 0; ii < saveLen; ii++)
				{
					// LJ_CLASSNAMES always holds at least java.lang.Object, and the class name and
					// serial data are always set, so all three are sent.
					bufAttr = srcAttrs.get(saveAttrArray[ii]);
					if(bufAttr != null)
					{
						bufAttrs.put(bufAttr);
					}
				}
				ctx.modifyAttributes(subCtxObjName(cfgName,subctx),
		    	DirContext.REPLACE_ATTRIBUTE, bufAttrs);
			}
			else
			{
				Attributes srcAttrs = obj.getAttributes();

				Attributes bufAttrs = new BasicAttributes();
				bufAttrs.put(srcAttrs.get(LJ_NAME));
				bufAttrs.put(srcAttrs.get(AT_OC));

				int saveLen = saveAttrArray.length;
				Attribute bufAttr = null;
				for(int ii = 0; ii < saveLen; ii++)
				{
					bufAttr = srcAttrs.get(saveAttrArray[ii]);
					if(bufAttr != null)
					{
						bufAttrs.put(bufAttr);
					}
				}

				// A new entry gets every attribute of obj, including cn and objectClass.
				ctx.createSubcontext(
					subCtxObjName(cfgName,subctx), obj.getAttributes());
			}
        }
        catch(NamingException excpt)
        {
            LDAPUtils.handleException(excpt);
        }
		finally
		{
			// This runs even when the search fails, so the shared search attributes never keep
			// this cn.
			searchObjClear();
			LDAPUtils.closeNameEnum(objEnum);
		}
		return;
    }
}
