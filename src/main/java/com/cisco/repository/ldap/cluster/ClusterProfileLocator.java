package com.cisco.repository.ldap.cluster;

import com.cisco.util.Environment;
import com.cisco.util.Properties;
import com.cisco.wfframework.repository.LDAPConfigurationSource;
import com.cisco.wfframework.repository.utils.dirtype.DirTypeUtils;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;
import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Locates the LDAP Directory Information & the Apps Profile in LDAP Directory.
* <br>
* <br>This object reads the Directory Information from the file &lt;windir&gt;\system32\ccn\ccndir.ini<br>
* The file lists the following keys, each followed by its value:
* <code>
* <br># Directory Server Type
* <br>DS
* <br>
* <br># Directory Server URL (several URLs may be separated by ';', ' ' or ',')
* <br>LDAPURL
* <br>
* <br># Directory Administrator's DN and encrypted Password
* <br>MGRDN
* <br>MGRPW
* <br>
* <br># Base DN for CCN APPS
* <br>CCNAPPSBASE
* <br>
* <br># CCN Cluster Profile name
* <br>CCNCLUSTERPROFILE
* <br>
* <br># CCN APPS Profile name (3.x)
* <br>CCNAPPSPROFILE
* <br>
* <br># Base DN for Users
* <br>USERBASE
* <br>
* <br># Base DN for Profiles
* <br>PROFILEBASE
* <br>
* <br># Base DN for UserInfo
* <br>USERINFOBASE
* <br>
* <br># System Profile Base
* <br>SYSTEMPROFILEBASE
* <br>
* <br># Base for Devices
* <br>DEVICEBASE
* </code>
*/

public class  ClusterProfileLocator implements LDAPConfigurationSource
{

   public static String DELIMITERS = "; ,";
        
    private String actualDelimiter;


    protected String[] LDAPURLList;
    
    protected static final String DS                        = "DS";
    protected static final String LDAPURL                = "LDAPURL";
    protected static final String MGRDN                    = "MGRDN";
    protected static final String MGRPW                    = "MGRPW";
    protected static final String CCNAPPSBASE            = "CCNAPPSBASE";
    protected static final String CCNCLUSTERPROFILE        = "CCNCLUSTERPROFILE";
    protected static final String CCNAPPSPROFILE        = "CCNAPPSPROFILE";
    protected static final String USERBASE                = "USERBASE";
    protected static final String USERINFOBASE            = "USERINFOBASE";
    protected static final String PROFILEBASE            = "PROFILEBASE";
    protected static final String SYSTEMPROFILEBASE        = "SYSTEMPROFILEBASE";
    protected static final String DEVICEBASE                = "DEVICEBASE";
    private static final String WIN_DIR                = "windir";
    private static final String CCNDIR_PATH                = "\\system32\\ccn\\ccndir.ini";

    protected Hashtable attrs = new Hashtable();
    
    private static String ccndirFile = null;


    /**
     * Uses the path last set by setCcndirFile, or the windir default when none was set.
     */
    public ClusterProfileLocator() {
    	this(ccndirFile);
    }
    
    /**
     * A null filename falls back to the path under the windir environment setting. A missing or
     * unreadable file is only traced; every value stays null and LDAPURLList stays null.
     */
    public ClusterProfileLocator(String filename) {
        if (filename == null) filename = getCCNFilePath();

        fillAttributes();

        try {
            readIniFile(filename);
        }
        catch (IOException ioe) {
            if (_Trace_.isEnabled()) {
                _Trace_.println("ClusterProfileLocator.getURLBase(int) - Failed during readIniFile().");
                _Trace_.println(ioe);
            }
        }
    }
    
    /**
     * Affects only instances built afterwards with the no-argument constructor.
     */
    public static void setCcndirFile(String name) {
    	ccndirFile = name;
    }


    private void fillAttributes()
    {
        attrs.put(DS,             new Attr("Directory Server Type"));
        attrs.put(LDAPURL,         new Attr("# Directory Server URL"));
        attrs.put(MGRDN,         new Attr("# Directory Administrator's DN"));
        attrs.put(MGRPW,         new Attr("# Directory Administrator's Password"));
        attrs.put(CCNAPPSBASE,     new Attr("# Base	DN for CCN APPS"));
        attrs.put(CCNCLUSTERPROFILE,     new Attr("# CCN CLUSTER Profile name"));
        attrs.put(CCNAPPSPROFILE,     new Attr("# CCN APPS Profile name (in 3.x)"));
        attrs.put(USERBASE,     new Attr("# Base	DN for Users"));
        attrs.put(USERINFOBASE,     new Attr("# Base	DN for UserInfo"));
        attrs.put(PROFILEBASE,     new Attr("# ProfileBase for Profiles"));
        attrs.put(SYSTEMPROFILEBASE, new Attr("#SystemProfileBase for Profiles"));
        attrs.put(DEVICEBASE,     new Attr("#Base for Devices"));

    }
            
    /**
    * Gets a particular LDAP URL for at the pointer in the array of URLS.
    * @param pointer The pointer in the Array of URLS.
    * @return java.lang.String - LDAP URL pointed to on calling the method.
    * @throws ArrayIndexOutOfBoundsException
    */
    @Override
    public String getURLBase(int pointer)
    {
        // An empty or unread URL list yields null rather than an exception.
        if(LDAPURLList==null || LDAPURLList.length<=0) {
            return null;
        }
        // Only the upper bound is checked; a negative pointer fails on the array access instead.
        if(pointer>=LDAPURLList.length){
            throw new ArrayIndexOutOfBoundsException("Expected URL "+ pointer +" exceeds the maximum number");
        }
        else{
            return LDAPURLList[pointer];
        }
    }

    /**
    * Moves the Pointer to the current URL pointer index. Internal Objects will update with this new pointer index.
    * @param current The current URL Pointer in the URL Array.
    */
    @Override
    public void moveCurrentURLPointer(int current) {
          // Throws NullPointerException when no URL list was read.
          if(current>=LDAPURLList.length){
            throw new ArrayIndexOutOfBoundsException("Expected URL "+ current +" exceeds the maximum number");
        }
        else{
            ClusterProfileLDAPPointer.getInstance().setCurrentIndex(current);
        }

      }

    /**
    * Sets state of a particular LDAP Index (either up or down).
    * 
    * @param index The index in the array for which the state needs to be set.
    * @param state The state to be set in the array.
    */
    @Override
    public void setDirectoryState(int index, boolean state) {
        ClusterProfileLDAPPointer.getInstance().setDirectoryState(index, state);
    }

    
    /**
    * Gets the First Working Index Position which is UP in terms of directory.
    * @return int
    */
    @Override
    public int getFirstWorkingDirectory(){
        return ClusterProfileLDAPPointer.getInstance().getFirstWorkingDirectory();
    }


    /**
    * Gets a Current LDAP URL for at the pointer in the array of URLS.
    * @return java.lang.String - LDAP URL pointed to on calling the method.
    */
    @Override
    public String getURLBase()
    {
        if(LDAPURLList==null || LDAPURLList.length<=0) {
            return null;
        }
        else{
            // The index comes from the shared pointer, so it reflects moves made through any
            // instance, and is mapped into this list as the failover walk maps its pointer.
            return LDAPURLList[ClusterProfileLDAPPointer.getInstance().getCurrentIndex() % LDAPURLList.length];
        }
    }

    /**
    * Get Number of LDAP Addresses
    * @return int
    */
    @Override
    public int getNumURLS()
    {
        // Throws NullPointerException when the file could not be read.
        return LDAPURLList.length;
    }

    /**
     * Return the entire array of URLs instead of just single string depending on how it is called
    */
    public String[] getAllURLs()
    {
        // Returns the internal array itself, so changes by the caller are seen by this object.
        return LDAPURLList;

    }

	/**
	* Gets the index that points to the current LDAP URL.
	* @return int - index of the current URL pointed to in the array of URLS.
	*/    
    @Override
    public int getCurrentURLIndex() {
           return ClusterProfileLDAPPointer.getInstance().getCurrentIndex();
    }
    
	/**
	* Returns the type of LDAP Directory Server that is configured.
	* @return int - constant for the configured directory server type
	*/    
    public int getLDAPServerType()
    {
           // Throws NullPointerException if the configured ini file could not be read, since attrs
           // then holds null values only for listed keys but getAttr still returns the Attr; the
           // null value is passed on to DirTypeUtils.
           return DirTypeUtils.stringToConst(getAttr(DS).value);
    }

	/**
	* Gets the LDAP Identity that is used to connect to the directory server.
	* @return java.lang.String - LDAP Identity of type of DN. 
	*/
    public String getLDAPIdentity()
    {
        return getAttr(MGRDN).value;
    }

   /**
   * Gets the LDAP Password that is used to connect to the directory server.
   * @return java.lang.String - Password used to connect to the Directory Server.
   */
    public String getLDAPCredentials()
    {
        // MGRPW is kept encrypted in the file and decrypted on every call.
        return PasswordUtils.decryptPassword(getAttr(MGRPW).value);
    }
	/**
	* Get the top level Directory context to which the Apps node is to connect to.
	* @return java.lang.String - CCNAPPSBASE
	*/
    public String getAppsDirContext()
    {
        return getAttr(CCNAPPSBASE).value;
    }
    
	/**
	* Get the CCN CLUSTER Profile under the CCNAPPSBASE
	* @return java.lang.String - CCNCLUSTERPROFILE
	*/
    public String getProfile()
    {
        return getAttr(CCNCLUSTERPROFILE).value;
    }
    
    
    public String get3xProfile() {
	return getAttr(CCNAPPSPROFILE).value;	
    }

    /**
    * Get the directory context to which users are added.
    * @return java.lang.String - USERBASE
    */
    public String getUserDirContext()
    {
        return getAttr(USERBASE).value;
    }

    /**
    * Get the directory context where the UserInfo is stored.
    * @return java.lang.String - USERINFOBASE
    */
    public String getUserInfoDirContext()
    {
        return getAttr(USERINFOBASE).value;
    }

    /**
    * Gets the directory context to which profiles are stored.
    * @return java.lang.String - PROFILEBASE
    */
    public String getProfileDirContext()
    {
        return getAttr(PROFILEBASE).value;
    }

    /**
    * Get the system profile directory context.
    * @return java.lang.String - SYSTEMPROFILEBASE
    */
    public String getSystemProfileDirContext()
    {
        return getAttr(SYSTEMPROFILEBASE).value;
    }

    /**
    * Get the context to which device objects are stored.
    * @return java.lang.String - DEVICEBASE
    */
    public String getDeviceDirContext()
    {
        return getAttr(DEVICEBASE).value;
    }

    private String validateURLBase(String urlBase)
    {
        String retVal = null;
        if(!urlBase.endsWith("/"))
        {
            retVal = urlBase + "/";
        }
        else
        {
            retVal = urlBase;
        }
        return retVal ;
    }


    protected Attr getAttr(String s) {
        return (Attr) attrs.get(s);
    }


    protected void readIniFile(String filename) throws IOException {
        FileInputStream in = new FileInputStream(filename);
        InputStreamReader inReader = new InputStreamReader(in);
        StreamTokenizer tokenStream  = new StreamTokenizer(inReader);
        tokenStream.eolIsSignificant(false);
        // '#' starts a comment to end of line, so the "# ..." header lines in the file are never
        // taken as keys.
        tokenStream.commentChar('#');
        int t;

        while(true) {
            t = tokenStream.nextToken();

            // The reader is closed only on these end-of-file paths; an IOException while
            // tokenizing leaves it open.
            if (t == StreamTokenizer.TT_EOF) {
                inReader.close();
                break;
            }

            if (t != StreamTokenizer.TT_WORD)
                continue;

            // Keys are matched case-insensitively by upper-casing before the lookup.
            String  s = tokenStream.sval.toUpperCase();
            Attr at;

            at = (Attr) attrs.get(s);

            if (at == null)
                continue;

            // A key must be followed by a value token; if the file ends right after a key, that
            // key keeps its earlier value.
            if ((t = tokenStream.nextToken()) == StreamTokenizer.TT_EOF) {
                inReader.close();
                break;
            }

            // Only word tokens fill sval; a number or a lone symbol after a key leaves sval null,
            // so the key is set to null. A quoted value is read whole, spaces included.
            at.value = tokenStream.sval;
         }


         // Only keys listed in attrs are kept; any other word is skipped, and a later entry for
         // the same key replaces an earlier one. If LDAPURL never appears its value stays null and
         // the indexOf call below throws NullPointerException.
         String list = getAttr(LDAPURL).value;

         // The chosen delimiter is recorded only when it appears after position 0; splitting below
         // always uses all of DELIMITERS, so "a;b c" gives three URLs.
         if (list.indexOf(";") > 0)
                actualDelimiter = ";";
            else if (list.indexOf(" ") > 0)
                actualDelimiter = " ";
            else if (list.indexOf(",") > 0)
                actualDelimiter = ",";

         Vector v = new Vector();
         StringTokenizer st = new StringTokenizer(list, DELIMITERS);

         while(st.hasMoreTokens())
            v.addElement(st.nextToken());
         
         LDAPURLList = new String[v.size()];
        
         for (int i = 0; i < v.size(); i++)
           LDAPURLList[i] = (String) v.elementAt(i);
           
        // The shared pointer is sized to the URL count read here, so its indices and LDAPURLList
        // stay in step; a second instance reading a different file resizes it for every caller.
        ClusterProfileLDAPPointer.getInstance().setDirectoryIndexArray(v.size());

    }


    class Attr {

        String  value = null;
        String  comment;
        boolean dirty = false;

        public Attr(String comment) {
            this.comment = comment;
        }

    }

    /** 
    * Gets the Cluster Installation Dependent CCN Directory File Path
	* @return java.lang.String that shows the path of Ini file.
	*/
	public static String getCCNFilePath() {
        
    	String winPath = null;
        try {
            Properties props = Environment.getProperties();
            winPath = props.getProperty(WIN_DIR);
            // A blank windir value uses the same default as a lookup failure.
            if ((winPath == null) || (winPath.trim().length() <=0)) {
                winPath = "c:\\winnt"+CCNDIR_PATH;
            } else {
                winPath = winPath + CCNDIR_PATH;
            }
        }
        catch (Exception ee) {
            // Lets return default value.
            winPath = "c:\\winnt"+CCNDIR_PATH;
        } 
        if (_Trace_.isEnabled()) {
            _Trace_.println("ClusterProfileLocator.getCCNFilePath() - CCNPath:" + winPath );
        }
		return winPath;
	}

    public static void main(String [] argv)
    throws Exception
    {
        ClusterProfileLocator ilc = new ClusterProfileLocator();
        System.out.println("Server Type\t\t\t:"+ilc.getLDAPServerType());
        System.out.println("URL Base\t\t\t:"+ilc.getURLBase());
        // Index 1 throws ArrayIndexOutOfBoundsException when only one URL is configured.
        System.out.println("URL Base Pointer\t:"+ilc.getURLBase(1));
        System.out.println("LDAP Identity\t\t:"+ilc.getLDAPIdentity());
        System.out.println("LDAP Credent\t\t:"+ilc.getLDAPCredentials());
        System.out.println("User Dir Context\t:"+ilc.getUserDirContext());
        System.out.println("Profile\t\t\t\t:"+ilc.getProfile());
        
    }    
}
