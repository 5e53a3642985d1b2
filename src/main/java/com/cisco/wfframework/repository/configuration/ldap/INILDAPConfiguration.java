/*
 * Supplies LDAP connection settings from a config profile bean that ConfigProfileLocator reads
 * from storage. Construction loads the bean and splits its comma-separated LDAP URL list into an
 * array. It also sizes the shared ConfigurationLDAPPointer's working flags to match, and URL
 * lookups and failover go through that singleton's current index. Setters change only the
 * in-memory bean; save persists a bean and reloads everything, so new URLs take effect only after
 * a save.
 */
package com.cisco.wfframework.repository.configuration.ldap;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.cluster.ConfigProfileLocator;
import com.cisco.repository.ldap.cluster.ConfigProfileLocatorBean;
import com.cisco.wfframework.repository.LDAPConfigurationSource;
import com.cisco.wfframework.repository.utils.dirtype.DirTypeUtils;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;

import java.util.StringTokenizer;
import java.util.Vector;

public class INILDAPConfiguration implements LDAPConfigurationSource {

  public static final String DELIMITER =  "," ;
  private String actualDelimiter ;

  protected String[] LDAPURLList ;
  protected ConfigProfileLocator cpLocator ;
  protected ConfigProfileLocatorBean cplBean ;

  /**
   * When no profile is stored, init leaves cplBean null and LDAPURLList unset, and getURLBase()
   * then returns null. An empty bean is created so the setters and save still have a bean to fill.
   */
  public INILDAPConfiguration() throws RepositoryException {
    init() ;
    if ( cplBean == null ) {
      cplBean = new ConfigProfileLocatorBean();
    }
  }

  /**
   * Re-reads from storage on each call and replaces cplBean with the bean read; the URL list is
   * rebuilt only when a bean was found.
   */
  private void init() throws RepositoryException {
    cpLocator = new ConfigProfileLocator();
    cplBean = cpLocator.getConfigProfileLocation();
    if ( cplBean != null ) constructLDAPURLs() ;
  }

  private void constructLDAPURLs() {
    String urlList = cplBean.getLDAPURLs();
    Vector v = new Vector() ;
    StringTokenizer st = new StringTokenizer( urlList, "," );
    while ( st.hasMoreTokens() ) {
      v.addElement( st.nextToken() );
    }
    LDAPURLList = new String[v.size()];
    for ( int i=0; i<v.size(); i++ ) {
      LDAPURLList[i] = (String)v.elementAt(i);
    }
    com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().setDirectoryIndexArray( v.size() );
  }

  public String getLDAPConfigurationURL() {
    String value = validateURLBase( getURLBase() ) + cplBean.getCCNAppsBase();
    return value ;
  }

  /**
   * The pointer's index is shared and may exceed this list, so it is reduced modulo the length:
   * index 3 with two URLs selects entry 1.
   */
  public String getURLBase() {
    if ( LDAPURLList != null && LDAPURLList.length >=1 ) {
      return LDAPURLList[com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().getCurrentIndex() % LDAPURLList.length] ;
    }
    return null ;
  }

  public String getURLBase(int pointer) {
    if ( pointer >= LDAPURLList.length ) {
      throw new ArrayIndexOutOfBoundsException("Expected URL " + pointer + " exceeds the maximum number");
    }
    return LDAPURLList[pointer] ;
  }

  public void moveCurrentURLPointer(int current) {
    if ( current >= LDAPURLList.length ) {
      throw new ArrayIndexOutOfBoundsException("Expected URL " + current + " exceeds the maximum number");
    }
    com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().setCurrentIndex( current );
  }

  public void setDirectoryState(int index, boolean state) {
    com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().setDirectoryState( index, state );
  }

  public int getFirstWorkingDirectory() {
    return com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().getFirstWorkingDirectory();
  }

  public int getNumURLS() {
    return LDAPURLList.length ;
  }

  public String[] getAllURLs() {
    return LDAPURLList ;
  }

  public int getCurrentURLIndex() {
    return com.cisco.wfframework.repository.configuration.ldap.ConfigurationLDAPPointer.getInstance().getCurrentIndex();
  }

  public String getAppsDirContext() {
    return cplBean.getCCNAppsBase() ;
  }

  public String getProfile() {
    return cplBean.getCCNAppsProfile();
  }

  public String getLDAPIdentity() {
    return cplBean.getLDAPIdentity() ;
  }

  /**
   * The bean holds credentials encrypted; setLDAPCredentials encrypts on the way in and this
   * getter decrypts, so callers see the plain value.
   */
  public String getLDAPCredentials() {
    return PasswordUtils.decryptPassword( cplBean.getLDAPCredentials() );
  }

  /**
   * The bean stores the server type as a string, and DirTypeUtils converts between that string and
   * the int constant callers use.
   */
  public int getLDAPServerType() {
    return DirTypeUtils.stringToConst( cplBean.getDirectoryServer() );
  }

  protected String validateURLBase( String urlBase ) {
    String retVal = null ;
    if ( !urlBase.endsWith("/") ) {
      retVal = urlBase + "/" ;
    } else {
      retVal = urlBase ;
    }
    return retVal ;
  }

  public void setLDAPServerType( int serverType ) {
    cplBean.setDirectoryServer( DirTypeUtils.constToString(serverType) );
  }

  public void setURLBase( String urls ) {
    cplBean.setLDAPURLs( urls );
  }

  public void setLDAPIdentity( String identity ) {
    cplBean.setLDAPIdentity( identity );
  }

  public void setLDAPCredentials( String credentials ) {
    cplBean.setLDAPCredentials( PasswordUtils.encryptPassword(credentials) );
  }

  public void setAppsContext( String appsContext ) {
    cplBean.setCCNAppsBase( appsContext );
  }

  public void setProfile( String profile ) {
    cplBean.setCCNAppsProfile( profile );
  }

  /**
   * Persists the edited bean, then reloads so the URL list and pointer flags match what was
   * stored.
   */
  public void save() throws RepositoryException {
    cpLocator.saveConfigProfileLocation( cplBean );
    init();
  }

  /**
   * Persists the given bean rather than cplBean; the following init replaces cplBean with whatever
   * the locator returns.
   */
  public void save(ConfigProfileLocatorBean bean) throws RepositoryException {
    cpLocator.saveConfigProfileLocation( bean );
    init();
  }

  /**
   * Reads a fresh bean from storage instead of returning cplBean; on a RepositoryException the
   * trace is printed and null is returned.
   */
  public ConfigProfileLocatorBean getConfigProfileLocation() {
    ConfigProfileLocatorBean bean = null ;
    try {
      bean = cpLocator.getConfigProfileLocation();
    } catch (RepositoryException re ) {
      re.printStackTrace();
    }
    return bean ;
  }

  /**
   * Writes a sample profile, then builds a new instance to read it back and print each field, with
   * the password masked.
   */
  public static void main( String[] args ) {
    try {
      INILDAPConfiguration ilc = new INILDAPConfiguration() ;
      ConfigProfileLocatorBean bean = new ConfigProfileLocatorBean( "Default",
                                                                    "ldap://host1.example:8404,ldap://host2.example:8404",
                                                                    "Directory Manager",
                                                                    "<password>",
                                                                    "ou=CCN Apps, o=example.com",
                                                                    "sample_cfg_profile");
      ilc.save(bean);
      ilc = null ;

      ilc = new INILDAPConfiguration();
      bean = ilc.getConfigProfileLocation();
      System.out.println( "ServerType:" + bean.getDirectoryServer() );
      System.out.println( "LDAPURL:" + bean.getLDAPURLs() );
      System.out.println( "UserID:" + bean.getLDAPIdentity() );
      System.out.println( "Password:********" );
      System.out.println( "AppsBase:" + bean.getCCNAppsBase() );
      System.out.println( "AppsProfile:" + bean.getCCNAppsProfile() );

    } catch (Exception e ) {
      e.printStackTrace();
    }
  }

}
