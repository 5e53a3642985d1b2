/*
 * Checks that TCPPortAccess returns its DEFAULT port until one is saved for the profile, and that
 * a second instance built with the same arguments reads the saved "5100".
 */
package com.cisco.wfframework.repository;

import static org.junit.Assert.assertEquals;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class TCPPortAccessTest {

    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    @Test
    public void portIsTheDefaultUntilOneIsSaved() throws Exception {
        TCPPortAccess access = new TCPPortAccess(Directory.url(), APPS, "profile1", Directory.MANAGER, Directory.PASSWORD);
        assertEquals(TCPPortAccess.DEFAULT, access.getTCPPort());
        access.saveTCPPort("5100");
        assertEquals("5100", new TCPPortAccess(Directory.url(), APPS, "profile1", Directory.MANAGER, Directory.PASSWORD).getTCPPort());
    }
}
