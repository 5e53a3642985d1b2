/*
 * Wraps an LDAPObject that holds one named configuration entry and answers that object's schema
 * queries (naming attribute, structural class, parent class, data attributes) through
 * LDAPObjectSchemaSource. Attribute reads and writes are forwarded to the wrapped object, and any
 * NamingException from a read is turned into a repository exception by handleException. Custom
 * serialization writes a version int, then the LDAPObject, then the data attribute names, and
 * reading checks that version before restoring the fields.
 */
package com.cisco.wfframework.repository.configuration;

import com.cisco.wfframework.repository.InvalidProviderException;
import com.cisco.wfframework.repository.LDAPObject;
import com.cisco.wfframework.repository.LDAPObjectSchemaSource;
import com.cisco.wfframework.repository.NameSyntaxUnsupportedException;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.ProviderUnavailableException;
import com.cisco.wfframework.repository.RepositoryException;

import java.io.IOException;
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

public class ConfigurationObject
    implements LDAPObjectSchemaSource
{

       
    /**
     * Fixed so the serialized class identity stays stable; the format version written into the
     * stream is tracked separately by CURRENT_VERSION.
     */
    static final long serialVersionUID = -8913297345544747683L;

    public static final String CSCO_CFG_OC =
       "ciscoccnocconfiguration";
    
    /**
     * Type codes callers pass as desiredType to getAttribute and getAttributeMulti, which hand
     * them to the LDAPObject unchanged.
     */
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_BINARY = 4;

    /**
     * dataAttrNames is what getDataAttributes reports, so it decides which attributes the schema
     * source lists as data.
     */
    protected LDAPObject ldapObj = null;
    protected String[] dataAttrNames = null;

     /**
      * Written ahead of the fields by writeObject and compared by readObject.
      */
     private static final int CURRENT_VERSION = 1;
    
     private void readObject(java.io.ObjectInputStream in)
		     throws IOException, ClassNotFoundException{
	
		 // Check Version ID
		 int objectVersion = in.readInt();
		 // The version int must be read first because writeObject writes it before any field; a
		 // stream holding 1 takes the current reader.
		 if(objectVersion == getVersionID()) {
		     this.readObjectCurrentVersion(in);
		 } else {
		     // Any other version goes here, e.g. a stream holding 2 fails with IOException "Error
		     // reading incompatible version = 2".
		     this.readObjectIncompatibleVersion(objectVersion, in);
		 } 
   }
  
     private void writeObject(java.io.ObjectOutputStream out)
		     throws IOException{
		 out.writeInt(getVersionID());
		 this.writeObjectCurrentVersion(out);
   }

    private void readObjectCurrentVersion(ObjectInputStream stream)
		   throws IOException, ClassNotFoundException {
		// Reads must stay in the same order as writeObjectCurrentVersion writes: the LDAPObject
		// first, then the name array.
		ldapObj = (LDAPObject)stream.readObject();
		dataAttrNames = (String[])stream.readObject();
    }  

    private void writeObjectCurrentVersion(ObjectOutputStream stream)
       throws IOException {
		stream.writeObject(ldapObj);
		stream.writeObject(dataAttrNames);
    }

    private void readObjectIncompatibleVersion(int versionID,
					       ObjectInputStream stream)
		   throws IOException, ClassNotFoundException{
		switch(versionID) {
			case 1:
				this.readObjectCurrentVersion(stream);
				break;
			default:
			throw new IOException("Error reading incompatible version = " + versionID);
		}
    }
    
    private int getVersionID() {
		return CURRENT_VERSION;
    }
    
   
    
    /**
     * Default constructor.
     */
    protected ConfigurationObject() {}

    public ConfigurationObject(String objectName, String[] dataAttrNames) {

        this.dataAttrNames = dataAttrNames;

        // Passes this object as the schema source, so the LDAPObject can ask it for the naming
        // attribute, object classes and data attributes.
        ldapObj = new LDAPObject(objectName,this);
    }

    public ConfigurationObject(String objectName, String className, String[] dataAttrNames) {

        this.dataAttrNames = dataAttrNames;

        ldapObj = new LDAPObject(objectName,this);
        // Adds className as an extra objectclass value through the multi-valued add rather than
        // replacing existing values.
        ldapObj.addAttributeMulti("objectclass",className);

    }

    /**
     * Wraps an existing LDAPObject as given, without registering this instance as its schema
     * source.
     */
    protected ConfigurationObject(LDAPObject lObj, String[] dataAttrNames) {
        this.dataAttrNames = dataAttrNames;
        ldapObj = lObj;
    }

    protected LDAPObject getLDAPObject() {
        return(this.ldapObj);
    }

    protected void setLDAPObject(LDAPObject lObj) {
        this.ldapObj = lObj;
    }

    public void setAttribute(String name, Object value)
    {

        ldapObj.setAttribute(name,value);

    }
   
    public Object getAttribute(String name, int desiredType)
	    throws RepositoryException 
    {
	Object retVal = null;
	
	try{
	   // With no wrapped object the method returns null instead of reading.
	   if(ldapObj != null)
	     retVal = ldapObj.getAttribute(name,desiredType);
	}
	catch(NamingException excpt){
	  // handleException throws on every path, so the return below is reached only when the read
	  // succeeds.
	  handleException(excpt);
	}
	return(retVal);
    }
 
   
    public void setAttributeMulti(String name, Object[] value)
    {
        ldapObj.setAttributeMulti(name,value); 
    } 
    
    public Object[] getAttributeMulti(String name,int desiredType)
	    throws RepositoryException
    {
	Object[] retVal = null;

	try{
		retVal = ldapObj.getAttributeMulti(name,desiredType);
	}
	catch(NamingException excpt){
		handleException(excpt);
	}

	return retVal;
    }
    
    public void addAttributeMulti(String name, Object value)
    {
	ldapObj.addAttributeMulti(name,value);
    }
  
  public void removeAttributeMulti(String name, Object value)
  {
      ldapObj.removeAttributeMulti(name,value);
  }
   
    public void _dbg_printAttributes() {
        ldapObj._dbg_printAttrs();
    }

    /**
     * Maps a NamingException to a repository exception type by testing groups in order, and the
     * first group that matches decides the result; nothing falls through, since the last line
     * throws a generic RepositoryException.
     */
    protected void handleException(NamingException excpt)
	    throws RepositoryException
    {
	
	if ((excpt instanceof ContextNotEmptyException) ||
	    (excpt instanceof InterruptedNamingException) ||
	    (excpt instanceof InvalidAttributeIdentifierException) ||
	    (excpt instanceof InvalidAttributesException) ||
	    (excpt instanceof InvalidAttributeValueException) ||
	    (excpt instanceof InvalidSearchControlsException) ||
	    (excpt instanceof InvalidSearchFilterException) ){

		throw new RepositoryException("Internal Error",excpt);
	}
	
	if ((excpt instanceof AttributeInUseException) ||
	    (excpt instanceof AttributeModificationException) ||
	    (excpt instanceof NameAlreadyBoundException) ||
	    (excpt instanceof NoSuchAttributeException) ||
	    (excpt instanceof SchemaViolationException)){
		throw new RepositoryException("Schema Problem - input incorrect?",excpt);
	}

	if ((excpt instanceof LimitExceededException) ||
	    (excpt instanceof LinkException) ||
	    (excpt instanceof NotContextException) ||
	    (excpt instanceof OperationNotSupportedException) ||
	    (excpt instanceof PartialResultException) ||
	    (excpt instanceof ReferralException)){
		throw new RepositoryException("Internal Error - Unimplemented",excpt);
	}
		
	// Because excpt is always a NamingException here, the last clause matches any exception whose
	// root cause is a MalformedURLException. As this group is tested before the
	// unavailable-provider group, a CommunicationException with such a root cause becomes
	// InvalidProviderException.
	if ((excpt instanceof CannotProceedException) ||
	    (excpt instanceof ConfigurationException) ||
	    (excpt instanceof NoInitialContextException) ||
	    ((excpt instanceof NamingException) && (excpt.getRootCause() instanceof MalformedURLException))){
		throw new InvalidProviderException("",excpt);
	}

	if ((excpt instanceof CommunicationException) ||
	    (excpt instanceof InsufficientResourcesException) ||
	    (excpt instanceof ServiceUnavailableException)){
		throw new ProviderUnavailableException("",excpt);
	}
	
	if (excpt instanceof InvalidNameException){
		throw new NameSyntaxUnsupportedException("",excpt);
	}

	if (excpt instanceof NameNotFoundException){
		throw new NoSuchObjectException("",excpt);
	}	

	if (excpt instanceof NamingSecurityException){
		throw new com.cisco.wfframework.repository.SecurityException("",excpt);
	}

	throw new RepositoryException("Unhandled exception",excpt);

    }


    /*
     * Methods required by LDAPObjectSchemaSource.
     */

    public String getObjectNameAttribute() {
        // Entries are named by cn and placed under an organizationalunit parent named by ou, as
        // the superior-class methods below report.
        return("cn");
    }

    public String getStructuralObjectClass() {
        return(CSCO_CFG_OC);
    }

    /**
     * No auxiliary object classes are declared; the entry uses only the structural class.
     */
    public String[] getAuxiliaryObjectClasses() {
        return(null);
    }

    public String getSuperiorClass() {
        return("organizationalunit");
    }

    public String getSuperiorClassNameAttribute() {
        return("ou");
    }

    public String[] getDataAttributes() {
        return(this.dataAttrNames);
    }

    public String[] getOperationalAttributes() {
        return(null);
    }

}
