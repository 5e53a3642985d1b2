package com.cisco.wfframework.repository.configuration.engine;

import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.util.RegistryProperties;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.RepositoryException;
import com.cisco.wfframework.repository.configuration.AbstractLDAPConfiguration;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;
import com.cisco.wfframework.repository.utils.dirtype.DirTypeUtils;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Engine configuration stored in the ldap directory, with the historical
 * reporting settings kept in a local properties file.
 */

public class LDAPEngineConfiguration_3x
    extends AbstractLDAPConfiguration
    implements EngineConfiguration
{
    protected static final String ENG_COBJ_NAME = "engineconfig";
    protected static final String ENG_SUBCONTEXT = "engine";

    protected static final String ENG_OC        = "ciscoccnocengineconfig";
    protected static final String ENG_REPOSLOC  = "ciscoccnatenginewfreposloc";
    protected static final String ENG_REPOSIDENT  = "ciscoccnatenginewfreposident";
    protected static final String ENG_REPOSCREDENT  = "ciscoccnatenginewfreposcredent";
    protected static final String ENG_REPOSDIRTYPE  = "ciscoccnatenginewfreposdirtype";
    protected static final String ENG_RMIPORT   = "ciscoccnatenginermiport";
    protected static final String ENG_RMIREGISTRY = "ciscoccnatenginermiregistry";
    protected static final String ENG_MAXSTEPS = "ciscoccnatenginemaxsteps";
    protected static final String ENG_MAXTASKS = "ciscoccnatenginemaxtasks";
    protected static final String ENG_DEBUG = "ciscoccnatenginedebug";
    protected static final String ENG_HOSTNAME = "ciscoccnatenginehostname";

    /**
     * The object class ENG_OC is not in this list; it is passed to ConfigurationObject separately.
     */
    protected static final String DATA_ATTR_NAMES[] = {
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

    private final static String LOCAL_MACH_REG_KEYS[] = {
        "HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\Application 2.0\\1.0",
        "HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\Application Editor\\1.0",
    };
    private final static String REG_INSTALL_PATH_ENTRY =
        "InstallPath";

    protected static final int DEFAULT_RMI_PORT = 1099;
    protected static final boolean DEFAULT_RMI_REGISTRY = true;
    protected static final int DEFAULT_MAX_STEPS = 1000;
    protected static final int DEFAULT_MAX_TASKS = 120;
    protected static final int DEFAULT_ADDITIONAL_TASKS = 0;
    protected static final int DEFAULT_TASKS = 40;
    protected static final boolean DEFAULT_DEBUG = true;
    protected static final String DEFAULT_REPOS = "";
    protected static final String DEFAULT_REPOSIDENT = "";
    protected static final String DEFAULT_REPOSCREDENT = "";
    protected static final String DEFAULT_HOSTNAME = "";

    private static final String ENGINE_CONFIG_FILE = "wfengine.properties" ;
    private static final int MAX_DIRECTORY_LENGTH = 256 ;

    //
    // Historical repository const.
    //

    // Application default values
    private static final String DEFAULT_HR_DATABASE           = "db_cra";
    private static final String DEFAULT_HR_JDBC_DRIVER        = "sun.jdbc.odbc.JdbcOdbcDriver";
    private static final String DEFAULT_HR_ODBC_DRIVER        = "SQL Server";
    private static final Integer DEFAULT_HR_MAX_CONNECTION    = 10;
    private static final String DEFAULT_HR_POOLED             = "true";
    private static final String DEFAULT_HR_PWD                = "db_cra";
    private static final String DEFAULT_HR_SERVER             = "";
    private static final String DEFAULT_HR_UID                = "db_cra";
    private static final String DEFAULT_HR_URL                = "jdbc:odbc:LocalServer";
    private static final int DEFAULT_HR_QUEUE_SIZE            = 100000;
    private static final int DEFAULT_HR_CLIENT_MAX_CONNECTION = 5;

    // Local server default values
    private static final String DEFAULT_HR_SERVER_PWD     = "db_cra";
    private static final String DEFAULT_HR_SERVER_UID     = "db_cra";
    private static final int    DEFAULT_LOCAL_DB_WRITING_THRESHOLD     = 10;

    //
    // Properties file keys
    //

    // this string is used to determine if we are capturing historical data
    private static final String HISTORICAL_REPORTING =
        "com.cisco.wfframework.HISTORICAL_REPORTING";
    private static final String HISTORICAL_REPORTING_UI =
        "com.cisco.wfframework.HISTORICAL_REPORTING_UI";

    //historical reporting directory
    private static final String HISTORICAL_REPORTING_DIR =
        "com.cisco.wfframework.HISTORICAL_REPORTING_DIR";

    // this is the number of days that we hold data before we flush
    private static final String HISTORICAL_REPORTING_FILE_PURGING =
        "com.cisco.wfframework.HISTORICAL_REPORTING_FILE_PURGING";

    // remote pooled datasource
    private static final String HISTORICAL_REPORTING_URL          =
        "com.cisco.wfframework.HISTORICAL_REPORTING_URL";
    private static final String HISTORICAL_REPORTING_IS_CRITICAL  =
        "com.cisco.wfframework.HISTORICAL_REPORTING_IS_CRITICAL";
    private static final String HISTORICAL_REPORTING_JDBC_DRIVER  =
        "com.cisco.wfframework.HISTORICAL_REPORTING_JDBC_DRIVER";
    private static final String HISTORICAL_REPORTING_ODBC_DRIVER  =
        "com.cisco.wfframework.HISTORICAL_REPORTING_ODBC_DRIVER";
    private static final String HISTORICAL_REPORTING_DATABASE     =
        "com.cisco.wfframework.HISTORICAL_REPORTING_DATABASE";
    private static final String HISTORICAL_REPORTING_UID          =
        "com.cisco.wfframework.HISTORICAL_REPORTING_UID";
    private static final String HISTORICAL_REPORTING_PWD          =
        "com.cisco.wfframework.HISTORICAL_REPORTING_PWD";
    private static final String HISTORICAL_REPORTING_POOLED       =
        "com.cisco.wfframework.HISTORICAL_REPORTING_POOLED";
    private static final String HISTORICAL_REPORTING_MAX_CONNECTION =
        "com.cisco.wfframework.HISTORICAL_REPORTING_MAX_CONNECTION";
    private static final String HISTORICAL_REPORTING_SERVER       =
        "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER";
    private static final String HISTORICAL_REPORTING_QUEUE_SIZE   =
        "com.cisco.wfframework.HISTORICAL_REPORTING_QUEUE_SIZE";
    private static final String HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION =
        "com.cisco.wfframework.HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION";

    // Local pooled datasource
    private static final String HISTORICAL_REPORTING_SERVER_UID   =
        "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_UID";
    private static final String HISTORICAL_REPORTING_SERVER_PWD   =
        "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_PWD";
    private static final String HISTORICAL_REPORTING_SERVER_URL   =
        "com.cisco.wfframework.HISTORICAL_REPORTING_SERVER_URL";

    // Local Historical repository Threshold
    private static final String HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD =
        "com.cisco.wfframework.HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD_PERCENTAGE";

    // 1 level of rdn below the base used for the engine configuration
    protected static final String[] SUBCONTEXT_ARRAY = new String[1];
    static {
        // Filled once in a static block; setup() passes this same shared array to every instance.
        SUBCONTEXT_ARRAY[0] = ENG_SUBCONTEXT;
    }

    //
    // Historical reporting properties
    //
    private Properties props = null;
    private String fullFilePath ;

    /**
     * @param info LDAP connection info to use for directory access.
     */
    public LDAPEngineConfiguration_3x(LDAPInfo info) throws Exception {
        super(info);
        setup();
    }

    /**
     * @param url directory URL.
     */
    public LDAPEngineConfiguration_3x(String url) throws Exception {
        super(url);
        setup();
    }

    public LDAPEngineConfiguration_3x(String url, String ident, String credent) throws Exception {
        super(url, ident, credent);
        setup();
    }

    /**
     * Runs after the superclass constructor so that every constructor gets the same search filter
     * and subcontext before load() is called.
     */
    private void setup() throws Exception {
        setFilter(ENG_OC);
        setSubcontexts(SUBCONTEXT_ARRAY);
    }

    /**
     * Reads the engine entry without creating it; if the directory has no such entry, the outcome
     * is left to handleException instead of writing defaults.
     */
    public boolean load()
        throws Exception
    {
        // don't create by default.
        return load(false);
    }

    /**
     * Loads the local properties file first and then the directory entry. With create set, a
     * missing directory entry is replaced by in-memory defaults; nothing is written until save()
     * is called.
     */
    public boolean load( boolean create )
        throws Exception
    {
        boolean retVal;

        try {
            // Get the directory for the properties file //
            // First try the user directory //
            if(System.getProperty("user.dir") != null)
                setDirectory(System.getProperty("user.dir"));
            else
                setDirectory(".");

            // Now look in the install directory //
            if (props == null) {
                String installPath = getInstallPath();
                if (installPath != null) {
                    setDirectory(installPath);
                }
            }

            // The only way that the returned props variable would be null would
            // be if both attempts to load up the properties file failed...
            // The point is, in order to successfully run, (even with all of the
            // default values) we still need an object to set these things on!
            //
            if(props == null){
                props = new Properties();
            }

            // Set the database server to point to the local host IP ...
            String dbServer = props.getProperty(HISTORICAL_REPORTING_SERVER);
            if( dbServer == null || dbServer.length() == 0)
            {
                dbServer = InetAddress.getLocalHost().getHostAddress();
                props.put(HISTORICAL_REPORTING_SERVER, dbServer);
            }

            // load the engine configuration from the directory
            retVal =
                loadInternal(new ConfigurationObject(ENG_COBJ_NAME,
                                                     ENG_OC,
                                                     DATA_ATTR_NAMES
                    ));
        }
        catch ( NoSuchObjectException excpt )
        {
            // Only a missing directory entry leads to the defaults. Any other failure, including
            // one in the file or host lookup steps above, goes to handleException.
            if ( create ) {
                createDefaultEngineConfig();

                retVal = true;
            }
            else {
                retVal = handleException(excpt);
            }
        }
        catch ( Exception excpt )
        {
            retVal = handleException(excpt);
        }

        return retVal;
    }

    /**
     * Sets fullFilePath and props only while at least one of them is still unset, so the first
     * file that loads wins and later calls return at once. For example C:\App becomes
     * C:\App\wfengine.properties.
     */
    public void setDirectory(String directory) {

        // Don't set if already set and valid
        if(props != null && fullFilePath != null)
            return;

        // Open up the engine config file//
        FileInputStream configInFile = null;

        //-----------------------------------------
        // Start file processing
        //-----------------------------------------
        try {
            // Verify the ending slash and concatenate the engine config file name //
            if(!directory.endsWith(File.separator))
                fullFilePath = directory + File.separator;
            else
                fullFilePath = directory;
            fullFilePath += ENGINE_CONFIG_FILE;

            // Create the input stream //
            configInFile = new FileInputStream(fullFilePath);

            // Initialize the properties object and load the data //
            props = new Properties();
            props.load(configInFile);
        }

        // Catch any possible exceptions //
        catch(FileNotFoundException e) {
        }
        catch(IOException e1) {
            System.out.println("IO Exception");
        }
        finally{
            if(configInFile != null){
                try { configInFile.close(); } catch(IOException end) {}
            }
        }
    }

    /**
     * Replaces cObj with a fresh object holding only defaults. The max-tasks value comes from
     * getDefaultMaxTasks(), which returns 0, not DEFAULT_MAX_TASKS. The credential default goes
     * through setWFRepositoryCredentials, so it is stored encrypted.
     */
    private void createDefaultEngineConfig() {
        cObj = new ConfigurationObject( ENG_COBJ_NAME,
                                        ENG_OC,
                                        DATA_ATTR_NAMES );
        setRMIPort( DEFAULT_RMI_PORT );
        setRMIRegistry( DEFAULT_RMI_REGISTRY );
        setMaxSteps( DEFAULT_MAX_STEPS );
        setMaxTasks( getDefaultMaxTasks() );
        setDebug( DEFAULT_DEBUG );
        setWFRepositoryURL( DEFAULT_REPOS );
        setHostname( DEFAULT_HOSTNAME);
        setWFRepositoryIdentity( DEFAULT_REPOSIDENT );
        setWFRepositoryCredentials( DEFAULT_REPOSCREDENT );
    }

    /**
     * Writes the directory entry first and then the whole properties file. The file is written
     * even when saveInternal fails, and the returned result reflects only the directory step.
     */
    public boolean save()
        throws Exception
    {
        FileOutputStream configOutFile = null;

        boolean retVal;
        // Error checking //
        try
        {
            retVal = saveInternal();
        }
        catch ( Exception excpt )
        {
            retVal = handleException(excpt);
        }

        // If there is no full file path set yet, return
        if(fullFilePath == null)
            return retVal;

        //-----------------------------------------
        // Start file processing
        //-----------------------------------------
        try
        {
            // Create the output stream //
            configOutFile = new FileOutputStream(fullFilePath);

            // Store the output stream //
            props.store(configOutFile, "Application Engine Configuration");

        }

        // Catch any possible exceptions //
        catch(FileNotFoundException e) {
        }
        catch(IOException e1){
            System.out.println("IO Exception");
        }
        finally{
            if(configOutFile != null){
                try { configOutFile.close(); } catch(IOException end) {}
            }
        }
        return retVal;
    }

    public void setRMIPort( int portNum )
    {
        cObj.setAttribute(ENG_RMIPORT, portNum);
    }

    public int getRMIPort()
    {
        // Unboxing into int throws NullPointerException if getEntry returned null after a
        // RepositoryException. The same holds for every getter below that returns a primitive.
        Integer result = (Integer)getEntry( ENG_RMIPORT, ConfigurationObject.TYPE_INTEGER);
        return (result);
    }

    public void setRMIRegistry( boolean enabled )
    {
        cObj.setAttribute(ENG_RMIREGISTRY, enabled);
    }

    public boolean getRMIRegistry()
    {
        Boolean result = (Boolean)getEntry( ENG_RMIREGISTRY,
                                            ConfigurationObject.TYPE_BOOLEAN);
        return (result);
    }

    public void setMaxSteps( int max )
    {
        cObj.setAttribute(ENG_MAXSTEPS, max);
    }

    public int getMaxSteps()
    {
        Integer result = (Integer)getEntry( ENG_MAXSTEPS,
                                            ConfigurationObject.TYPE_INTEGER);
        return (result);
    }

    public void setMaxTasks( int max )
    {
        cObj.setAttribute(ENG_MAXTASKS, max);
    }

    /**
     * Always 0 no matter what is stored. The stored ENG_MAXTASKS value is read by
     * getAdditionalTasks instead.
     */
    public int getMaxTasks()
    {
        return 0;
    }

    public int getMaxAdditionalTasks()
    {
        return 0;
    }

    /**
     * Reads the ENG_MAXTASKS attribute, which setMaxTasks writes.
     */
    public int getAdditionalTasks()
    {
        Integer additionalTasks = (Integer)getEntry( ENG_MAXTASKS,
                                                     ConfigurationObject.TYPE_INTEGER);
        return (additionalTasks);
    }

    public int getDefaultMaxTasks()
    {
        return 0;
    }

    //
    // Historical reporting methods
    //

    /**
     * Sets the Historical UI Enabled/Disabled flag
     * @param status new Historical UI Enabled/Disabled status
     */
    public void setHistRepoUIStatus(boolean status){
        // Unlike most setters below, this one has no null check on props, so load() must have run
        // first.
        props.put(HISTORICAL_REPORTING_UI, status ? "true" : "false");
    }
    /**
     * Returns the Historical UI Enabled/Disabled flag
     * @return Historical UI status, true if not set
     */
    public boolean getHistRepoUIStatus(){

        String status = props.getProperty(HISTORICAL_REPORTING_UI);

        if (status != null) {
            // Boolean.valueOf is true only for "true" in any letter case. Any other stored text
            // reads as false, not as the default.
            return  Boolean.valueOf(status).booleanValue();
        }
        else {//default
            return true;
        }
    }

    /**
     * Sets the Historical Enabled/Disabled flag
     * @param status new Historical Enabled/Disabled status
     */
    public void setHistRepoStatus(boolean status){
        props.put(HISTORICAL_REPORTING, status ? "true" : "false");
    }

    /**
     * Returns the Historical Enabled/Disabled flag
     * @return Historical status, true if not set
     */
    public boolean getHistRepoStatus(){

        String status = props.getProperty(HISTORICAL_REPORTING);

        if (status != null) {
            return  Boolean.valueOf(status).booleanValue();
        }
        else {//default
            return true;
        }
    }

    /**
     * Returns whether historical reporting is critical
     * @return critical flag, false if not set
     */
    public boolean getHistIsCritical()
    {
        String status = props.getProperty(HISTORICAL_REPORTING_IS_CRITICAL);

        if (status != null) {
            return Boolean.valueOf(status).booleanValue();
        }
        else {//default
            return false;
        }
    }

    /**
     * Sets the destination Historical directory
     * @param dirname the new destination Historical directory
     */
    public void setHistRepoDirectory(String dirname)
    {
        props.put(HISTORICAL_REPORTING_DIR, dirname);
    }

    /**
     * Returns the destination Historical directory
     * @return the destination Historical directory, the user directory if not set
     */
    public String getHistRepoDirectory()
    {
        // If the key is absent this falls back to the working directory, and it returns null only
        // when user.dir is also unset.
        String dirname = props.getProperty(HISTORICAL_REPORTING_DIR);

        if (dirname == null) {
            dirname = System.getProperty("user.dir");
        }

        return dirname;
    }

    /**
     * Returns the URL to be used in the DB connection
     * @return String containing the DB URL
     */
    public String getHistURL()
    {
        String url = props.getProperty(HISTORICAL_REPORTING_URL);

        if ( url == null ) {
            return( DEFAULT_HR_URL );
        }
        else {
            return( url );
        }

    }

    /**
     * Returns the JDBC driver to be used in the DB connection
     * @return String containing the JDBC driver
     */
    public String getHistJDBCDriver()
    {
        String driver = props.getProperty(HISTORICAL_REPORTING_JDBC_DRIVER);

        if ( driver == null ) {
            return( DEFAULT_HR_JDBC_DRIVER );
        }
        else {
            return( driver );
        }

    }

    /**
     * Returns the ODBC driver to be used in the DB connection
     * @return String containing the ODBC driver
     */
    public String getHistODBCDriver()
    {
        String driver = props.getProperty(HISTORICAL_REPORTING_ODBC_DRIVER);

        if ( driver == null ) {
            return( DEFAULT_HR_ODBC_DRIVER );
        }
        else {
            return( driver );
        }

    }

    /**
     * Returns the database name to be used in the DB connection
     * @return String containing the database name
     */
    public String getHistDatabase()
    {
        String db = props.getProperty(HISTORICAL_REPORTING_DATABASE);

        if ( db == null ) {
            return( DEFAULT_HR_DATABASE );
        }
        else {
            return( db );
        }

    }

    /**
     * Returns the UID to be used in the DB connection
     * @return String containing the UID
     */
    public String getHistUID()
    {
        String uid = props.getProperty( HISTORICAL_REPORTING_UID);

        if ( uid == null ) {
            return( DEFAULT_HR_UID );
        }
        else {
            return( uid );
        }

    }

    /**
     * Returns the PWD to be used in the DB connection
     * @return String containing the PWD
     */
    public String getHistPWD()
    {
        String pwd = props.getProperty( HISTORICAL_REPORTING_PWD );

        if ( pwd == null ) {
            return( DEFAULT_HR_PWD );
        }
        else {
            // The stored value is decrypted, but the default is returned as it is. setHistPWD
            // stores its argument unchanged, so it must be given the encrypted form for this
            // getter to read it back.
            return PasswordUtils.decryptPassword(pwd);
        }

    }

    /**
     * Returns a boolean specifying if the DB connection pool is to be used
     * @return boolean value indicating whether a pool will be used
     */
    public boolean getHistPooled()
    {
        String pooled = props.getProperty( HISTORICAL_REPORTING_POOLED );

        if ( pooled == null ) {
            pooled = DEFAULT_HR_POOLED;
        }

        // A missing key uses the "true" default. A value that is present but not "true" gives
        // false.
        return Boolean.valueOf(pooled).booleanValue();
    }

    /**
     * Returns the maximum number of simultaneous connections to the DB
     * @return Integer containing the maximum number of connections
     */
    public Integer getHistMaxConnection()
    {
        String maxCon = props.getProperty( HISTORICAL_REPORTING_MAX_CONNECTION );

        if ( maxCon != null )
        {
            // A non-numeric stored value throws NumberFormatException here, with no fallback,
            // unlike getHistClientMaxConnection.
            return Integer.valueOf(maxCon);
        }
        else
        {
            return( DEFAULT_HR_MAX_CONNECTION );
        }
    }

    /**
     * Returns the DB Server name
     * @return String containing the DB Server name
     */
    public String getHistServer()
    {
        String server = props.getProperty( HISTORICAL_REPORTING_SERVER );

        if ( server == null ) {
            return( DEFAULT_HR_SERVER );
        }
        else {
            return( server );
        }
    }

    /**
     * Returns the maximum size of the Queue in Task Data File To Database
     * @return int containing the maximum queue size
     */
    public int getHistQueueSize()
    {
        String str = props.getProperty( HISTORICAL_REPORTING_QUEUE_SIZE );

        if ( str != null )
        {
            // Auto-unboxed into int. A non-numeric value throws NumberFormatException.
            return Integer.valueOf(str);
        }
        else
        {
            return( DEFAULT_HR_QUEUE_SIZE );
        }
    }

    /**
     * Returns the number of days to purge the local filesystem after HR has been stored in the DB
     * @return Integer containing the number of days
     */
    public int getHistRepoFilePurging()
    {
        // Without this key the number of days is 0.
        String str = props.getProperty( HISTORICAL_REPORTING_FILE_PURGING );

        int days = 0;

        if ( str != null )
            days = Integer.valueOf(str);

        return days;
    }

    /**
     * Sets the maximum number of simultaneous connections to the DB for client
     * @param hrMaxConnection new maximum number of connections for client
     */
    public void setHistClientMaxConnection(int hrMaxConnection)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION,
                       Integer.toString(hrMaxConnection) );
        }
    }

    /**
     * Returns the maximum number of simultaneous connections to the DB for client
     * @return int containing the maximum number of connections
     */
    public int getHistClientMaxConnection()
    {
        // The default is passed in as text so that one parse path handles both the stored case and
        // the default case.
        String maxCon = props.getProperty(
            HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION,
            Integer.toString(DEFAULT_HR_CLIENT_MAX_CONNECTION) );

        int retValue;

        try {
            retValue = Integer.valueOf(maxCon);
        }
        catch (NumberFormatException nfe) {
            retValue = DEFAULT_HR_CLIENT_MAX_CONNECTION;
        }

        if ( retValue < 0 ) {
            retValue = DEFAULT_HR_CLIENT_MAX_CONNECTION;
        }

        return( retValue );
    }

    /**
     * Sets the Percent for Local History Data Space Left
     * @param i int containing the Percent of Space Left
     */
    public void setLocalDBthreshold(int i)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD,
                       Integer.toString(i) );
        }
    }


    /**
     * Returns the Percent for Local History Data Space Left
     * @return int containing the Percent of Space Left
     */
    public int getLocalDBthreshold()
    {
        // The stored key ends in _PERCENTAGE, but the constant name does not. The value is treated
        // as a percentage with a default of 10.
        String thresh = props.getProperty(
            HISTORICAL_REPORTING_LOCAL_DB_WRITING_THRESHOLD,
            Integer.toString(DEFAULT_LOCAL_DB_WRITING_THRESHOLD) );

        int retValue;

        try {
            retValue = Integer.valueOf(thresh);
        }
        catch (NumberFormatException nfe) {
            retValue = DEFAULT_LOCAL_DB_WRITING_THRESHOLD;
        }

        if ( retValue < 0 ) {
            retValue = DEFAULT_LOCAL_DB_WRITING_THRESHOLD;
        }

        return( retValue );
    }

    /**
     * Returns the PWD to be used with the HR database on the Local Server
     * @keyword Configuration
     * @return String containing the Local Server PWD
     */
    public String getHistServerPWD(boolean returnEncrypted)
    {
        String pwd = props.getProperty( HISTORICAL_REPORTING_SERVER_PWD );

        // The default is encrypted first so that both branches hold the encrypted form and the
        // decrypt below applies to them the same way.
        if ( pwd == null ) {
            pwd = PasswordUtils.encryptPassword(DEFAULT_HR_SERVER_PWD);
        }

        if ( returnEncrypted == false ) {
            pwd = PasswordUtils.decryptPassword(pwd);
        }

        return( pwd );
    }

    /**
     * Sets the PWD to be used with the HR database on the Local Server
     * @keyword Configuration
     * @param hrPWD String containing the Local Server PWD
     * @param pwdAlreadyEncrypted boolean to indicate if PWD is already encrypted
     */
    public void setHistServerPWD(String hrPWD, boolean pwdAlreadyEncrypted) {

        // null is stored as the encryption of an empty string rather than removing the key, so the
        // getter no longer uses the default after this call.
        if ( hrPWD == null ) {
            hrPWD = "";
        }

        if ( !pwdAlreadyEncrypted ) {
            hrPWD = PasswordUtils.encryptPassword(hrPWD);
        }

        // Encryption runs even when props is null, but the result is then discarded.
        if ( props != null ) {
            props.put( HISTORICAL_REPORTING_SERVER_PWD, hrPWD );
        }
    }

    /**
     * Returns the UID to be used with the HR database on the Local Server
     * @keyword Configuration
     * @return String containing the Local Server UID
     */
    public String getHistServerUID()
    {
        String uid = props.getProperty( HISTORICAL_REPORTING_SERVER_UID );

        if ( uid == null ) {
            return( DEFAULT_HR_SERVER_UID );
        }
        else {
            return( uid );
        }

    }

    /**
     * Sets the UID to be used with the HR database on the Local Server
     * @keyword Configuration
     * @param hrUID String containing the Local Server UID
     */
    public void setHistServerUID(String hrUID) {

        if ( props != null ) {
            props.put( HISTORICAL_REPORTING_SERVER_UID, hrUID );
        }
    }

    /**
     * Returns the JDBC URL to be used with the HR database on the Local Server
     * @keyword Configuration
     * @return String containing the Local Server URL
     */
    public String getHistServerURL()
    {
        // Shares DEFAULT_HR_URL with getHistURL when the key is absent.
        return props.getProperty( HISTORICAL_REPORTING_SERVER_URL,
                                  DEFAULT_HR_URL );
    }

    /**
     * Sets the JDBC URL to be used with the HR database on the Local Server
     * @keyword Configuration
     * @param hrURL String containing the Local Server URL
     */
    public void setHistServerURL(String hrURL) {

        if ( props != null ) {
            props.put( HISTORICAL_REPORTING_SERVER_URL, hrURL );
        }
    }

    /**
     * Sets the usage of the DB connection pool
     * @param hrPooled new value for the DB pool usage
     */
    public void setHistPooled(boolean hrPooled)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_POOLED, hrPooled ? "true" : "false" );
        }
    }

    /**
     * Sets the maximum number of simultaneous connections to the DB
     * @param hrMaxConnection new maximum number of connections
     */
    public void setHistMaxConnection(int hrMaxConnection)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_MAX_CONNECTION,
                       Integer.toString(hrMaxConnection) );
        }
    }

    /**
     * Sets the maximum size of the Queue in Task Data File to Database
     * @param hrQueueSize new maximum queue size
     */
    public void setHistQueueSize(int hrQueueSize)
    {
        if ( props != null )
            props.put( HISTORICAL_REPORTING_QUEUE_SIZE, Integer.toString( hrQueueSize ) );
    }

    /**
     * Sets the DB Server name
     * @param hrServer new DB Server name
     */
    public void setHistServer(String hrServer)
    {
        if ( props != null )
        {
            // load() fills this key with the local host address when it is empty, so a value set
            // here may be kept or replaced on the next load.
            props.put( HISTORICAL_REPORTING_SERVER, hrServer );
        }
    }

    /**
     * Sets the Historical purge value (in days)
     * @param hrPurgeFiles (in days)
     */
    public void setHistRepoFilePurging(int hrPurgeFiles)
    {
        if ( props != null )
            props.put( HISTORICAL_REPORTING_FILE_PURGING,  Integer.toString(hrPurgeFiles) );
    }

    /**
     * Sets the URL to be used in the DB connection
     * @param hrURL new DB URL
     */
    public void setHistURL(String hrURL)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_URL, hrURL );
        }
    }

    /**
     * Sets the driver to be used in the DB connection
     * @param hrDriver new DB driver
     */
    public void setHistDriver(String hrDriver)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_JDBC_DRIVER, hrDriver );
        }
    }

    /**
     * Sets the database to be used in the DB connection
     * @param hrDatabase new DB name
     */
    public void setHistDatabase(String hrDatabase)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_DATABASE, hrDatabase );
        }
    }

    /**
     * Sets the UID to be used in the DB connection
     * @param hrUID new UID
     */
    public void setHistUID(String hrUID)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_UID, hrUID );
        }
    }

    /**
     * Sets the Password to be used in the DB connection
     * @param hrPWD new Password
     */
    public void setHistPWD(String hrPWD)
    {
        if ( props != null )
        {
            props.put( HISTORICAL_REPORTING_PWD, hrPWD );
        }
    }

    //
    // Standard methods
    //



    /**
     * Sets the Debug on flag.
     * @param debug desired value of the flag
     */
    public void setDebug( boolean debug )
    {
        cObj.setAttribute(ENG_DEBUG, debug);
    }

    /**
     * Returns the Debug on flag value.
     * @return current value of the flag
     */
    public boolean getDebug()
    {
        Boolean result = (Boolean)getEntry( ENG_DEBUG,
                                            ConfigurationObject.TYPE_BOOLEAN);
        return (result);
    }

    /**
     * Sets the URL to be used to access the repository
     * @param url new repository URL
     */
    public void setWFRepositoryURL( String url )
    {
            cObj.setAttribute(ENG_REPOSLOC, url );
    }

    /**
     * Gets the URL to be used when accessing the repository
     * @return current repository URL
     */
    public String getWFRepositoryURL()
    {
        return( (String)getEntry( ENG_REPOSLOC,
                                  ConfigurationObject.TYPE_STRING)
            );
    }

    /**
     * Sets the hostname
     * @param hostname new hostname
     */
    public void setHostname( String hostname )
    {
            cObj.setAttribute(ENG_HOSTNAME, hostname );
    }

    /**
     * Gets the hostname
     * @return current hostname
     */
    public String getHostname()
    {
        return( (String)getEntry( ENG_HOSTNAME,
                                  ConfigurationObject.TYPE_STRING)
            );
    }

    public void setWFRepositoryIdentity( String ident )
    {
        cObj.setAttribute(ENG_REPOSIDENT, ident);
    }

    public String getWFRepositoryIdentity()
    {
        return( (String)getEntry( ENG_REPOSIDENT,
                                  ConfigurationObject.TYPE_STRING)
            );
    }

    public void setWFRepositoryCredentials( String credent )
    {
            // The value is encrypted before it is stored, and getWFRepositoryCredentials decrypts
            // it, so callers pass and receive plain text.
            cObj.setAttribute(ENG_REPOSCREDENT,
                PasswordUtils.encryptPassword(credent)
                              );
    }

    public String getWFRepositoryCredentials()
    {
        String buf = (String)getEntry( ENG_REPOSCREDENT,
                       ConfigurationObject.TYPE_STRING);

        return PasswordUtils.decryptPassword(buf);
    }

    public void setWFRepositoryServerType( int type )
    {
        // The numeric type is stored as text through DirTypeUtils, and getWFRepositoryServerType
        // converts it back.
        cObj.setAttribute(ENG_REPOSDIRTYPE, DirTypeUtils.constToString(type));
    }

    public int getWFRepositoryServerType()
    {
        String buf = (String)getEntry( ENG_REPOSDIRTYPE,
                       ConfigurationObject.TYPE_STRING);

        return DirTypeUtils.stringToConst(buf);
    }

    /**
     * Returns null when the attribute cannot be read; the error is only printed. Callers cast the
     * result straight to the expected wrapper type.
     */
    private Object getEntry( String entryKey, int desiredType )
    {
        Object retVal = null;
        try
        {
            retVal = cObj.getAttribute( entryKey, desiredType );
        }
        catch ( RepositoryException excpt )
        {
            System.out.println( excpt.toString() );
        }
        return(retVal);
    }

    /**
     * Returns the install path read from the registry.
     * Returns a null object if the reg keys are not present in the registry
     */

    public static String getInstallPath()
    {
        String retVal  = null;
        // Keys are tried in array order, and the first one that has an InstallPath value wins, so
        // reordering LOCAL_MACH_REG_KEYS changes which install is used.
        int    numKeys = LOCAL_MACH_REG_KEYS.length;

        for ( int idx = 0; idx < numKeys; idx++) {
            RegistryProperties regProp = new RegistryProperties(
                LOCAL_MACH_REG_KEYS[idx]
                );

            if ( regProp != null ) {
                retVal = regProp.getProperty(REG_INSTALL_PATH_ENTRY);
            }

            if ( retVal != null ) {
                break;
            }
        }
        // null means no listed key had the entry. load() then leaves the directory choice
        // unchanged.
        return( retVal );
    }

}
