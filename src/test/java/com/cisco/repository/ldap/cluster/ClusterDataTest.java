/*
 * Exercises the cluster profile's data classes against the seeded cluster1 entries. The checks
 * cover archive ids and leases, per-node RMI ports, the cluster-specific license and suspend info,
 * node listing and removal, per-node settings, per-service failure records and per-component
 * attributes. Several tests read values through a new instance after a set, so the value must come
 * from the directory rather than from the first object. deleteClusterSpecific removes the
 * cluster-specific entries directly through the LDAP connection, to test how the classes behave
 * when those entries are missing.
 */
package com.cisco.repository.ldap.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.RepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;

import javax.naming.NameNotFoundException;

import org.junit.Rule;
import org.junit.Test;

/**
 * The cluster profile's data APIs on the seeded cluster.
 */
public class ClusterDataTest {

    private static final String CLUSTER = "ou=cluster1,ou=clusters,ou=CCN Apps," + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    @Test
    public void archiveIdInfoKeepsLeaseAndInfoObjectsPerId() throws Exception {
        ArchiveIdInfo info = new ArchiveIdInfo();
        info.setLease("archive2", 30000L);
        assertEquals(30000L, info.getLease("archive2"));
        info.setOverrideInfo("archive2", "override");
        info.setSuspendInfo("archive2", new Date(5L));
        info.setPropertiesFiles("archive2", new int[] {1, 2});
        assertEquals("override", info.getOverrideInfo("archive2"));
        assertEquals(new Date(5L), info.getSuspendInfo("archive2"));
        assertArrayEquals(new int[] {1, 2}, (int[]) info.getPropertiesFiles("archive2"));
        // archive1 comes from the seeded data. The IDs are sorted first, so the comparison does
        // not depend on the order the directory returns them in.
        assertEquals(Arrays.asList("archive1", "archive2"), sorted(info.getExistingIDs()));

        // Each remove returns true only while there is something to remove, so a second call
        // returns false. Removing the per-id info objects leaves the lease in place.
        assertTrue(info.removeOverrideInfo("archive2"));
        assertFalse(info.removeOverrideInfo("archive2"));
        assertTrue(info.removeSuspendInfo("archive2"));
        assertTrue(info.removePropertiesFiles("archive2"));
        assertNull(info.getOverrideInfo("archive2"));
        assertNull(info.getSuspendInfo("archive2"));
        assertNull(info.getPropertiesFiles("archive2"));
        assertEquals(30000L, info.getLease("archive2"));

        // Removing the whole archive entry drops the id itself. After that, a lease read throws
        // NameNotFoundException instead of returning a default.
        assertTrue(info.removeArchiveInfo("archive2"));
        assertFalse(info.isArchiveIdExists("archive2"));
        assertFalse(info.removeArchiveInfo("archive2"));
        try {
            info.getLease("archive2");
            fail("lease of a removed id");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void archivePortInfoKeepsAPortPerNode() throws Exception {
        ArchivePortInfo ports = new ArchivePortInfo();
        // A node with no port entry reports false and -1. The second set for node 2 replaces 2099
        // with 2100.
        assertFalse(ports.isNodeIdExists(2));
        assertEquals(-1, ports.getRMIPort(2));
        ports.setRMIPort(2, 2099);
        ports.setRMIPort(2, 2100);
        assertTrue(ports.isNodeIdExists(2));
        assertEquals(2100, ports.getRMIPort(2));
    }

    @Test
    public void clusterSpecificInfoReadsTheLicenseAndKeepsTheSuspendInfo() throws Exception {
        ClusterSpecificInfo info = new ClusterSpecificInfo();
        // The license type is read from the seeded data. Setting the suspend info must leave the
        // license object readable and unchanged.
        assertEquals("premium", info.getLicenseConfigObj().get("licenseType"));
        assertNull(info.getArchiveSuspendInfo());
        info.setArchiveSuspendInfo(new Date(7L));
        assertEquals(new Date(7L), info.getArchiveSuspendInfo());
        assertEquals("premium", info.getLicenseConfigObj().get("licenseType"));
        // A null suspend date must be rejected with a RepositoryException.
        try {
            info.setArchiveSuspendInfo(null);
            fail("saved a null suspend info");
        } catch (RepositoryException expected) {
        }
    }

    /**
     * Finds the one-level child whose ou starts with "ClusterSpecific." and deletes its subtree
     * with the subtree-delete control, then deletes the cn=ClusterSpecific entry. get(0) throws
     * when no such child exists, so a second call only works after something has recreated that
     * child.
     */
    private static void deleteClusterSpecific() throws Exception {
        String dn = Directory.connection().search(CLUSTER, SearchScope.ONE, "(ou=ClusterSpecific.*)").getSearchEntries().get(0).getDN();
        Directory.connection().delete(new DeleteRequest(dn, new Control[] {new SubtreeDeleteRequestControl()}));
        Directory.connection().delete("cn=ClusterSpecific," + CLUSTER);
    }

    @Test
    public void withoutTheClusterSpecificObjectSettersCreateItAndPropertyFilesFail() throws Exception {
        deleteClusterSpecific();
        // With the cluster-specific entries gone, storing a property file must fail rather than
        // recreate them.
        try {
            new ClusterPropertyFiles().setPropertyFile(new com.cisco.util.Properties("lost.properties"));
            fail("stored a file without ClusterSpecific");
        } catch (RepositoryException expected) {
        }
        ClusterSpecificInfo info = new ClusterSpecificInfo();
        // setArchiveID must recreate the entries, which the second deleteClusterSpecific call
        // relies on. setArchiveSuspendInfo must likewise work after a fresh delete.
        info.setArchiveID("a1");
        assertEquals("a1", info.getArchiveID());
        deleteClusterSpecific();
        info.setArchiveSuspendInfo(new Date(7L));
        assertEquals(new Date(7L), info.getArchiveSuspendInfo());
    }

    @Test
    public void nodesAreListedAndRemoved() throws Exception {
        NodeConfigurationUtil util = new NodeConfigurationUtil();
        // Seeded node 1 is listed by host. removeNodeSpecific drops that host from the list but
        // keeps the node in the cluster-wide install info, and only removeNode removes it there
        // too.
        assertEquals(Collections.singletonList("127.0.0.1"), util.getHosts());
        List<?> nodes = new ClusterWideInstallInfo().getAllNodes();
        assertEquals(1, nodes.size());
        assertEquals(1, ((NodeSpecificInstallInfo) nodes.get(0)).getNodeId());

        util.removeNodeSpecific("1");
        assertEquals(Collections.emptyList(), util.getHosts());
        assertEquals(1, new ClusterWideInstallInfo().getAllNodes().size());
        util.removeNode("1");
        assertEquals(Collections.emptyList(), new ClusterWideInstallInfo().getAllNodes());
    }

    @Test
    public void maxHistClientDBConnDefaultsToFiveAndKeepsWhatIsSet() throws Exception {
        NodeConfigurationUtil util = new NodeConfigurationUtil();
        // Node 1 has no value stored, so the read returns "5". Values are kept as strings, and
        // node 7 does not exist, so its read must throw.
        assertEquals("5", util.getMaxHistClientDBConn("1"));
        util.setMaxHistClientDBConn("1", "9");
        assertEquals("9", util.getMaxHistClientDBConn("1"));
        try {
            util.getMaxHistClientDBConn("7");
            fail("read a node that does not exist");
        } catch (RepositoryException expected) {
        }
    }

    @Test
    public void nodeSpecificInstallInfoKeepsFailuresPerService() throws Exception {
        NodeSpecificInstallInfo node = new NodeSpecificInstallInfo(1);
        node.setFailureReason("Engine", "E42");
        node.setFailureTimeStamp("Engine", "2026-12-01 10:00");
        node.setFailureReason("Database", "E7");
        assertEquals("E42", node.getFailureReason("Engine"));
        assertEquals("2026-12-01 10:00", node.getFailureTimeStamp("Engine"));
        // The service names are sorted because their order is not fixed. Only services with a
        // recorded failure are expected in the list.
        assertEquals(Arrays.asList("Database", "Engine"), sorted(node.getAllServicesName()));
        try {
            node.getFailureReason("Mail");
            fail("read a service that does not exist");
        } catch (RepositoryException expected) {
        }
        // The number in this DN is part of the seeded entry's name. Once the CcmColocated entry is
        // deleted, the check must read false rather than throw.
        Directory.connection().delete("cn=CcmColocated,ou=System.1797054703839,ou=NodeSpecific,ou=1,ou=Nodes," + CLUSTER);
        assertFalse(node.isCcmColocated());
    }

    @Test
    public void componentSpecificInfoSetsAndReadsItsAttributes() throws Exception {
        // Component 1's seeded state is enabled. The setters write to the directory, which the
        // fresh instance named read confirms. getEnabled returns the text "false", while isEnabled
        // returns the boolean.
        ComponentSpecificInfo component = new ComponentSpecificInfo(1, "CRS Engine");
        assertTrue(component.isEnabled());
        component.setIsEnabled(false);
        component.setIsInvalidDataStore(true);
        component.setIsPrimary(false);
        component.setInstancename("db2");
        component.setInstanceport("1500");
        component.setRootDirectory("/srv/ccn");
        ComponentSpecificInfo read = new ComponentSpecificInfo(1, "CRS Engine");
        assertFalse(read.isEnabled());
        assertEquals("false", read.getEnabled());
        assertTrue(read.isInvalidDataStore());
        assertFalse(read.isPrimary());
        assertEquals("db2", read.getInstancename());
        assertEquals("1500", read.getInstanceport());
        assertEquals("/srv/ccn", read.getRootDirectory());
        try {
            new ComponentSpecificInfo(3, "CRS Engine").getEnabled();
            fail("read a node that does not exist");
        } catch (RepositoryException expected) {
        }
    }

    /**
     * Accepts either a List or a String[], because the APIs above return one or the other. It
     * sorts in place, which works on the fixed-size list from Arrays.asList.
     */
    private static List<String> sorted(Object values) {
        List<String> list = values instanceof List ? (List<String>) values : Arrays.asList((String[]) values);
        Collections.sort(list);
        return list;
    }
}
