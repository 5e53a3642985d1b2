/*
 * Serves the workflow engine's settings from two stores. Engine attributes (RMI port and registry
 * flag, step and task limits, debug, hostname, repository fields) live in the inherited LDAP
 * ConfigurationObject cObj. Historical-reporting and data-file settings live in a local Properties
 * object read from the engine properties file. Each constructor runs setup, which fetches a
 * profile bean and sets the LDAP filter and subcontext; load must then run to fill props and cObj,
 * falling back to built-in defaults when LDAP holds no engine entry. The plain repository URL,
 * identity, credential and server-type getters read the profile bean, while their Old variants
 * read the LDAP attributes.
 */
package com.cisco.wfframework.repository.configuration.engine;

import com.cisco.config.Config;
import com.cisco.repository.ldap.cluster.ConfigProfileLocator;
import com.cisco.repository.ldap.cluster.ConfigProfileLocatorBean;
import com.cisco.util.Properties;
import com.cisco.util.RegistryProperties;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.RepositoryException;
import com.cisco.wfframework.repository.configuration.AbstractLDAPConfiguration;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;
import com.cisco.wfframework.repository.utils.dirtype.DirTypeUtils;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;

import java.net.InetAddress;

/**
 * Extends the LDAP configuration base, which supplies cObj, setFilter, setSubcontexts,
 * loadInternal, saveInternal and handleException used throughout this class.
 */
public class LDAPEngineConfiguration extends AbstractLDAPConfiguration implements EngineConfiguration
{   
    protected static final String ENG_COBJ_NAME = "engineconfig"; // the ConfigurationObject name
    protected static final String ENG_SUBCONTEXT         = "engine";
    protected static final String ENG_OC                 = "ciscoccnocengineconfig";
    protected static final String ENG_REPOSLOC           = "ciscoccnatenginewfreposloc";
    protected static final String ENG_REPOSIDENT         = "ciscoccnatenginewfreposident";
    protected static final String ENG_REPOSCREDENT       = "ciscoccnatenginewfreposcredent";
    protected static final String ENG_REPOSDIRTYPE       = "ciscoccnatenginewfreposdirtype";
    protected static final String ENG_RMIPORT            = "ciscoccnatenginermiport";
    protected static final String ENG_RMIREGISTRY        = "ciscoccnatenginermiregistry";
    protected static final String ENG_MAXSTEPS           = "ciscoccnatenginemaxsteps";
    protected static final String ENG_MAXTASKS           = "ciscoccnatenginemaxtasks";
    protected static final String ENG_DEBUG              = "ciscoccnatenginedebug";
    protected static final String ENG_HOSTNAME              = "ciscoccnatenginehostname";

    /**
     * One shared attribute list, passed whenever the ConfigurationObject is built, both in load
     * and in createDefaultEngineConfig, so a new LDAP-backed attribute has to be added here as
     * well as given an accessor.
     */
    protected static final String[] DATA_ATTR_NAMES = {ENG_REPOSLOC, ENG_REPOSIDENT, ENG_REPOSCREDENT,
                                                     ENG_REPOSDIRTYPE, ENG_RMIPORT, ENG_RMIREGISTRY,
                                                     ENG_MAXSTEPS, ENG_MAXTASKS, ENG_DEBUG, ENG_HOSTNAME};

    /**
     * Searched in this order by getInstallPath; the first key that yields an install path entry
     * wins.
     */
    private static final String[] LOCAL_MACH_REG_KEYS =
        new String[]{"HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\Application 2.0\\1.0",
                     "HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\Application Editor\\1.0"};
    private static final String REG_INSTALL_PATH_ENTRY = "InstallPath";

    protected static final int DEFAULT_RMI_PORT = 1099;
    protected static final boolean DEFAULT_RMI_REGISTRY = true;
    protected static final int DEFAULT_MAX_STEPS = 1000;
    protected static final int DEFAULT_MAX_TASKS = 120;
    protected static final int DEFAULT_ADDITIONAL_TASKS = 0;
    /**
     * getMaxAdditionalTasks adds the stored max-tasks attribute to this base, so with
     * DEFAULT_ADDITIONAL_TASKS of 0 the engine gets 40 + 0 = 40 threads.
     */
    protected static final int DEFAULT_TASKS = 40;
    protected static final boolean DEFAULT_DEBUG = true;
    protected static final String DEFAULT_REPOS = "";
    protected static final String DEFAULT_REPOSIDENT ="";
    protected static final String DEFAULT_REPOSCREDENT ="";
    protected static final String DEFAULT_HOSTNAME = "";
   
    /**
     * Read through Config.getProperties in setDirectory; it backs every historical-reporting and
     * data-file property below.
     */
    private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
    private static final int MAX_DIRECTORY_LENGTH = 256; 
    private static final String DEFAULT_HR_DATABASE        = "db_cra";
    private static final String DEFAULT_HR_JDBC_DRIVER     = "sun.jdbc.odbc.JdbcOdbcDriver";
    private static final String DEFAULT_HR_ODBC_DRIVER     = "SQL Server" ;    
    private static final Integer DEFAULT_HR_MAX_CONNECTION = 10;
    private static final String DEFAULT_HR_POOLED          = "true";
    private static final String DEFAULT_HR_PWD             = "db_cra";
    private static final String DEFAULT_HR_SERVER          = "";
    private static final String DEFAULT_HR_UID             = "db_cra";
    private static final String DEFAULT_HR_URL             = "jdbc:odbc:LocalServer";
    
    private static final int DEFAULT_HR_QUEUE_SIZE = 100000;
    private static final int DEFAULT_HR_CLIENT_MAX_CONNECTION = 5;
    private static final String DEFAULT_HR_SERVER_PWD             = "db_cra";
    private static final String DEFAULT_HR_SERVER_UID             = "db_cra";
    private static final int DEFAULT_LOCAL_DB_WRITING_THRESHOLD = 10;
    private static final int DEFAULT_HR_QUEUE_FILE_WRITING = 100000;
    private static final long DEFAULT_DATA_FILE_SIZE = 4096000;  // 4 MB  
    private static final int DEFAULT_DATA_FILE_MAX_COUNT = 99;
    private static final String DEFAULT_DATA_INDEX_FILE_NAME = "sqldata.index";
    private static final String DEFAULT_DATA_FILE_FOLDER = "\\SQLdata\\";
    private static final int DEFAULT_HISTORICAL_DATA_BATCH_MAX_LIMIT = 100;
    private static final long DEFAULT_HISTORICAL_RECORDS_GROUPING_INTERVAL = 1000;

    private static final boolean DEFAULT_HISTORICAL_REPORTING_WFTR_STATUS = false;

    private static final String HISTORICAL_REPORTING     = "com.cisco.wfframework.HISTORICAL_REPORTING";
    private static final String HISTORICAL_REPORTING_UI     = "com.cisco.wfframework.HISTORICAL_REPORTING_UI";
    private static final String HISTORICAL_REPORTING_WFTR_STATUS= "com.cisco.wfframework.HISTORICAL_REPORTING_WFTR_STATUS";
    private static final String HISTORICAL_DATA_BATCH_MAX_LIMIT= "com.cisco.wfframework.HISTORICAL_DATA_BATCH_MAX_LIMIT";
    private static final String HISTORICAL_RECORDS_GROUPING_INTERVAL= "com.cisco.wfframework.HISTORICAL_RECORDS_GROUPING_INTERVAL";    
    private static final String HISTORICAL_REPORTING_DIR    = "com.cisco.wfframework.HISTORICAL_REPORTING_DIR";
    private static final String HISTORICAL_REPORTING_FILE_PURGING = "com.cisco.wfframework.HISTORICAL_REPORTING_FILE_PURGING";
    private static final String HISTORICAL_REPORTING_URL        = "com.cisco.wfframework.HISTORICAL_REPORTING_URL";
    private static final String HISTORICAL_REPORTING_IS_CRITICAL= "com.cisco.wfframework.HISTORICAL_REPORTING_IS_CRITICAL";
    private static final String HISTORICAL_REPORTING_JDBC_DRIVER= "com.cisco.wfframework.HISTORICAL_REPORTING_JDBC_DRIVER";
    private static final String HISTORICAL_REPORTING_ODBC_DRIVER= "com.cisco.wfframework.HISTORICAL_REPORTING_ODBC_DRIVER";
    private static final String HISTORICAL_REPORTING_DATABASE    = "com.cisco.wfframework.HISTORICAL_REPORTING_DATABASE";
    private static final String HISTORICAL_REPORTING_UID        = "com.cisco.wfframework.HISTORICAL_REPORTING_UID";
    private static final String HISTORICAL_REPORTING_PWD        = "com.cisco.wfframework.HISTORICAL_REPORTING_PWD";
    private static final String HISTORICAL_REPORTING_POOLED     = "com.cisco.wfframework.HISTORICAL_REPORTING_POOLED";
    private static final String HISTORICAL_REPORTING_MAX_CONNECTION     = "com.cisco.wfframework.HISTORICAL_REPORTING_MAX_CONNECTION";
    private static final String HISTORICAL_REPORTING_SERVER      = "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER";
    private static final String HISTORICAL_REPORTING_QUEUE_SIZE= "com.cisco.wfframework.HISTORICAL_REPORTING_QUEUE_SIZE";
    
    private static final String HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION= "com.cisco.wfframework.HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION";
    private static final String HISTORICAL_REPORTING_SERVER_UID = "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_UID";
    private static final String HISTORICAL_REPORTING_SERVER_PWD = "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_PWD";
    private static final String HISTORICAL_REPORTING_SERVER_URL = "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_URL"; 
    private static final String HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD="com.cisco.wfframework.HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD_PERCENTAGE";
    private static final String FILE_WRITING_QUEUE_SIZE="com.cisco.wfframework.FILE_WRITING_QUEUE_SIZE";
    private static final String SQL_DATA_FILE_SIZE= "com.cisco.wfframework.SQL_DATA_FILE_SIZE";
    private static final String DATA_FILE_MAX_COUNT= "com.cisco.wfframework.DATA_FILE_MAX_COUNT";
    private static final String DATA_INDEX_FILE_NAME= "com.cisco.wfframework.DATA_INDEX_FILE_NAME";
    private static final String DATA_FILE_FOLDER = "com.cisco.wfframework.DATA_FILE_FOLDER";

    
    /**
     * Single-element array filled by the static block and handed to setSubcontexts in setup.
     */
    protected static final String[] SUBCONTEXT_ARRAY = new String[1];
    static {
        SUBCONTEXT_ARRAY[0] = ENG_SUBCONTEXT;
    }
    /**
     * Stays null until setDirectory or load runs. Most property getters dereference it without a
     * check, so load has to run first; the setters instead check for null and silently drop the
     * value.
     */
    private Properties props = null;
    /**
     * Set in setup; it is the source for the repository URL, identity, credentials and server type
     * returned by the non-Old getters.
     */
    private ConfigProfileLocatorBean configBean; 
    private static String REPOS_LOC = "ou=workflows,ou=CCN Apps,o=cisco.com";

    public LDAPEngineConfiguration() throws Exception 
    {
        super();
        // Each constructor ends with setup, so the profile bean, filter and subcontexts are in
        // place before any load or save call.
        setup();
    }
    public LDAPEngineConfiguration(String url) throws Exception 
    {
        super(url);
        setup();
    }
    public LDAPEngineConfiguration(String url, String ident, String credent) throws Exception 
    {
        super(url, ident, credent);
        setup();
    }
    private void setup() throws Exception 
    {
        // setup has no catch, so any exception raised while locating the profile propagates out of
        // the constructor.
        ConfigProfileLocator configLocator = new ConfigProfileLocator();
        this.configBean = configLocator.getConfigProfileLocation();
        // set the object class for this config
        setFilter(ENG_OC);
        setSubcontexts(SUBCONTEXT_ARRAY);
    }
    public boolean load() throws Exception
    {
        // Delegates to load(false).
        return load(false);
    }
    /**
     * Runs in three stages: make sure props exists, fill in a default database server, then read
     * the LDAP object. A NoSuchObjectException yields built-in defaults and true; any other
     * exception is logged and the result of handleException is returned.
     */
    public boolean load(boolean create) throws Exception
    { 
    	boolean retVal = false; 
        try 
        {
            // Initialized Local Attributes
        	if (props == null)
                setDirectory();
            // If the properties file could not be read, props is still null here; an empty
            // Properties keeps the getters from failing and lets each fall back to its default.
            if (props == null) {
                props = new Properties();
            }
            String dbServer = props.getProperty(HISTORICAL_REPORTING_SERVER);
            // A missing or empty server entry is replaced by this host's IP address, so
            // getHistServer returns a concrete address. If getLocalHost throws, the generic catch
            // below handles it and loadInternal is never reached.
            if (dbServer == null || (dbServer != null && dbServer.length() == 0)) {
                    dbServer = InetAddress.getLocalHost().getHostAddress();
                    props.put(HISTORICAL_REPORTING_SERVER,dbServer);
            }
            // Load from LDAP
            retVal = loadInternal(new ConfigurationObject(ENG_COBJ_NAME, ENG_OC, DATA_ATTR_NAMES));
        }
        catch (NoSuchObjectException excpt)  {
            // No engine entry exists in LDAP: cObj is rebuilt from defaults in memory and the load
            // is reported as successful.
            System.out.println("WARNING: No Engine Configuration is found in LDAP...Returning default engine configuration values...");
            this.createDefaultEngineConfig();
            retVal = true;    
        }
        catch (Exception excpt) 
        {
            System.out.println("Exception occurred.");
            excpt.printStackTrace();
            // The outcome of a failed load is whatever handleException returns for this exception.
            retVal = handleException(excpt);
        }

        return retVal;
    }
    /**
     * Reads the properties file at most once: it returns immediately when props is already set. On
     * failure the error is printed and props stays null.
     */
    public void setDirectory(){
    	if(this.props != null) {
    		return;
    	}
    	try {
			this.props = Config.getProperties(ENGINE_CONFIG_FILE);
		} catch (Exception e) {
			System.out.println("File "+ENGINE_CONFIG_FILE+" not found: "+e);
		}
      
    }
    private void createDefaultEngineConfig()
    {
        // cObj must be replaced before the setters below run, because every one of them writes
        // into cObj.
        cObj = new ConfigurationObject(ENG_COBJ_NAME, ENG_OC, DATA_ATTR_NAMES);
        this.setRMIPort(DEFAULT_RMI_PORT);
        this.setRMIRegistry(DEFAULT_RMI_REGISTRY);
        
        this.setMaxSteps(DEFAULT_MAX_STEPS);
        // Stores the additional-task count (0 by default), not a total; getMaxAdditionalTasks adds
        // the base of 40.
        this.setMaxTasks(this.getDefaultMaxTasks());
        this.setDebug(DEFAULT_DEBUG);
        
        this.setWFRepositoryURL(DEFAULT_REPOS);
        this.setHostname(DEFAULT_HOSTNAME);
        this.setWFRepositoryIdentity(DEFAULT_REPOSIDENT);
        // Goes through setWFRepositoryCredentials, so even the empty default is stored encrypted.
        this.setWFRepositoryCredentials(DEFAULT_REPOSCREDENT);            
        this.setWFRepositoryServerType(1);
    }

    public boolean save() throws Exception 
    {
        boolean retVal = false;
        try 
        {
            // Exceptions from saving are not rethrown; the boolean result comes from
            // handleException instead.
            retVal = saveInternal();
        }
        catch (Exception excpt)
        {
            retVal = handleException(excpt);
        }

        return retVal;
    }

    public void setRMIPort(int portNum) 
    { cObj.setAttribute(ENG_RMIPORT, portNum); }

    public int getRMIPort() 
    { 
        // getEntry returns null when the attribute cannot be read, and unboxing that null throws
        // NullPointerException; the same holds for every int or boolean getter over cObj.
        Integer result = (Integer)getEntry(ENG_RMIPORT, ConfigurationObject.TYPE_INTEGER);
        return result.intValue();
    }

    public void setRMIRegistry(boolean enabled) 
    { cObj.setAttribute(ENG_RMIREGISTRY, enabled); }

    public boolean getRMIRegistry()
    { 
        Boolean result = (Boolean)getEntry(ENG_RMIREGISTRY, ConfigurationObject.TYPE_BOOLEAN);
        return result.booleanValue();
    }
    
    /**
     * Parses the property as a long. A missing, unparsable or non-positive value gives 1000; for
     * example "250" gives 250, while "0" or "abc" give 1000 because the parse failure is swallowed
     * and the default kept.
     */
    public long getHistRecordsGroupingInterval()
    {
    	String str = props.getProperty(HISTORICAL_RECORDS_GROUPING_INTERVAL);;
    	if(str != null) 
    	{
    		long i = DEFAULT_HISTORICAL_RECORDS_GROUPING_INTERVAL;
    		try
    		{
    			i = Long.valueOf(str);
    			if (i <= 0) i = DEFAULT_HISTORICAL_RECORDS_GROUPING_INTERVAL;
    		}
    		catch (Exception e)
    		{
    			
    		}
    		return i;
    	}
    	return DEFAULT_HISTORICAL_RECORDS_GROUPING_INTERVAL;
    }

    /**
     * Same scheme as the grouping interval with a default of 100: "50" gives 50, while "-3" or "x"
     * give 100.
     */
    public int getHistDataBatchMaxLimit()
    {
    	String str = props.getProperty(HISTORICAL_DATA_BATCH_MAX_LIMIT);
    	if(str != null) 
    	{
    		int i = DEFAULT_HISTORICAL_DATA_BATCH_MAX_LIMIT;
    		try
    		{
    			i = Integer.valueOf(str);
    			if (i <= 0) i = DEFAULT_HISTORICAL_DATA_BATCH_MAX_LIMIT;
    		}
    		catch (Exception e)
    		{
    			
    		}
    		return i;
    	}

    	return DEFAULT_HISTORICAL_DATA_BATCH_MAX_LIMIT;
    }
    public void setHistReportWFTRStatus(boolean status)
    {
    	props.put(HISTORICAL_REPORTING_WFTR_STATUS, "false");
    }

    public boolean getHistReportWFTRStatus()
    {
    	return DEFAULT_HISTORICAL_REPORTING_WFTR_STATUS;
    }

    public void setMaxSteps(int max) 
    { cObj.setAttribute(ENG_MAXSTEPS, max); }
    public int getMaxSteps() 
    { 
        Integer result = (Integer)getEntry(ENG_MAXSTEPS, ConfigurationObject.TYPE_INTEGER);
        return result.intValue();
    }
    
    public void setMaxTasks(int max) 
    { cObj.setAttribute(ENG_MAXTASKS, max); }

    /**
     * Returns the maximum number of threads the engine can create when 
     * processing tasks.
     * The number of threads can be increased by increasing the max tasks property
     * @return the maximum number of threads to be created by the engine
     */
    public int getMaxAdditionalTasks() 
    { 
    	// For example, a stored max-tasks attribute of 20 gives 40 + 20 = 60 threads.
    	return DEFAULT_TASKS + getAdditionalTasks();
    }

    /**
     * Returns the number of additional threads the engine can create 
     * on top of the default number of threads
     * @return the number of additional threads to be created by the engine
     */
    public int getAdditionalTasks() 
    { 
        // Reads the same ENG_MAXTASKS attribute that setMaxTasks writes, so that attribute holds
        // the extra threads and not the total.
        Integer additionalTasks = (Integer)getEntry(ENG_MAXTASKS, ConfigurationObject.TYPE_INTEGER);
        return additionalTasks.intValue();
    }
    
    /**
     * Returns the default value of the max tasks attribute
     * @return the default number of additional threads
     */
    public int getDefaultMaxTasks() {
    	return DEFAULT_ADDITIONAL_TASKS;
    }
    
    public void setHistRepoUIStatus(boolean  status)
    {
    	props.put(HISTORICAL_REPORTING_UI,status ? "true" : "false");
    } 
    /**
     * A missing entry means enabled. Boolean.valueOf is true only for "true" in any letter case,
     * so a value such as "yes" reads as false.
     */
    public boolean getHistRepoUIStatus()
    {
    	String status = props.getProperty(HISTORICAL_REPORTING_UI);
    	if (status != null) 
    	{
    		return Boolean.valueOf(status).booleanValue();
    	}

    	return true;
    }  
    public void setHistRepoStatus(boolean  status)
    {
    	props.put(HISTORICAL_REPORTING, status ? "true" : "false");
    } 
    /**
     * Same parsing as the UI status: absent means true, and any text other than "true" means
     * false.
     */
    public boolean getHistRepoStatus()
    {
    	String status = props.getProperty(HISTORICAL_REPORTING);
    	if (status != null) 
    	{
    		return Boolean.valueOf(status).booleanValue();
    	}

    	return true;
    }    
    
    /**
     * Unlike the two status flags above, a missing entry here means false.
     */
    public boolean getHistIsCritical()
    {
    	String status = props.getProperty(HISTORICAL_REPORTING_IS_CRITICAL);
    	if (status != null) 
    	{
    		return Boolean.valueOf(status).booleanValue();
    	}

    	return false;
    }    
    public void setHistRepoDirectory(String dirname)
    {
    	props.put(HISTORICAL_REPORTING_DIR,dirname);
    }
    /**
     * With no stored directory, falls back to the JVM's working directory as it is when the call
     * is made.
     */
    public String getHistRepoDirectory()
    {
    	String dirname = props.getProperty(HISTORICAL_REPORTING_DIR);
    	if(dirname == null)
    	{
    		dirname = System.getProperty("user.dir");
    	}
    	return dirname;
    }
    /**
     * Shares DEFAULT_HR_URL with getHistServerURL, so both URLs coincide until one is set
     * explicitly.
     */
    public String getHistURL()
    {
    	String url = props.getProperty(HISTORICAL_REPORTING_URL);
    	if(url == null)
    	{
    		return DEFAULT_HR_URL;
    	}
    	return url;
    }
    public String getHistJDBCDriver()
    {
    	String driver =  props.getProperty(HISTORICAL_REPORTING_JDBC_DRIVER);
    	if(driver == null)
    	{
    		return DEFAULT_HR_JDBC_DRIVER;
    	}
    	return driver;
    }
    public String getHistODBCDriver()
    {
    	String driver =  props.getProperty(HISTORICAL_REPORTING_ODBC_DRIVER);
    	if(driver == null)
    	{
    		return DEFAULT_HR_ODBC_DRIVER;
    	}
    	return driver;
    }
    public String getHistDatabase()
    {
    	String db = props.getProperty(HISTORICAL_REPORTING_DATABASE);
    	if(db == null)
    	{
    		return DEFAULT_HR_DATABASE;
    	}
    	return db;
    }
    public String getHistUID()
    {
    	String uid = props.getProperty(HISTORICAL_REPORTING_UID);
    	if(uid == null)
    	{
    		return DEFAULT_HR_UID;
    	}
    	return uid;
    }
    /**
     * The stored value is treated as encrypted and decrypted before returning, but the built-in
     * default is returned as plain text. setHistPWD stores its argument unchanged, so a value set
     * there is also decrypted when read back.
     */
    public String getHistPWD()
    {
    	String pwd = props.getProperty(HISTORICAL_REPORTING_PWD);
    	if(pwd == null)
    	{
    		return DEFAULT_HR_PWD;
    	}
        return PasswordUtils.decryptPassword(pwd);
    }   
    public boolean getHistPooled()
    {
    	String pooled = props.getProperty(HISTORICAL_REPORTING_POOLED);
    	if(pooled == null)
    	{
    		pooled = DEFAULT_HR_POOLED;
    	}
    	boolean ret = Boolean.valueOf(pooled).booleanValue();
    	return ret;
    }   
    
    /**
     * Returns the boxed Integer. Unlike the other numeric getters, a non-numeric value throws
     * NumberFormatException to the caller rather than falling back to 10.
     */
    public Integer getHistMaxConnection()
    {
    	String maxCon = props.getProperty(HISTORICAL_REPORTING_MAX_CONNECTION);
    	if(maxCon != null)
    	{
    		return Integer.valueOf(maxCon);
    	}
    	return DEFAULT_HR_MAX_CONNECTION;
    }   
    public String getHistServer()
    {
    	String server = props.getProperty(HISTORICAL_REPORTING_SERVER);
    	if(server == null)
    	{
    		return DEFAULT_HR_SERVER;
    	}
    	return server;
    }
     
    /**
     * Like the other property setters, this changes only the in-memory props, and it does nothing
     * if props is still null.
     */
    public void setHistURL(String hrURL)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_URL, hrURL);
    	}
    	
    }
    public void setHistDriver(String hrDriver)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_JDBC_DRIVER, hrDriver);
    	}
    	
    }
    public void setHistDatabase(String hrDatabase)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_DATABASE, hrDatabase);
    	}
    	
    }
    public void setHistUID(String hrUID)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_UID, hrUID);
    	}
    	
    }
    public void setHistPWD(String hrPWD)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_PWD,hrPWD);
    	}
    	
    }
    public void setHistPooled(boolean hrPooled)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_POOLED, hrPooled ? "true" : "false");
    	}
    	
    }
    public void setHistMaxConnection(int hrMaxConnection)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_MAX_CONNECTION, Integer.toString(hrMaxConnection));
    	}
    	
    }
    
    public void setHistServer(String hrServer)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_SERVER, hrServer);
    	}
    	
    }
    public void setHistRepoFilePurging(int value)
	{
		if(props != null)
		{
			props.put(HISTORICAL_REPORTING_FILE_PURGING, Integer.toString(value));
		}
		
	}
    
    
	/**
	 * An unparsable value falls back to the 4096000 default, but no range check is made, so "0" or
	 * a negative number is returned as given.
	 */
	public long getDataFileSize() {
		String str = props.getProperty(SQL_DATA_FILE_SIZE);
		if(str != null) 
		{
			long l = LDAPEngineConfiguration.DEFAULT_DATA_FILE_SIZE;
			try
			{
				l = Long.valueOf(str);
			}
			catch (Exception e)
			{
				
			}
			return l;
		}
		return LDAPEngineConfiguration.DEFAULT_DATA_FILE_SIZE;
	}
	public void setDataFileSize(long value) {
		if(props != null)
		{
			props.put(SQL_DATA_FILE_SIZE, Long.toString(value));
		}
		
	}

	/**
	 * Unparsable text gives the 100000 default; any parsed number, including zero or negative, is
	 * returned as it stands.
	 */
	public int getFileWritingQSize() {
		String str = props.getProperty(FILE_WRITING_QUEUE_SIZE);
		if(str != null) 
		{
			int i = LDAPEngineConfiguration.DEFAULT_HR_QUEUE_FILE_WRITING;
			try
			{
				i = Integer.valueOf(str);
			}
			catch (Exception e)
			{
				
			}
			return i;
		}
		return LDAPEngineConfiguration.DEFAULT_HR_QUEUE_FILE_WRITING;
	}
	public void setFileWritingQSize(int value) {
		if(props != null)
		{
			props.put(FILE_WRITING_QUEUE_SIZE, Integer.toString(value));
		}
		
	}

	/**
	 * Same handling with a default of 99 files.
	 */
	public int getDataFileMaxCount() {
		String str = props.getProperty(DATA_FILE_MAX_COUNT);
		if(str != null) 
		{
			int i = LDAPEngineConfiguration.DEFAULT_DATA_FILE_MAX_COUNT;
			try
			{
				i = Integer.valueOf(str);
			}
			catch (Exception e)
			{
				
			}
			return i;
		}
		return LDAPEngineConfiguration.DEFAULT_DATA_FILE_MAX_COUNT;
	}
	public void setDataFileMaxCount(int value) {
		if(props != null)
		{
			props.put(DATA_FILE_MAX_COUNT, Integer.toString(value));
		}
		
	}

	/**
	 * Any stored string, even an empty one, is returned in place of the default index name.
	 */
	public String getDataFileIndexName() {
		String str = props.getProperty(DATA_INDEX_FILE_NAME);
		if(str != null) 
		{
			return str;
		}
		return LDAPEngineConfiguration.DEFAULT_DATA_INDEX_FILE_NAME;  
	}
	public void setDataFileIndexName(String s) {
		if(props != null)
		{
			props.put(DATA_INDEX_FILE_NAME, s);
		}
		
	}

	/**
	 * The default folder is a relative path with backslash separators.
	 */
	public String getDataFileDir() {
		String str = props.getProperty(DATA_FILE_FOLDER);
		if(str != null) 
		{
			return str;
		}
		return LDAPEngineConfiguration.DEFAULT_DATA_FILE_FOLDER;  
	}
	public void setDataFileDir(String s) {
		if(props != null)
		{
			props.put(DATA_FILE_FOLDER, s);
		}
		
	}
	
	public void setHistQueueSize(int value)
	{
		if(props != null)
		{
			props.put(HISTORICAL_REPORTING_QUEUE_SIZE, Integer.toString(value));
		}
	}
	
	/**
	 * A non-numeric entry throws NumberFormatException to the caller; only a missing entry yields
	 * the 100000 default.
	 */
	public int getHistQueueSize()
	{
		String str = props.getProperty(HISTORICAL_REPORTING_QUEUE_SIZE);
		if(str != null) 
		{
			return Integer.valueOf(str);
		}
		return LDAPEngineConfiguration.DEFAULT_HR_QUEUE_SIZE;  
	}
	
	/**
	 * An absent entry means 0 days. Unparsable text throws, as in getHistQueueSize.
	 */
	public int getHistRepoFilePurging()
	{
		int days = 0;
		String str = props.getProperty(HISTORICAL_REPORTING_FILE_PURGING);
		
		if (str != null)
			days = Integer.valueOf(str);
		
		return days;
	}
	public void setHistClientMaxConnection(int hrMaxConnection)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION, Integer.toString(hrMaxConnection));
    	}
    	
    }
	public int getHistClientMaxConnection()
    {
		int retValue;
    	// The default is passed to getProperty as a string so one parse path covers both cases.
    	// Negative or unparsable values become 5, while 0 is accepted; for example "-1" gives 5
    	// and "8" gives 8.
    	String maxCon = props.getProperty(HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION,Integer.toString(DEFAULT_HR_CLIENT_MAX_CONNECTION));
    	try
    	{
    	  retValue = Integer.valueOf(maxCon);
    	}
    	catch(NumberFormatException e)
    	{
    		retValue =  DEFAULT_HR_CLIENT_MAX_CONNECTION;
    	}
    	if(retValue < 0)retValue = DEFAULT_HR_CLIENT_MAX_CONNECTION;
    	return retValue;
    }
	public void setLocalDBthreshold(int i)
	{
		if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD, Integer.toString(i));
    	}
	}
	public int getLocalDBthreshold()
	{
		int retValue;
    	// Same scheme as the client connection limit, with a default of 10: "-2" or "abc" give 10,
    	// while "0" stays 0.
    	String thresh = props.getProperty(HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD,Integer.toString(DEFAULT_LOCAL_DB_WRITING_THRESHOLD));
    	try
    	{
    	  retValue = Integer.valueOf(thresh);
    	}
    	catch(NumberFormatException e)
    	{
    		retValue =  DEFAULT_LOCAL_DB_WRITING_THRESHOLD;
    	}
    	if(retValue < 0)retValue = DEFAULT_LOCAL_DB_WRITING_THRESHOLD;
    	return retValue;
		
	}
	
	/**
	 * Stored values are kept encrypted, so the default is encrypted first so that both paths come
	 * out in the same form. With returnEncrypted false the result is decrypted; for example, with
	 * no entry the default is encrypted and then decrypted back to plain text.
	 */
	public String getHistServerPWD(boolean returnEncrypted)
    {
    	String pwd = props.getProperty(HISTORICAL_REPORTING_SERVER_PWD);
    	if(pwd == null)
    	{
    		pwd = PasswordUtils.encryptPassword(DEFAULT_HR_SERVER_PWD);
    	}
        if (!returnEncrypted)
            pwd = PasswordUtils.decryptPassword(pwd);
        return pwd;
    }
    /**
     * A null password becomes an empty string before encryption. The conversion runs even when
     * props is null, in which case the result is discarded.
     */
    public void setHistServerPWD(String hrPWD, boolean pwdAlreadyEncrypted)
    {
        if (hrPWD == null)
            hrPWD = "";
        if (!pwdAlreadyEncrypted)
            hrPWD = PasswordUtils.encryptPassword(hrPWD);
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_SERVER_PWD,hrPWD);
    	}
    	
    }
    public String getHistServerUID()
    {
    	String uid = props.getProperty(HISTORICAL_REPORTING_SERVER_UID);
    	if(uid == null)
    	{
    		return DEFAULT_HR_SERVER_UID;
    	}
    	return uid;
    }
    public void setHistServerUID(String hrUID)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_SERVER_UID, hrUID);
    	}
    	
    }
    public String getHistServerURL()
    {
    	// getProperty's default argument covers only a missing key; an empty stored string is
    	// returned as it is.
    	return props.getProperty(HISTORICAL_REPORTING_SERVER_URL,DEFAULT_HR_URL);
    }
    public void setHistServerURL(String hrURL)
    {
    	if(props != null)
    	{
    		props.put(HISTORICAL_REPORTING_SERVER_URL, hrURL);
    	}	
    }
    
     public void setDebug(boolean debug) 
    { cObj.setAttribute(ENG_DEBUG, debug); }
    public boolean getDebug() 
    { 
        Boolean result = (Boolean)getEntry(ENG_DEBUG, ConfigurationObject.TYPE_BOOLEAN);  
        return result.booleanValue();
    }

    /**
     * Only getWFRepositoryURLOld reads this attribute back; getWFRepositoryURL builds its value
     * from the profile bean instead.
     */
    public void setWFRepositoryURL(String url) 
    { cObj.setAttribute(ENG_REPOSLOC, url); }
    
    public String getWFRepositoryURL() 
    {
    	// The result has the form "<" + LDAP URLs + ">/ou=" + profile + ", ou=workflows, " + base,
    	// with every part taken from configBean.
    	String reposUrl = "<" + configBean.getLDAPURLs() + ">/ou=" + configBean.getCCNAppsProfile() + ", ou=workflows, " + configBean.getCCNAppsBase();
        return reposUrl;
    }
    
    public String getWFRepositoryURLOld() 
    {
        // Returns the raw stored attribute, or null if getEntry could not read it.
        return (String)getEntry(ENG_REPOSLOC, ConfigurationObject.TYPE_STRING);
    }
    
    public void setHostname(String hostname) 
    { cObj.setAttribute(ENG_HOSTNAME, hostname); }
    
    public String getHostname() 
    {
        return (String)getEntry(ENG_HOSTNAME, ConfigurationObject.TYPE_STRING);  
    }
    
    /**
     * Only getWFRepositoryIdentityOld reads this attribute back; getWFRepositoryIdentity asks the
     * profile bean instead.
     */
    public void setWFRepositoryIdentity(String ident) 
    { cObj.setAttribute(ENG_REPOSIDENT, ident); }
    
    public String getWFRepositoryIdentity() 
    {
        return configBean.getLDAPIdentity();
    }
    
    public String getWFRepositoryIdentityOld() 
    {
        return (String)getEntry(ENG_REPOSIDENT, ConfigurationObject.TYPE_STRING);  
    }
    /**
     * Stored encrypted, so getWFRepositoryCredentialsOld decrypts it and returns the original
     * text.
     */
    public void setWFRepositoryCredentials(String credent) 
    { cObj.setAttribute(ENG_REPOSCREDENT, PasswordUtils.encryptPassword(credent)); }
    
    public String getWFRepositoryCredentials() 
    {
    	// The profile bean's credential is treated as encrypted and decrypted before it is
    	// returned.
    	String buf = configBean.getLDAPCredentials();
        return PasswordUtils.decryptPassword(buf);
    }
    
    public String getWFRepositoryCredentialsOld() 
    {
    	String buf = (String)getEntry(ENG_REPOSCREDENT, ConfigurationObject.TYPE_STRING);
        return PasswordUtils.decryptPassword(buf);
    }
    
    /**
     * The int is stored as its DirTypeUtils string form; the getters below map strings back with
     * stringToConst.
     */
    public void setWFRepositoryServerType(int type) 
    { cObj.setAttribute(ENG_REPOSDIRTYPE, DirTypeUtils.constToString(type)); }
    
    public int getWFRepositoryServerType() 
    {
    	// Reads the server type from the profile bean, not from the LDAP attribute that
    	// setWFRepositoryServerType writes.
    	String buf = configBean.getDirectoryServer();
        return DirTypeUtils.stringToConst(buf);
    }
    
    public int getWFRepositoryServerTypeOld() 
    {
    	String buf = (String)getEntry(ENG_REPOSDIRTYPE, ConfigurationObject.TYPE_STRING);
        return DirTypeUtils.stringToConst(buf);
    }
    
    // private methods
    // desiredType: 1 = boolean, 2 = integer, 3 = string attribute
    private Object getEntry(String entryKey, int desiredType)
    {
        Object retVal = null;
        try
        {
            // A RepositoryException is printed and null returned, so string getters hand back null
            // while int and boolean getters fail when unboxing.
            retVal = cObj.getAttribute(entryKey, desiredType);
        }
        catch (RepositoryException excpt) 
        {
            System.out.println(excpt.toString());
        }

        return retVal;   
    }

    // Static methods
    public static String getInstallPath()
    {
        String retVal = null;
        int numRegKeys = LOCAL_MACH_REG_KEYS.length;
        // Tries each registry key in order and stops at the first one that yields an install path;
        // returns null if none do. Being static, it needs no loaded instance.
        for (int i = 0; i < numRegKeys; i++)
        {
            RegistryProperties regProp = new RegistryProperties(LOCAL_MACH_REG_KEYS[i]);
            if (regProp != null)
                retVal = regProp.getProperty(REG_INSTALL_PATH_ENTRY);
            if (retVal != null)
                break;
        } // end for
        return retVal;
    }

   
    
}
