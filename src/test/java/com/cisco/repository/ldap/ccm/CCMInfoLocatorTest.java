/*
 * Checks the CCM info location that CCMInfoLocator saves and reads. One test runs the tool's main
 * in a separate JVM, and the other two use the locator and its bean directly in this JVM. The last
 * test checks that a locator built from a shorter URL list resolves its URL within that list.
 */
package com.cisco.repository.ldap.ccm;

import static com.cisco.Directory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;

import org.junit.Rule;
import org.junit.Test;

public class CCMInfoLocatorTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void savedInfoLocationIsPrintedWithItsPassword() throws Exception {
        // The tool runs with argument "1" before the run with "2". The second run's output must
        // contain the URL base, credentials and base context lines, each ending in a newline.
        run(CCMInfoLocator.class, "1");
        String out = run(CCMInfoLocator.class, "2");
        assertTrue(out, out.contains("URLBase:ldap://ldap-host.example:8404\n"));
        assertTrue(out, out.contains("Password:changeit\n"));
        assertTrue(out, out.contains("LDAPBaseContext:o=corp.example\n"));
    }

    @Test
    public void aPasswordSetOnTheBeanIsReadBackAsSet() throws Exception {
        CCMInfoLocatorBean bean = new CCMInfoLocatorBean();
        bean.setLDAPURLs(Directory.url());
        bean.setLDAPCredentials("s3cret");
        new CCMInfoLocator().saveCCMInfoLocation(bean);
        assertEquals("s3cret", new CCMInfoLocator().getCCMInfoLocation().getLDAPCredentials());
    }

    @Test
    public void aLocatorWithFewerUrlsStaysWithinItsOwnList() throws Exception {
        new CCMInfoLocator().saveCCMInfoLocation(new CCMInfoLocatorBean("dcl", "ldap://a.example:1,ldap://b.example:2",
            Directory.MANAGER, Directory.PASSWORD, null, null, null, null, null, Directory.BASE));
        // two is built while the saved location lists two URLs, and one is built after a single
        // URL has been saved.
        CCMInfoLocator two = new CCMInfoLocator();
        new CCMInfoLocator().saveCCMInfoLocation(new CCMInfoLocatorBean("dcl", "ldap://c.example:3",
            Directory.MANAGER, Directory.PASSWORD, null, null, null, null, null, Directory.BASE));
        CCMInfoLocator one = new CCMInfoLocator();
        // Moving two's pointer to its second URL must not push one outside its one-entry list. The
        // finally step moves the pointer back to 0 so the moved state does not carry into later
        // code in this JVM.
        two.moveCurrentURLPointer(1);
        try {
            assertEquals("ldap://c.example:3", one.getURLBase());
        } finally {
            two.moveCurrentURLPointer(0);
        }
    }
}
