/*
 * Tests the three LDAP wrappers built on one apps URL and the LDAPAccessor that opens an object
 * repository below a wrapper's profile. Each wrapper lists the names found under its own
 * container. The accessor adds its own subcontext path below the profile, and saved objects are
 * located by reading their entries straight from a directory connection. In those DNs the
 * innermost container comes first.
 */
package com.cisco.repository.ldap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;
import com.cisco.wfframework.repository.object.LDAPObjectRepository;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class WrappersTest {

    /**
     * The leading slash lets the constant be appended directly to the server URL to form the
     * wrappers' base URL.
     */
    private static final String APPS_URL = "/ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    @Test
    public void wrappersListTheProfilesOfTheirOrganizationalUnit() throws Exception {
        String url = Directory.url() + APPS_URL;
        LDAPConfigWrapper config = new LDAPConfigWrapper(url, Directory.MANAGER, Directory.PASSWORD, 1);
        // From the same URL the config and apps wrappers both list profile1, while the cluster
        // wrapper lists cluster1, so each wrapper looks under its own container.
        assertArrayEquals(new String[] {"profile1"}, config.listSubcontexts());
        assertArrayEquals(new String[] {"profile1"}, new LDAPAppsWrapper(url, Directory.MANAGER, Directory.PASSWORD, 1).listSubcontexts());
        LDAPClusterWrapper clusters = new LDAPClusterWrapper(url, Directory.MANAGER, Directory.PASSWORD, 1);
        assertArrayEquals(new String[] {"cluster1"}, clusters.listSubcontexts());
        // With cluster1 set as the current subcontext, listing shows that cluster's children;
        // containsAll allows further children besides these three.
        clusters.getRepository().setSubcontexts(new String[] {"cluster1"});
        assertTrue(Arrays.asList(clusters.listSubcontexts()).containsAll(Arrays.asList("Nodes", "Locks", "configlocation")));
    }

    @Test
    public void accessorOpensTheObjectRepositoryBelowTheWrapperProfile() throws Exception {
        LDAPConfigWrapper config = new LDAPConfigWrapper(Directory.url() + APPS_URL, Directory.MANAGER, Directory.PASSWORD, 1);
        config.setProfile("profile1");
        // The names are created nested, scripts inside engine, under profile1, as the DN checked
        // below shows.
        config.createSubcontexts(new String[] {"engine", "scripts"});
        LDAPAccessor accessor = new LDAPAccessor(config, "engine");
        // catContext appends scripts to the accessor's engine path, so its repository sits at
        // ou=scripts,ou=engine; the clone is then reset to engine alone.
        accessor.catContext("scripts");
        LDAPAccessor copy = (LDAPAccessor) accessor.clone();
        copy.setSubContext(new String[] {"engine"});

        accessor.getLDAPObjectRepository().saveObject("greeting", "hello");
        assertNotNull(Directory.connection().getEntry(
            "cn=greeting,ou=scripts,ou=engine,ou=profile1,ou=configurations,ou=CCN Apps," + Directory.BASE));
        // Saving through the clone lands directly under engine, and the original still loads
        // greeting afterwards, so changing the clone's path leaves the original's path alone.
        LDAPObjectRepository engine = copy.getLDAPObjectRepository();
        engine.saveObject("other", Integer.valueOf(1));
        assertNotNull(Directory.connection().getEntry(
            "cn=other,ou=engine,ou=profile1,ou=configurations,ou=CCN Apps," + Directory.BASE));
        assertEquals("hello", accessor.getLDAPObjectRepository().loadObject("greeting"));
        LDAPConfigWrapper other = new LDAPConfigWrapper(Directory.url() + APPS_URL, Directory.MANAGER, Directory.PASSWORD, 1);
        other.createProfile("profile2");
        other.setProfile("profile2");
        other.createSubcontexts(new String[] {"engine"});
        // After setLDAPWrapper, the repository the copy returns writes under profile2, so the copy
        // follows the wrapper it currently holds.
        copy.setLDAPWrapper(other);
        copy.getLDAPObjectRepository().saveObject("moved", "here");
        assertNotNull(Directory.connection().getEntry(
            "cn=moved,ou=engine,ou=profile2,ou=configurations,ou=CCN Apps," + Directory.BASE));
        config.setSubcontexts(new String[] {"engine"});
        // The URL lists containers outermost first after the server, joined by ", "; only the part
        // taken from the base URL has its spaces written as %20, so the expected text must match
        // that mix exactly.
        assertEquals(Directory.url() + "/ou=engine, ou=profile1, ou=configurations,%20ou=CCN%20Apps,%20" + Directory.BASE,
            config.getRepository().getCurrentLDAPURL());
    }
}
