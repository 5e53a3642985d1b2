package com.cisco.repository.ldap.utils;

import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.LDAPConfigurationSource;

/**
 *   LDAPInfo holds the variables to obtain the information from
 *   a single directory source.
 */
public class LDAPInfo implements LDAPConfigurationSource {
    /** URL to access LDAP.
     */
    protected String ldapURL;
    /** Credentials used for LDAP authentication.
     */
    protected String credent;
    /** Password used for LDAP authentication.
     */
    protected String passwd;
    /** DeviceBase used by LDAP base.
     */
    protected String devBase;
    /** UserBase used by LDAP base.
     */
    protected String usrBase;
    /** ccnAppsBase used by LDAP base.
     */
    protected String ccnBase;
    /** ProfileBase used by LDAP base.
     */
    protected String profBase;
    /** SysProfBase used by LDAP base.
     */
    protected String sysProfBase;
    /** UsrInfoBase used by LDAP base.
     */
    protected String usrInfoBase;
    /** CcnAppsProf used by LDAP base.
     */
    protected String ccnAppsProf;
    /** ServerType used by LDAP base.
     */
    protected int serType;

    /** Base constructor.
     */
    public LDAPInfo( String url, String cred, String passwd, String profile )
    {
        // Leaves ccnBase null and uses server type DS_DCL by way of the next constructor.
        this( url, cred, passwd, profile, null);
    }

    /** Base constructor.
     */
    public LDAPInfo( String url, String cred, String passwd, String profile, String ccnBase )
    {
        // Server type defaults to DS_DCL when none is given.
        this( url, cred, passwd, profile, ccnBase, LDAPConstants.DS_DCL );
    }

    /** Base constructor.
     */
    public LDAPInfo( String url, String cred, String passwd, String profile, String ccnBase, int type )
    {
        // Only these six fields are set; the device, user, profile, system profile and user info
        // bases stay null until their setters are called.
        this.ldapURL = url;
        this.credent = cred;
        this.passwd = passwd;
        // The profile argument goes to ccnAppsProf, not profBase.
        this.ccnAppsProf = profile;
        this.ccnBase = ccnBase;
        this.serType = type;
    }

    /** Retrieves LDAP_URL.
         @return LDAP_URL
    */
    public String getLDAP_URL()
    {
        return ldapURL;
    }

    /** Retrieves MGR_DN.
         @return MGR_DN
    */
    public String getMGR_DN()
    {
        // The MGR_DN value is the credent field, and the MGR_PW value is the passwd field.
        return credent;
    }

    /** Retrieves MGR_PW.
         @return MGR_PW
    */
    public String getMGR_PW()
    {
        return passwd;
    }

    /** Retrieves DEVICE_BASE.
         @return DEVICE_BASE
    */
    public String getDEVICE_BASE()
    {
        return devBase;
    }

    /** Retrieves USERBASE.
         @return USERBASE
    */
    public String getUSERBASE()
    {
        return usrBase;
    }

    /** Retrieves CCNAPPS_BASE.
          @return CCNAPPS_BASE
    */
    public String getCCNAPPS_BASE()
    {
        return ccnBase;
    }

    /** Retrieves PROFILE_BASE.
         @return PROFILE_BASE
    */
    public String getPROFILE_BASE()
    {
        return profBase;
    }

    /** Retrieves SYSTEMPROFILE_BASE.
         @return SYSTEMPROFILE_BASE
    */
    public String getSYSTEMPROFILE_BASE()
    {
        return sysProfBase;
    }

    /** Retrieves USERINFO_BASE.
         @return USERINFO_BASE
    */
    public String getUSERINFO_BASE()
    {
        return usrInfoBase;
    }

    /** Retrieves CCNAPPS_PROFILE.
          @return CCNAPPS_PROFILE
    */
    public String getCCNAPPS_PROFILE()
    {
        return ccnAppsProf;
    }

    /** Retrieves SERVER_TYPE.
         @return SERVER_TYPE
    */
    public int getSERVER_TYPE()
    {
        return serType;
    }

    /** Sets LDAP_URL.
         @param ldapURL LDAP_URL
    */  
    public void setLDAP_URL( String ldapURL )
    {
        this.ldapURL = ldapURL;
    }

    /** Sets MGR_DN.
         @param credent MGR_DN
    */
    public void setMGR_DN( String credent )
    {
	this.credent = credent;
    }

    /** Sets MGR_PW.
         @param passwd MGR_PW
    */
    public void setMGR_PW( String passwd )
    {
	this.passwd = passwd;
    }

    /** Sets DEVICE_BASE.
         @param devBase DEVICE_BASE
    */
    public void setDEVICE_BASE( String devBase )
    {
	this.devBase = devBase;
    }

    /** Sets USERBASE.
         @param usrBase USERBASE
    */
    public void setUSERBASE( String usrBase )
    {
	this.usrBase = usrBase;
    }

    /** Sets CCNAPPS_BASE.
         @param ccnBase CCNAPPS_BASE
    */ 
    public void setCCNAPPS_BASE( String ccnBase )
    {
	this.ccnBase = ccnBase;
    }

    /** Sets PROFILE_BASE.
         @param profBase PROFILE_BASE
    */
    public void setPROFILE_BASE( String profBase )
    {
	this.profBase = profBase;
    }

    /** Sets SYSTEMPROFILE_BASE.
         @param sysProfBase SYSTEMPROFILE_BASE
    */
    public void setSYSTEMPROFILE_BASE( String sysProfBase )
    {
	this.sysProfBase = sysProfBase;
    }

    /** Sets USERINFO_BASE.
         @param usrInfoBase USERINFO_BASE
    */
    public void setUSERINFO_BASE( String usrInfoBase )
    {
	this.usrInfoBase = usrInfoBase;
    }

    /** Sets CCNAPPS_PROFILE.
         @param ccnAppsProf CCNAPPS_PROFILE
    */
    public void setCCNAPPS_PROFILE( String ccnAppsProf )
    {
        this.ccnAppsProf = ccnAppsProf;
    }

    /** Sets SERVER_TYPE.
         @param serType SERVER_TYPE
    */
    public void setSERVER_TYPE( int serType )
    {
        this.serType = serType;
    }

    /** Converts internal data structure to printable string.
     *   @return Human readable version of this structure.
     */
    public String toString()
    {
       String sep = System.getProperty( "line.separator" );
       String temp = "**********************************" + sep;
       temp += "ldapURL\t" + ldapURL + sep;
       temp += "credent\t" + credent + sep;
       temp += "passwd\t" + (passwd == null ? null : "********") + sep;
       temp += "devBase\t" + devBase + sep;
       temp += "usrBase\t" + usrBase + sep;
       temp += "ccnBase\t" + ccnBase + sep;
       temp += "profBase\t" + profBase + sep;
       temp += "sysProfBase\t" + sysProfBase + sep;
       temp += "usrInfoBase\t" + usrInfoBase + sep;
       temp += "ccnAppsProf\t" + ccnAppsProf + sep;
       temp += "serType\t" + serType + sep;
       temp += "**********************************" + sep;

       return temp;
     }

    /** Returns index into the array for this interface.
     */
    public int getCurrentURLIndex() 
    {
        // This source holds a single URL, so the current index is always 0.
        return 0;
    }

    /** Returns first working directory.
     */
    public int getFirstWorkingDirectory()
    {
        // Always 0, since index 0 is the only directory and setDirectoryState never marks it down.
        return 0;
    }

    /** Returns the number of URLS stored in this source.
     */
    public int getNumURLS()
    {
        // Fixed at one, matching the single ldapURL field.
        return 1;
    }

    /** Returns the url base.
     */
    public String getURLBase()
    {
        return this.ldapURL;
    }

    /** Returns the url base.
     */
    public String getURLBase(int pointer)
    {
        // The pointer is ignored; every index returns the same URL.
        return this.ldapURL;
    }

    /** Moves the current pointer; only index 0 exists in this source.
     */
    public void moveCurrentURLPointer( int current )
    {
        // Only index 0 is accepted; any other value throws, since there is only one URL.
        if ( current != 0 )
            throw new IllegalArgumentException( );
        return;
    }

    /** Sets the state of the current directory.
     */
    public void setDirectoryState( int num, boolean state )
    {
        //ignore!
    }
}
