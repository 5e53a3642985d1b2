package com.cisco.wfframework.repository.object;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.InvalidProviderException;
import com.cisco.wfframework.repository.LDAPFailProofOperations;
import com.cisco.wfframework.repository.LDAPObject;
import com.cisco.wfframework.repository.LDAPObjectSchemaSource;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.NameSyntaxUnsupportedException;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.ProviderUnavailableException;
import com.cisco.wfframework.repository.ReposFailProofOperations;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;
import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;

import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.NoInitialContextException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;

/**
 * This class uses the LDAPRepository class to provide common repository
 * access functionality to LDAP repositories.
 *
 */
public class LDAPObjectRepository implements ObjectRepository,
                                             RawObjectRepository,
                                             LDAPObjectSchemaSource
{
	/**
	 * This is the JNDI context factory class used to instantiate the LDAP
	 * connection.
	 */
	protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";


	/**
	 * This is the LDAP attribute holding the class name of the saved object.
	 * It is also used as the attribute of the object type filter.
	 */
	protected static final String LJ_CLASSNAME = "javaclassName";

	/**
	 * This is the LDAP attribute holding the serialized version of the saved
	 * object.
	 */
	protected static final String LJ_SERIALDATA = "javaSerializedData";

	protected static final String LJ_JAVAOBJCLASS = "javaObject";

	protected static final String LJ_SERIALOBJCLASS = "javaSerializedObject";

	/**
	 * The LJ_CLASSNAMES attribute is used to track all of the interfaces
	 * and superclasses in a class's ancestry.
	 */
	protected static final String LJ_CLASSNAMES = "javaclassNames";  // listing fully qualified names of all classes up the hierarchy


	/**
	 * The attribute used to name an object entry.
	 */
	protected static final String LJ_NAME = "cn";

	/**
	 * The structural object class of the object entries.
	 */
	protected static final String LJ_OBJCLASS = "javacontainer";

    /**
     * Auxiliary classes added to each entry for every server type except DS_MSAD_2000.
     */
    protected static final String[] LJ_AUXCLASSES = new String[] { LJ_JAVAOBJCLASS, LJ_SERIALOBJCLASS };

	// No auxiliary object classes are used for MS AD 2000
	protected static final String[] LJ_AUXCLASSES_MS_AD_2000 = new String[] {  };

    // a variable to indicate what kind of directory server we are connecting to
	// set default to 0 for nothing specified
    protected int dirServerType = 0;


	/**
	 * These are the data attributes the save methods write besides cn: the recorded class, the
	 * serialized bytes and the ancestry names.
	 */
	protected static final String[] OBJ_ATTRS = new String[] { LJ_CLASSNAME, LJ_SERIALDATA, LJ_CLASSNAMES };


	/**
	 * The fixed list of operational attributes.
	 */
	protected static final String[] OPR_ATTRS = new String[] { "createTimestamp", "modifyTimestamp" };


	/**
	 * The attributes for list operations are a fixed set.
	 */
	private static final String[] LIST_RETURN =
	{
		LJ_NAME,
		"createTimestamp",
		"modifyTimestamp",
		LJ_CLASSNAME,
	};


	/**
	 * Set once by the main constructor; every repository operation delegates to it.
	 */
	LDAPRepository repos = null;


	/**
	 * Create a repository instance for the given URL.
	 *
     * @param url the given url, pointing to a repository entry
	 */
	public LDAPObjectRepository(
		String	url
		)
	throws
		RepositoryException,
		com.cisco.wfframework.repository.RepositoryException
	{
		this( url, LDAPConstants.DS_NETSCAPE_4 );
	}


	/**
	 * This is the constructor with a directory server parameter
	 * @param url the given url, pointing to a repository entry
	 * @param dirServer directory server type
	 */
	public LDAPObjectRepository(
		String	url,
		int dirServer
		)
	throws
		RepositoryException,
		com.cisco.wfframework.repository.RepositoryException
	{
		this( url, dirServer, null, null );
	}

	/**
	 * Create a repository instance for the given URL.  In addition, the
	 * optional username and password may be supplied for binding.
	 *
     * @param url the given url, pointing to a repository entry
     * @param ident identification
     * @param credent credentials
	 */
	public LDAPObjectRepository(
		String	url,
		String ident,
		String credent
		)
	throws
		RepositoryException,
		com.cisco.wfframework.repository.RepositoryException
	{
		this( url, LDAPConstants.DS_NETSCAPE_4, ident, credent );
	}


	/**
	 *  This is the main constructor which all others will defer to
	 *
	 * @param url the given url, pointing to a repository entry
	 * @param dirServer directory server type
	 * @param ident the identification
	 * @param credent the credentials
	 * @throws RepositoryException RepositoryException or subclass
	 * @throws com.cisco.wfframework.repository.RepositoryException if operation fails
	 */
	public LDAPObjectRepository(
		String	url,
		int dirServer,
		String ident,
		String credent
		)
	throws
		RepositoryException,
		com.cisco.wfframework.repository.RepositoryException
	{
		// Assigned first so that getAuxiliaryObjectClasses already sees the right type when this
		// object is handed to LDAPRepository below as its schema source.
		this.dirServerType = dirServer;

        // Only a '<' at index 0 marks a configuration string; a '<' anywhere else leaves the
        // default operations. A null url throws NullPointerException here.
        LDAPFailProofOperations ops = null;

        // the optional leading < indicates a configuration string
        if( url.indexOf("<") == 0 )
        {
            // initialize the configuration
            RepositoryLDAPConfiguration reposlc = new RepositoryLDAPConfiguration(url);
            ops = new ReposFailProofOperations(reposlc);
        }
        else
        {
            // use the default fail proof operations
            ops = LDAPFailProofOperations.getLDAPFailProofOperations(null);
        }

		// The url, including any leading configuration string, is passed to LDAPRepository
		// unchanged.
		repos = new LDAPRepository( url, ident, credent, this, ops );
    }

	/**
	 *
	 * Set the new identity (DN).
	 *
	 * @param ident the identity
	 */
	 public void setIdentity( String ident )
	 {
		 repos.setIdentity( ident );
	 }

	/**
	 *
	 * Set the new Credentials.
	 *
     * @param credent the credentials
	 */
	 public void setCredentials( String credent )
	 {
		 repos.setCredentials( credent );
	 }



	/**
	 *
	 * Set an object type filter to limit the list operation to a
	 * particular class or use null for no filter.
	 *
     * @param type type of filter
	 */
	public void setFilter( String type )
	{
		if( type == null )
		{
			repos.setObjectFilter( null, null );
		}
		else
		{
			// The filter matches javaclassName, which holds only the single class name recorded at
			// save time, not the javaclassNames ancestry. A supertype name therefore selects only
			// entries saved with exactly that class.
			repos.setObjectFilter( LJ_CLASSNAME, type );
		}
	}


/******************************************************************************
 Begin implementation of ObjectRepository
 *****************************************************************************/


	/**
	 *
	 * This method is used to test whether an object with this
	 * name is already registered.
	 *
     * @param name the name of the object
     * @return object is present
	 * @throws com.cisco.wfframework.repository.RepositoryException if the check fails
	 */
	public boolean isObjectPresent(
		String	name
	)
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		String quotedName = quoteName( name );
		return repos.containsObject( quotedName );
	}


	/**
	 *
	 * @param objName the name of the object
     * @return an instance of the object stored in the object entry, retrieved from the repository for the given name.
	 * @throws RepositoryException if the object cannot be recreated by this class or
	 *                          a subclass to generically represent an exception
	 */
	public Object loadObject(
        String objName
        )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		Object retVal = null;

		try
		{
			String quotedName = quoteName( objName );

			LDAPObject load = repos.loadObject( quotedName );

			byte[] objSerial = (byte[]) load.getAttribute(LJ_SERIALDATA, LDAPObject.TYPE_BINARY);

			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream( objSerial );
				// The filter has to be set before the first read. Its patterns are matched left to
				// right and the first match decides, so the closing !* must stay last or it would
				// reject everything.
				ObjectInputStream ois = new ObjectInputStream( bais );
				// Only the JDK's own classes and this product's are reconstructed.
				ois.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "java.base/*;com.cisco.**;!*" ) );

				// A class refused by the filter raises InvalidClassException, which is an
				// IOException, so it is reported as "Serialization problem". Corrupt or empty data
				// also ends there. Only an allowed class that cannot be loaded gives "Original
				// class not found".
				retVal = ois.readObject();
			}
			catch( IOException excpt )
			{
				throw new com.cisco.wfframework.repository.RepositoryException( "Serialization problem", excpt);
			}
			catch( ClassNotFoundException excpt )
			{
				throw new com.cisco.wfframework.repository.RepositoryException( "Original class not found", excpt);
			}
		}
		catch( NamingException excpt  )
		{
			handleException( excpt );
		}

		return retVal;
	}


	/**
	 *
	 * @param objName the name of the object
     * @return the serialised byte array of the object
	 * @throws RepositoryException if the object cannot be loaded by this class or
	 *                          a subclass to generically represent an exception
	 */
	public byte[] loadObjectBytes(
        String objName
        )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		byte[] retVal = null;

		try
		{
			String quotedName = quoteName( objName );

			LDAPObject load = repos.loadObject( quotedName );

			// The stored bytes are returned as they are, without deserializing them.
			retVal = (byte[]) load.getAttribute(LJ_SERIALDATA, LDAPObject.TYPE_BINARY);

		}
		catch( NamingException excpt  )
		{
			handleException( excpt );
		}

		return retVal;
	}


	/**
	 *  This serializes the object into an LDAPObject instance together
	 *  with its name and class names and saves it in the repository.
	 *
     * @param objName name of object
     * @param obj object to save
     * @throws RepositoryException
     *     exception indicating failure to store the object successfully into repostiory
	 */
	public void saveObject(
        String objName,
		Object obj
        )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		String quotedName = quoteName( objName );

		// The quoted form is given to LDAPObject and is also stored as the cn value. listObjects
		// therefore reports names in their escaped form, for example a\,b for a saved name a,b.
		LDAPObject save = new LDAPObject( quotedName, this );

		// set the common name of the entry
		save.setAttribute( LJ_NAME, quotedName );

		// Scalar attribute, so replace first value
		Class objClass = obj.getClass();
		// A null obj fails with NullPointerException at getClass just above, before any repository
		// access.
		save.setAttribute( LJ_CLASSNAME, objClass.getName() );

		// add fully qualified class names, both traversing
		// the superclass hierarchy and the set of implemented
		// interfaces.  This is a multivalue attribute

		Class[] objClasses = objClass.getInterfaces();
		// getInterfaces returns only the interfaces objClass declares itself, not those of its
		// superclasses or superinterfaces. For java.util.ArrayList the list gets java.util.List,
		// java.util.RandomAccess, java.lang.Cloneable and java.io.Serializable here. The loop
		// below then adds ArrayList, AbstractList, AbstractCollection and java.lang.Object.
		int len = objClasses.length;
		System.out.println(len);

		for( int i = 0; i < len; i++ )
		{
			save.addAttributeMulti( LJ_CLASSNAMES, objClasses[i].getName() );
		}
		// The walk starts at objClass itself, so its own name is always listed, and it ends after
		// java.lang.Object.
		for( Class superClass = objClass;
			superClass != null;
			superClass = superClass.getSuperclass() )
		{
			save.addAttributeMulti( LJ_CLASSNAMES, superClass.getName() );
		}


		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream( baos );

			// An object that is not Serializable, or that holds a field that is not, makes
			// writeObject throw NotSerializableException. That is an IOException and is reported
			// below as "Serialization problem".
			oos.writeObject( obj );

			save.setAttribute( LJ_SERIALDATA, baos.toByteArray() );
		}
		catch( IOException excpt )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Serialization problem", excpt);
		}
		// Serialization finishes before this call, so an object that cannot be serialized leaves
		// the repository unchanged.
		repos.saveObject( save );
    }

	/**
	 * This is a convenience method to save a "serialized" file by
	 * object
     *
     * Reads the serialised object from a file and saves its bytes
     *
     *@throws RepositoryException if the file cannot be read
	 */
	public void saveObjectFile(
        String objName,
        String objPath,
        Class objClass
        )
		throws com.cisco.wfframework.repository.RepositoryException
	{
        byte[] bytes = null;
        BufferedInputStream bIn = null;
        try{
            // For objPath "images/" and objName "a.ser" this gives images/a.ser. Without a
            // trailing separator, one is inserted.
            String fileName;
            // append the objName as file name to the objImages path
            if(objPath.endsWith(File.separator))
                fileName = objPath + objName;
            else
                fileName = objPath + File.separator + objName;

            File myFile = new File(fileName);
            // A missing file reports length 0; the FileInputStream below then throws
            // FileNotFoundException, which becomes "Serialization problem". The file must be
            // smaller than 2^31 bytes for the int cast to keep its length.
            int fileLen = (int)myFile.length();
            bytes = new byte[fileLen];
            bIn = new BufferedInputStream(new FileInputStream(myFile));
            bIn.read(bytes, 0, fileLen);
            bIn.close();
        }catch(IOException e){
            throw new com.cisco.wfframework.repository.RepositoryException("Serialization problem", e);
        }

        // objName serves both as the unquoted file name and as the entry name, which
        // saveObjectBytes quotes.
        saveObjectBytes(objName, bytes, objClass);
	}


	/**
	 *
	 * This passed objClass allows the method to document the given
	 * object's type in the internal data.
     * @param obj a byte array holding a saved object
     * @param objClass class of the serialized object
     * @param objName the name of the object
     * @throws RepositoryException if the bytes of the object cannot be saved to the repository
	 */
	public void saveObjectBytes(
        String objName,
		byte[] obj,
		Class objClass
        )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		String quotedName = quoteName( objName );

		LDAPObject save = new LDAPObject( quotedName, this );

		// set the common name of the entry
		save.setAttribute( LJ_NAME, quotedName );

		// Scalar attribute, so replace first value
		save.setAttribute( LJ_CLASSNAME, objClass.getName() );

		// add fully qualified class names, both traversing
		// the superclass hierarchy and the set of implemented
		// interfaces.  This is a multivalue attribute

		Class[] objClasses = objClass.getInterfaces();
		int len = objClasses.length;
		System.out.println(len);

		for( int i = 0; i < len; i++ )
		{
			save.addAttributeMulti( LJ_CLASSNAMES, objClasses[i].getName() );
		}
		for( Class superClass = objClass;
			superClass != null;
			superClass = superClass.getSuperclass() )
		{
			save.addAttributeMulti( LJ_CLASSNAMES, superClass.getName() );
		}

		// objClass only supplies the recorded class names. The bytes are stored as given and are
		// not checked against it.
		save.setAttribute( LJ_SERIALDATA, obj );

		repos.saveObject( save );
    }

    /**
     * Creates the given object in the LDAP store if not already present
     * @param objName the name of the object
     * @param obj object to save
     * @throws RepositoryException
     *     exception indicating failure to store the object successfully into repostiory
     * @return the status of the creation, true on successful creation else false
     */
    public boolean createObject (String objName, Object obj) throws com.cisco.wfframework.repository.RepositoryException {
        String quotedName = quoteName( objName );

        LDAPObject save = new LDAPObject( quotedName, this );

        // set the common name of the entry
        save.setAttribute( LJ_NAME, quotedName );

        // Scalar attribute, so replace first value
        Class objClass = obj.getClass();
        save.setAttribute( LJ_CLASSNAME, objClass.getName() );

        // add fully qualified class names, both traversing
        // the superclass hierarchy and the set of implemented
        // interfaces.  This is a multivalue attribute

        Class[] objClasses = objClass.getInterfaces();
        int len = objClasses.length;
        System.out.println(len);

        for( int i = 0; i < len; i++ )
        {
            save.addAttributeMulti( LJ_CLASSNAMES, objClasses[i].getName() );
        }
        for( Class superClass = objClass;
             superClass != null;
             superClass = superClass.getSuperclass() )
        {
            save.addAttributeMulti( LJ_CLASSNAMES, superClass.getName() );
        }


        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( baos );

            oos.writeObject( obj );

            save.setAttribute( LJ_SERIALDATA, baos.toByteArray() );
        }
        catch( IOException excpt )
        {
            throw new com.cisco.wfframework.repository.RepositoryException( "Serialization problem", excpt);
        }

        // Unlike saveObject, this returns the repository's creation result instead of discarding
        // it.
        return repos.createObject( save );
    }
    
    /**
     * Creates the given object byte array in the LDAP repository if not already present
     *
     * The passed objClass allows the method to document the given
     * object's type in the internal repository data.
     * @param obj a byte array holding a saved object
     * @param objClass class of the serialized object
     * @param objName the name of the object
     * @throws RepositoryException if the bytes of the object cannot be saved to the repository
     * @return the status of the creation, true on successful creation else false
     */
    public boolean createObjectBytes (String objName, byte[] obj, Class objClass) throws com.cisco.wfframework.repository.RepositoryException {
        String quotedName = quoteName( objName );

        LDAPObject save = new LDAPObject( quotedName, this );

        // set the common name of the entry
        save.setAttribute( LJ_NAME, quotedName );

        // Scalar attribute, so replace first value
        save.setAttribute( LJ_CLASSNAME, objClass.getName() );

        // add fully qualified class names, both traversing
        // the superclass hierarchy and the set of implemented
        // interfaces.  This is a multivalue attribute

        Class[] objClasses = objClass.getInterfaces();
        int len = objClasses.length;
        System.out.println(len);

        for( int i = 0; i < len; i++ )
        {
            save.addAttributeMulti( LJ_CLASSNAMES, objClasses[i].getName() );
        }
        for( Class superClass = objClass;
             superClass != null;
             superClass = superClass.getSuperclass() )
        {
            save.addAttributeMulti( LJ_CLASSNAMES, superClass.getName() );
        }

        save.setAttribute( LJ_SERIALDATA, obj );

        return repos.createObject( save );
    }

	/**
	 *
	 * Remove the object from the repository by name.
	 *
     * @param objName the name of the object
     * @throws RepositoryException if the object cannot be deleted
	 */
	public void deleteObject(
        String objName
        )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		String quotedName = quoteName( objName );

		repos.deleteObject( quotedName );
    }



	/**
	 * This method is used by this respository class to provide
	 * backslash quotation of special characters in an RDN.
	 *
	 * Quoted characters:  < > " \ # ; , = + and newline
	 *
     * @param objName name to quote
     * @return quoted name
	 */
	protected String quoteName( String objName )
	{
		int nx = 0;
		// A null objName throws NullPointerException here. Every public method taking a name calls
		// this first, so a null name fails before any directory access.
		for( int i = 0; i < objName.length(); i++ )
		{
			switch( objName.charAt(i) )
			{
				case '<':
				case '>':
				case '"':
				case '\\':
				case '#':
				case ';':
				case ',':
				case '=':
				case '+':
				case '\n':
					nx++;
					break;

				default:
					break;
			}
		}

		// A name with nothing to quote is returned as the same String, without copying.
		if( nx == 0 )
		{
			return objName;
		}

		// The count from the first pass sizes the buffer exactly. "a,b=c" has two quoted
		// characters, so the result "a\,b\=c" is 5 + 2 = 7 characters long. Both switch lists must
		// name the same characters.
		StringBuffer sb = new StringBuffer(objName.length() + nx);
		for( int i = 0; i < objName.length(); i++ )
		{
			switch( objName.charAt(i) )
			{
				case '<':
				case '>':
				case '"':
				case '\\':
				case '#':
				case ';':
				case ',':
				case '=':
				case '+':
				case '\n':
					sb.append('\\').append(objName.charAt(i));
					break;

				default:
					sb.append(objName.charAt(i));
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * This retrieves a list of ObjectRepositoryEntry with a set
	 * of average data for normal use.
	 *
     * @return  the entries from the repository
     * @throws RepositoryException
     *     exception indicating failure to retrieve ObjectRepositoryEntry from the repository
	 */
	public ObjectRepositoryEntry[] listObjects()
        throws com.cisco.wfframework.repository.RepositoryException
	{
		if ( _Trace_.isEnabled() )
        {
            _Trace_.println("ENTER: listObjects()");
        }

		ObjectRepositoryEntry[] retVal = null;

		try
		{
			LDAPObject[] results = repos.listObjects( LIST_RETURN );
            System.out.println("After calling listObj");

			int len = results.length;
			// An empty result yields an empty array, not null.
			retVal = new ObjectRepositoryEntry[len];
			for( int i = 0; i < len; i++ )
			{
			    // get the base
                String base     = repos.getCurrentLDAPURL();
				// Each attribute read here must appear in LIST_RETURN, since the listing requests
				// only those.
				String dirName  = (String) results[i].getAttribute(LJ_NAME, LDAPObject.TYPE_STRING );
				String cDate    = (String) results[i].getAttribute("createTimestamp", LDAPObject.TYPE_STRING );
				String mDate    = (String) results[i].getAttribute("modifyTimestamp", LDAPObject.TYPE_STRING );
				String className= (String) results[i].getAttribute(LJ_CLASSNAME, LDAPObject.TYPE_STRING );

				retVal[i] = new ObjectRepositoryEntry( base, dirName, cDate, mDate, className );
			}
		}
		catch( NamingException excpt  )
		{
			handleException( excpt );
		}

		if ( _Trace_.isEnabled() )
        {
            _Trace_.println(" EXIT: listObjects()");
        }

		return retVal;
	}


/******************************************************************************
 Begin implementation of LDAPObjectSchemaSource
 *****************************************************************************/


	/**
	 *  Get the attribute name type which is used to name an object.
	 *
     * @return the naming attribute
	 */
	public String getObjectNameAttribute()
	{
		return LJ_NAME;
	}


	/**
	 *  The structural object class of the entries.
	 *
     * @return objectclass
	 */
	public String getStructuralObjectClass()
	{
		return LJ_OBJCLASS;
	}


	/**
	 *  This method returns the list of auxiliary object classes of
	 *  the entries, depending on the directory server type.
	 *
     * @return array of objectclasses
	 */
	public String[] getAuxiliaryObjectClasses()
	{
		// Only DS_MSAD_2000 gets the empty list. Every other type, including the default
		// DS_NETSCAPE_4, gets both auxiliary classes.
		String[] retVal = null;

		// MS AD 2000 directory server type
		if( dirServerType == LDAPConstants.DS_MSAD_2000 )
		{
			retVal = LJ_AUXCLASSES_MS_AD_2000;
		}
		else
		{
			retVal = LJ_AUXCLASSES;
		}

		return retVal;
	}


	/**
	 * The object class of the superior entry.
	 */
	public String getSuperiorClass()
	{
		return "organizationalunit";
	}


	/**
	 *  The naming attribute of the superior entry.
	 *
     * @return name attribute of the superior
	 */
	public String getSuperiorClassNameAttribute()
	{
		return "ou";
	}


	/**
	 *  This retrieves the set of attributes used to store data
	 *  in the entry.
	 *
     * @return the fixed set of data attributes which may be used to store information about an object
	 */
	public String[] getDataAttributes()
	{
		// These methods return the shared static arrays, so callers must not modify them; a change
		// would reach every instance.
		return OBJ_ATTRS;
	}


	/**
	 *  This retrieves the set of operational attributes used to capture
	 *  object metadata.
	 *
     * @return the fixed set of operational attributes which may be used to store information about an object
	 */
	public String[] getOperationalAttributes()
	{
		return OPR_ATTRS;
	}


/******************************************************************************
 Callback for exceptions to the application
 *****************************************************************************/

	protected void handleException( NamingException excpt )
	throws
		com.cisco.wfframework.repository.RepositoryException
	{
		// Every branch below throws, so this method never returns normally. Callers that fall
		// through to return their null default do so only when no NamingException occurred.
		if ( _Trace_.isEnabled() )
        {
            _Trace_.println(excpt);
        }

		// The tests use instanceof, so a subclass of a listed type is mapped like its parent, and
		// the first matching branch wins.
		if( excpt instanceof ContextNotEmptyException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof InterruptedNamingException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof InvalidAttributeIdentifierException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof InvalidAttributesException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}
		else if( excpt instanceof InvalidAttributeValueException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof InvalidSearchControlsException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof InvalidSearchFilterException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error", excpt );
		}

		else if( excpt instanceof AttributeInUseException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Repository", excpt );
		}

		else if( excpt instanceof AttributeModificationException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Repository", excpt );
		}
		else if( excpt instanceof NameAlreadyBoundException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Repository", excpt );
		}

		else if( excpt instanceof NoSuchAttributeException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Repository", excpt );
		}

		else if( excpt instanceof SchemaViolationException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Repository", excpt );
		}

		else if( excpt instanceof LimitExceededException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof LinkException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof NotContextException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof OperationNotSupportedException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof PartialResultException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof ReferralException )
		{
			throw new com.cisco.wfframework.repository.RepositoryException( "Internal Error - Unimplemented", excpt );
		}

		else if( excpt instanceof CannotProceedException )
		{
			// Setup and environment failures map to InvalidProviderException, while connection and
			// resource failures below map to ProviderUnavailableException.
			throw new InvalidProviderException( "", excpt );
		}

		else if( excpt instanceof ConfigurationException )
		{
			throw new InvalidProviderException( "", excpt );
		}

		else if( excpt instanceof NoInitialContextException )
		{
			throw new InvalidProviderException( "", excpt );
		}

		// a generic NamingException caused by a malformed URL
		else if( excpt instanceof NamingException && excpt.getRootCause() instanceof MalformedURLException)
		{
			// Every argument here is a NamingException, so this branch tests only the root cause.
			// It sits before the communication, name, not-found and security checks below, so a
			// malformed URL cause turns any of those types into InvalidProviderException.
			throw new InvalidProviderException( "", excpt );
		}


		else if( excpt instanceof CommunicationException )
		{
			throw new ProviderUnavailableException( "", excpt );
		}

		else if( excpt instanceof InsufficientResourcesException )
		{
			throw new ProviderUnavailableException( "", excpt );
		}

		else if( excpt instanceof ServiceUnavailableException )
		{
			throw new ProviderUnavailableException( "", excpt );
		}

		else if( excpt instanceof InvalidNameException )
		{
			throw new NameSyntaxUnsupportedException( "", excpt );
		}

		// the object is not found in the directory
		else if( excpt instanceof NameNotFoundException )
		{
			throw new NoSuchObjectException( "", excpt );
		}

		else if( excpt instanceof NamingSecurityException )
		{
			throw new com.cisco.wfframework.repository.SecurityException( "", excpt );
		}

		else
		{
			// Any NamingException not matched above ends here, including plain ones with a root
			// cause other than MalformedURLException.
			throw new com.cisco.wfframework.repository.RepositoryException( "Unhandled exception", excpt );
		}
	}
}
