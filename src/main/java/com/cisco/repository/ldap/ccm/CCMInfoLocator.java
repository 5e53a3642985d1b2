/*
 * Connects to a cluster repository built from the cluster profile locator's settings, reads or
 * writes one "ccminfolocation" record of directory settings, and splits its comma-separated LDAP
 * URL list into an array. The constructor must run the traversal before constructLDAPURLs, because
 * every read and write goes through the same repository object. URL choice and directory up/down
 * flags live in the shared CCMInfoLDAPPointer singleton, so every locator instance sees the same
 * current index and the same state array. Each construction resizes that array and sets every flag
 * back to up.
 */
package com.cisco.repository.ldap.ccm;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.cluster.ClusterProfileFailProofOperations;
import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.wfframework.repository.LDAPConfigurationSource;
import com.cisco.wfframework.repository.utils.password.PasswordUtils;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class manages the CCM info location stored under the cluster
 * profile and the list of LDAP URLs it holds.
 *
 */
public class CCMInfoLocator implements LDAPConfigurationSource {
    /**
     * Attribute names under which each bean field is stored in the repository record;
     * saveCCMInfoLocation and getCCMInfoLocation must use the same key for a field.
     */
    private final static String DS = "DS";
    private final static String LDAPURL = "LDAPURL";
    private final static String MGRDN = "MGRDN";
    private final static String MGRPW = "MGRPW";
    private final static String USERBASE = "USERBASE";
    private final static String USERINFOBASE = "USERINFOBASE";
    private final static String PROFILEBASE = "PROFILEBASE";
    private final static String SYSTEMPROFILEBASE = "SYSTEMPROFILEBASE";
    private final static String DEVICEBASE = "DEVICEBASE";
    private final static String BASECTX = "BASECTX";

    /**
     * Stays null when no record exists, in which case both getURLBase methods return null.
     */
    private String[] LDAPURLList; // store the ldapurls if multiple directories

    private final static String DELIMITER = ","; // delimiter separating the URLs
    private final static String CCM_INFO_LOCATION_SUBCTX = "ccminfolocation";
    /**
     * Set once by the constructor and used for every later read and write.
     */
    private Repository rp= null;
    private String[] subcontexts=null;

    /**
     * Constructor
     */
    public CCMInfoLocator() throws RepositoryException {
        // The locator supplies the connection settings and the profile whose subcontext is entered
        // below.
        ClusterProfileLocator cpLocator = new ClusterProfileLocator();
        rp =
                new LDAPClusterRepos(cpLocator.getURLBase(), cpLocator.getAppsDirContext(),
                cpLocator.getLDAPIdentity(),
                cpLocator.getLDAPCredentials(),
                cpLocator.getLDAPServerType(),
              new ClusterProfileFailProofOperations(cpLocator));
        subcontexts = new String[]{cpLocator.getProfile(), CCM_INFO_LOCATION_SUBCTX};
        rp.traverseDown(subcontexts);

        constructLDAPURLs(); // get all URLs into an array
    }

    /**
     * separate the URLs if a comma separated list is received and store them
     * into a vector; then using the vector to create an array.
     * @throws RepositoryException
     */
    private void constructLDAPURLs() throws RepositoryException {

        // A null bean means there is no record yet, so the URL list and the shared state array are
        // left as they were.
        CCMInfoLocatorBean ccmInfoLocatorBean = getCCMInfoLocation();
        if (ccmInfoLocatorBean != null) {

            String urlList = ccmInfoLocatorBean.getLDAPURLs();
            Vector v = new Vector();
            StringTokenizer st = new StringTokenizer(urlList, DELIMITER);
            while (st.hasMoreTokens())
                v.addElement(st.nextToken());

            LDAPURLList = new String[v.size()];
            for (int i = 0; i < v.size(); i++)
                LDAPURLList[i] = (String)v.elementAt(i);

            // The shared state array is sized to this list and all flags are set to up, which
            // replaces any sizes and states left by another locator.
            CCMInfoLDAPPointer.getInstance().setDirectoryIndexArray(v.size());
        }
    }

    /**
     * store the profile locator bean in repository.
     * @param cplBean CCMInfoLocatorBean
     *
     * @throws RepositoryException
     */
    public void saveCCMInfoLocation(CCMInfoLocatorBean cplBean) throws RepositoryException {
        // The password is encrypted before storage; every other field is stored as the bean holds
        // it.
        HashMap map = new HashMap();
        map.put(DS, cplBean.getDirectoryServer());
        map.put(LDAPURL, cplBean.getLDAPURLs());
        map.put(MGRDN, cplBean.getLDAPIdentity());
        map.put(MGRPW, PasswordUtils.encryptPassword(cplBean.getLDAPCredentials()));
        map.put(USERBASE, cplBean.getUserBase());
        map.put(USERINFOBASE, cplBean.getUserInfoBase());
        map.put(PROFILEBASE, cplBean.getProfileBase());
        map.put(SYSTEMPROFILEBASE, cplBean.getSystemProfileBase());
        map.put(DEVICEBASE, cplBean.getDeviceBase());
        map.put(BASECTX, cplBean.getLDAPBaseContext());

        // An existing record is modified and a missing one is created, so a save works on first
        // run and on every later run.
        if (rp.isObjectPresent(CCM_INFO_LOCATION_SUBCTX))
            rp.modifyObject(new ConfigObjectImpl(CCM_INFO_LOCATION_SUBCTX, map));
        else
            rp.createObject(new ConfigObjectImpl(CCM_INFO_LOCATION_SUBCTX, map));
     }

    /**
     * use the repository object to populate the profile locator bean.
     * @throws RepositoryException
     */
    public CCMInfoLocatorBean getCCMInfoLocation() throws RepositoryException {

        // read from the LDAP server and store all the attributes to the cpl bean
        if (!rp.isObjectPresent(CCM_INFO_LOCATION_SUBCTX)) return null;

        // The stored password is decrypted here, so the returned bean holds it in plain text, the
        // same form saveCCMInfoLocation expects.
        ConfigObject sysObj = rp.getObject(CCM_INFO_LOCATION_SUBCTX);
        return new CCMInfoLocatorBean((String)sysObj.get(DS),
                                        (String)sysObj.get(LDAPURL),
                                        (String)sysObj.get(MGRDN),
                                        PasswordUtils.decryptPassword((String)sysObj.get(MGRPW)),
                                        (String)sysObj.get(USERBASE),
                                        (String)sysObj.get(USERINFOBASE),
                                        (String)sysObj.get(PROFILEBASE),
                                        (String)sysObj.get(SYSTEMPROFILEBASE),
                                        (String)sysObj.get(DEVICEBASE),
                                        (String)sysObj.get(BASECTX));
    }

    /** fetch the pointed LDAPURL */
    @Override
    public String getURLBase(int pointer) {
        if (LDAPURLList == null || LDAPURLList.length <= 0) return null;
        // Only the upper bound is checked here; a negative pointer is rejected by the array access
        // itself.
        if (pointer >= LDAPURLList.length)
            throw new ArrayIndexOutOfBoundsException("Expected URL " + pointer + " exceeds the maximum number");

        return LDAPURLList[pointer];
    }

    @Override
    public void moveCurrentURLPointer(int current) {
        // Sets the index that all locators share, so the URL that getURLBase() picks changes for
        // every instance.
        if (current >= LDAPURLList.length)
            throw new ArrayIndexOutOfBoundsException("Expected URL " + current + " exceeds the maximum number");
        CCMInfoLDAPPointer.getInstance().setCurrentIndex(current);
    }
    @Override
    public void setDirectoryState(int index, boolean state) {
        CCMInfoLDAPPointer.getInstance().setDirectoryState(index, state);
    }
    /* find the first working directory */
    @Override
    public int getFirstWorkingDirectory() {
        // Returns the lowest index still marked up; if none is up, it marks all of them up again
        // and returns 0.
        return CCMInfoLDAPPointer.getInstance().getFirstWorkingDirectory();
    }


    /**
     * Uses the shared current index, which another locator with a longer list may have set past
     * this list's end, so it is mapped into this list as the failover walk maps its pointer.
     */
    @Override
    public String getURLBase() {
        if (LDAPURLList == null || LDAPURLList.length <= 0) return null;
        // For example, a shared index of 3 with two URLs selects LDAPURLList[1].
        return LDAPURLList[CCMInfoLDAPPointer.getInstance().getCurrentIndex() % LDAPURLList.length];
    }

    /** return the number of URLS */
    @Override
    public int getNumURLS() {
        return LDAPURLList.length;
    }

    /** return all the URLs in an array */
    public String[] getAllURLs() {
        // Returns the internal array itself, so changes made by a caller change the URLs this
        // locator hands out.
        return LDAPURLList;
    }

    @Override
    public int getCurrentURLIndex() {
        // Unlike getURLBase(), the index is not reduced modulo the list length, so it can exceed
        // getNumURLS() - 1.
        return CCMInfoLDAPPointer.getInstance().getCurrentIndex();
    }

    /**
     * With "1" as the argument it stores the sample settings; with "2" it reads the record and
     * prints each field. Any other argument does nothing.
     */
    public static void main(String[] args) {
        try {
            if (args[0].equals("1")) {
                CCMInfoLocatorBean bean = new CCMInfoLocatorBean("Default",
                                               "ldap://ldap-host.example:8404",
                                               "cn=Directory Manager, o=corp.example",
                                               "changeit",
                                               "ou=Users, o=corp.example",
                                               "ou=user_info, ou=CCN, o=corp.example",
                                               "ou=profiles, ou=CCN, o=corp.example",
                                               "ou=systemProfile, ou=CCN, o=corp.example",
                                               "ou=devices, ou=CCN, o=corp.example",
                                               "o=corp.example");
                CCMInfoLocator cpl = new CCMInfoLocator();
                cpl.saveCCMInfoLocation(bean);
            } else if (args[0].equals("2")) {
                CCMInfoLocator cpl = new CCMInfoLocator();
                CCMInfoLocatorBean bean = cpl.getCCMInfoLocation();
                System.out.println("URLBase:" + cpl.getURLBase());
                System.out.println("ServerType:" + bean.getDirectoryServer());
                System.out.println("LDAPURL:" + bean.getLDAPURLs());
                System.out.println("UserID:" + bean.getLDAPIdentity());
                System.out.println("Password:" + bean.getLDAPCredentials());
                System.out.println("UserBase:" + bean.getUserBase());
                System.out.println("UserInfoBase:" + bean.getUserInfoBase());
                System.out.println("ProfileBase:" + bean.getProfileBase());
                System.out.println("SystemProfileBase:" + bean.getSystemProfileBase());
                System.out.println("DeviceBase:" + bean.getDeviceBase());
                System.out.println("LDAPBaseContext:" + bean.getLDAPBaseContext());
           }
        } catch (Exception e ) {
            // Any failure, including a missing argument or a missing record, ends up printed here
            // as a stack trace.
            e.printStackTrace();
        }
    }
}
