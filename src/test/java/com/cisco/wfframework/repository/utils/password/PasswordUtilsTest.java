/*
 * Runs PasswordUtils' main through Directory.run to encrypt a sample password and then decrypt the
 * result. The test expects 22 lowercase hex digits in between and the original text followed by a
 * newline at the end.
 */
package com.cisco.wfframework.repository.utils.password;

import static com.cisco.Directory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void encryptThenDecryptGivesThePasswordBack() throws Exception {
        String encrypted = run(PasswordUtils.class, "encrypt", "s3cret pass").trim();
        assertTrue(encrypted, encrypted.matches("[0-9a-f]{22}"));
        assertEquals("s3cret pass\n", run(PasswordUtils.class, "decrypt", encrypted));
    }
}
