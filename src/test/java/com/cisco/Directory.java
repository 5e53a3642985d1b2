package com.cisco;

import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * The in-memory directory the tests run against: one server on a free localhost port for the whole
 * test run, loaded before each test with the shipped starting data. The shipped ccndir.ini, pointed
 * at that port, is handed to ClusterProfileLocator and put where a tool started in the working
 * directory {@link #WORK} reads it.
 */
public class Directory extends ExternalResource {

    public static final String BASE = "o=corp.example";
    public static final String MANAGER = "cn=Directory Manager";
    public static final String PASSWORD = "secret";
    /**
     * The port written into the shipped ldif and ini; it is replaced by the port the server
     * actually listens on.
     */
    private static final String SHIPPED_PORT = ":10389";

    private static final File CONFIG = new File(System.getProperty("basedir", "."), "src/main/config");
    private static InMemoryDirectoryServer server;

    /** The working directory of the tests and of the tools that {@link #run} starts. */
    public static File WORK;

    @Override
    protected void before() throws Exception {
        // The server is static, so it starts once per JVM and is reused; only its data is reloaded
        // for each test.
        if (server == null) {
            InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
            // A null schema turns off schema checking, so the shipped entries need no matching
            // schema definitions.
            cfg.setSchema(null);
            cfg.addAdditionalBindCredentials(MANAGER, PASSWORD);
            server = new InMemoryDirectoryServer(cfg);
            server.startListening();
            // The JVM's working directory, so tools started by run see the files written here.
            WORK = new File(System.getProperty("user.dir"));
        }
        List<Entry> entries = new ArrayList<Entry>();
        LDIFReader reader = new LDIFReader(new File(CONFIG, "directory.ldif"));
        for (Entry e = reader.readEntry(); e != null; e = reader.readEntry()) {
            for (Attribute a : e.getAttributes()) {
                if (a.getValue().contains(SHIPPED_PORT)) {
                    e.setAttribute(a.getName(), a.getValue().replace(SHIPPED_PORT, ":" + port()));
                }
            }
            entries.add(e);
        }
        reader.close();
        // Clearing before adding makes every test start from the shipped data, whatever the
        // previous test changed.
        server.clear();
        server.addEntries(entries);

        // The locator is pointed at this file explicitly, and tools running in WORK find it under
        // the same name.
        File ini = new File(WORK, "c:\\winnt\\system32\\ccn\\ccndir.ini");
        String text = new String(Files.readAllBytes(new File(CONFIG, "ccndir.ini").toPath()), "UTF-8");
        Files.write(ini.toPath(), text.replace(SHIPPED_PORT, ":" + port()).getBytes("UTF-8"));
        ClusterProfileLocator.setCcndirFile(ini.getPath());
    }

    /**
     * Valid only after before has started the server; before that, server is null.
     */
    public static int port() {
        return server.getListenPort();
    }

    public static String url() {
        return "ldap://localhost:" + port();
    }

    public static LDAPConnection connection() throws Exception {
        return server.getConnection();
    }

    /**
     * Runs a command-line tool's main in its own JVM in {@link #WORK} and returns what it printed;
     * fails when it printed a stack trace, unless that is allowed.
     */
    public static String run(Class<?> tool, String... args) throws Exception {
        String out = runAllowingErrors(tool, args);
        // Frame lines of a printed stack trace start with a tab and "at ".
        if (out.contains("\tat ")) {
            throw new AssertionError(tool.getSimpleName() + " printed a stack trace:\n" + out);
        }
        return out;
    }

    public static String runAllowingErrors(Class<?> tool, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        // The child gets the same classpath, so it sees both the main and the test classes.
        command.add(System.getProperty("java.class.path"));
        command.add(tool.getName());
        for (String arg : args) {
            command.add(arg);
        }
        // stderr is merged into stdout so that stack traces reach the check in run.
        ProcessBuilder builder = new ProcessBuilder(command).directory(WORK).redirectErrorStream(true);
        builder.environment().remove("windir");
        Process process = builder.start();
        // All output is read before waitFor, so a full pipe cannot block the child.
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        process.waitFor();
        System.out.print(out);
        return out;
    }
}
