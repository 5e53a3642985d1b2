/*
 * Keeps the engine TCP port in an LDAP configuration repository. The constructor stores the
 * connection settings and runs init. init opens the repository at providerURL/dirContext and
 * builds a configuration object with placeholder values for every engine data attribute. It saves
 * that object only when no tcpconfig entry exists yet. getTCPPort loads the object and reads the
 * RMI port as a string, falling back to DEFAULT on a repository failure. saveTCPPort overwrites
 * that attribute and saves, dropping any failure; both use the repository and object that init set
 * up.
 */
package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.configuration.ConfigurationObject;
import com.cisco.wfframework.repository.configuration.LDAPConfigurationRepository;

/**
 * Reads and stores the engine TCP port in the LDAP configuration repository.
 * <p>
 */
public class TCPPortAccess
{

	private static final String ENG_COBJ_NAME = "tcpconfig";
	private static final String ENG_SUBCONTEXT = "engine";
	private static final String ENG_OC = "ciscoccnocengineconfig";
	private static final String ENG_REPOSLOC = "ciscoccnatenginewfreposloc";
	private static final String ENG_REPOSIDENT = "ciscoccnatenginewfreposident";
	private static final String ENG_REPOSCREDENT = "ciscoccnatenginewfreposcredent";
	private static final String ENG_REPOSDIRTYPE = "ciscoccnatenginewfreposdirtype";
	private static final String ENG_RMIPORT = "ciscoccnatenginermiport";
	private static final String ENG_RMIREGISTRY = "ciscoccnatenginermiregistry";
	private static final String ENG_MAXSTEPS = "ciscoccnatenginemaxsteps";
	private static final String ENG_MAXTASKS = "ciscoccnatenginemaxtasks";
	private static final String ENG_DEBUG = "ciscoccnatenginedebug";
	private static final String ENG_HOSTNAME = "ciscoccnatenginehostname";

	/**
	 * init gives each name listed here a value before any save, so a newly created entry holds
	 * every attribute.
	 */
	private static final String DATA_ATTR_NAMES[] = 
	{
		ENG_REPOSLOC,
		ENG_REPOSIDENT,
		ENG_REPOSCREDENT,
		ENG_REPOSDIRTYPE,
		ENG_RMIPORT,
		ENG_RMIREGISTRY,
		ENG_MAXSTEPS,
		ENG_MAXTASKS,
		ENG_DEBUG,
		ENG_HOSTNAME
	};

	// We supply defaults for every attribute in the 'engine'
	// container - too many attributes are non-null.
	private static final String PLACEHOLDER = "blah";
	/**
	 * Stored as the port in a newly created entry, and returned by getTCPPort whenever the
	 * repository cannot be read.
	 */
	public static final String DEFAULT = "42027";

	private static String[] subcontexts = {
		ENG_SUBCONTEXT
	};

	private LDAPConfigurationRepository ldapConfigRepo;
	private ConfigurationObject cfgObj;
	private String providerURL;
	private String dirContext;
	private String profile;
	private String identity;
	private String credentials;

	public TCPPortAccess(String providerURL, String dirContext, String profile, String identity,
		String credentials) throws Exception
	{
		this.providerURL = providerURL;
		this.dirContext = dirContext;
		this.profile = profile;
		this.identity = identity;
		this.credentials = credentials;
		init();
	}

	private void init() throws Exception
	{
		// The repository location joins the provider URL and directory context with one slash
		// between them.
		ldapConfigRepo = new LDAPConfigurationRepository(providerURL + "/" + dirContext);

		ldapConfigRepo.setIdentity(identity);
		ldapConfigRepo.setCredentials(credentials);

		try
		{

			ldapConfigRepo.setProfile(profile);
			ldapConfigRepo.setSubcontexts(subcontexts);
			ldapConfigRepo.setFilter(ENG_OC);
			cfgObj = new ConfigurationObject(ENG_COBJ_NAME, ENG_OC, DATA_ATTR_NAMES);

			// Set up defaults for 'PUT' attempts.
			cfgObj.setAttribute(ENG_REPOSLOC, PLACEHOLDER);
			cfgObj.setAttribute(ENG_REPOSIDENT, PLACEHOLDER);
			cfgObj.setAttribute(ENG_REPOSCREDENT, PLACEHOLDER);
			cfgObj.setAttribute(ENG_REPOSDIRTYPE, PLACEHOLDER);
			cfgObj.setAttribute(ENG_HOSTNAME, PLACEHOLDER);
			cfgObj.setAttribute(ENG_MAXSTEPS, new Integer(99));
			cfgObj.setAttribute(ENG_MAXTASKS, new Integer(99));
			cfgObj.setAttribute(ENG_RMIREGISTRY, new Boolean(false));
			cfgObj.setAttribute(ENG_DEBUG, new Boolean(false));
			cfgObj.setAttribute(ENG_RMIPORT, DEFAULT);

			// Just save it if we can. If we can't, we get DEFAULT from getTCPPort
			// anyway.
			if (ldapConfigRepo.isConfigurationPresent(ENG_COBJ_NAME)==false)
			{
				// Only a missing entry is written, so a port already stored in the repository is
				// not replaced by DEFAULT here.
				ldapConfigRepo.saveConfiguration(cfgObj);
			}
		}
		catch (RepositoryException re)
		{
			// In this case, we know we won't get a port number, re-throw.
			throw re;
		}
	}

	public String getTCPPort()
	{
		String retval;

		try
		{
			// A RepositoryException from the load or the read is not passed on; the caller gets
			// DEFAULT instead.
			ldapConfigRepo.loadConfiguration(cfgObj);
			retval = (String)cfgObj.getAttribute(ENG_RMIPORT, LDAPObject.TYPE_STRING);
		}
		catch (RepositoryException re)
		{
			retval = DEFAULT;
		}

		return (retval);
	}

	public void saveTCPPort(String port)
	{
		try
		{
			// The port is set on cfgObj before the save, so it stays in the in-memory object even
			// when the save fails and its RepositoryException is discarded.
			cfgObj.setAttribute(ENG_RMIPORT, port);
			ldapConfigRepo.saveConfiguration(cfgObj);
		}
		catch (RepositoryException re)
		{
		}
	}

        /**
         * Declares a local but creates no TCPPortAccess, so running it connects to nothing.
         */
        public static void main (String[] args)
        {
		TCPPortAccess stuff = null;
        }
}
