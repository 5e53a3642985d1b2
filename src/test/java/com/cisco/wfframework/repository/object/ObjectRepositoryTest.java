/*
 * Tests LDAPObjectRepository and LDAPBackedupObjectRepository, which store serialized objects and
 * raw bytes as named entries under the profile1 workflows location. The first test runs the same
 * steps against two URL forms: saving over an entry, creating only when absent, storing bytes and
 * files, listing with and without a class filter, and deleting. The second expects loadObject to
 * reject bytes recorded as java.awt.Point. The third expects restoreObject to bring back the
 * previously saved version, and not to revive an entry after it is deleted.
 */
package com.cisco.wfframework.repository.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.RepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The workflow object store, on the profile1 repository that the setup made.
 */
public class ObjectRepositoryTest {

    /**
     * The leading slash lets setupUrl append this directly after the bracketed server list; the
     * second URL form drops it with substring(1).
     */
    private static final String RELATIVE = "/ou=profile1, ou=workflows, ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    /**
     * Raw URL form with a single server inside angle brackets.
     */
    private static String setupUrl() {
        return "<ldap://localhost:" + Directory.port() + ">" + RELATIVE;
    }

    /**
     * Sorts the names so the comparisons do not depend on the order in which entries are listed.
     */
    private static List<String> names(ObjectRepositoryEntry[] entries) {
        List<String> names = new ArrayList<String>();
        for (ObjectRepositoryEntry entry : entries) {
            names.add(entry.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void objectsAndBytesAreStoredLoadedListedFilteredAndDeleted() throws Exception {
        // The second form addresses the active unit beneath the profile directly, through the
        // rule's plain URL.
        for (String url : new String[] {setupUrl(), Directory.url() + "/ou=active," + RELATIVE.substring(1)}) {
            LDAPObjectRepository rp = new LDAPObjectRepository(url, Directory.MANAGER, Directory.PASSWORD);
            // The name contains a semicolon, which the listing below returns quoted. Saving the
            // same name twice replaces the value rather than failing.
            rp.saveObject("when;1", new Date(1L));
            rp.saveObject("when;1", new Date(2L));
            assertEquals(new Date(2L), rp.loadObject("when;1"));
            // The second create is refused because the entry exists, and it leaves the stored
            // empty list unchanged.
            assertTrue(rp.createObject("list", new ArrayList<String>()));
            assertFalse(rp.createObject("list", "again"));
            assertEquals(new ArrayList<String>(), rp.loadObject("list"));

            // The third argument records the class of the stored bytes, which a class filter can
            // later match.
            rp.saveObjectBytes("raw", new byte[] {1, 2}, byte[].class);
            assertArrayEquals(new byte[] {1, 2}, rp.loadObjectBytes("raw"));
            assertTrue(rp.createObjectBytes("raw2", new byte[] {3}, byte[].class));
            File dir = Files.createTempDirectory("objects").toFile();
            Files.write(new File(dir, "script.aef").toPath(), new byte[] {4, 5});
            // saveObjectFile reads the file with the given name from the given directory and
            // stores its bytes under that same name.
            rp.saveObjectFile("script.aef", dir.getPath(), byte[].class);
            assertArrayEquals(new byte[] {4, 5}, rp.loadObjectBytes("script.aef"));

            // listed names keep the quoting of the stored entry name
            assertEquals(Arrays.asList("list", "raw", "raw2", "script.aef", "when\\;1"), names(rp.listObjects()));
            // With the filter on Date, only the Date entry is listed, and isObjectPresent also
            // reports raw as absent until the filter is cleared.
            rp.setFilter(Date.class.getName());
            assertEquals(Collections.singletonList("when\\;1"), names(rp.listObjects()));
            assertFalse(rp.isObjectPresent("raw"));
            rp.setFilter(null);
            assertTrue(rp.isObjectPresent("raw"));
            rp.deleteObject("raw");
            assertFalse(rp.isObjectPresent("raw"));
            // Loading a deleted object throws NoSuchObjectException.
            try {
                rp.loadObject("raw");
                fail("loaded a deleted object");
            } catch (NoSuchObjectException expected) {
            }
        }
    }

    @Test
    public void storedBytesOfOtherClassesAreNotReconstructed() throws Exception {
        LDAPObjectRepository rp = new LDAPObjectRepository(setupUrl(), Directory.MANAGER, Directory.PASSWORD);
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        // Serializes a Point so that valid serialized bytes of another class can be stored.
        new ObjectOutputStream(other).writeObject(new java.awt.Point(1, 2));
        rp.saveObjectBytes("point", other.toByteArray(), java.awt.Point.class);
        try {
            rp.loadObject("point");
            fail("reconstructed a java.awt.Point");
        } catch (RepositoryException expected) {
            // The failure is reported as a RepositoryException that wraps an InvalidClassException
            // from deserialization.
            assertTrue(expected.getCause() instanceof InvalidClassException);
        }
    }

    @Test
    public void backedUpRepositoryRestoresThePreviousVersion() throws Exception {
        LDAPBackedupObjectRepository rp = new LDAPBackedupObjectRepository(setupUrl(), 1, Directory.MANAGER, Directory.PASSWORD);
        rp.saveObject("flow.aef", "first");
        rp.saveObject("flow.aef", "second");
        assertEquals("second", rp.loadObject("flow.aef"));
        // restoreObject replaces the current value with the one from the previous save.
        rp.restoreObject("flow.aef");
        assertEquals("first", rp.loadObject("flow.aef"));

        rp.saveObjectBytes("flow.bin", new byte[] {1}, byte[].class);
        rp.saveObjectBytes("flow.bin", new byte[] {2}, byte[].class);
        // The byte form of restore takes the class to record for the restored bytes.
        rp.restoreObjectBytes("flow.bin", byte[].class);
        assertArrayEquals(new byte[] {1}, rp.loadObjectBytes("flow.bin"));
        assertTrue(rp.createObject("new.aef", "x"));
        assertTrue(rp.isObjectPresent("new.aef"));
        // Only the live names are listed; no separate entries for the backup copies show up.
        assertEquals(Arrays.asList("flow.aef", "flow.bin", "new.aef"), names(rp.listObjects()));

        rp.deleteObject("flow.aef");
        assertFalse(rp.isObjectPresent("flow.aef"));
        // Restoring after a delete does not bring the object back.
        rp.restoreObject("flow.aef");
        assertFalse(rp.isObjectPresent("flow.aef"));
    }
}
