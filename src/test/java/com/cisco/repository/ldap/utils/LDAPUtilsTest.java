/*
 * Covers two static helpers: the slash escaping of OUNameHandler for single names and arrays, and
 * the mapping in LDAPUtils.handleException from JNDI naming exceptions to repository exceptions.
 * The mapped helper calls handleException, requires it to throw, checks the exact class of the
 * thrown exception and returns it so callers can check its root cause or message.
 */
package com.cisco.repository.ldap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.InvalidProviderException;
import com.cisco.repository.ldap.NameSyntaxUnsupportedException;
import com.cisco.repository.ldap.NoSuchObjectException;
import com.cisco.repository.ldap.ObjectAlreadyExistException;
import com.cisco.repository.ldap.ProviderUnavailableException;
import com.cisco.repository.ldap.SecurityException;

import java.net.ConnectException;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SchemaViolationException;

import org.junit.Test;

public class LDAPUtilsTest {

    @Test
    public void slashesInNamesAreEncodedAndDecoded() {
        // Each '/' becomes "%2F" and decoding reverses it; a name without slashes passes through
        // unchanged, and the array forms convert element by element in order.
        assertEquals("a%2Fb%2Fc", OUNameHandler.encode("a/b/c"));
        assertEquals("plain", OUNameHandler.encode("plain"));
        assertEquals("a/b/c", OUNameHandler.decode("a%2Fb%2Fc"));
        assertArrayEquals(new String[] {"%2Fx", "y"}, OUNameHandler.encode(new String[] {"/x", "y"}));
        assertArrayEquals(new String[] {"/x", "y"}, OUNameHandler.decode(new String[] {"%2Fx", "y"}));
        // A null name is rejected with IllegalArgumentException, not passed through.
        try {
            OUNameHandler.encode((String) null);
            fail("encoded null");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void namingErrorsMapToRepositoryExceptions() {
        // The ConnectException is set as root cause of the communication failure, and the mapped
        // ProviderUnavailableException must keep that same object as its root cause.
        CommunicationException down = new CommunicationException("down");
        ConnectException refused = new ConnectException("refused");
        down.setRootCause(refused);
        assertSame(refused, mapped(down, ProviderUnavailableException.class).getRootCause());
        mapped(new NameNotFoundException(), NoSuchObjectException.class);
        mapped(new NameAlreadyBoundException(), ObjectAlreadyExistException.class);
        mapped(new InvalidNameException(), NameSyntaxUnsupportedException.class);
        mapped(new AuthenticationException(), SecurityException.class);
        mapped(new ConfigurationException(), InvalidProviderException.class);
        // Schema violations and plain NamingException both map to the base RepositoryException,
        // and only their messages tell them apart.
        assertEquals("Schema Problem - input incorrect?", mapped(new SchemaViolationException(), RepositoryException.class).getMessage());
        assertEquals("Unhandled exception", mapped(new NamingException(), RepositoryException.class).getMessage());
    }

    /**
     * assertSame on the class means a subclass of the expected type fails the check; a normal
     * return is turned into an AssertionError, so every input passed here must make
     * handleException throw.
     */
    private static RepositoryException mapped(NamingException e, Class<?> expected) {
        try {
            LDAPUtils.handleException(e);
        } catch (RepositoryException re) {
            assertSame(expected, re.getClass());
            return re;
        }
        throw new AssertionError("handleException returned");
    }
}
