/*
 * Stores and loads configuration objects in an LDAP directory through one wrapped LDAPRepository,
 * whose URL gets an "ou=<name>, " entry inserted in front of the base DN. A profile name, followed
 * by any extra subcontexts, forms the subcontext path the repository works under;
 * reposSubctxRefresh pushes that path whenever the profile or the subcontexts change.
 * Profile-level calls (list, create, delete) clear the path for their duration with
 * reposSubctxPause and put it back with reposSubctxResume, so they act at the repository root. The
 * configuration methods that check the profile throw IllegalStateException until setProfile has
 * given a non-null one. NamingExceptions raised while listing are mapped to the framework's
 * repository exception types by handleException.
 */
package com.cisco.wfframework.repository.configuration;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.wfframework.repository.InvalidProviderException;
import com.cisco.wfframework.repository.LDAPFailProofOperations;
import com.cisco.wfframework.repository.LDAPObject;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.NameSyntaxUnsupportedException;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.ProviderUnavailableException;
import com.cisco.wfframework.repository.ReposFailProofOperations;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;
import com.cisco.wfframework.repository.utils.trace._Trace_;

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
 * The <code>LDAPConfigurationRepository</code> is an LDAP based repository for
 * configuration objects.
 * 
 * <p>User's considerations... Define no subcontexts unless you are the 
 * application and want to handle them yourself. Otherwise, let the 
 * LDAPConfigurationRepository handle everything using the profiles concept
 * and the setProfile() and setSubcontexts() methods. 
 * See also the setIdentity(ident) and setCredentials(credent) methods.
 */
public class LDAPConfigurationRepository {

	/**
	 * Organizational unit inserted into the URL by the public constructors, so configurations live
	 * under "ou=configurations" below the given base.
	 */
	protected static final String CSCO_CFG_OU = "configurations";
	/**
	 * Organizational unit used by the three-argument changeRepository in place of the
	 * configurations unit.
	 */
	protected static final String CSCO_WF_OU = "workflows";

	/**
	 * Every operation delegates to this repository; changeRepository replaces it, and the kept
	 * profile and subcontexts reach the new one only when setProfile or setSubcontexts runs
	 * reposSubctxRefresh again.
	 */
	protected LDAPRepository repos = null;
	/**
	 * First element of the repository's subcontext path; while null, the checked configuration
	 * methods throw and reposSubctxRefresh pushes nothing.
	 */
	protected String profile = null;
	/**
	 * Extra subcontext names placed after the profile in the path, in array order.
	 */
	protected String[] subctxs = null;
	/**
	 * Holds the repository's subcontext path while paused; a non-null value marks a pause in
	 * progress and is cleared again by reposSubctxResume.
	 */
	protected String[] subctxsBuf = null;
	/**
	 * One shared instance handed to every LDAPRepository this class builds.
	 */
	protected static final ConfigurationObject dummyCfgObj = new ConfigurationObject();


	public LDAPConfigurationRepository(String ccnDirContext, String hostname, int portNum) throws RepositoryException {
		this(("ldap://" + hostname + ":" + portNum + "/" + ccnDirContext), null, null);
	}

	/**
	 * Connects with null identity and credentials; setIdentity and setCredentials can supply them
	 * later.
	 */
	public LDAPConfigurationRepository(String ccnDirURL) throws RepositoryException {
		this(ccnDirURL, null, null);
	}

	public LDAPConfigurationRepository(String ccnDirURL, String ident, String credent) throws RepositoryException {
		// The fail-proof operations are obtained with a null LDAPInfo here, unlike the LDAPInfo
		// constructor.
		String updatedURL = insertSubcontextURL(ccnDirURL, CSCO_CFG_OU);
		LDAPFailProofOperations ldapOps = LDAPFailProofOperations.getLDAPFailProofOperations(null);
		repos = new LDAPRepository(updatedURL, ident, credent, dummyCfgObj, ldapOps);
	}

	public LDAPConfigurationRepository(LDAPInfo ldapInfo) throws RepositoryException {
		// The URL joins the LDAP URL and the apps base with a slash, and the manager DN and
		// password become the identity and credentials.
		String ccnDirURL = ldapInfo.getLDAP_URL() + "/" + ldapInfo.getCCNAPPS_BASE();
		String ident = ldapInfo.getMGR_DN();
		String credent = ldapInfo.getMGR_PW();
		String updatedURL = insertSubcontextURL(ccnDirURL, CSCO_CFG_OU);
		// Only this constructor passes the LDAPInfo on to the fail-proof operations factory.
		LDAPFailProofOperations ldapOps = LDAPFailProofOperations.getLDAPFailProofOperations(ldapInfo);
		repos = new LDAPRepository(updatedURL, ident, credent, dummyCfgObj, ldapOps);
	}

	/**
	 * Lets a subclass choose the organizational unit instead of the configurations unit.
	 */
	protected LDAPConfigurationRepository(String ccnDirURL, String ident, String credent, String app_ou) throws RepositoryException {
		String updatedURL = insertSubcontextURL(ccnDirURL, app_ou);
		LDAPFailProofOperations ldapOps = LDAPFailProofOperations.getLDAPFailProofOperations(null);
		repos = new LDAPRepository(updatedURL, ident, credent, dummyCfgObj, ldapOps);
	}

    public LDAPConfigurationRepository(String ldapHostnames, String ldapPortnum, String ldapBaseCtx, String ldapIdent, String ldapCredent) throws RepositoryException {
        String updatedURL = new StringBuffer("ldap://").append(ldapHostnames).append(":").append(ldapPortnum).append("/ou=CCN Apps, ").append(ldapBaseCtx).toString();
        updatedURL = insertSubcontextURL(updatedURL, CSCO_CFG_OU);
		LDAPFailProofOperations ldapOps = LDAPFailProofOperations.getLDAPFailProofOperations(null);
		repos = new LDAPRepository(updatedURL, ldapIdent, ldapCredent, dummyCfgObj, ldapOps);
    }

	/**
	 * Swaps in a new repository under the workflows unit, backed by ReposFailProofOperations built
	 * from the updated URL rather than LDAPFailProofOperations.
	 */
	public void changeRepository(String ccnDirURL, String ident, String credent) throws RepositoryException {
		String updatedURL = insertSubcontextURL(ccnDirURL, CSCO_WF_OU);
		ReposFailProofOperations ldapOps = new ReposFailProofOperations(new RepositoryLDAPConfiguration(updatedURL));
		repos = new LDAPRepository(updatedURL, ident, credent, dummyCfgObj, ldapOps);
	}

	/**
	 * Same as the other overload, but the caller names the organizational unit to insert.
	 */
	public void changeRepository(String ccnDirURL, String ident, String credent, String app_ou) throws RepositoryException {
		String updatedURL = insertSubcontextURL(ccnDirURL, app_ou);
		ReposFailProofOperations ldapOps = new ReposFailProofOperations(new RepositoryLDAPConfiguration(updatedURL));
		repos = new LDAPRepository(updatedURL, ident, credent, dummyCfgObj, ldapOps);
	}
	
	/**
	 * Passes the identity to the current repository only; a repository made later by
	 * changeRepository uses the identity given to that call.
	 */
	public void setIdentity(String ident) {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: setIdentity(" + ident + ")");
		repos.setIdentity(ident);		
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setIdentity()");		
	}

	public void setCredentials(String credent) {
		// The trace line masks the credential value.
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: setCredentials(*******");
		repos.setCredentials(credent);
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setCredentials()");
	}
	
	/**
	 * Profiles are the subcontexts directly under the repository root, so the path is cleared
	 * while they are listed; handleException always throws, so a normal return means the listing
	 * succeeded.
	 */
	public String[] listProfiles() throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: listProfiles()");
		
		String[] retVal = null;
		try {
			// Called inside the try so the finally block restores the path however the call ends.
			reposSubctxPause();  
			retVal = repos.listSubcontexts();
		} catch (NamingException excpt) {
			handleException(excpt);
		} finally {
			reposSubctxResume();
		}
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: listProfiles()");
		return retVal;	
	}

	/**
	 * Setting null leaves the repository's current path unchanged, because reposSubctxRefresh
	 * skips a null profile, while the checked methods start to throw.
	 */
	public void setProfile(String profile) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: setProfile(" + profile + ")");

		this.profile = profile;
		reposSubctxRefresh();
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setProfile()");
	}

	public String getProfile() {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: getProfiles()");
		
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: getProfiles()");
		return profile;	
	}

	/**
	 * Creates a one-level subcontext named after the profile at the repository root; it does not
	 * select it, so setProfile is still needed.
	 */
	public void createProfile(String profile) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: createprofile(" + profile + ")");
		
		reposSubctxPause();
		try {
			String[] strArray = new String[1];
			strArray[0] = profile;
			repos.createSubcontext(strArray);
		} finally {
			reposSubctxResume();
		}
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: createprofile()");
	}

	/**
	 * Removes the named profile subcontext at the root; the profile field is left as it is even
	 * when it names the deleted profile.
	 */
	public void deleteProfile(String profile) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: deleteprofile(" + profile + ")");
		
		reposSubctxPause();  							
		try {
			repos.deleteSubcontext(profile);
		} finally {
			reposSubctxResume();
		}
		if (_Trace_.isEnabled()) _Trace_.println("EXIT: deleteprofile()");
	}

	/**
	 * Same steps as deleteProfile, differing only in its trace text.
	 */
	public void deleteReposProfile(String profile) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: delete application profile(" + profile + ")");
		
		reposSubctxPause();  							
		try {
			repos.deleteSubcontext(profile);
		} finally {
			reposSubctxResume();
		}
		if (_Trace_.isEnabled()) _Trace_.println("EXIT: deleteprofile()");
	}

	/**
	 * Creates the given subcontexts under the repository's current path (profile plus any set
	 * subcontexts) without recording them in subctxs; call setSubcontexts to work inside them.
	 */
	public void createSubcontexts(String[] subctxs) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: createSubcontexts()");

		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		repos.createSubcontext(subctxs);
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: createSubcontexts()");
	}

	/**
	 * Stores the caller's array reference; with no profile set the array is only kept and is
	 * pushed later by setProfile.
	 */
	public void setSubcontexts(String[] subcontexts) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: setSubcontext()");

		subctxs = subcontexts;
		reposSubctxRefresh();
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setSubcontext()");
	}
	
	public String[] getSubcontexts() {
		return subctxs;
	}
		
	/**
	 * Lists the objects under the current profile path, filtered by any type set through
	 * setFilter.
	 */
	public String[] listConfigurations() throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: listConfigurations()");

		String[] retVal = null;
		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		try {
			retVal = repos.listObjects();
		} catch (NamingException excpt) {
			handleException(excpt);
		}
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: listConfigurations()");
		return retVal;
	}

	/**
	 * This saves the given configuration object to the repository. If it exists
	 * in the persistence store it will be overwritten.
	 */
	public void saveConfiguration(ConfigurationObject cObj) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: saveConfiguration()");

		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		// The schema source is a single setting on the shared repository, so it is set to this
		// object before every save, create and load.
		repos.setObjectSchemaSource(cObj);
		repos.saveObject(cObj.getLDAPObject());
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: saveConfiguration()");
	}

	public boolean createConfiguration(ConfigurationObject cObj) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: createConfiguration()");

		boolean retval = false;
		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		repos.setObjectSchemaSource(cObj);
		// Returns the repository's createObject result unchanged.
		retval = repos.createObject(cObj.getLDAPObject());
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: createConfiguration()");
		
		return retval;
	}
	
	public boolean isConfigurationPresent(String name) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: isConfigurationPresent(" + name + ")");

		boolean retVal = false;
		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		// The name is looked up under the current profile path.
		retVal = repos.containsObject(name);
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: isConfigurationPresent() returned " + retVal);

		return retVal;
	}

	/**
	 * This loads the ConfigurationObject based upon its name and returns it. If it does not
	 * exist, an exception is thrown.
	 */
	public ConfigurationObject loadConfiguration(ConfigurationObject cObj) throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: loadConfiguration()");
		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		// The object's name is read from its own name attribute as a string, so cObj must already
		// carry that attribute before loading.
		String objName = (String)cObj.getAttribute(cObj.getObjectNameAttribute(), ConfigurationObject.TYPE_STRING);
		if (_Trace_.isEnabled()) _Trace_.println("     : loading " + objName);
		repos.setObjectSchemaSource(cObj);
		LDAPObject lObj = repos.loadObject(objName);
		// The loaded data is put into the same instance that was passed in, and that instance is
		// returned.
		cObj.setLDAPObject(lObj);
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: loadConfiguration()");
		return cObj;
	}

	/**
	 * This deletes the given configuration.
	 */
	public void deleteConfiguration(String name) throws com.cisco.wfframework.repository.RepositoryException {

		if (_Trace_.isEnabled()) _Trace_.println("ENTER: deleteConfiguration(" + name + ")");
		if (profile == null) throw new IllegalStateException("Profile has not been set.");
		// Deletes by name under the current profile path.
		repos.deleteObject(name);
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: deleteConfiguration()");
	}

	/**
	 * This filters all configuration objects by type. If type is null then no filters are applied
	 * and all configurations are returned.
	 */
	public void setFilter(String type) {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: setFilter(" + type + ")");

		// A non-null type filters on the objectclass attribute; the filter stays in effect for
		// later listings, and unlike most configuration methods this needs no profile.
		if (type != null) {
			repos.setObjectFilter("objectclass", type);
		} else {
			repos.setObjectFilter(null, null);
		}

        // Log what we are doing
        if (_Trace_.isEnabled()) _Trace_.println(" EXIT: setFilter()");
    }

	/**
	 * Builds the path as the profile followed by the subcontexts; profile "p1" with subcontexts
	 * {"a","b"} gives {"p1","a","b"}, and null subcontexts give just {"p1"}.
	 */
	protected void reposSubctxRefresh() throws com.cisco.wfframework.repository.RepositoryException {
		if (_Trace_.isEnabled()) _Trace_.println("ENTER: updatedEnvURL()");
		if (profile != null) {
			String[] unifiedSubctxs = null;
	
			int subCtxLen = 0;
			if (subctxs != null) subCtxLen = subctxs.length;
			// One extra slot holds the profile at index 0.
			unifiedSubctxs = new String[subCtxLen + 1];
			unifiedSubctxs[0] = profile;

			for (int i = 0; i < subCtxLen; i++) {
				unifiedSubctxs[i + 1] = subctxs[i];
			}
			repos.setSubcontexts(unifiedSubctxs);
		}	
		if (_Trace_.isEnabled()) _Trace_.println(" EXIT: updatedEnvURL()");
	}

	// Stashes the current subcontexts and clears them so the repository root is addressed
	protected void reposSubctxPause() throws com.cisco.wfframework.repository.RepositoryException {
		// Stashes only when nothing is already stashed, so a second pause cannot overwrite the
		// saved path with the cleared one.
		if (subctxsBuf == null) {
			subctxsBuf = repos.getSubcontexts();
			repos.setSubcontexts(null);
		}
	}

	// Restores the subcontexts stashed by reposSubctxPause()
	protected void reposSubctxResume() throws com.cisco.wfframework.repository.RepositoryException {
		// Clearing the buffer after restoring lets the next pause stash afresh; if the stashed
		// path was null, nothing is restored.
		if (subctxsBuf != null) {
			repos.setSubcontexts(subctxsBuf);
			subctxsBuf = null;
		}
	}
	
	// Inserts "ou=<insert>, " right after the last slash of the URL
	private static String insertSubcontextURL(String baseURL, String insert) {
		int lastSlashPos = baseURL.lastIndexOf("/");
		String ouFramedInsert = "ou=" + insert + ", ";		
		StringBuffer updatedURL = new StringBuffer(baseURL);
		updatedURL.insert(lastSlashPos + 1, ouFramedInsert);
		return updatedURL.toString();
	}

	/**
	 * Tests the groups in order and throws for the first one that matches, so a subclass listed in
	 * an earlier group never reaches a later one; every branch throws.
	 */
	protected void handleException(NamingException excpt) throws com.cisco.wfframework.repository.RepositoryException {
		if ((excpt instanceof ContextNotEmptyException) ||
			(excpt instanceof InterruptedNamingException) ||
			(excpt instanceof InvalidAttributeIdentifierException) ||
			(excpt instanceof InvalidAttributesException) ||
			(excpt instanceof InvalidAttributeValueException) ||
			(excpt instanceof InvalidSearchControlsException) ||
			(excpt instanceof InvalidSearchFilterException)) 
			{
				// Failures in how this code built the request become a generic internal error.
				throw new com.cisco.wfframework.repository.RepositoryException("Internal Error", excpt);			
	 		} else if ((excpt instanceof AttributeInUseException) || 
						(excpt instanceof AttributeModificationException) || 
						(excpt instanceof NameAlreadyBoundException) || 
						(excpt instanceof NoSuchAttributeException) || 
						(excpt instanceof SchemaViolationException))
						{
							// Attribute, binding and schema conflicts point to bad input data.
							throw new com.cisco.wfframework.repository.RepositoryException("Schema Problem - input incorrect?", excpt);
					} else if ((excpt instanceof LimitExceededException) ||
							(excpt instanceof LinkException) ||
							(excpt instanceof NotContextException) ||
							(excpt instanceof OperationNotSupportedException) ||
							(excpt instanceof PartialResultException) || 
							(excpt instanceof ReferralException))
							{
								// Cases such as referrals, links and partial results, which this
								// code does not follow, are reported as unimplemented.
								throw new com.cisco.wfframework.repository.RepositoryException("Internal Error - Unimplemented", excpt);
						} else if ((excpt instanceof CannotProceedException) ||
								(excpt instanceof ConfigurationException) ||
								(excpt instanceof NoInitialContextException) ||
								((excpt instanceof NamingException) && excpt.getRootCause() instanceof MalformedURLException))
								{
									// A URL that cannot be parsed is caught here through the root
									// cause of any NamingException the earlier groups did not
									// match.
									throw new InvalidProviderException("", excpt);
							} else if ((excpt instanceof CommunicationException) ||
									(excpt instanceof InsufficientResourcesException) ||
									(excpt instanceof ServiceUnavailableException)) 
									{
										// Communication, resource and service availability
										// failures mean the directory cannot be reached.
										throw new ProviderUnavailableException("", excpt);
								} else if (excpt instanceof InvalidNameException)
								{
									throw new NameSyntaxUnsupportedException("", excpt);
							} else if (excpt instanceof NameNotFoundException)
							{
								throw new NoSuchObjectException("", excpt);
						} else if (excpt instanceof NamingSecurityException)
						{
							// Authentication and permission failures, covered by
							// NamingSecurityException, become the framework's SecurityException.
							throw new com.cisco.wfframework.repository.SecurityException("", excpt);
					} else 
					{
						// Any other NamingException is wrapped as unhandled, with the cause kept.
						throw new com.cisco.wfframework.repository.RepositoryException("Unhandled exception", excpt);

					}	
	}
}
