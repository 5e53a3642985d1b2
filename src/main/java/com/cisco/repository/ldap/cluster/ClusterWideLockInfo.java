/*
 * Exposes six string fields of a cluster-wide lock entry kept in LDAP, with one getter and one
 * setter per field. Unlike the other cluster classes it uses no Repository. Instead it gives an
 * LDAPLock a context built from the profile and the apps directory. Every accessor delegates to
 * that lock's getStringField or setStringField with a fixed field name. The constructor rejects a
 * missing profile before building the context.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPLock;

public class ClusterWideLockInfo implements LDAPClusterConstants
{
    /**
     * Created once in the constructor; every accessor passes it one fixed field name.
     */
    private LDAPLock ldapLock = null;
        
 	public ClusterWideLockInfo() throws RepositoryException
	{		
	    ClusterProfileLocator cpLocator = new ClusterProfileLocator();

	    String clusterProfile = cpLocator.getProfile();
        if (clusterProfile == null)
	      throw new RepositoryException("Cluster profile is null!");
        
        // Lock context name: for profile "P" and apps context "o=apps" this gives
        // "ou=Locks,ou=P,ou=clusters,o=apps".
        String lockCtx = "ou=Locks,ou=" + cpLocator.getProfile() +
             ",ou=clusters," + cpLocator.getAppsDirContext();
             
        // No server type is passed here, unlike the LDAPClusterRepos built by the other cluster
        // classes.
        ldapLock = new LDAPLock(cpLocator.getURLBase(),
                                lockCtx,
                                cpLocator.getLDAPIdentity(),
                                cpLocator.getLDAPCredentials(),
                                new ClusterProfileFailProofOperations(cpLocator));
	}

    public String getLockApplicant() throws RepositoryException
  	{
        return ldapLock.getStringField("lockApplicant");
  	}

    public String getLockOwner() throws RepositoryException
  	{
        return ldapLock.getStringField("lockOwner");
  	}

    public String getLockExpiration() throws RepositoryException
  	{
        return ldapLock.getStringField("lockExpiration");
  	}

    public String getLockUsage() throws RepositoryException
  	{
        return ldapLock.getStringField("lockUsage");
  	}

    public String getLockUserInfo() throws RepositoryException
  	{
        return ldapLock.getStringField("lockUserInfo");
  	}
	
	public String getLockUserTimestamp() throws RepositoryException
  	{ 
        return ldapLock.getStringField("lockUserTimestamp");
  	}

    public void setLockApplicant(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockApplicant", value);
	}

    public void setLockOwner(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockOwner", value);
	}

    public void setLockExpiration(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockExpiration", value);
	}

    public void setLockUsage(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockUsage", value);
	}

    public void setLockUserInfo(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockUserInfo", value);
	}
	
	public void setLockUserTimestamp(String value) throws RepositoryException
	{
        ldapLock.setStringField("lockUserTimestamp", value);
	}

	/**
	 * Prints the six lock fields, then overwrites each with a fixed test string. The setters run
	 * one after another, so the first exception stops the remaining ones.
	 */
	public static void main(String[] args)
    {
        try
        {
			ClusterWideLockInfo clusterLockInfo = new ClusterWideLockInfo();
			System.out.println("*** lockApplicant= " + clusterLockInfo.getLockApplicant());
			System.out.println("*** lockOwner= " + clusterLockInfo.getLockOwner());
			System.out.println("*** lockExpiration= " + clusterLockInfo.getLockExpiration());
			System.out.println("*** lockUsage= " + clusterLockInfo.getLockUsage());
			System.out.println("*** lockUserInfo= " + clusterLockInfo.getLockUserInfo());
			System.out.println("*** lockUserTimestamp= " + clusterLockInfo.getLockUserTimestamp());

			clusterLockInfo.setLockApplicant("MyTest");
			System.out.println("*** set lockApplicant");
			clusterLockInfo.setLockOwner("newTwo");
			System.out.println("*** set setLockOwner");
			clusterLockInfo.setLockExpiration("newThree");
			System.out.println("*** set setLockExpiration");
			clusterLockInfo.setLockUsage("newFour");
			System.out.println("*** set setLockUsage");
			clusterLockInfo.setLockUserInfo("newFive");
			System.out.println("*** set setLockUserInfo");
			clusterLockInfo.setLockUserTimestamp("newSix");
			System.out.println("*** set setLockUserTimestamp");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
