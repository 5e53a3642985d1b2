/*
 * Tests how SpanlinkLDAPConfiguration and RepositoryLDAPConfiguration split a raw URL, and how
 * SplkFailProofOperations fails over. A raw URL is either one LDAP URL or a list of server URLs
 * inside angle brackets followed by the relative name. The classes expose the pieces through
 * getAllURLs, getRelativeURL and getURLBase, and moveCurrentURLPointer chooses which listed URL is
 * current.
 */
package com.cisco.wfframework.repository.configuration.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.Directory;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.SplkFailProofOperations;
import com.cisco.wfframework.repository.configuration.ConfigurationObject;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;

public class RawURLConfigurationTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void rawUrlsGiveTheirUrlListAndRelativePart() throws Exception {
        // Both a semicolon and a space separate the listed URLs here, and all three entries are
        // still found.
        SpanlinkLDAPConfiguration listed = new SpanlinkLDAPConfiguration("<ldap://a:1;ldap://b:2 ldap://c:3>/ou=p, o=x");
        assertArrayEquals(new String[] {"ldap://a:1", "ldap://b:2", "ldap://c:3"}, listed.getAllURLs());
        assertEquals("/ou=p, o=x", listed.getRelativeURL());
        assertEquals(";", listed.getActualDelimiter());
        SpanlinkLDAPConfiguration plain = new SpanlinkLDAPConfiguration("ldap://a:1/ou=p, o=x");
        assertArrayEquals(new String[] {"ldap://a:1"}, plain.getAllURLs());
        assertEquals("/ou=p, o=x", plain.getRelativeURL());
        // A URL with no path after the host has a null relative part, not an empty one.
        assertNull(new SpanlinkLDAPConfiguration("ldap://a:1").getRelativeURL());
        listed.moveCurrentURLPointer(2);
        assertEquals("ldap://a:1", plain.getURLBase());
        // Puts the pointer back on the first URL, as the other test also does in its finally
        // block.
        listed.moveCurrentURLPointer(0);

        // RepositoryLDAPConfiguration splits a comma-separated list, and getURLBase gives the
        // first entry.
        RepositoryLDAPConfiguration repository = new RepositoryLDAPConfiguration("<ldap://a:1,ldap://b:2>/ou=p, o=x");
        assertArrayEquals(new String[] {"ldap://a:1", "ldap://b:2"}, repository.getAllURLs());
        assertEquals("ldap://a:1", repository.getURLBase());
        assertEquals("/ou=p, o=x", repository.getRelativeURL());
        repository = new RepositoryLDAPConfiguration("ldap://a:1/ou=p, o=x");
        assertArrayEquals(new String[] {"ldap://a:1"}, repository.getAllURLs());
        assertEquals("/ou=p, o=x", repository.getRelativeURL());
    }

    @Test
    public void spanlinkOperationsMoveToTheNextWorkingUrl() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // first listed URL cannot be reached.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The unreachable URL comes first and the live directory second, separated by a space
        // inside the brackets.
        String url = "<ldap://localhost:" + socket.getLocalPort() + " " + Directory.url() + ">/ou=configurations, ou=CCN Apps, " + Directory.BASE;
        SpanlinkLDAPConfiguration cfg = new SpanlinkLDAPConfiguration(url);
        try {
            // The repository starts on the current base URL, which is the unreachable one, and the
            // fail-proof operations share cfg so they can move it to another URL.
            LDAPRepository rp = new LDAPRepository(cfg.getURLBase() + cfg.getRelativeURL(), Directory.MANAGER, Directory.PASSWORD,
                new ConfigurationObject(null, new String[0]), new SplkFailProofOperations(cfg));
            assertArrayEquals(new String[] {"profile1"}, rp.listSubcontexts());
            // Index 1 shows that the listing succeeded only after moving to the second, working
            // URL.
            assertEquals(1, cfg.getCurrentURLIndex());
        } finally {
            cfg.moveCurrentURLPointer(0);
        }
    }
}
