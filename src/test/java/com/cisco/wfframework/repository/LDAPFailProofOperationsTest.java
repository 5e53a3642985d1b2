/*
 * Tests directory failover: locators list a URL with nothing listening ahead of the live
 * directory, and a repository built on them must still list its entries, leaving the locator's
 * pointer at index 1. Cluster locators come from temporary ini files; the CCM locator is saved
 * first and then read by a new instance. Each failover test moves the pointer back to 0 in a
 * finally block, so a moved pointer does not carry into later tests. Further tests cover a
 * repository URL without a port, the monitored socket factory and the error raised when every URL
 * fails.
 */
package com.cisco.wfframework.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.Repository;
import com.cisco.repository.ldap.ccm.CCMInfoLocator;
import com.cisco.repository.ldap.ccm.CCMInfoLocatorBean;
import com.cisco.repository.ldap.ccm.CCMInfoLocatorFailProofOperations;
import com.cisco.repository.ldap.cluster.ClusterProfileFailProofOperations;
import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.impl.LDAPConfigRepos;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.repository.ldap.utils.SimpleFailProofOperations;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.net.SocketFactory;

import org.junit.Rule;
import org.junit.Test;

/**
 * Directory failover: with the current directory down, the next working one is used.
 */
public class LDAPFailProofOperationsTest {

    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    /**
     * Binding port 0 gets a free port; closing the socket leaves that port with no listener, so
     * connections to it are refused.
     */
    private static String closedUrl() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "ldap://localhost:" + socket.getLocalPort();
    }

    private static ClusterProfileLocator locator(String urls) throws Exception {
        File ini = File.createTempFile("ccndir", ".ini");
        ini.deleteOnExit();
        // The ini carries only URL list, manager DN and apps base, in the quoted form
        // ClusterProfileLocator reads; the caller picks the separator between URLs.
        Files.write(ini.toPath(), ("LDAPURL \"" + urls + "\"\nMGRDN \"" + Directory.MANAGER + "\"\n"
            + "CCNAPPSBASE \"" + APPS + "\"\n").getBytes("UTF-8"));
        return new ClusterProfileLocator(ini.getPath());
    }

    /**
     * The fail-proof operations wrap the same locator the repository URL comes from, so a failover
     * moves that locator's pointer, which the tests then read.
     */
    private static Repository clusters(ClusterProfileLocator locator) {
        return new LDAPClusterRepos(locator.getURLBase(), APPS, Directory.MANAGER, Directory.PASSWORD, 1,
            new ClusterProfileFailProofOperations(locator));
    }

    @Test
    public void clusterProfileLocatorMovesToTheNextWorkingDirectory() throws Exception {
        // The dead URL comes first, joined to the live one by ';'.
        ClusterProfileLocator locator = locator(closedUrl() + ";" + Directory.url());
        try {
            Repository rp = clusters(locator);
            assertArrayEquals(new String[] {"cluster1"}, rp.listDirNames());
            // Index 1 after a successful listing means the first URL was skipped and the pointer
            // moved to the working one.
            assertEquals(1, locator.getCurrentURLIndex());
        } finally {
            locator.moveCurrentURLPointer(0);
        }
    }

    @Test
    public void ccmInfoLocatorMovesToTheNextWorkingDirectory() throws Exception {
        // The five null fields are not used by this test; a fresh CCMInfoLocator is then built to
        // read the saved location.
        new CCMInfoLocator().saveCCMInfoLocation(new CCMInfoLocatorBean("dcl", closedUrl() + "," + Directory.url(),
            Directory.MANAGER, Directory.PASSWORD, null, null, null, null, null, Directory.BASE));
        CCMInfoLocator ccm = new CCMInfoLocator();
        try {
            Repository rp = new LDAPConfigRepos(ccm.getURLBase(), APPS, Directory.MANAGER, Directory.PASSWORD, 1,
                new CCMInfoLocatorFailProofOperations(ccm));
            assertArrayEquals(new String[] {"profile1"}, rp.listDirNames());
            assertEquals(1, ccm.getCurrentURLIndex());
        } finally {
            ccm.moveCurrentURLPointer(0);
        }
    }

    @Test
    public void theConfiguredDirectoryServesARepositoryUrlWithoutAPort() throws Exception {
        LDAPInfo info = new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile1");
        // The repository URL names no port, yet listing works because the fail-proof operations
        // built from the LDAPInfo carry the live directory's URL.
        Repository rp = new LDAPConfigRepos("ldap://localhost", APPS, Directory.MANAGER, Directory.PASSWORD, 1,
            SimpleFailProofOperations.getLDAPFailProofOperations(info));
        assertArrayEquals(new String[] {"profile1"}, rp.listDirNames());
    }

    @Test
    public void monitoredSocketsConnectFromAnyLocalAddress() throws Exception {
        SocketFactory factory = MonitoredSocketFactory.getDefault();
        // A null local address with local port 0 lets the system choose both; the host-name and
        // InetAddress overloads must each connect to the directory's port.
        Socket byName = factory.createSocket("localhost", Directory.port(), null, 0);
        Socket byAddress = factory.createSocket(InetAddress.getLoopbackAddress(), Directory.port(), null, 0);
        assertTrue(byName.isConnected() && byAddress.isConnected());
        byName.close();
        byAddress.close();
    }

    @Test
    public void whenAllDirectoriesAreDownTheErrorSaysSo() throws Exception {
        // Both URLs are dead and separated by a space; the cluster path and the simple LDAPInfo
        // path must each fail with the same cause message.
        ClusterProfileLocator locator = locator(closedUrl() + " " + closedUrl());
        assertNoConnection(clusters(locator));

        LDAPInfo info = new LDAPInfo(closedUrl(), Directory.MANAGER, Directory.PASSWORD, "profile1");
        assertNoConnection(new LDAPConfigRepos(info.getLDAP_URL(), APPS, Directory.MANAGER, Directory.PASSWORD, 1,
            SimpleFailProofOperations.getLDAPFailProofOperations(info)));
    }

    private static void assertNoConnection(Repository rp) throws Exception {
        // fail throws an AssertionError, which the RepositoryException catch does not take, so a
        // listing that succeeds fails the test.
        try {
            rp.listDirNames();
            fail("listed a directory that is down");
        } catch (com.cisco.repository.RepositoryException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Could not establish connection to any LDAP server"));
        }
    }
}
