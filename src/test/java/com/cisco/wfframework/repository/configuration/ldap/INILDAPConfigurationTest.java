/*
 * Runs INILDAPConfiguration's main method through Directory.run and checks its captured output for
 * the sample LDAP URL list, applications base and profile that main saves and then reads back.
 */
package com.cisco.wfframework.repository.configuration.ldap;

import static com.cisco.Directory.run;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class INILDAPConfigurationTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void mainSavesItsSampleLocationAndReadsItBack() throws Exception {
        String out = run(INILDAPConfiguration.class);
        assertTrue(out, out.contains("LDAPURL:ldap://host1.example:8404,ldap://host2.example:8404\n"));
        assertTrue(out, out.contains("AppsBase:ou=CCN Apps, o=example.com\n"));
        assertTrue(out, out.contains("AppsProfile:sample_cfg_profile\n"));
    }
}
