/*
 * Tests ZipUtils in two modes. zipDirectory names entries relative to the source folder and can
 * skip given files and put everything under a prefix folder. zipWorkflow reads stored objects from
 * a workflow profile and writes each one's Java-serialized bytes as an entry under a folder joined
 * with a backslash. The entries helper loads a zip into a TreeMap, so key lists compare in sorted
 * order.
 */
package com.cisco.repository.ldap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cisco.Directory;
import com.cisco.wfframework.repository.object.LDAPBackedupObjectRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;

public class ZipUtilsTest {

    private static final String APPS = "ou=CCN Apps, " + Directory.BASE;

    @Rule
    public Directory directory = new Directory();

    /**
     * A TreeMap sorts the entry names, which makes the printed key set predictable; the zip is
     * closed once every entry has been read.
     */
    private static Map<String, byte[]> entries(File zip) throws Exception {
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        ZipFile file = new ZipFile(zip);
        for (ZipEntry entry : java.util.Collections.list(file.entries())) {
            entries.put(entry.getName(), file.getInputStream(entry).readAllBytes());
        }
        file.close();
        return entries;
    }

    @Test
    public void directoryIsZippedWithRelativeNamesLessTheExcludedFiles() throws Exception {
        File dir = Files.createTempDirectory("tree").toFile().getCanonicalFile();
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(dir, "sub/b.txt").toPath(), "b".getBytes());
        // The same zip path is reused for every call, and each assertion sees only the latest
        // entries, so each call replaces the zip's contents.
        File zip = File.createTempFile("tree", ".zip");

        new ZipUtils().zipDirectory(dir.getPath(), zip.getPath());
        // The source folder itself becomes an entry with an empty name, and folders end in '/', so
        // "sub/" precedes "sub/b.txt".
        assertEquals("[, a.txt, sub/, sub/b.txt]", entries(zip).keySet().toString());
        // A source path ending in "/sub/" makes names relative to sub, giving only the root entry
        // and "b.txt".
        new ZipUtils().zipDirectory(dir.getPath() + "/sub/", zip.getPath());
        assertEquals("[, b.txt]", entries(zip).keySet().toString());
        // a.txt is excluded by its full path, and the "app" prefix puts every remaining entry
        // under "app/", the root entry included.
        new ZipUtils().zipDirectory(dir.getPath(), zip.getPath(), new String[] {new File(dir, "a.txt").getPath()}, "app");
        assertEquals("[app/, app/sub/, app/sub/b.txt]", entries(zip).keySet().toString());
    }

    @Test
    public void workflowZipsHoldTheStoredObjectsLessTheBuiltInOnes() throws Exception {
        // The server URL is wrapped in angle brackets and followed by the DN of the workflow
        // profile.
        LDAPBackedupObjectRepository repository = new LDAPBackedupObjectRepository(
            "<" + Directory.url() + ">/ou=profile1, ou=workflows, " + APPS, 1, Directory.MANAGER, Directory.PASSWORD);
        repository.saveObject("main.aef", "script");
        // aa.aef is stored but missing from the zip below, so it is left out as a built-in object.
        repository.saveObject("aa.aef", "built in");
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        // The expected entry bytes are the Java serialization of the stored string, not its text.
        new ObjectOutputStream(serialized).writeObject("script");

        File zip = File.createTempFile("workflows", ".zip");
        new ZipUtils().zipWorkflow(Directory.url(), "profile1", APPS, Directory.MANAGER, Directory.PASSWORD, 1, zip.getPath(), "flows");
        // Entry names join folder and object name with a backslash, written "\\" in the Java
        // string.
        assertEquals("[flows\\main.aef]", entries(zip).keySet().toString());
        assertArrayEquals(serialized.toByteArray(), entries(zip).get("flows\\main.aef"));

        // The one-argument forms write the folder "default"; zipWorkflow3x is called after the zip
        // is deleted and still produces the same entries.
        new ZipUtils().zipWorkflow(zip.getPath());
        assertEquals("[default\\main.aef]", entries(zip).keySet().toString());
        zip.delete();
        new ZipUtils().zipWorkflow3x(zip.getPath());
        assertEquals("[default\\main.aef]", entries(zip).keySet().toString());
    }
}
