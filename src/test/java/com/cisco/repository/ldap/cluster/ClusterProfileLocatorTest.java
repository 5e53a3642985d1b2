/*
 * Tests that ClusterProfileLocator reads directory settings from an ini-style text file and moves
 * a failover pointer over the URLs it parsed. The read helper writes the given text to a temporary
 * file and builds the locator from that file's path. One test checks which lines and values are
 * taken. The other marks directories down one by one and traces which index
 * getFirstWorkingDirectory returns.
 */
package com.cisco.repository.ldap.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.repository.ldap.LDAPConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ClusterProfileLocatorTest {

    /**
     * Each call writes a new temporary file, deleted when the JVM exits, so no two tests share an
     * ini; the text is written as UTF-8 before the locator reads it.
     */
    private static ClusterProfileLocator read(String text) throws Exception {
        File ini = File.createTempFile("ccndir", ".ini");
        ini.deleteOnExit();
        Files.write(ini.toPath(), text.getBytes("UTF-8"));
        return new ClusterProfileLocator(ini.getPath());
    }

    @Test
    public void ccndirIniSkipsCommentsKeepsQuotedValuesAndSplitsUrlsOnEachDelimiter() throws Exception {
        // The first line starts with '#', so its DS value must not count; the lowercase "ds" line
        // sets the server type, and a trailing '#' note on the same line is dropped.
        ClusterProfileLocator locator = read("# DS \"dcl\"\n"
            + "ds \"ms\"  # the key is matched whatever its case\n"
            + "LDAPURL \"ldap://a:1;ldap://b:2 ldap://c:3,ldap://d:4\"\n"
            + "MGRDN \"cn=Directory Manager\"\n"
            + "CCNAPPSBASE \"ou=CCN Apps, o=corp.example\"\n"
            + "CCNCLUSTERPROFILE 1cluster\n");
        assertEquals(LDAPConstants.DS_MSAD_2000, locator.getLDAPServerType());
        // The single LDAPURL value mixes ';', a space and ',' as separators, and all four URLs
        // come back in their written order, so each of the three splits the list.
        assertArrayEquals(new String[] {"ldap://a:1", "ldap://b:2", "ldap://c:3", "ldap://d:4"}, locator.getAllURLs());
        assertEquals("cn=Directory Manager", locator.getLDAPIdentity());
        // The comma inside the quoted base is kept, so splitting on commas applies only to the URL
        // list.
        assertEquals("ou=CCN Apps, o=corp.example", locator.getAppsDirContext());
        // an unquoted value that starts with a digit is read as a number
        assertNull(locator.getProfile());
    }

    @Test
    public void failoverPointerGivesTheFirstWorkingDirectoryAndResetsWhenAllAreDown() throws Exception {
        ClusterProfileLocator locator = read("LDAPURL \"ldap://a:1,ldap://b:2,ldap://c:3\"\n");
        // Trace: all three start working, so the answer is 0; with 0 and 1 marked down it is 2.
        assertEquals(0, locator.getFirstWorkingDirectory());
        locator.setDirectoryState(0, false);
        locator.setDirectoryState(1, false);
        assertEquals(2, locator.getFirstWorkingDirectory());
        locator.setDirectoryState(2, false);
        // With all three down the answer is 0, and the next step shows the states were reset:
        // marking 0 down again makes 1 the first working index.
        assertEquals(0, locator.getFirstWorkingDirectory());
        locator.setDirectoryState(0, false);
        assertEquals(1, locator.getFirstWorkingDirectory());
    }
}
