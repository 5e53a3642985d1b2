/*
 * Tests LDAPEngineConfiguration, which keeps an engine's settings under a profile of the APPS
 * container, and the LDAPEngineConfiguration_3x variant. The engine helper builds an instance on
 * the APPS URL and selects a profile. Tests then call load, the setters and save, and load again
 * on a fresh instance to see which values persisted. Historical reporting values come from a
 * wfengine.properties file. The plain class reads it from the working directory, while the 3x
 * class reads it from the directory named by the INSTALL_PATH system property and writes changes
 * back there.
 */
package com.cisco.wfframework.repository.configuration.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.Directory;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.repository.ldap.utils.LDAPInfo;
import com.cisco.wfframework.repository.NoSuchObjectException;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;

public class LDAPEngineConfigurationTest {

    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;
    /**
     * Name of the system property the test sets to a temporary directory; the last test checks
     * that LDAPEngineConfiguration_3x.getInstallPath returns its value.
     */
    private static final String INSTALL_PATH =
        "HKEY_LOCAL_MACHINE\\Software\\Cisco Systems\\Application 2.0\\1.0\\InstallPath";

    @Rule
    public Directory directory = new Directory();

    /**
     * Builds an engine configuration on the APPS container and selects the given profile, which
     * may be null when the caller picks one later.
     */
    private static LDAPEngineConfiguration engine(String profile) throws Exception {
        LDAPEngineConfiguration engine = new LDAPEngineConfiguration(Directory.url() + "/" + APPS, Directory.MANAGER, Directory.PASSWORD);
        engine.setProfile(profile);
        return engine;
    }

    @Test
    public void withNoStoredEntryLoadGivesTheDefaults() throws Exception {
        LDAPEngineConfiguration engine = engine(null);
        engine.createProfile("profile5");
        assertEquals(new TreeSet<String>(Arrays.asList("profile1", "profile5")), new TreeSet<String>(Arrays.asList(engine.listProfiles())));
        engine.setProfile("profile5");
        // For a new profile with no stored engine entry, load still returns true and leaves the
        // default values that the assertions below list.
        assertTrue(engine.load());
        assertEquals(1099, engine.getRMIPort());
        assertTrue(engine.getRMIRegistry());
        assertEquals(1000, engine.getMaxSteps());
        assertEquals(40, engine.getMaxAdditionalTasks());
        assertTrue(engine.getDebug());
        assertEquals("", engine.getHostname());
    }

    @Test
    public void settingsSurviveSaveAndAFreshLoad() throws Exception {
        LDAPEngineConfiguration engine = engine("profile1");
        engine.load();
        engine.setRMIPort(2001);
        engine.setRMIRegistry(false);
        engine.setMaxSteps(500);
        engine.setMaxTasks(20);
        engine.setDebug(false);
        engine.setHostname("engine.example");
        engine.setWFRepositoryURL("ldap://repository.example/ou=p");
        engine.setWFRepositoryIdentity("cn=engine");
        engine.setWFRepositoryCredentials("pw");
        engine.setWFRepositoryServerType(LDAPConstants.DS_NETSCAPE_4);
        // save returns true on success; the values are then checked through a separate instance,
        // so they must come from the directory and not from memory.
        assertTrue(engine.save());

        LDAPEngineConfiguration read = engine("profile1");
        read.load();
        assertEquals(2001, read.getRMIPort());
        assertFalse(read.getRMIRegistry());
        assertEquals(500, read.getMaxSteps());
        // setMaxTasks(20) reads back through getAdditionalTasks, while getMaxAdditionalTasks
        // reports 60 after the reload rather than the default 40 or the 20 that was set.
        assertEquals(20, read.getAdditionalTasks());
        assertEquals(60, read.getMaxAdditionalTasks());
        assertFalse(read.getDebug());
        assertEquals("engine.example", read.getHostname());
        // The repository values set before the save come back only through the ...Old getters.
        assertEquals("ldap://repository.example/ou=p", read.getWFRepositoryURLOld());
        assertEquals("cn=engine", read.getWFRepositoryIdentityOld());
        assertEquals("pw", read.getWFRepositoryCredentialsOld());
        assertEquals(LDAPConstants.DS_NETSCAPE_4, read.getWFRepositoryServerTypeOld());
        // the current repository values come from the configuration profile location
        String urls = Directory.url() + "," + "ldap://127.0.0.1:" + Directory.port();
        assertEquals("<" + urls + ">/ou=profile1, ou=workflows, " + APPS, read.getWFRepositoryURL());
        assertEquals(Directory.MANAGER, read.getWFRepositoryIdentity());
        assertEquals(Directory.PASSWORD, read.getWFRepositoryCredentials());
    }

    @Test
    public void historicalReportingValuesComeFromWfengineProperties() throws Exception {
        // No wfengine.properties file exists yet, so these are the built-in reporting defaults.
        LDAPEngineConfiguration defaults = engine("profile1");
        defaults.load();
        assertEquals("jdbc:odbc:LocalServer", defaults.getHistURL());
        assertEquals(Integer.valueOf(10), defaults.getHistMaxConnection());
        assertEquals(5, defaults.getHistClientMaxConnection());
        assertTrue(defaults.getHistRepoStatus());
        assertEquals(0, defaults.getHistRepoFilePurging());

        // The file is written in the working directory, where the plain class looks for it, and is
        // deleted in finally so later tests see the defaults again.
        File file = new File("wfengine.properties");
        Files.write(file.toPath(), ("com.cisco.wfframework.HISTORICAL_REPORTING_URL=jdbc:hr\n"
            + "com.cisco.wfframework.HISTORICAL_REPORTING_MAX_CONNECTION=3\n"
            + "com.cisco.wfframework.HISTORICAL_REPORTING_CLIENT_MAX_CONNECTION=-1\n"
            + "com.cisco.wfframework.HISTORICAL_REPORTING=false\n").getBytes("UTF-8"));
        try {
            LDAPEngineConfiguration engine = engine("profile1");
            engine.load();
            assertEquals("jdbc:hr", engine.getHistURL());
            assertEquals(Integer.valueOf(3), engine.getHistMaxConnection());
            // The file's -1 for the client maximum does not replace the default 5, while the other
            // three values from the file do take effect.
            assertEquals(5, engine.getHistClientMaxConnection());
            assertFalse(engine.getHistRepoStatus());
        } finally {
            file.delete();
        }
    }

    @Test
    public void engine3xKeepsItsEntryAndThePropertiesFileOfTheInstallPath() throws Exception {
        // A fresh temporary directory serves as the install path, so the 3x class reads and writes
        // its own properties file there.
        File install = Files.createTempDirectory("install").toFile();
        File file = new File(install, "wfengine.properties");
        Files.write(file.toPath(), "com.cisco.wfframework.HISTORICAL_REPORTING_UID=hr\n".getBytes("UTF-8"));
        // The property must be set before the 3x class is constructed, and it is cleared in
        // finally so no later test inherits it.
        System.setProperty(INSTALL_PATH, install.getPath());
        try {
            assertEquals(install.getPath(), LDAPEngineConfiguration_3x.getInstallPath());
            LDAPEngineConfiguration_3x engine = new LDAPEngineConfiguration_3x(
                new LDAPInfo(Directory.url(), Directory.MANAGER, Directory.PASSWORD, "profile6", APPS));
            engine.createProfile("profile6");
            engine.setProfile("profile6");
            // Plain load throws NoSuchObjectException for a profile with no entry. load(true)
            // instead returns true with the defaults plus the UID taken from the file.
            try {
                engine.load();
                fail("loaded an entry that does not exist");
            } catch (NoSuchObjectException expected) {
            }
            assertTrue(engine.load(true));
            assertEquals(1099, engine.getRMIPort());
            assertEquals("hr", engine.getHistUID());
            assertEquals(0, engine.getHistRepoFilePurging());
            engine.setRMIPort(3001);
            // Unlike the plain class, the 3x class keeps the repository URL and credentials
            // exactly as set, which the reload below checks.
            engine.setWFRepositoryURL("<ldap://localhost:1>/ou=profile6");
            engine.setWFRepositoryCredentials("pw");
            engine.setHistUID("reporting");
            assertTrue(engine.save());

            LDAPEngineConfiguration_3x read = new LDAPEngineConfiguration_3x(Directory.url() + "/" + APPS);
            read.setProfile("profile6");
            assertTrue(read.load());
            assertEquals(3001, read.getRMIPort());
            assertEquals("<ldap://localhost:1>/ou=profile6", read.getWFRepositoryURL());
            assertEquals("pw", read.getWFRepositoryCredentials());
            assertEquals("reporting", read.getHistUID());
            // The save also wrote the changed UID into the properties file in the install path,
            // not just into the directory.
            Properties saved = new Properties();
            saved.load(new FileInputStream(file));
            assertEquals("reporting", saved.getProperty("com.cisco.wfframework.HISTORICAL_REPORTING_UID"));
        } finally {
            System.clearProperty(INSTALL_PATH);
        }
    }
}
