/*
 * Tests LDAPRepository against the configurations base, with ConfigurationObject supplying the
 * schema of the stored objects. Objects are saved, created, loaded, listed and deleted relative to
 * the subcontext path set by setSubcontexts. An object filter narrows listing and lookup until it
 * is cleared. Nested subcontexts are created and then deleted with their content.
 */
package com.cisco.wfframework.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;

import org.junit.Rule;
import org.junit.Test;

public class LDAPRepositoryTest {

    private static final String CONFIGURATIONS = "/ou=configurations, ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    @Test
    public void objectsAndSubcontextsAreManagedBelowTheCurrentSubcontext() throws Exception {
        // The same schema is given to the repository and to each LDAPObject; it names the two
        // attributes the test writes.
        LDAPObjectSchemaSource schema = new ConfigurationObject("item", new String[] {"description", "member"});
        LDAPRepository rp = new LDAPRepository(Directory.url() + CONFIGURATIONS, Directory.MANAGER, Directory.PASSWORD, schema,
            LDAPFailProofOperations.getLDAPFailProofOperations(new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile1")));
        rp.setSubcontexts(new String[] {"profile1", "tree"});
        assertArrayEquals(new String[] {"profile1", "tree"}, rp.getSubcontexts());

        LDAPObject item = new LDAPObject("item", schema);
        item.setAttribute("description", "");
        item.setAttributeMulti("member", new Object[] {"a", "b"});
        rp.saveObject(item);
        // An empty description is saved and read back as an empty string, not dropped.
        assertEquals("", rp.loadObject("item").getAttribute("description", LDAPObject.TYPE_STRING));
        // The description changes type to Integer and reads back as 3 with TYPE_INTEGER; member
        // goes from {a, b} to {b, c} in that order after adding c and removing a.
        item.setAttribute("description", Integer.valueOf(3));
        item.addAttributeMulti("member", "c");
        item.removeAttributeMulti("member", "a");
        rp.saveObject(item);
        // createObject returns false for a name that already exists and true when it creates one,
        // rather than throwing.
        assertFalse(rp.createObject(item));
        assertTrue(rp.createObject(new LDAPObject("other", schema)));

        LDAPObject read = rp.loadObject("item");
        assertEquals(Integer.valueOf(3), read.getAttribute("description", LDAPObject.TYPE_INTEGER));
        assertArrayEquals(new Object[] {"b", "c"}, read.getAttributeMulti("member", LDAPObject.TYPE_STRING));
        // The two objects are item and other.
        assertEquals(2, rp.listObjects().length);
        assertTrue(rp.containsObject("item"));
        // These objects lack that objectclass value, so the filter hides them from listing and
        // lookup; it is cleared with nulls before the later steps rely on seeing item.
        rp.setObjectFilter("objectclass", "ciscoccnocengineconfig");
        assertEquals(0, rp.listObjects().length);
        assertFalse(rp.containsObject("item"));
        rp.setObjectFilter(null, null);

        // The path is created nested, leaf inside sub, and listing returns only direct children,
        // so just "sub".
        rp.createSubcontext(new String[] {"sub", "leaf"});
        assertArrayEquals(new String[] {"sub"}, rp.listSubcontexts());
        rp.setSubcontexts(new String[] {"profile1", "tree", "sub", "leaf"});
        rp.saveObject(new LDAPObject("deep", schema));
        rp.setSubcontexts(new String[] {"profile1", "tree"});
        // sub still holds leaf and the object deep, yet deleting it leaves no children, so the
        // whole tree goes.
        rp.deleteSubcontext("sub");
        assertArrayEquals(new String[0], rp.listSubcontexts());

        rp.deleteObject("item");
        assertFalse(rp.containsObject("item"));
        // A deleted object is reported with NoSuchObjectException rather than a null result.
        try {
            rp.loadObject("item");
            fail("loaded a deleted object");
        } catch (NoSuchObjectException expected) {
        }
    }
}
