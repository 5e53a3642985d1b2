/*
 * Drives the LDAP-backed repositories only through the Repository interface and checks the results
 * either through that interface or directly in the in-memory directory. The tests cover four
 * things: where each repository kind stores its objects, how each value type survives a round
 * trip, how create, modify and delete behave on present and missing names, and how the current
 * directory moves with traverseDown, traverseUp and reinitialize. Each test starts from freshly
 * loaded data, so objects created in one test never collide with another test's objects.
 */
package com.cisco.repository.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.cluster.ClusterProfileFailProofOperations;
import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.cisco.repository.ldap.impl.LDAPApplicationRepos;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.impl.LDAPConfigRepos;
import com.cisco.repository.ldap.impl.LDAPWorkflowRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.repository.ldap.utils.SimpleFailProofOperations;
import com.cisco.wfframework.repository.ReposFailProofOperations;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The generic configuration repository, through the Repository API.
 */
public class LDAPRepositoryTest {

    /**
     * The space after the comma is part of the DN string handed to every repository. The DNs the
     * tests build for direct lookups use it as well.
     */
    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    /**
     * Builds a configuration repository rooted at the applications context, with fail-proof
     * operations built for profile "profile1". The three tests that call it on its own start at
     * its root.
     */
    private static Repository configRepos() throws Exception {
        LDAPInfo info = new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile1");
        return new LDAPConfigRepos(Directory.url(), APPS, Directory.MANAGER, Directory.PASSWORD, 1,
            SimpleFailProofOperations.getLDAPFailProofOperations(info));
    }

    @Test
    public void eachRepositoryIsRootedAtItsOrganizationalUnit() throws Exception {
        ClusterProfileLocator locator = new ClusterProfileLocator();
        ReposFailProofOperations reposOps = new ReposFailProofOperations(new RepositoryLDAPConfiguration(Directory.url() + "/" + APPS));
        // The order of this array must match the order of ous, because the loop pairs the two
        // arrays by index. The application and workflow repositories share a single
        // ReposFailProofOperations.
        Repository[] all = {
            configRepos(),
            new LDAPApplicationRepos(Directory.url(), APPS, Directory.MANAGER, Directory.PASSWORD, 1, reposOps),
            new LDAPWorkflowRepos(Directory.url(), APPS, Directory.MANAGER, Directory.PASSWORD, 1, reposOps),
            new LDAPClusterRepos(Directory.url(), APPS, Directory.MANAGER, Directory.PASSWORD, 1, new ClusterProfileFailProofOperations(locator))};
        String[] ous = {"configurations", "applications", "workflows", "clusters"};
        // Each repository creates the same object name "probe". No clash is expected, because each
        // repository writes under its own organizational unit, for example cn=probe,ou=workflows
        // under the applications context.
        for (int i = 0; i < all.length; i++) {
            all[i].createObject(new ConfigObjectImpl("probe"));
            assertTrue(ous[i], Directory.connection().getEntry("cn=probe,ou=" + ous[i] + "," + APPS) != null);
        }
    }

    @Test
    public void valuesOfEachKindComeBackAsStored() throws Exception {
        Repository rp = configRepos();
        rp.traverseDown(new String[] {"profile1"});
        ConfigObject nested = new ConfigObjectImpl("inner");
        nested.put("depth", Integer.valueOf(2));
        // A name containing a slash is still one object. The listing below must return exactly
        // "a/b", not a nested path.
        ConfigObject obj = new ConfigObjectImpl("a/b");
        obj.put("text", "hello");
        obj.put("number", Integer.valueOf(42));
        obj.put("texts", new String[] {"x", "y"});
        obj.put("numbers", new Integer[] {Integer.valueOf(1), Integer.valueOf(2)});
        obj.put("ints", new int[] {3, 4});
        obj.put("bytes", "raw".getBytes());
        obj.put("inner", nested);
        obj.put("list", new ArrayList<String>(Arrays.asList("p", "q")));
        obj.put("empty", "");
        obj.put("blanks", new String[] {"", ""});
        obj.put("noNumbers", new Integer[0]);
        obj.put("noInts", new int[0]);
        rp.createObject(obj);

        assertTrue(rp.isObjectPresent("a/b"));
        assertArrayEquals(new String[] {"a/b"}, rp.listObjectNames());
        ConfigObject read = rp.getObject("a/b");
        assertEquals("a/b", read.getName());
        assertEquals("hello", read.get("text"));
        assertEquals(Integer.valueOf(42), read.get("number"));
        assertArrayEquals(new String[] {"x", "y"}, (String[]) read.get("texts"));
        assertArrayEquals(new Integer[] {Integer.valueOf(1), Integer.valueOf(2)}, (Integer[]) read.get("numbers"));
        assertArrayEquals(new int[] {3, 4}, (int[]) read.get("ints"));
        assertArrayEquals("raw".getBytes(), (byte[]) read.get("bytes"));
        assertEquals(Integer.valueOf(2), ((ConfigObject) read.get("inner")).get("depth"));
        assertEquals(Arrays.asList("p", "q"), read.get("list"));
        assertEquals("", read.get("empty"));
        assertArrayEquals(new String[] {"", ""}, (String[]) read.get("blanks"));
        assertArrayEquals(new Integer[0], (Integer[]) read.get("noNumbers"));
        assertArrayEquals(new int[0], (int[]) read.get("noInts"));
        // Twelve entries were put above, including the empty string and the empty arrays. The
        // count shows that none of them is dropped on the way back, and the key set in the message
        // shows which one went missing if any did.
        assertEquals(read.keySet().toString(), 12, read.size());
        assertEquals("a/b", rp.getAllObjects()[0].getName());
    }

    @Test
    public void storedObjectsOfOtherClassesAreNotReconstructed() throws Exception {
        Repository rp = configRepos();
        ConfigObject obj = new ConfigObjectImpl("cfg");
        obj.put("list", new ArrayList<String>(Arrays.asList("p")));
        rp.createObject(obj);
        // Serializes a java.awt.Point and writes it over the first javaSerializedData value under
        // ou=configurations. The list put above is the value expected to be stored that way.
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        new ObjectOutputStream(other).writeObject(new java.awt.Point(1, 2));
        String dn = Directory.connection().search("ou=configurations, " + APPS, SearchScope.SUB, "(javaSerializedData=*)").getSearchEntries().get(0).getDN();
        Directory.connection().modify(dn, new Modification(ModificationType.REPLACE, "javaSerializedData", other.toByteArray()));
        try {
            rp.getObject("cfg");
            fail("reconstructed a java.awt.Point");
        } catch (RepositoryException expected) {
            // Reading the object must fail with a RepositoryException whose root cause is
            // InvalidClassException. The reader refuses to rebuild the foreign class instead of
            // returning it.
            assertTrue(expected.getRootCause() instanceof InvalidClassException);
        }
        // LDAPInfo's string form must leave out the password it was built with.
        assertFalse(new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile1").toString().contains(Directory.PASSWORD));
    }

    @Test
    public void modifyReplacesTheValuesAndTheNestedObject() throws Exception {
        Repository rp = configRepos();
        ConfigObject obj = new ConfigObjectImpl("cfg");
        obj.put("text", "old");
        ConfigObject nested = new ConfigObjectImpl("inner");
        nested.put("v", "1");
        obj.put("inner", nested);
        rp.createObject(obj);

        ConfigObject changed = new ConfigObjectImpl("cfg");
        changed.put("text", "new");
        ConfigObject nested2 = new ConfigObjectImpl("inner");
        nested2.put("w", "2");
        changed.put("inner", nested2);
        rp.modifyObject(changed);

        ConfigObject read = rp.getObject("cfg");
        assertEquals("new", read.get("text"));
        ConfigObject inner = (ConfigObject) read.get("inner");
        assertEquals("2", inner.get("w"));
        // The modify replaces the nested object as a whole. The old key "v" is gone, and the new
        // key "w" is present.
        assertNull(inner.get("v"));
        // At the repository root, apart from the seeded profile1 directory, exactly one directory
        // must remain, and its name must start with "cfg.". The modify must therefore not leave an
        // extra directory behind for the replaced nested object.
        List<String> dirs = new ArrayList<String>(Arrays.asList(rp.listDirNames()));
        dirs.remove("profile1");
        assertEquals(dirs.toString(), 1, dirs.size());
        assertTrue(dirs.toString(), dirs.get(0).startsWith("cfg."));
    }

    /**
     * A second create of a name must throw ObjectAlreadyExistException. Once the object is
     * deleted, both modifying it and deleting it again must throw NoSuchObjectException.
     */
    @Test
    public void createOfAnExistingAndModifyOrDeleteOfAMissingObjectFail() throws Exception {
        Repository rp = configRepos();
        rp.createObject(new ConfigObjectImpl("once"));
        try {
            rp.createObject(new ConfigObjectImpl("once"));
            fail("created twice");
        } catch (ObjectAlreadyExistException expected) {
        }
        rp.deleteObject("once");
        assertFalse(rp.isObjectPresent("once"));
        try {
            rp.modifyObject(new ConfigObjectImpl("once"));
            fail("modified a missing object");
        } catch (NoSuchObjectException expected) {
        }
        try {
            rp.deleteObject("once");
            fail("deleted a missing object");
        } catch (NoSuchObjectException expected) {
        }
    }

    @Test
    public void traverseUpReturnsToTheParentOrReplacesTheInnermostDirectory() throws Exception {
        Repository rp = configRepos();
        rp.traverseDown(new String[] {"a", "b"});
        rp.createObject(new ConfigObjectImpl("inB"));
        // traverseUp(null) steps from a/b back to a, where b is the only subdirectory.
        rp.traverseUp(null);
        assertTrue(rp.isDirPresent("b"));
        assertArrayEquals(new String[] {"b"}, rp.listDirNames());
        // The current directory is now a/c, so inC sits next to b, not inside it.
        rp.traverseDown(new String[] {"c"});
        rp.createObject(new ConfigObjectImpl("inC"));

        // reinitialize returns to the root. The root holds no objects, and listObjectNames reports
        // that as null rather than an empty array.
        rp.reinitialize();
        assertNull(rp.listObjectNames());
        // Two single-step traverseDown calls reach a/b just as one call with both names does.
        rp.traverseDown(new String[] {"a"});
        rp.traverseDown(new String[] {"b"});
        assertTrue(rp.isObjectPresent("inB"));
        // traverseUp with a name swaps the innermost directory, so a/b becomes a/c. inC becomes
        // visible and inB does not.
        rp.traverseUp("c");
        assertTrue(rp.isObjectPresent("inC"));
        assertFalse(rp.isObjectPresent("inB"));
    }
}
