/*
 * Static helpers for the LDAP repository code. One maps a configuration class name to the
 * multi-valued attribute name that stores it. One turns any JNDI NamingException into a repository
 * exception chosen by its type. Two close a DirContext or NamingEnumeration without letting a
 * failure escape. The methods keep no state and do not call one another, and the exception mapper
 * throws on every path, so code after a call to it is never reached normally.
 */
package com.cisco.repository.ldap.utils;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.InvalidProviderException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.repository.ldap.NameSyntaxUnsupportedException;
import com.cisco.repository.ldap.NoSuchObjectException;
import com.cisco.repository.ldap.ObjectAlreadyExistException;
import com.cisco.repository.ldap.ProviderUnavailableException;

import java.io.PrintStream;
import java.net.MalformedURLException;

import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.NoInitialContextException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;

/** LDAPUtils is a class that holds static method and info related
 *   to various LDAP operations
 */

public class LDAPUtils implements  LDAPConstants {

    /** Strings used for conversion from CLASS names to
     *   TYPE names.
     */
    private static final String MATCH_PATTERN = "ConfigInfo",
                                ATTNAME_PREFIX = "ciscoCCNat",
                                ATTNAME_SUFFIX = "ValueMulti";

    // converts a ConfigObject class to Type
    public static String clazzToTypeName( String clazzName ) {
      // The blob object class is matched ignoring case and maps straight to its own attribute
      // constant, bypassing the pattern rule below; a null name fails here with
      // NullPointerException.
      if ( clazzName.equalsIgnoreCase( OC_BLOB ) ) {
          return AT_BLOB;
      }
      else {
          int index;
          // The pattern search is case-sensitive and uses the first occurrence; a name without
          // "ConfigInfo" yields null, so callers must check the result.
          if ( ( index = clazzName.indexOf( MATCH_PATTERN ) ) == -1 )
              return null;

          // Text before the pattern is dropped: for "MyConfigInfoX" the index is 2, the substring
          // is "ConfigInfoX", and the result is "ciscoCCNatConfigInfoXValueMulti".
          return ATTNAME_PREFIX + clazzName.substring( index ) + ATTNAME_SUFFIX ;
      }
    }

    /**
     *  Generic exception handler for exceptions coming from
     *  a JNDI - LDAP Directory. Identifies the exception in the
     *  exception heirachy and throws the matching RepositoryException.
     */
    public static void handleException( NamingException excpt ) throws RepositoryException {

        // The trace goes to standard error before any mapping, so each failure is logged even if
        // the caller later swallows the thrown exception.
        excpt.printStackTrace( new PrintStream( System.err ) );

        // Categorize the Exception thrown.
        if ( excpt instanceof ContextNotEmptyException ||
             excpt instanceof InterruptedNamingException ||
             excpt instanceof InvalidAttributeIdentifierException ||
             excpt instanceof InvalidAttributesException ||
             excpt instanceof InvalidAttributeValueException ||
             excpt instanceof InvalidSearchControlsException ||
             excpt instanceof InvalidSearchFilterException ) {
              // The groups are tested in order and the first match wins, so an exception type is
              // mapped by the earliest group that lists it or one of its supertypes.
              throw new RepositoryException( "Internal Error", excpt );
        }
        else if ( excpt instanceof AttributeInUseException ||
                  excpt instanceof AttributeModificationException ||
                  excpt instanceof NoSuchAttributeException ||
                  excpt instanceof SchemaViolationException ) {
              throw new RepositoryException( "Schema Problem - input incorrect?", excpt );
        }
        else if ( excpt instanceof LimitExceededException ||
                  excpt instanceof LinkException ||
                  excpt instanceof NotContextException ||
                  excpt instanceof OperationNotSupportedException ||
                  excpt instanceof PartialResultException ||
                  excpt instanceof ReferralException ) {
              throw new RepositoryException( "Internal Error - Unimplemented", excpt );
        }
        else if ( excpt instanceof CannotProceedException ||
                  excpt instanceof ConfigurationException ||
                  excpt instanceof NoInitialContextException ||
                  ( excpt.getRootCause() instanceof MalformedURLException ) ) {
              // The root-cause test lets a wrapped MalformedURLException count as a bad provider
              // even when the outer exception is of another type, as long as no earlier group
              // matched it.
              throw new InvalidProviderException( "", excpt );
        }
        else if ( excpt instanceof CommunicationException ||
                  excpt instanceof InsufficientResourcesException ||
                  excpt instanceof ServiceUnavailableException ) {
              // Communication, resource and service-unavailable failures are reported separately
              // from configuration faults, so callers can treat them apart.
              throw new ProviderUnavailableException( "", excpt );
        }
        else if ( excpt instanceof InvalidNameException ) {
              throw new NameSyntaxUnsupportedException( "", excpt );
        }
        else if ( excpt instanceof NameNotFoundException ) {
              throw new NoSuchObjectException( "", excpt );
        }
        else if ( excpt instanceof NamingSecurityException ) {
              // The name is fully qualified so it cannot resolve to java.lang.SecurityException.
              throw new com.cisco.repository.ldap.SecurityException( "", excpt );
        }
        else if ( excpt instanceof NameAlreadyBoundException ) {
            throw new ObjectAlreadyExistException( "Object already exist", excpt );
        }
        else {
              // Any NamingException not matched above, including the base class itself, falls
              // through to this generic wrapper.
              throw new RepositoryException( "Unhandled exception", excpt );
        }
    }

    /** Closes the context if not null, reporting any failure.
     */
    public static void closeContext( DirContext context ) {
      try {
             // A null context is skipped, so a finally block can call this even when opening the
             // context failed.
             if (context != null)
                 context.close();
      }
      catch( NamingException e ) {
             // A close failure is printed to standard output and swallowed rather than rethrown,
             // so it cannot replace an exception already propagating.
             System.out.println( "Exception thrown on closeContext() - " + e.getMessage() );
      }
    }

    /** Closes the enumeration if not null, reporting any failure.
     */
    public static void closeNameEnum( NamingEnumeration name ) {
      try {
          // Null is accepted here for the same reason, so cleanup code needs no check of its own.
          if (name != null)
              name.close();
      }
      catch( NamingException e ) {
             // As with contexts, the failure is only printed and the caller continues.
             System.out.println( "Exception thrown on closeNameEnum() - " + e.getMessage() );
      }
    }

}
