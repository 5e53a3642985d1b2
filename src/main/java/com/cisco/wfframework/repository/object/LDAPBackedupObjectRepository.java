package com.cisco.wfframework.repository.object;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.InvalidProviderException;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.NameSyntaxUnsupportedException;
import com.cisco.wfframework.repository.NoSuchObjectException;
import com.cisco.wfframework.repository.ProviderUnavailableException;
import com.cisco.wfframework.repository.ReposFailProofOperations;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;
import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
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
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;

/**
 * This is an example implementation of a backup object repository using
 * a pair of LDAP subcontexts.  Note that that the LDAP object implementation
 * classes internally manage the context creation.  We set up the context
 * once, and create two LDAP object repositories for the active and
 * backed up objects.
 *
 */

public class LDAPBackedupObjectRepository extends AbstractBackedupObjectRepository implements LDAPConstants
{
  /**
   * This is the number of search passes in checkSubCtx, each followed by a 100 ms sleep. At most
   * about 100 × 100 ms = 10 s of waiting.
   */
  private static final int NO_RETRY = 100;

  protected static final String activeOu = "active";
  protected static final String backupOu = "backup";

  /**
   * These give the relative name prefixes "ou=active, " and "ou=backup, ". They are inserted into
   * the URL to form the two sub-repositories.
   */
  protected static final String activeSubURL = "ou=" + activeOu + ", ";
  protected static final String backupSubURL = "ou=" + backupOu + ", ";

  protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

  /**
   * This is static but reassigned by every constructor. All instances share the most recently
   * built ReposFailProofOperations.
   */
  private static ReposFailProofOperations reposOps = null;
  private final RepositoryLDAPConfiguration reposLDAP;

  protected Hashtable jndiEnv;
  protected static Hashtable jndiEnvStatic;

  public LDAPBackedupObjectRepository(String hostname, int portNum, String initialContext)
      throws RepositoryException, com.cisco.wfframework.repository.RepositoryException
  {
    this("ldap://" + hostname + ":" + portNum + "/" + initialContext,
                DS_DCL, null, null);
  }

  public LDAPBackedupObjectRepository(String url)
      throws RepositoryException, com.cisco.wfframework.repository.RepositoryException
  {
    this(url, DS_DCL);
  }

  public LDAPBackedupObjectRepository(String url, int dirType)
      throws RepositoryException, com.cisco.wfframework.repository.RepositoryException
  {
    this(url, dirType, null, null);
  }

  public LDAPBackedupObjectRepository(String url, String ident, String credent)
      throws RepositoryException, com.cisco.wfframework.repository.RepositoryException
  {
    this(url, 1, ident, credent);
  }

  public LDAPBackedupObjectRepository(String iurl, int dirType, String ident, String credent)
          throws RepositoryException, com.cisco.wfframework.repository.RepositoryException
  {
    // Build the sub-contexts for the repositories
    //
    String rawURL = iurl;
    _Trace_.println("rawURL in BackedupObjectrepos" + rawURL);
    // The configuration and reposOps must be built before validateSubctx, which uses reposOps for
    // every LDAP call.
    reposLDAP = new RepositoryLDAPConfiguration(rawURL);
    reposOps = new ReposFailProofOperations(reposLDAP);

    // URL construction from raw suffix and wf.props file.
    String url = reposLDAP.getURLBase() + reposLDAP.getRelativeURL();

    _Trace_.println("url in BackedupObjectrepos" + url);
    // The active and backup organizational units must exist before the two LDAPObjectRepository
    // instances are created on top of them.
    validateSubctx(url, ident, credent);

    // The ou prefixes are inserted into the raw iurl, not into the configuration-derived url used
    // for validation.
    StringBuffer activeURL = new StringBuffer (iurl);
    StringBuffer backupURL = new StringBuffer (iurl);

    // Insert the ou prefix right after the last slash of the URL.
    int insertPos = iurl.lastIndexOf("/") + 1;
    activeURL.insert(insertPos, activeSubURL);
    backupURL.insert(insertPos, backupSubURL);

    if (_Trace_.isEnabled())
      {
      _Trace_.println("active url in BackedupObjectrepos" + activeURL);
      _Trace_.println("backup url in BackedupObjectrepos" + backupURL);
      }
    // Both repositories share the same dirType, identity and credentials. They differ only in
    // their ou.
    activeRepos = new LDAPObjectRepository(activeURL.toString(), dirType, ident, credent);
    backupRepos = new LDAPObjectRepository(backupURL.toString(), dirType, ident, credent);
  }

  // Validate the sub-context exists and create them if they do not.
  //
  private void validateSubctx(String url, String ident, String credent)
       throws com.cisco.wfframework.repository.RepositoryException
  {
    // A new environment is built on each call. It is stored in the instance field, and checkSubCtx
    // and createOrgUnitImpl pass it to reposOps.
    jndiEnv = new Hashtable();
    jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

    // The helper method does a lexical escape to
    // prevent spaces from appearing un-escaped in
    // values.
    //
    url = LDAPRepository.trimURLandEscapeSpaces(url);
    jndiEnv.put(Context.PROVIDER_URL, url);

    if (ident != null)
      {
      jndiEnv.put(Context.SECURITY_PRINCIPAL, ident);
      }

    if (credent != null)
      {
      jndiEnv.put(Context.SECURITY_CREDENTIALS, credent);

      // We may need to make this a parameter
      jndiEnv.put(Context.SECURITY_AUTHENTICATION,"simple");
      }

    DirContext ctx = null;
    try
      {
      ctx = reposOps.getLDAPConnection(jndiEnv);

      // There may be a better way to do this, but the LDAP context
      // api is fairly ineffecient.  We also tried making a ad-hoc
      // test for the container, but we seem to get an ambiguity
      // check on the sub-context and error on the create.
      //
      // Maybe we should reverse the order here, creating the container
      // and fetching it on failure.  Whichever direction we take, we
      // also have to handle race-conditions where another context
      // was creating the container at the same time.
      //
      createOrgUnitImpl(ctx, activeOu);
      createOrgUnitImpl(ctx, backupOu);

      } // end try

    catch (NamingException excpt)
      {
      // handleException always throws. The finally block still closes the context first.
      handleException(excpt);
      } // end exception frame for JNDI directoy calls.

    finally
      {
      // This block ensures we cleanup all JNDI resources before any
      // possible exceptions are thrown.
      //
      if (ctx != null)
        {
        try
          {
          ctx.close();
          } // end try
        catch (NamingException excpt)
          {
            if (_Trace_.isEnabled())
              {
              _Trace_.println("Exception thrown on close()");
              _Trace_.println(excpt);
              }
          } // end exception frame for JNDI close()
        } // end ctx.close() for null validation
      } // end finally
          // This runs only when no exception escaped. The static copy is the environment of the
          // most recently validated instance.
          jndiEnvStatic = jndiEnv;
  } // end validateSubctx

  public void setIdentity(String ident)
  {
    ((LDAPObjectRepository)activeRepos).setIdentity(ident);
    ((LDAPObjectRepository)backupRepos).setIdentity(ident);
  }

  public void setCredentials(String credent)
  {
    ((LDAPObjectRepository)activeRepos).setCredentials(credent);
    ((LDAPObjectRepository)backupRepos).setCredentials(credent);
  }

  private void checkSubCtx(DirContext ctx, String baseCtx, String dirName)
          throws NamingException, com.cisco.wfframework.repository.RepositoryException
  {
    // This is a one-level search directly under baseCtx for the ou entry that was just created.
    String searchFilter = "ou=" + dirName;
    SearchControls ONELEVEL_SEARCH = new SearchControls();
    ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);

    // The new entry may not be visible to searches at once, so the search is polled up to NO_RETRY
    // times. When retries run out, the method returns without throwing.
    for (int ii=0; ii<NO_RETRY; ii++)
      {
      try
        {
        NamingEnumeration testResults =
                reposOps.doLDAPSearch(ctx, jndiEnv, baseCtx,
                searchFilter, ONELEVEL_SEARCH);

        if (testResults.hasMore())
          {
          // Success
          return;
          }
        // The sleep runs only after a search that found nothing. A successful search returns at
        // once.
        Thread.sleep(100);
        }
      catch (InterruptedException ignore)
        {
        // Interrupted while waiting; try the next pass.
        }
      }
    // exhausted our retries so creation failed.
  } // end checkSubCtx

  /**
   * Creates ou=orgUnit under the context root only if a search for it returns nothing. An existing
   * ou is left untouched.
   */
  private void createOrgUnitImpl(DirContext ctx, String orgUnit)
          throws NamingException, com.cisco.wfframework.repository.RepositoryException
  {
    // Build the attributes for test results.  Ou sustitute for cn
    //
    Attributes ouTest = new BasicAttributes();
    ouTest.put(AT_OU, orgUnit);

    NamingEnumeration testResults =
            reposOps.doLDAPSearch(ctx, jndiEnv, "", ouTest);

    if (!testResults.hasMore())
      {
      // did not find the ou
      if (_Trace_.isEnabled())
        _Trace_.println("     : creating new ou " + orgUnit);

      Attribute ouOc = new BasicAttribute(AT_OC);
      ouOc.add(OC_OU);
      ouOc.add(AV_TOP);

      Attribute ouName = new BasicAttribute(AT_OU);
      ouName.add (orgUnit);

      Attributes ouAttrs = new BasicAttributes();
      ouAttrs.put(ouOc);
      ouAttrs.put(ouName);

      // The entry gets the objectclasses organizationalunit and top plus its ou value. If another
      // process creates it concurrently, NameAlreadyBoundException reaches handleException as a
      // schema problem.
      reposOps.createLDAPSubContext(ctx, jndiEnv, "ou=" + orgUnit, ouAttrs);

      checkSubCtx(ctx, "", orgUnit);

      } // end if !testResults.hasMore()
  } // end createOrgUnitImpl

  /**
   * Converts every NamingException into a repository exception and never returns normally. Check
   * order matters, because a subclass listed in an earlier branch wins.
   */
  protected void handleException(NamingException excpt)
     throws com.cisco.wfframework.repository.RepositoryException
  {
    // Trap and convert all of the JNDI exceptions into our format.
    if (_Trace_.isEnabled())
      {
      _Trace_.println(excpt);
      }
    if (excpt instanceof ContextNotEmptyException ||
      excpt instanceof InterruptedNamingException ||
      excpt instanceof InvalidAttributeIdentifierException ||
      excpt instanceof InvalidAttributesException ||
      excpt instanceof InvalidAttributeValueException ||
      excpt instanceof InvalidSearchControlsException ||
      excpt instanceof InvalidSearchFilterException)
      {
      // Internal error unexpected at the interface
      throw new com.cisco.wfframework.repository.RepositoryException("Internal Error", excpt);
      }
    else if (excpt instanceof AttributeInUseException||
      excpt instanceof AttributeModificationException ||
      excpt instanceof NameAlreadyBoundException ||
      excpt instanceof NoSuchAttributeException ||
      excpt instanceof SchemaViolationException)
      {
      // Schema problem with input parameters
      throw new com.cisco.wfframework.repository.RepositoryException("Schema Problem - input incorrect?", excpt);
      }
    else if (excpt instanceof LimitExceededException ||
      excpt instanceof LinkException ||
      excpt instanceof NotContextException ||
      excpt instanceof OperationNotSupportedException ||
      excpt instanceof PartialResultException ||
      excpt instanceof ReferralException)
      {
      // Internal error - unexpected failure in implementation
      throw new com.cisco.wfframework.repository.RepositoryException("Internal Error - Unimplemented", excpt);
      }
    else if (excpt instanceof CannotProceedException ||
      excpt instanceof ConfigurationException ||
      excpt instanceof NoInitialContextException ||
      (excpt instanceof NamingException &&
      excpt.getRootCause() instanceof MalformedURLException))
      {
      // Provider configuration issue.
      throw new InvalidProviderException("", excpt);
      }
    else if (excpt instanceof CommunicationException ||
      excpt instanceof InsufficientResourcesException ||
      excpt instanceof ServiceUnavailableException)
      {
      // Provider down
      throw new ProviderUnavailableException("", excpt);
      }
    else if (excpt instanceof InvalidNameException)
      {
      // Unknown name format in current naming space
      throw new NameSyntaxUnsupportedException("", excpt);
      }
    else if (excpt instanceof NameNotFoundException)
      {
      // Need to verfiy this condition
      throw new NoSuchObjectException("", excpt);
      }
    else if (excpt instanceof NamingSecurityException)
      {
      // Foney credentials, etc
      throw new com.cisco.wfframework.repository.SecurityException("", excpt);
      }
    else
      {
      // Probably an unimplemented sub-class specific exception.
      throw new com.cisco.wfframework.repository.RepositoryException("Unhandled exception", excpt);
      }
  }

}  // End of Class
