package com.cisco;

import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldif.LDIFReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * The in-memory directory the tests run against: one server on a free localhost port for the whole
 * test run, loaded before each test with the shipped starting data, and the shipped ccndir.ini
 * pointed at that port and handed to ClusterProfileLocator.
 */
public class Directory extends ExternalResource {

    public static final String BASE = "o=corp.example";
    public static final String MANAGER = "cn=Directory Manager";
    public static final String PASSWORD = "secret";
    private static final String SHIPPED_PORT = ":10389";

    private static final File CONFIG = new File(System.getProperty("basedir", "."), "src/main/config");
    private static InMemoryDirectoryServer server;

    @Override
    protected void before() throws Exception {
        if (server == null) {
            InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
            cfg.setSchema(null);
            cfg.addAdditionalBindCredentials(MANAGER, PASSWORD);
            server = new InMemoryDirectoryServer(cfg);
            server.startListening();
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
        server.clear();
        server.addEntries(entries);

        File ini = File.createTempFile("ccndir", ".ini");
        ini.deleteOnExit();
        String text = new String(Files.readAllBytes(new File(CONFIG, "ccndir.ini").toPath()), "UTF-8");
        Files.write(ini.toPath(), text.replace(SHIPPED_PORT, ":" + port()).getBytes("UTF-8"));
        ClusterProfileLocator.setCcndirFile(ini.getPath());
    }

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
     * Runs a command-line tool's main and returns what it printed to standard output.
     */
    public static String run(Class<?> tool, String... args) throws Exception {
        Method main = tool.getMethod("main", String[].class);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.invoke(null, (Object) args);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        out.print(printed);
        return printed;
    }
}
