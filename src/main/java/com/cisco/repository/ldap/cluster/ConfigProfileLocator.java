/*
 * Reads and writes the configuration profile location record in the cluster repository: a
 * directory server type, LDAP URLs, a manager identity and password, and an apps base and profile.
 * The constructor opens an LDAP cluster repository from ClusterProfileLocator settings and moves
 * into the profile's configlocation context. Both public methods then act on an object of that
 * same name inside it, flattening a ConfigProfileLocatorBean into an attribute map on save and
 * rebuilding one on read.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;

import java.util.HashMap;

/**
 * Class handles the access to CCN Application's configuration profile locator<br>
 * information, saving it to and reading it from the cluster repository.<br>
 * See ConfigProfileLocatorBean for more details.
 */
public class ConfigProfileLocator {
    // Corresponds to attribute ds
    private static final String DS = "DS";

    // Corresponds to attribute ldapURL
    private static final String LDAPURL = "LDAPURL";

    // Corresponds to attribute mgrDN
    private static final String MGRDN = "MGRDN";

    // Corresponds to attribute mgrPW
    private static final String MGRPW = "MGRPW";

    // Corresponds to attribute ccnAppsBase
    private static final String CCNAPPSBASE = "CCNAPPSBASE";

    // Corresponds to attribute ccnAppsProfile
    private static final String CCNAPPSPROFILE = "CCNAPPSPROFILE";
    
    /**
     * Serves both as the context the constructor enters and as the stored object's name; it holds
     * the same text as LDAPClusterConstants.CONFIG_LOCATION_OU.
     */
    private static final String CONFIG_LOCATION_SUBCTX = "configlocation";

    /**
     * Keeps the context set in the constructor, since neither public method calls traverseDown
     * again.
     */
    private Repository rp = null;
    private String[] subcontexts = null;
    
    public ConfigProfileLocator() throws RepositoryException {
        ClusterProfileLocator cpLocator = new ClusterProfileLocator();
        rp = new LDAPClusterRepos(cpLocator.getURLBase(),
            cpLocator.getAppsDirContext(),
            cpLocator.getLDAPIdentity(),
            cpLocator.getLDAPCredentials(),
            cpLocator.getLDAPServerType(),
            new ClusterProfileFailProofOperations(cpLocator));
        // Path order matters: the profile name first, then configlocation.
        subcontexts = new String[] {cpLocator.getProfile(), CONFIG_LOCATION_SUBCTX};
        rp.traverseDown (subcontexts);
    }

    /**
     * The map keys match the keys getConfigProfileLocation reads, so a saved bean comes back field
     * for field.
     */
    public void saveConfigProfileLocation (ConfigProfileLocatorBean cplBean) throws RepositoryException {
        HashMap map = new HashMap();
        map.put(DS,cplBean.getDirectoryServer());
        map.put(LDAPURL,cplBean.getLDAPURLs());
        map.put(MGRDN,cplBean.getLDAPIdentity());
        map.put(MGRPW,cplBean.getLDAPCredentials());
        map.put(CCNAPPSBASE,cplBean.getCCNAppsBase());
        map.put(CCNAPPSPROFILE,cplBean.getCCNAppsProfile());        

        // Updates an existing object, otherwise creates one, so repeated saves need no delete
        // first.
        if (rp.isObjectPresent(CONFIG_LOCATION_SUBCTX)) {
            rp.modifyObject(new ConfigObjectImpl(CONFIG_LOCATION_SUBCTX,map));
        }
        else {
            rp.createObject(new ConfigObjectImpl(CONFIG_LOCATION_SUBCTX,map));
        }
    }
    
    /**
     * Returns null instead of throwing when nothing has been saved yet.
     */
    public ConfigProfileLocatorBean getConfigProfileLocation () throws RepositoryException {
        if (!rp.isObjectPresent(CONFIG_LOCATION_SUBCTX)) {
            return null;
        }
        // The attribute order in the bean constructor call below must match its parameter order.
        ConfigObject sysObj = rp.getObject(CONFIG_LOCATION_SUBCTX);
        return new ConfigProfileLocatorBean(
            (String)sysObj.get(DS),
            (String)sysObj.get(LDAPURL),
            (String)sysObj.get(MGRDN),
            (String)sysObj.get(MGRPW),
            (String)sysObj.get(CCNAPPSBASE),
            (String)sysObj.get(CCNAPPSPROFILE));
    }

    /**
     * Builds a sample bean with two comma-separated URLs, saves it, reads it back and prints every
     * field except the password.
     */
    public static void main(String[] args) {
        try {
            ConfigProfileLocatorBean bean = new ConfigProfileLocatorBean(
                "Default",
                "ldap://cfg-host1.example:8404,ldap://cfg-host2.example:8404",
                "Directory Manager",
                "PASSWORD_PLACEHOLDER",
                "ou=CCN Apps, o=company.example",
                "sample_cfg_profile");
            ConfigProfileLocator cpl = new ConfigProfileLocator();
            cpl.saveConfigProfileLocation(bean);
            bean = cpl.getConfigProfileLocation();
            System.out.println("ServerType:"+bean.getDirectoryServer());
            System.out.println("LDAPURL:"+bean.getLDAPURLs());
            System.out.println("UserID:"+bean.getLDAPIdentity());
            System.out.println("AppsBase:"+bean.getCCNAppsBase());
            System.out.println("AppsProfile:"+bean.getCCNAppsProfile());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
