package com.cisco.repository.ldap.ccm;

import static com.cisco.Directory.run;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class CCMInfoLocatorTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void savedInfoLocationIsPrintedWithItsPassword() throws Exception {
        run(CCMInfoLocator.class, "1");
        String out = run(CCMInfoLocator.class, "2");
        assertTrue(out, out.contains("URLBase:ldap://ldap-host.example:8404\n"));
        assertTrue(out, out.contains("Password:changeit\n"));
        assertTrue(out, out.contains("LDAPBaseContext:o=corp.example\n"));
    }
}
