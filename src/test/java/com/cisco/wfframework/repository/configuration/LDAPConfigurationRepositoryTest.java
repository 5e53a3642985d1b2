/*
 * Exercises LDAPConfigurationRepository against the directory that the Directory rule provides, in
 * which the tests expect a single profile1 under the configurations unit of APPS and a cluster1
 * under a clusters unit. The first test builds the repository through every constructor form and
 * expects each to list the same profiles. The second creates, selects and deletes profiles and
 * subcontexts, then repoints the repository with changeRepository. The third saves, loads, lists
 * and deletes one configuration entry holding a boolean, an integer, an empty string and a
 * multi-valued attribute.
 */
package com.cisco.wfframework.repository.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.wfframework.repository.NoSuchObjectException;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;

public class LDAPConfigurationRepositoryTest {

    /**
     * Name of the applications container under the directory base. Repository URLs append it after
     * the server URL and a slash, and the raw entry names checked below spell the same container
     * without the space after the comma.
     */
    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;
    /**
     * Attribute names that every ConfigurationObject in this file is built with; the third test
     * sets one value of each kind under these four names.
     */
    private static final String[] ATTRS = {"flag", "count", "label", "hosts"};

    @Rule
    public Directory directory = new Directory();

    /**
     * Opens the repository on the APPS container with the manager identity, so each test starts
     * from the same location.
     */
    private static LDAPConfigurationRepository repository() throws Exception {
        return new LDAPConfigurationRepository(Directory.url() + "/" + APPS, Directory.MANAGER, Directory.PASSWORD);
    }

    @Test
    public void everyConstructorReachesTheConfigurationsOrganizationalUnit() throws Exception {
        String[] profiles = {"profile1"};
        assertArrayEquals(profiles, repository().listProfiles());
        assertArrayEquals(profiles, new LDAPConfigurationRepository(Directory.url() + "/" + APPS).listProfiles());
        // This form takes the container, host and port as separate arguments instead of one URL.
        assertArrayEquals(profiles, new LDAPConfigurationRepository(APPS, "localhost", Directory.port()).listProfiles());
        assertArrayEquals(profiles, new LDAPConfigurationRepository(
            new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile1", APPS)).listProfiles());
        // This form is given the bare directory base rather than APPS, yet the test expects it to
        // reach the same unit as the forms that are given APPS.
        assertArrayEquals(profiles, new LDAPConfigurationRepository("localhost", String.valueOf(Directory.port()),
            Directory.BASE, Directory.MANAGER, Directory.PASSWORD).listProfiles());
        // The application repository built on the same URL is expected to list the same single
        // profile.
        LDAPAppConfigurationRepository apps = new LDAPAppConfigurationRepository(Directory.url() + "/" + APPS, Directory.MANAGER, Directory.PASSWORD);
        assertArrayEquals(profiles, apps.listProfiles());
    }

    @Test
    public void profilesAreCreatedListedAndDeleted() throws Exception {
        LDAPConfigurationRepository rp = repository();
        rp.createProfile("p2");
        rp.setProfile("p2");
        // Both subcontexts are created, but setSubcontexts selects only a, and getSubcontexts
        // reports just the selected path.
        rp.createSubcontexts(new String[] {"a", "b"});
        rp.setSubcontexts(new String[] {"a"});
        assertArrayEquals(new String[] {"a"}, rp.getSubcontexts());
        rp.saveConfiguration(new ConfigurationObject("inA", ATTRS));
        // The entry lands at cn=inA,ou=a,ou=p2,ou=configurations, so the saved name nests under
        // the selected subcontext, then the profile, then the configurations unit.
        assertNotNull(Directory.connection().getEntry("cn=inA,ou=a,ou=p2,ou=configurations,ou=CCN Apps," + Directory.BASE));
        rp.createProfile("p3");
        // The lists are compared as sorted sets because the tests do not depend on the order in
        // which listProfiles returns names.
        assertEquals(new TreeSet<String>(Arrays.asList("profile1", "p2", "p3")), new TreeSet<String>(Arrays.asList(rp.listProfiles())));
        rp.deleteProfile("p3");
        assertEquals(new TreeSet<String>(Arrays.asList("profile1", "p2")), new TreeSet<String>(Arrays.asList(rp.listProfiles())));
        // Deleting a profile that no longer exists must throw NoSuchObjectException instead of
        // succeeding silently.
        try {
            rp.deleteProfile("p3");
            fail("deleted a missing profile");
        } catch (NoSuchObjectException expected) {
        }
        // Deleting p3 does not disturb the current selection: saves still go to subcontext a of
        // profile p2.
        rp.saveConfiguration(new ConfigurationObject("stillInA", ATTRS));
        assertNotNull(Directory.connection().getEntry("cn=stillInA,ou=a,ou=p2,ou=configurations,ou=CCN Apps," + Directory.BASE));

        // Repoints the repository at the same URL; the next assertion expects the listing to show
        // profile1 alone, without the p2 made above.
        rp.changeRepository(Directory.url() + "/" + APPS, Directory.MANAGER, Directory.PASSWORD);
        assertArrayEquals(new String[] {"profile1"}, rp.listProfiles());
        rp.createProfile("gone");
        // deleteReposProfile removes the profile created just before it, which brings the listing
        // back to profile1 alone.
        rp.deleteReposProfile("gone");
        assertArrayEquals(new String[] {"profile1"}, rp.listProfiles());
        // With clusters as the fourth argument, the listing the test expects is cluster1 instead
        // of the configuration profiles.
        rp.changeRepository(Directory.url() + "/" + APPS, Directory.MANAGER, Directory.PASSWORD, "clusters");
        assertArrayEquals(new String[] {"cluster1"}, rp.listProfiles());
    }

    @Test
    public void configurationsOfEachValueTypeAreSavedLoadedListedAndDeleted() throws Exception {
        LDAPConfigurationRepository rp = repository();
        rp.setProfile("profile1");
        // Loading a configuration before it has been created throws NoSuchObjectException.
        try {
            rp.loadConfiguration(new ConfigurationObject("settings", ATTRS));
            fail("loaded a configuration that does not exist");
        } catch (NoSuchObjectException expected) {
        }
        ConfigurationObject cfg = new ConfigurationObject("settings", ATTRS);
        cfg.setAttribute("flag", Boolean.TRUE);
        cfg.setAttribute("count", Integer.valueOf(7));
        // An empty label is stored on purpose; the read-back below checks that it survives as an
        // empty string rather than becoming null.
        cfg.setAttribute("label", "");
        // The hosts value goes from a,b to a,b,c and then to b,c, and it is read back in that
        // order.
        cfg.setAttributeMulti("hosts", new Object[] {"a", "b"});
        cfg.addAttributeMulti("hosts", "c");
        cfg.removeAttributeMulti("hosts", "a");
        // createConfiguration returns true when it makes the entry and false when the entry
        // already exists.
        assertTrue(rp.createConfiguration(cfg));
        assertFalse(rp.createConfiguration(cfg));
        assertTrue(rp.isConfigurationPresent("settings"));

        ConfigurationObject read = rp.loadConfiguration(new ConfigurationObject("settings", ATTRS));
        assertEquals(Boolean.TRUE, read.getAttribute("flag", ConfigurationObject.TYPE_BOOLEAN));
        assertEquals(Integer.valueOf(7), read.getAttribute("count", ConfigurationObject.TYPE_INTEGER));
        assertEquals("", read.getAttribute("label", ConfigurationObject.TYPE_STRING));
        assertArrayEquals(new Object[] {"b", "c"}, read.getAttributeMulti("hosts", ConfigurationObject.TYPE_STRING));
        // Reading an attribute the entry does not hold gives null rather than an exception.
        assertNull(read.getAttribute("missing", ConfigurationObject.TYPE_STRING));

        // saveConfiguration overwrites the existing entry, so the reload sees 8 in place of 7.
        read.setAttribute("count", Integer.valueOf(8));
        rp.saveConfiguration(read);
        assertEquals(Integer.valueOf(8), rp.loadConfiguration(new ConfigurationObject("settings", ATTRS))
            .getAttribute("count", ConfigurationObject.TYPE_INTEGER));
        // The listing is filtered on the configuration object class, and only the one entry saved
        // above is expected to match.
        rp.setFilter(ConfigurationObject.CSCO_CFG_OC);
        assertArrayEquals(new String[] {"settings"}, rp.listConfigurations());
        rp.deleteConfiguration("settings");
        assertFalse(rp.isConfigurationPresent("settings"));
    }
}
