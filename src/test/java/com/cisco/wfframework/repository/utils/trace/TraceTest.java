/*
 * Installs a recording TraceOutput with _Trace_.setDebugOutput, lists profiles over a new
 * LDAPConfigurationRepository connection, then checks that the recorder caught the greeting, the
 * socket factory, connection open and close messages, and the server address. Recorder reports
 * every level as enabled while on is true, so every message kind is produced. Turning it off in
 * finally stops further recording.
 */
package com.cisco.wfframework.repository.utils.trace;

import static org.junit.Assert.assertTrue;

import com.cisco.Directory;
import com.cisco.wfframework.repository.configuration.LDAPConfigurationRepository;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;

public class TraceTest {

    @Rule
    public Directory directory = new Directory();

    /** Records every trace message while on. */
    static class Recorder implements TraceOutput {
        /**
         * Gates both the level checks and the recording, so a single switch silences the recorder.
         */
        boolean on = true;
        StringBuilder messages = new StringBuilder();
        /**
         * Collects whatever is written to the xdebug4 stream; the test only checks that something
         * arrived.
         */
        ByteArrayOutputStream ber = new ByteArrayOutputStream();

        public boolean isDebugEnabled() { return on; }
        public boolean isXdebug1Enabled() { return on; }
        public boolean isXdebug2Enabled() { return on; }
        public boolean isXdebug3Enabled() { return on; }
        public boolean isXdebug4Enabled() { return on; }
        public boolean isXdebug5Enabled() { return on; }
        public void debugMessage(String message) { record(message); }
        public void debugMessage(Throwable throwable) { record(throwable.toString()); }
        public void errorMessage(String message) { record(message); }
        public void errorMessage(String message, Object[] info) { record(message); }
        public void xdebug1Message(String message) { record(message); }
        public void xdebug2Message(String message) { record(message); }
        public void xdebug3Message(String message) { record(message); }
        public void xdebug4Message(String message) { record(message); }
        public void xdebug5Message(String message) { record(message); }
        /**
         * Each call returns a new autoflushing stream, but all of them write into the same ber
         * buffer.
         */
        public PrintStream getXdebug4Stream() { return new PrintStream(ber, true); }

        /**
         * Appends each message on its own line so the assertions can search the combined text.
         */
        private void record(String message) {
            if (on) {
                messages.append(message).append('\n');
            }
        }
    }

    @Test
    public void connectionsAreTracedThroughTheCallersOutput() throws Exception {
        Recorder recorder = new Recorder();
        _Trace_.setDebugOutput(recorder);
        try {
            new LDAPConfigurationRepository(Directory.url() + "/ou=CCN Apps, " + Directory.BASE).listProfiles();
        } finally {
            // Turned off in finally even on failure, so later trace calls are neither reported as
            // enabled nor recorded.
            recorder.on = false;
        }
        String messages = recorder.messages.toString();
        assertTrue(messages.contains("Hello from com.cisco.wfframework.repository.*"));
        assertTrue(messages.contains("enabled monitored socket factory"));
        assertTrue(messages.contains("getLDAPConnection() IN"));
        // In the trace text, the host and port follow a closing bracket and a space.
        assertTrue(messages.contains("] localhost:" + Directory.port()));
        assertTrue(messages.contains("close() IN"));
        assertTrue(recorder.ber.size() > 0);
    }
}
