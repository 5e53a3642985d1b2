/*
 * Saves a ConfigProfileLocatorBean through one ConfigProfileLocator and reads it back through a
 * second instance, checking that all six fields return unchanged, including a comma-joined URL
 * list and an apps base that itself contains a comma.
 */
package com.cisco.repository.ldap.cluster;

import static org.junit.Assert.assertEquals;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class ConfigProfileLocatorTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void savedLocationIsReadBack() throws Exception {
        // The argument order is server type, URLs, identity, credentials, apps base and profile,
        // which the getter checks below follow one for one.
        ConfigProfileLocatorBean bean = new ConfigProfileLocatorBean("dcl", Directory.url() + "," + Directory.url(),
            Directory.MANAGER, "0a0b", "ou=CCN Apps, " + Directory.BASE, "profile9");
        new ConfigProfileLocator().saveConfigProfileLocation(bean);

        ConfigProfileLocatorBean read = new ConfigProfileLocator().getConfigProfileLocation();
        assertEquals("dcl", read.getDirectoryServer());
        assertEquals(Directory.url() + "," + Directory.url(), read.getLDAPURLs());
        assertEquals(Directory.MANAGER, read.getLDAPIdentity());
        assertEquals("0a0b", read.getLDAPCredentials());
        assertEquals("ou=CCN Apps, " + Directory.BASE, read.getCCNAppsBase());
        assertEquals("profile9", read.getCCNAppsProfile());
    }
}
