/*
 * Runs each command-line tool of the cluster package through Directory.run, which returns the
 * tool's printed output as a string that each test searches for expected lines. Some tools also
 * write values on every run, so a test runs a tool twice and finds, in the second output, the
 * values the first run wrote. The order of runs inside a test therefore matters. Label text, tabs,
 * spaces and the trailing newline in each expected string must match the printed output exactly.
 */
package com.cisco.repository.ldap.cluster;

import static com.cisco.Directory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.Directory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

/**
 * Each command-line tool of the cluster profile, run from its main against the started directory.
 */
public class ClusterToolsTest {

    @Rule
    public Directory directory = new Directory();

    @Test
    public void clusterProfileLocatorPrintsTheSettingsOfCcndirIni() throws Exception {
        String out = run(ClusterProfileLocator.class);
        // Labels are padded with tabs before the colon, three for "URL Base" and four for
        // "Profile", and each expected line must carry the same count.
        assertTrue(out, out.contains("URL Base\t\t\t:" + Directory.url() + "\n"));
        assertTrue(out, out.contains("URL Base Pointer\t:ldap://127.0.0.1:" + Directory.port() + "\n"));
        assertTrue(out, out.contains("LDAP Credent\t\t:" + Directory.PASSWORD + "\n"));
        assertTrue(out, out.contains("Profile\t\t\t\t:cluster1\n"));
    }

    @Test
    public void clusterProfileUtilitySetsAndReadsFlagsAndDirectoryInfo() throws Exception {
        // The runs with 1 and with 2 (the latter taking an extra "1" before the flag) each print
        // back the flag they were given; the run with 3 takes no value and prints the flag left by
        // the run with 2, so these three calls must stay in this order.
        assertTrue(run(ClusterProfileUtility.class, "1", "done").contains("Cluster Setup Flag:done\n"));
        assertTrue(run(ClusterProfileUtility.class, "2", "1", "node-done").contains("Cluster Setup Flag:node-done\n"));
        assertTrue(run(ClusterProfileUtility.class, "3").contains("Cluster Setup Flag:node-done\n"));
        // Option 4 is run only for its effect, and its output is not checked; option 5 then prints
        // stored entries as "Key:..., value:..." lines, among them the manager password and a
        // comma-joined list of two URLs.
        run(ClusterProfileUtility.class, "4");
        String out = run(ClusterProfileUtility.class, "5");
        assertTrue(out, out.contains("Key:MGRPW, value:PASSWORD_PLACEHOLDER\n"));
        assertTrue(out, out.contains("Key:LDAPURL, value:ldap://node1.example:8404,ldap://node2.example:8404\n"));
    }

    @Test
    public void clusterSpecificInfoPrintsAndWithAnArgumentSetsArchiveValues() throws Exception {
        // Run with an argument, the tool prints the archive ID it found (archive1) and writes new
        // archive values, which the following run without arguments prints.
        String out = run(ClusterSpecificInfo.class, "set");
        assertTrue(out, out.contains("*** archiveID= archive1\n"));
        out = run(ClusterSpecificInfo.class);
        assertTrue(out, out.contains("*** archiveID= SetByBARS1\n"));
        assertTrue(out, out.contains("*** archiveTimestamp= SetByBARS4\n"));
    }

    @Test
    public void clusterWideInstallInfoPrintsAndSetsTheClusterValues() throws Exception {
        // Both runs have no arguments, yet the second prints newOne and newEight where the first
        // printed G711 and 2000, so each run both prints and overwrites the cluster values.
        String out = run(ClusterWideInstallInfo.class);
        assertTrue(out, out.contains("*** codec= G711\n"));
        assertTrue(out, out.contains("***** Node DBVersion= 2000\n"));
        out = run(ClusterWideInstallInfo.class);
        assertTrue(out, out.contains("*** codec= newOne\n"));
        assertTrue(out, out.contains("*** DBVersion= newEight\n"));
    }

    @Test
    public void clusterWideLockInfoPrintsAndSetsTheLockFields() throws Exception {
        // The expected lockOwner line is "= " followed directly by the newline, so the owner
        // starts empty; the second run shows the applicant and timestamp the first run wrote.
        String out = run(ClusterWideLockInfo.class);
        assertTrue(out, out.contains("*** lockOwner= \n"));
        out = run(ClusterWideLockInfo.class);
        assertTrue(out, out.contains("*** lockApplicant= MyTest\n"));
        assertTrue(out, out.contains("*** lockUserTimestamp= newSix\n"));
    }

    @Test
    public void componentSpecificInfoPrintsAndSetsTheDatastoreComponent() throws Exception {
        String out = run(ComponentSpecificInfo.class);
        // The closing bracket in the expected text places the component name at the end of the
        // printed component, so a longer name would not match.
        assertTrue(out, out.contains("componentName: CRS Config Datastore]"));
        assertTrue(out, out.contains("*** instancename= node1\n"));
        out = run(ComponentSpecificInfo.class);
        assertTrue(out, out.contains("*** instancename= newThree\n"));
        assertTrue(out, out.contains("*** rootDirectory= newSix\n"));
    }

    @Test
    public void nodeSpecificInstallInfoPrintsTheNodeAndWithAnArgumentSetsIt() throws Exception {
        // Here the new codec appears only after the run with the "set" argument, whose output is
        // not checked.
        String out = run(NodeSpecificInstallInfo.class);
        assertTrue(out, out.contains("*** ComputerName= node1\n"));
        assertTrue(out, out.contains("componentName: CRS Engine]"));
        assertTrue(out, out.contains("*** codec= G711\n"));
        run(NodeSpecificInstallInfo.class, "set");
        out = run(NodeSpecificInstallInfo.class);
        assertTrue(out, out.contains("*** codec= newOne\n"));
    }

    @Test
    public void nodeConfigurationUtilListsEnabledEnginesAndTheRmiPort() throws Exception {
        // Argument 0 prints the local node with RMI port 1099; argument 1 must print the expected
        // node line exactly twice. Splitting with limit -1 keeps trailing empty pieces, so the
        // piece count minus one is the number of matches: "xAyAz" split on "A" gives 3 pieces, so
        // 2 matches.
        String out = run(NodeConfigurationUtil.class, "0");
        assertTrue(out, out.contains("Node IPAddress =127.0.0.1\n"));
        assertTrue(out, out.contains("TCP port=1099\n"));
        out = run(NodeConfigurationUtil.class, "1");
        assertEquals(out, 2, out.split("Node IPAddress =testnode.example\n", -1).length - 1);
    }

    @Test
    public void archiveIdInfoListsThePropertiesOfAnExistingId() throws Exception {
        // A missing ID makes the tool report an error as well as "It does not exist", so
        // runAllowingErrors is used for archive9.
        String out = run(ArchiveIdInfo.class, "archive1");
        assertTrue(out, out.contains("It exists\n"));
        assertTrue(out, out.contains("archive.path=/var/archive\n"));
        out = Directory.runAllowingErrors(ArchiveIdInfo.class, "archive9");
        assertTrue(out, out.contains("It does not exist\n"));
        assertTrue(out, out.contains("Archive id = archive9 not found!"));
    }

    @Test
    public void clusterPropertyFilesStoresAndReadsBackFiles() throws Exception {
        // Option 1 stores a file given by absolute path, option 2 prints it by bare name as a map
        // whose entry order is not fixed (hence both orders are accepted), and option 3 prints the
        // stored text line by line.
        File file = new File(Directory.WORK, "wf.properties");
        Files.write(file.toPath(), "alpha=1\nbeta=two\n".getBytes("UTF-8"));
        run(ClusterPropertyFiles.class, "1", file.getAbsolutePath());
        String out = run(ClusterPropertyFiles.class, "2", "wf.properties");
        assertTrue(out, out.contains("{beta=two, alpha=1}") || out.contains("{alpha=1, beta=two}"));
        out = run(ClusterPropertyFiles.class, "3", "wf.properties");
        assertTrue(out, out.contains("alpha=1\nbeta=two\n"));

        File dir = new File(Directory.WORK, "props");
        dir.mkdir();
        String[] names = {"system", "application.MIVR", "application.MEDT", "application.MADM", "application.MCVD"};
        for (String name : names) {
            Files.write(new File(dir, name + ".properties").toPath(), ("file=" + name).getBytes("UTF-8"));
        }
        // Option 4 stores every file of the given directory; each of the five names is then read
        // back separately by its bare file name.
        run(ClusterPropertyFiles.class, "4", dir.getAbsolutePath());
        for (String name : names) {
            assertTrue(run(ClusterPropertyFiles.class, "2", name + ".properties").contains("{file=" + name + "}"));
        }
    }
}
