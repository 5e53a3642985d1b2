/*
 * Checks that an LDAPLock on the seeded cluster's Locks entry writes typed fields and reads them
 * back from the in-memory directory, which the Directory rule reloads before each test. Each field
 * is set twice, so a later set must replace the earlier value.
 */
package com.cisco.repository.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.ldap.cluster.ClusterProfileFailProofOperations;
import com.cisco.repository.ldap.cluster.ClusterProfileLocator;

import org.junit.Rule;
import org.junit.Test;

public class LDAPLockTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void fieldsAreSetAndReadOnTheLocksObject() throws Exception {
        ClusterProfileLocator locator = new ClusterProfileLocator();
        LDAPLock lock = new LDAPLock(Directory.url(), "ou=Locks,ou=cluster1,ou=clusters,ou=CCN Apps," + Directory.BASE,
            Directory.MANAGER, Directory.PASSWORD, new ClusterProfileFailProofOperations(locator));
        lock.setIntField("lockCount", 3);
        assertEquals(3, lock.getIntField("lockCount"));
        lock.setIntField("lockCount", 4);
        assertEquals(4, lock.getIntField("lockCount"));

        // An unset string field must read as the empty string, and storing the empty string must
        // read back the same way.
        assertEquals("", lock.getStringField("lockOwner"));
        lock.setStringField("lockOwner", "node1");
        assertEquals("node1", lock.getStringField("lockOwner"));
        lock.setStringField("lockOwner", "");
        assertEquals("", lock.getStringField("lockOwner"));
        lock.setStringField("lockOwner", "node2");
        assertEquals("node2", lock.getStringField("lockOwner"));
        // Reading a string field as an int must throw NoSuchObjectException rather than yield a
        // number.
        try {
            lock.getIntField("lockOwner");
            fail("a string field read as an int");
        } catch (NoSuchObjectException expected) {
        }
    }
}
