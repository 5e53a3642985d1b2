/*
 * Tests ExpressLDAPSetup, which takes LDAP connection and engine settings through setters and
 * creates profile entries under the applications container. commit writes the engine configuration
 * entry, the applications profile, and the active and backup workflow units. A fresh instance then
 * reads the settings back through customizeFromINI and getRepositoryValues. commitEngineProfile
 * and commitWorkflowProfile write their parts separately, with the latter using the repository
 * base context set for it.
 */
package com.cisco.wfframework.repository.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class ExpressLDAPSetupTest {

    @Rule
    public Directory directory = new Directory();

    /**
     * Fills in every connection field plus the engine profile and hostname; the caller decides
     * which commit to run.
     */
    private static ExpressLDAPSetup setup(String profile) throws Exception {
        ExpressLDAPSetup setup = new ExpressLDAPSetup();
        setup.setURLBase(Directory.url());
        setup.setLDAPHostname("localhost");
        setup.setLDAPPortNumber(String.valueOf(Directory.port()));
        setup.setLDAPBaseContext(Directory.BASE);
        setup.setLDAPIdentity(Directory.MANAGER);
        setup.setLDAPCredentials(Directory.PASSWORD);
        setup.setEngineProfile(profile);
        setup.setEngineHostname("engine.example");
        return setup;
    }

    /**
     * Takes a name relative to the applications container and appends the container and the
     * directory base before looking the entry up.
     */
    private static void assertEntry(String dn) throws Exception {
        assertNotNull(dn, Directory.connection().getEntry(dn + ",ou=CCN Apps," + Directory.BASE));
    }

    @Test
    public void commitCreatesTheProfilesAndIsReadBack() throws Exception {
        setup("profile2").commit();
        assertEntry("cn=engineconfig,ou=engine,ou=profile2,ou=configurations");
        assertEntry("ou=profile2,ou=applications");
        assertEntry("ou=active,ou=profile2,ou=workflows");
        assertEntry("ou=backup,ou=profile2,ou=workflows");

        // A fresh instance with no setters called, so every value checked below must come from
        // what commit stored.
        ExpressLDAPSetup read = new ExpressLDAPSetup();
        read.customizeFromINI();
        assertEquals("localhost", read.getLDAPHostname());
        assertEquals(String.valueOf(Directory.port()), read.getLDAPPortNumber());
        assertEquals(Directory.BASE, read.getLDAPBaseContext());
        assertEquals(Directory.MANAGER, read.getLDAPIdentity());
        assertEquals(Directory.PASSWORD, read.getLDAPCredentials());
        assertEquals("profile2", read.getEngineProfile());
        assertEquals("engine.example", read.getEngineHostname());

        // Fills the repository fields. The repository profile matches the engine profile, so
        // differentReposProfile stays false until a different profile is set.
        read.getRepositoryValues();
        assertEquals("profile2", read.getReposProfile());
        assertEquals("localhost", read.getReposHostname());
        assertEquals(Directory.BASE, read.getReposBaseContext());
        assertEquals(Directory.PASSWORD, read.getReposCredentials());
        assertFalse(read.differentReposProfile());
        read.setReposProfile("profile3");
        assertTrue(read.differentReposProfile());
    }

    @Test
    public void engineAndWorkflowProfilesAreCommittedApart() throws Exception {
        ExpressLDAPSetup setup = setup("profile4");
        setup.commitEngineProfile();
        assertEntry("cn=engineconfig,ou=engine,ou=profile4,ou=configurations");

        // Adds a separate site2 unit so the workflow profile can be committed under a different
        // base context.
        Directory.connection().add("dn: ou=site2," + Directory.BASE, "objectClass: organizationalUnit", "ou: site2");
        setup.setReposProfile("profile4");
        setup.setReposBaseContext("ou=site2, " + Directory.BASE);
        setup.setReposIdentity(Directory.MANAGER);
        setup.setReposCredentials(Directory.PASSWORD);
        setup.commitWorkflowProfile();
        // The applications profile is created under the site2 base, while the active workflow unit
        // is checked under the default base.
        assertNotNull(Directory.connection().getEntry("ou=profile4,ou=applications,ou=CCN Apps,ou=site2," + Directory.BASE));
        assertEntry("ou=active,ou=profile4,ou=workflows");
    }
}
