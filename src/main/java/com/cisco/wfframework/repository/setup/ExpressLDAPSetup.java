/*
 * Sets up an LDAP directory for a workflow engine and its workflow repository. Callers fill the
 * connection fields (host, port, base context, identity, credentials, server type, profiles, URL
 * base) through the setters, then call one of three commit methods. A commit saves the INI
 * configuration, builds the OU tree, writes the engine profile and creates the repository's
 * profile OU. customizeFromINI and getRepositoryValues work in the other direction: they read the
 * INI file and the stored engine profile back into the same fields, using the host-list parsers at
 * the bottom. Every commit runs writeConfiguration first, because it is the only place that sets
 * the static ldapOps, and later steps read their values back through ilc. reposlc and reposOps are
 * built by the profile and repository-structure methods, and createWFRepository and
 * createAppProfile depend on them.
 */
package com.cisco.wfframework.repository.setup;

import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.LDAPConstants;
import com.cisco.wfframework.repository.LDAPFailProofOperations;
import com.cisco.wfframework.repository.LDAPRepository;
import com.cisco.wfframework.repository.ReposFailProofOperations;
import com.cisco.wfframework.repository.configuration.engine.LDAPEngineConfiguration;
import com.cisco.wfframework.repository.configuration.ldap.INILDAPConfiguration;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;
import com.cisco.wfframework.repository.object.LDAPBackedupObjectRepository;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Implements LDAPConstants, so AT_OU, AT_OC, OC_OU and DS_MSAD_2000 can be used without
 * qualification.
 */
public class ExpressLDAPSetup
implements LDAPConstants
{

    /**
     * JNDI LDAP provider class name, put under Context.INITIAL_CONTEXT_FACTORY in every
     * environment this class builds.
     */
    protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * INI-backed settings. writeConfiguration writes and saves them, and the later steps read URL
     * base, identity, credentials, apps context and profile from here rather than from the fields.
     */
    protected INILDAPConfiguration ilc = null;

    /**
     * Repository configuration built from a bracketed URL. createWFRepository reads its URL base,
     * so a method that builds it must run before that.
     */
    protected RepositoryLDAPConfiguration reposlc = null;

    /**
     * Engine profile configuration loaded most recently. createWFRepository reads the stored
     * repository URL, identity, credentials and server type from it.
     */
    protected LDAPEngineConfiguration lec = null;

    /**
     * URL base as given by the caller. It is saved to the INI file and also wrapped in '<' and '>'
     * to form repository URLs.
     */
    protected String urlBase = null;

    /**
     * The ldap* fields describe the engine's directory and the repos* fields describe the
     * repository's. setDefaultReposValues copies the former into the latter one to one.
     */
    protected String ldapHostname = null;

    protected String reposHostname = null;

    protected String ldapPortnum = null;

    protected String reposPortnum = null;

    protected String ldapBaseCtx = null;

    protected String reposBaseCtx = null;

    protected String engineHostname = null;

    protected String engineProfile = null;

    protected String reposProfile = null;

    protected String ldapIdent = null;

    protected String ldapCredent = null;

    protected int ldapServerType = 1;

    protected String reposIdent = null;

    protected String reposCredent = null;

    protected int reposServerType = 1;

    /**
     * Shared by all instances. checkSubCtx uses it so that only direct children of the search base
     * can match.
     */
    private static SearchControls ONELEVEL_SEARCH = new SearchControls();

    /**
     * Number of polls checkSubCtx makes. With its 100 ms pause, the total wait is about ten
     * seconds (100 × 100 ms).
     */
    private static final int NO_RETRY = 100;

    /**
     * Static, so all instances share it. writeConfiguration assigns it, and the engine
     * base-structure methods connect through it.
     */
    private static LDAPFailProofOperations ldapOps = null;

    /**
     * Static and replaced each time a repository configuration is built. createWFRepository and
     * createAppProfile use whichever one was built last.
     */
    private static ReposFailProofOperations reposOps = null;

    /**
     * Environment of the step in progress. verifyOrCreateOUImpl passes this field, not a
     * parameter, to its search and create calls.
     */
    protected Hashtable jndiEnv;

    /**
     * Static copy of the environment just built. Each connecting step assigns it before opening
     * its connection.
     */
    protected static Hashtable jndiEnvStatic;

    /**
     * Separators tried in order. The first one that splits a list into more than one token is
     * used, so ';' takes precedence over ',' and ',' over ' '.
     */
    private String[] delimiters = {";", ",", " "};

    /**
     * Together with BEGIN_URLLIST, this marks a host list inside a repository URL.
     * getRepositoryValues looks for '<' and '>' to tell the list form from a single-host URL.
     */
    private static char END_URLLIST = '>';

    private static char BEGIN_URLLIST = '<';

    private static String LDAP_PROTOCOL = "ldap://";

    /**
     * Constructor.
     */
    public ExpressLDAPSetup()
    throws RepositoryException
    {
        ilc = new INILDAPConfiguration();
        // Changes a static object, so every instance sees the same scope. Setting it again on a
        // later construction changes nothing.
        ONELEVEL_SEARCH.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    }

    /**
     * Method to set LDAP Hostname.
     */
    public void setLDAPHostname(String hostname)
    {
        ldapHostname = hostname;
    }

    /**
     * Method to get LDAP Hostname.
     */
    public String getLDAPHostname()
    {
        return ldapHostname;
    }

    /**
     * Method to set LDAP Repository Hostname.
     */
    public void setReposHostname(String hostname)
    {
        reposHostname = hostname;
    }

    /**
     * Method to get LDAP Repository Hostname.
     */
    public String getReposHostname()
    {
        return reposHostname;
    }

    /**
     * Method to set LDAP Port Number.
     */
    public void setLDAPPortNumber(String portNum)
    {
        ldapPortnum = portNum;
    }

    /**
     * Method to get LDAP Port Number.
     */
    public String getLDAPPortNumber()
    {
        return ldapPortnum;
    }

    /**
     * Method to set LDAP Repository Port Number.
     */
    public void setReposPortNumber(String portNum)
    {
        reposPortnum = portNum;
    }

    /**
     * Method to get LDAP Repository Port Number.
     */
    public String getReposPortNumber()
    {
        return reposPortnum;
    }

    /**
     * Method to set LDAP BaseContext.
     */
    public void setLDAPBaseContext(String baseCtx)
    {
        ldapBaseCtx = baseCtx;
    }

    /**
     * Method to get LDAP BaseContext.
     */
    public String getLDAPBaseContext()
    {
        return ldapBaseCtx;
    }

    /**
     * Method to set LDAP Repository BaseContext.
     */
    public void setReposBaseContext(String baseCtx)
    {
        reposBaseCtx = baseCtx;
    }

    /**
     * Method to get LDAP Repository BaseContext.
     */
    public String getReposBaseContext()
    {
        return reposBaseCtx;
    }

    /**
     * Method to set the EngineHostname.
     */
    public void setEngineHostname(String hostname)
    {
        engineHostname = hostname;
    }

    /**
     * Method to get the EngineHostname.
     */
    public String getEngineHostname()
    {
        return engineHostname;
    }

    /**
     * Method to set the Engine Profile.
     */
    public void setEngineProfile(String profile)
    {
        engineProfile = profile;
    }

    /**
     * Method to get the Engine Profile.
     */
    public String getEngineProfile()
    {
        return engineProfile;
    }

    /**
     * Method to set the Repository Profile.
     */
    public void setReposProfile(String profile)
    {
        reposProfile = profile;
    }

    /**
     * Method to get the Repository Profile.
     */
    public String getReposProfile()
    {
        return reposProfile;
    }

    /**
     * Method to set LDAP Server Identity.
     */
    public void setLDAPIdentity(String ident)
    {
        ldapIdent = ident;
    }

    /**
     * Method to get LDAP Server Identity.
     */
    public String getLDAPIdentity()
    {
        return ldapIdent;
    }

    /**
     * Method to set LDAP Server Credentials.
     */
    public void setLDAPCredentials(String credent)
    {
        ldapCredent = credent;
    }

    /**
     * Method to get LDAP Server Credentials.
     */
    public String getLDAPCredentials()
    {
        return ldapCredent;
    }

    /**
     * Method to set LDAP Server Type.
     */
    public void setLDAPServerType(int serverType)
    {
        ldapServerType = serverType;
    }

    /**
     * Method to get LDAP Server Type.
     */
    public int getLDAPServerType()
    {
        return ldapServerType;
    }

    /**
     * Method to set LDAP Repository Identity.
     */
    public void setReposIdentity(String ident)
    {
        reposIdent = ident;
    }

    /**
     * Method to get LDAP Repository Identity.
     */
    public String getReposIdentity()
    {
        return reposIdent;
    }

    /**
     * Method to set LDAP Repository Credentials.
     */
    public void setReposCredentials(String credent)
    {
        reposCredent = credent;
    }

    /**
     * Method to get LDAP Repository Credentials.
     */
    public String getReposCredentials()
    {
        return reposCredent;
    }

    /**
     * Method to set LDAP Repository Type.
     */
    public void setReposServerType(int serverType)
    {
        reposServerType = serverType;
    }

    /**
     * Method to get LDAP Repository Type.
     */
    public int getReposServerType()
    {
        return reposServerType;
    }

    /**
     * Method to set URL Base.
     */
    public void setURLBase(String urlBase)
    {
        this.urlBase = urlBase;
    }

    /**
     * Method to get the URL Base.
     */
    public String getURLBase()
    {
        return urlBase;
    }

    /**
     * Method to commit all of the setting for both LDAP and a corresponding "live"
     * repository.
     */
    public void commit()
    throws Exception
    {
        // The order matters. The INI save comes first, then the base OUs the profile is created
        // under. createProfile builds reposlc and reposOps, and the repos* fields are copied from
        // the engine fields, before createWFRepository uses them.
        writeConfiguration();
        createLDAPBaseStruct();
        createProfile();
        setDefaultReposValues();
        createWFRepository();
    }

    /**
     * Method to commit the values for the engine profile.
     */
    public void commitEngineProfile()
    throws Exception
    {
        // Engine-only path. It makes just the apps container, its configurations OU and the engine
        // profile; no workflows or applications OU is created here.
        writeConfiguration();
        createEngineLDAPBaseStruct();
        createEngineProfile();
    }

    /**
     * Method to commit values for the repository profile.
     */
    public void commitWorkflowProfile()
    throws Exception
    {
        // Repository path. The repos* fields must already be set, because
        // createReposLDAPBaseStruct builds the repository URL from them and connects with
        // reposIdent and reposCredent.
        writeConfiguration();
        createReposLDAPBaseStruct();
        createReposProfile();
        createWFRepository();
    }

    /**
     * Makes the repository use the engine's directory, login and profile name, so commit writes
     * both into one server.
     */
    public void setDefaultReposValues()
    {
        reposProfile    = engineProfile;
        reposHostname   = ldapHostname;
        reposPortnum    = ldapPortnum;
        reposBaseCtx    = ldapBaseCtx;
        reposIdent      = ldapIdent;
        reposCredent    = ldapCredent;
        reposServerType = ldapServerType;
    }

    /**
     * Compares profile, host, port, base context, identity, credentials and server type in that
     * order, and returns true at the first difference. engineProfile and the repos* strings must
     * be non-null because equals is called on them; a null engine-side value just counts as a
     * difference.
     */
    public boolean differentReposProfile()
    {
        if (!engineProfile.equals(reposProfile))
        {
            return true;
        }

        if (!reposHostname.equals(ldapHostname))
        {
            return true;
        }

        if (!reposPortnum.equals(ldapPortnum))
        {
            return true;
        }

        if (!reposBaseCtx.equals(ldapBaseCtx))
        {
            return true;
        }

        if (!reposIdent.equals(ldapIdent))
        {
            return true;
        }

        if (!reposCredent.equals(ldapCredent))
        {
            return true;
        }

        if (reposServerType != ldapServerType)
        {
            return true;
        }

        return false;
    }

    public void getRepositoryValues()
    {
        // Loads the engine profile named in the INI file, at the URL base plus apps context, and
        // fills the repos* fields from its stored repository URL. Any exception ends the method
        // silently and leaves the fields as far as they had been set.
        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ilc.getAppsDirContext();

        String targetIdent       = ilc.getLDAPIdentity();

        String targetCredent     = ilc.getLDAPCredentials();

        String targetProfile     = ilc.getProfile();

        System.out.println("ExpressLDAPSetup.getRepositoryValues() - targetURL:" + targetURL);
        System.out.println("ExpressLDAPSetup.getRepositoryValues() - targetIdent:" + targetIdent);
        System.out.println("ExpressLDAPSetup.getRepositoryValues() - targetCredent:" + "******");
        System.out.println("ExpressLDAPSetup.getRepositoryValues() - targetProfile:" + targetProfile);

        try
        {
            lec = new LDAPEngineConfiguration(targetURL, targetIdent, targetCredent);

            lec.setProfile(targetProfile);

            lec.load(true);

            String url = lec.getWFRepositoryURL();

            // With no stored repository URL, the repository is taken to be the engine's own
            // directory.
            if (url == null || url.length() == 0)
            {
                reposProfile = engineProfile;
                reposHostname = ldapHostname;
                reposPortnum = ldapPortnum;
                reposBaseCtx = ldapBaseCtx;
                reposIdent   = ldapIdent;
                reposCredent = ldapCredent;
                reposServerType = ldapServerType;
                return;
            }

            // Lowercasing lets the lowercased 'CCN Apps' pattern match below. It also lowercases
            // the host, base context and profile taken from the URL.
            url = url.toLowerCase();

            reposCredent    = lec.getWFRepositoryCredentials();
            reposIdent      = lec.getWFRepositoryIdentity();
            reposServerType = lec.getWFRepositoryServerType();

            int angleBracketStart = url.indexOf("<");
            int angleBracketEnd   = url.indexOf(">");

            if (angleBracketStart == -1 && angleBracketEnd == -1)
            {
                int ipBeginPos = url.indexOf("//") + 2;

                int ipEndPos = url.lastIndexOf(":");
                int portBeginPos = ipEndPos + 1;
                int portEndPos = url.indexOf("/", portBeginPos);

                // The +2 skips the comma and one space after the last ','. Only the final RDN
                // becomes the base context: o=x in the example.
                int baseCtxBeginPos = url.lastIndexOf(",");
                int baseCtxEndPos = url.length();

                baseCtxBeginPos = baseCtxBeginPos + 2;

                // The profile is the text from just after the first '=' following the port up to
                // the next ','. In the example that is p.
                int profileBeginPos = url.indexOf("=", portBeginPos) + 1;
                int profileEndPos = url.indexOf(",", profileBeginPos);


                try
                {
                    reposHostname = url.substring(ipBeginPos, ipEndPos);
                    reposPortnum = url.substring(portBeginPos, portEndPos);
                    reposBaseCtx = url.substring(baseCtxBeginPos, baseCtxEndPos);
                    reposProfile = url.substring(profileBeginPos, profileEndPos);
                }
                catch (StringIndexOutOfBoundsException excpt)
                {
                    reposHostname = "localhost";
                    reposPortnum  = "8404";
                }
            }
            else
            {
                String ldapURLList = url.substring(angleBracketStart + 1,
                                                   angleBracketEnd);

                String[] values = parseLDAPHosts(ldapURLList);

                // parseLDAPHosts returns null for an empty list such as '<>'. Indexing it then
                // throws, and the outer catch ends the method.
                reposHostname = values[0];
                reposPortnum = values[1];

                String pattern = new String("CCN Apps");

                pattern = pattern.toLowerCase();

                // The base context starts after the first ',' that follows 'ccn apps': ' o=x' in
                // the example, trimmed to o=x. If the pattern is absent, indexOf gives -1 and the
                // comma search starts at position 7.
                int baseCtxBeginPos = url.indexOf(pattern) + pattern.length();
                baseCtxBeginPos = url.indexOf(',', baseCtxBeginPos) + 1;

                int baseCtxEndPos = url.length();

                // The profile is read from after the first '=' that follows '>' up to the next
                // ','.
                int profileBeginPos = url.indexOf("=", angleBracketEnd) + 1;
                int profileEndPos = url.indexOf(",", profileBeginPos);

                reposBaseCtx = url.substring(baseCtxBeginPos, baseCtxEndPos).trim();
                reposProfile = url.substring(profileBeginPos, profileEndPos);
            }
        }
        catch (Exception excpt)
        {
            return;
        }

        return;
    }

    /**
     * Method to configure up from the INI file for the default choices.
     */
    public void customizeFromINI()
    {
        // Fills the engine-side fields from the INI file. All configured URLs are joined and
        // parsed into a host list and one port. The apps context becomes the base context, and the
        // engine hostname is read from the stored engine profile when a URL base is set.
        String[] arrayURLList = ilc.getAllURLs();
        final String defaultBase = new String("ou=CCN Apps,");
        String urlList = new String("");
        String dirCtx  = null;
        String[] values = null;
        int     ii;

        // With no configured URLs nothing changes, including identity, credentials and profile.
        if (arrayURLList == null || arrayURLList.length < 1)
        {
            return;
        }
        else
        {
            if (arrayURLList.length > 0)
            {
                urlList = arrayURLList[0];

                if (arrayURLList.length > 1)
                {
                    for (ii = 1; ii < arrayURLList.length; ii++)
                    {
                        urlList = urlList + "," + arrayURLList[ii];
                    }
                }
            }

            values = parseLDAPHosts(urlList);

            ldapHostname = values[0];
            ldapPortnum  = values[1];
            ldapIdent    = ilc.getLDAPIdentity();
            ldapCredent  = ilc.getLDAPCredentials();
            dirCtx       = ilc.getAppsDirContext();

            // writeConfiguration saves 'ou=CCN Apps, ' plus the base context, so stripping this
            // exact prefix makes the value round-trip. For example, 'ou=CCN Apps, o=x' becomes
            // o=x. A prefix with different case or spacing is not stripped.
            if (dirCtx.startsWith(defaultBase) == true)
            {
                dirCtx = dirCtx.substring(defaultBase.length());
                dirCtx = dirCtx.trim();
            }

            ldapBaseCtx = dirCtx;

            engineProfile = ilc.getProfile();

            ldapServerType = ilc.getLDAPServerType();

            // ilc.getURLBase must be non-null here. If the profile cannot be loaded, the empty
            // catch leaves engineHostname unchanged.
            if (!ilc.getURLBase().equals(""))
            {
                try
                {
                    String targetURL = validateURLBase(ilc.getURLBase()) +
                            ilc.getAppsDirContext();

                    String targetProfile = ilc.getProfile();

                    String targetIdent = ilc.getLDAPIdentity();

                    String targetCredent = ilc.getLDAPCredentials();

                    // This local lec shadows the field, so the field keeps its earlier value.
                    LDAPEngineConfiguration lec = new LDAPEngineConfiguration(targetURL, targetIdent, targetCredent);

                    lec.setProfile(targetProfile);

                    lec.load(true);

                    engineHostname = lec.getHostname();
                }
                catch (Exception excpt)
                {

                }
            }

            return;
        }
    }

    protected void writeConfiguration()
    throws Exception
    {
        // Copies the engine-side fields into the INI configuration, saves it, and obtains the
        // shared operations object. The apps context is stored with the apps container prefixed to
        // ldapBaseCtx.
        System.out.println("ExpressLDAPSetup.writeConfiguration() - ldapHostname:" + ldapHostname);

        ilc.setLDAPServerType(ldapServerType);

        ilc.setURLBase(urlBase);

        ilc.setLDAPIdentity(ldapIdent);

        ilc.setLDAPCredentials(ldapCredent);

        // The base context is the part below the CCN Apps container, as customizeFromINI reads it.
        ilc.setAppsContext("ou=CCN Apps, " + ldapBaseCtx);

        ilc.setProfile(engineProfile);

        ilc.save();

        ldapOps = LDAPFailProofOperations.
                  getLDAPFailProofOperations(null);

        System.out.println("ExpressLDAPSetup.writeConfiguration() - DONE");
    }

    /**
     * Method to create base structure.
     */
    protected void createLDAPBaseStruct()
    throws Exception
    {
        System.out.println("ExpressLDAPSetup.createLDAPBaseStruct() - START");

        System.out.println("ExpressLDAPSetup.createLDAPBaseStruct() - " +
        			       " getURLBase:" + ilc.getURLBase() + ","  +
        			       "getLDAPIdentity:" + ilc.getLDAPIdentity() + "," +
        			       "getLDAPCredentials:" + "********");

        jndiEnv = new Hashtable(11);

        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ldapBaseCtx;

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

        targetURL = LDAPRepository.trimURLandEscapeSpaces(targetURL);

        jndiEnv.put(Context.PROVIDER_URL, targetURL);

        // Identity and credentials are added only when the INI holds them. A null identity leaves
        // the environment without a principal.
        if (ilc.getLDAPIdentity() != null)
        {
            jndiEnv.put(Context.SECURITY_PRINCIPAL, ilc.getLDAPIdentity());
        }

        if (ilc.getLDAPCredentials() != null)
        {
            String credential = ilc.getLDAPCredentials();

            jndiEnv.put(Context.SECURITY_CREDENTIALS, ilc.getLDAPCredentials());
        }

        DirContext ctx = null;

        jndiEnvStatic = jndiEnv;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv);

            // Creates "ou=CCN Apps" first, because the next three OUs are created inside it.
            verifyOrCreateOUImpl(ldapOps, ctx, "CCN Apps", null);

            verifyOrCreateOUImpl(ldapOps, ctx, "configurations", "CCN Apps");

            verifyOrCreateOUImpl(ldapOps, ctx, "applications", "CCN Apps");

            verifyOrCreateOUImpl(ldapOps, ctx, "workflows", "CCN Apps");
        }
        catch (NamingException excpt)
        {
            // Naming failures are printed and rethrown, so commit stops before the profile is
            // created. The finally block still closes the connection and ignores any failure to
            // close.
            excpt.printStackTrace();

            throw excpt;
        }
        finally
        {
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException excpt)
            {

            }
        }

        System.out.println("ExpressLDAPSetup.createLDAPBaseStruct() - DONE");

        return;
    }

    /**
     * Method to create base structure.
     */
    protected void createEngineLDAPBaseStruct()
    throws Exception
    {
        // Same connection setup as createLDAPBaseStruct. Only the apps container and its
        // configurations OU are ensured here.
        jndiEnv = new Hashtable(11);

        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ldapBaseCtx;

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

        targetURL = LDAPRepository.trimURLandEscapeSpaces(targetURL);

        jndiEnv.put(Context.PROVIDER_URL, targetURL);

        if (ilc.getLDAPIdentity() != null)
        {
            jndiEnv.put(Context.SECURITY_PRINCIPAL, ilc.getLDAPIdentity());
        }

        if (ilc.getLDAPCredentials() != null)
        {
            String credential = ilc.getLDAPCredentials();

            jndiEnv.put(Context.SECURITY_CREDENTIALS, ilc.getLDAPCredentials());
        }

        DirContext ctx = null;

        jndiEnvStatic = jndiEnv;

        try
        {
            ctx = ldapOps.getLDAPConnection(jndiEnv);

            verifyOrCreateOUImpl(ldapOps, ctx, "CCN Apps", null);

            verifyOrCreateOUImpl(ldapOps, ctx, "configurations", "CCN Apps");
        }
        catch (NamingException excpt)
        {
            excpt.printStackTrace();

            throw excpt;
        }
        finally
        {
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException excpt)
            {

            }
        }
    }

    /**
     * Method to create base structure for the Repository Portion.
     */
    protected void createReposLDAPBaseStruct()
    throws Exception
    {
        // Builds the repository configuration first, because reposOps, which makes the connection,
        // is created from it. The connection uses the repository identity and credentials.
        jndiEnv = new Hashtable(11);

        String urlBase = new StringBuffer().append(BEGIN_URLLIST)
        	.append(this.urlBase)
        	.append(END_URLLIST)
        	.append("/")
            .append("ou=").append(reposProfile)
            .append(", ou=workflows, ")
            .append("ou = CCN Apps")
            .append(" , ")
            .append(reposBaseCtx)
            .toString();

        reposlc = new RepositoryLDAPConfiguration(urlBase);

        reposOps = new ReposFailProofOperations(reposlc);

        // The connection URL is built from the URL base that the configuration reports, not from
        // the bracketed string above.
        urlBase = reposlc.getURLBase();

        String targetURL = validateURLBase(urlBase) +
                            reposBaseCtx;

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

        targetURL = LDAPRepository.trimURLandEscapeSpaces(targetURL);

        jndiEnv.put(Context.PROVIDER_URL, targetURL);

        if (reposIdent != null)
        {
            jndiEnv.put(Context.SECURITY_PRINCIPAL, reposIdent);
        }

        if (reposCredent != null)
        {
            jndiEnv.put(Context.SECURITY_CREDENTIALS, reposCredent);
        }

        DirContext ctx = null;

        jndiEnvStatic = jndiEnv;

        try
        {
            ctx = reposOps.getLDAPConnection(jndiEnv);

            // In the repository directory, the apps container gets workflows and applications OUs
            // but no configurations OU.
            verifyOrCreateOUImpl(reposOps, ctx, "CCN Apps", null);

            verifyOrCreateOUImpl(reposOps, ctx, "workflows", "CCN Apps");

            verifyOrCreateOUImpl(reposOps, ctx, "applications", "CCN Apps");
        }
        catch (NamingException excpt)
        {
            excpt.printStackTrace();

            throw excpt;
        }
        finally
        {
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException excpt)
            {

            }
        }

        return;
    }

    /**
     * Method to create an Organizational Unit in the LDAP Repository.
     *
     */
    private void verifyOrCreateOUImpl(LDAPFailProofOperations ops,
                                      DirContext ctx,
                                      String ouName,
                                      String parentCtxOu)
    throws NamingException, com.cisco.wfframework.repository.RepositoryException
    {
        // Searches for an entry whose AT_OU equals ouName, under the parent OU or under the
        // connection root when parentCtxOu is null. If none is found, it creates one with object
        // class OC_OU and then waits until it is visible.
        Attributes ouTest = new BasicAttributes();

        ouTest.put(AT_OU, ouName);

        NamingEnumeration testResults = null;

        String baseCtx = "";

        // Example: parent 'CCN Apps' searches under 'ou=CCN Apps' and creates 'ou=configurations,
        // ' followed by AT_OU and '=CCN Apps'.
        if (parentCtxOu != null)
        {
            baseCtx = "ou=" + parentCtxOu;
        }

        testResults = ops.doLDAPSearch(ctx,
                                       jndiEnv,
                                       baseCtx,
                                       ouTest);

        try
        {
            if (!testResults.hasMore())
            {
                Attribute OU_AT = new BasicAttribute(AT_OC,
                        OC_OU);

                Attributes newProfileAttrs = new BasicAttributes();

                newProfileAttrs.put(OU_AT);

                newProfileAttrs.put(AT_OU, ouName);

                if (parentCtxOu == null)
                {
                    ops.createLDAPSubContext(ctx, jndiEnv,
                                             "ou=" + ouName,
                                             newProfileAttrs);
                }
                else
                {
                    ops.createLDAPSubContext(ctx, jndiEnv,
                                             "ou=" + ouName + ", " +
                                             AT_OU + "=" + parentCtxOu,
                                             newProfileAttrs);
                }

                // Callers create children under this entry in their next call, so this waits until
                // the new entry can be found by search.
                checkSubCtx(ops, jndiEnv, ctx, baseCtx, ouName);
            }
        }
        catch (PartialResultException excpt)
        {
            // A PartialResultException while reading results is treated as not found only when the
            // server type saved in ilc is DS_MSAD_2000. For any other type the method returns
            // without creating the OU.
            if (ilc.getLDAPServerType() == DS_MSAD_2000)
            {
                Attribute OU_AT = new BasicAttribute(AT_OC,
                        OC_OU);

                Attributes newProfileAttrs = new BasicAttributes();

                newProfileAttrs.put(OU_AT);

                newProfileAttrs.put(AT_OU, ouName);

                if (parentCtxOu == null)
                {
                    ops.createLDAPSubContext(ctx, jndiEnv,
                                             "ou=" + ouName,
                                             newProfileAttrs);
                }
                else
                {
                    ops.createLDAPSubContext(ctx, jndiEnv,
                                             "ou=" + ouName + ", " +
                                             AT_OU + "=" + parentCtxOu,
                                             newProfileAttrs);
                }

                checkSubCtx(ops, jndiEnv, ctx, baseCtx, ouName);
            }
        }

        return;
    }

    /**
     * Creates and loads the engine profile. It then stores in the profile a repository URL
     * pointing at this profile's OU under workflows, the engine's identity, credentials and server
     * type, and the engine hostname. Finally it ensures the applications OU for the profile.
     */
    protected void createProfile()
    throws Exception
    {
        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ilc.getAppsDirContext();

        String targetProfile = ilc.getProfile();

        String targetIdent = ilc.getLDAPIdentity();

        String targetCredent = ilc.getLDAPCredentials();

        lec = new LDAPEngineConfiguration(targetURL, targetIdent, targetCredent);

        lec.createProfile(targetProfile);

        lec.setProfile(targetProfile);

        lec.load(true);

        // With no hostname set, the local host's IP address is used. If it cannot be resolved or
        // the lookup is refused, 'localhost' is used instead.
        if (engineHostname == null || engineHostname == "")
        {
            try
            {
                InetAddress localHost = InetAddress.getLocalHost();

                engineHostname = localHost.getHostAddress();
            }
            catch (java.net.UnknownHostException excpt)
            {
                engineHostname = "localhost";
            }
            catch (java.lang.SecurityException excpt)
            {
                engineHostname = "localhost";
            }
        }

        String urlBase = new StringBuffer().append(BEGIN_URLLIST)
            .append(this.urlBase)
            .append(END_URLLIST)
            .append("/")
            .append("ou=").append(targetProfile)
            .append(", ou=workflows, ")
            .append(ilc.getAppsDirContext())
            .toString();

        lec.setWFRepositoryURL(urlBase);

        // commit calls createWFRepository after this method, and it needs reposlc;
        // createAppProfile below needs reposOps.
        reposlc = new RepositoryLDAPConfiguration(urlBase);

        reposOps = new ReposFailProofOperations(reposlc);

        lec.setWFRepositoryIdentity(targetIdent);

        lec.setWFRepositoryCredentials(targetCredent);

        lec.setWFRepositoryServerType(Integer.valueOf(ldapServerType));

        lec.setHostname(engineHostname);

        lec.save();

        // false selects the engine's base context, identity and credentials.
        createAppProfile(targetProfile, false);
    }

    /**
     * Creates and loads the engine profile. If it already stores a repository URL, the repos*
     * fields are refreshed from it and the URL is rewritten in the bracketed form; otherwise the
     * repository entries are cleared. The hostname is saved either way.
     */
    protected void createEngineProfile()
    throws Exception
    {
        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ilc.getAppsDirContext();

        String targetProfile = ilc.getProfile();

        String targetIdent = ilc.getLDAPIdentity();

        String targetCredent = ilc.getLDAPCredentials();

        lec = new LDAPEngineConfiguration(targetURL, targetIdent, targetCredent);

        lec.createProfile(targetProfile);

        lec.setProfile(targetProfile);

        lec.load(true);

        if (engineHostname == null || engineHostname == "")
        {
            try
            {
                InetAddress localHost = InetAddress.getLocalHost();

                engineHostname = localHost.getHostAddress();
            }
            catch (java.net.UnknownHostException excpt)
            {
                engineHostname = "localhost";
            }
            catch (java.lang.SecurityException excpt)
            {
                engineHostname = "localhost";
            }
        }

        String url = lec.getWFRepositoryURL();

        if (url != null && url.length() > 0)
        {
            // getRepositoryValues assigns a new object to the lec field unless constructing it
            // throws. The updates and save below then go to that object, not to the one loaded
            // above.
            getRepositoryValues();

            String urlBase = new StringBuffer().append(BEGIN_URLLIST)
                    .append(this.urlBase)
                    .append(END_URLLIST)
                    .append("/")
                    .append("ou=").append(reposProfile)
                    .append(", ou=workflows, ")
                    .append("ou = CCN Apps")
                    .append(" , ")
                    .append(reposBaseCtx)
                    .toString();

            lec.setWFRepositoryURL(urlBase);

            reposlc = new RepositoryLDAPConfiguration(urlBase);

            reposOps = new ReposFailProofOperations(reposlc);

            lec.setWFRepositoryIdentity(reposIdent);

            lec.setWFRepositoryCredentials(reposCredent);

            lec.setWFRepositoryServerType(Integer.valueOf(reposServerType));
        }
        else
        {
            // No stored URL: the URL, identity and credentials are cleared, but the server type is
            // still written from reposServerType.
            lec.setWFRepositoryURL("");

            lec.setWFRepositoryIdentity("");

            lec.setWFRepositoryCredentials("");

            lec.setWFRepositoryServerType(Integer.valueOf(reposServerType));
        }

        lec.setHostname(engineHostname);

        lec.save();

    }

    /**
     * Loads the engine profile named in the INI file, points its repository entries at the current
     * repos* fields, saves it, and ensures the applications OU for reposProfile using the
     * repository credentials.
     */
    protected void createReposProfile()
    throws Exception
    {
        String targetURL = validateURLBase(ilc.getURLBase()) +
                            ilc.getAppsDirContext();

        String targetProfile = ilc.getProfile();

        String targetIdent = ilc.getLDAPIdentity();

        String targetCredent = ilc.getLDAPCredentials();

        lec = new LDAPEngineConfiguration(targetURL, targetIdent, targetCredent);

        lec.createProfile(targetProfile);

        lec.setProfile(targetProfile);

        lec.load(true);

        // Same bracketed form as in createReposLDAPBaseStruct, built from the current repos*
        // fields.
        String urlBase = new StringBuffer().append(BEGIN_URLLIST)
            .append(this.urlBase)
            .append(END_URLLIST)
            .append("/")
            .append("ou=").append(reposProfile)
            .append(", ou=workflows, ")
            .append("ou = CCN Apps")
            .append(" , ")
            .append(reposBaseCtx)
            .toString();

        lec.setWFRepositoryURL(urlBase);

        reposlc = new RepositoryLDAPConfiguration(urlBase);

        reposOps = new ReposFailProofOperations(reposlc);

        lec.setWFRepositoryIdentity(reposIdent);

        lec.setWFRepositoryCredentials(reposCredent);

        lec.setWFRepositoryServerType(Integer.valueOf(reposServerType));

        lec.save();

        createAppProfile(getReposProfile(), true);
    }

    protected void createWFRepository()
    throws Exception
    {
        // Connects at the workflows OU and creates an OU named reposProfile there if none exists.
        jndiEnv = new Hashtable(11);

        String targetProfile  = reposProfile;

        String urlBase = reposlc.getURLBase();

        String targetURL = validateURLBase(urlBase) +
                            "ou=workflows" + "," +
                            ilc.getAppsDirContext();

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

        targetURL = LDAPRepository.trimURLandEscapeSpaces(targetURL);

        jndiEnv.put(Context.PROVIDER_URL, targetURL);

        if (reposIdent != null)
        {
            jndiEnv.put(Context.SECURITY_PRINCIPAL, reposIdent);
        }

        if (reposCredent != null)
        {
            jndiEnv.put(Context.SECURITY_CREDENTIALS, reposCredent);
        }

        DirContext ctx = null;

        jndiEnvStatic = jndiEnv;

        Attribute OU_AT = new BasicAttribute(AT_OC,
                                             OC_OU);

        Attributes ouObjClassAttrs = new BasicAttributes();

        ouObjClassAttrs.put(OU_AT);

        try
        {
            ctx = reposOps.getLDAPConnection(jndiEnv);

            Attributes ouTest = new BasicAttributes();

            ouTest.put(AT_OU, targetProfile);

            NamingEnumeration testResults = reposOps.doLDAPSearch(ctx,
                jndiEnv,
                "",
                ouTest);

            if (!testResults.hasMore())
            {
                // Cloned so that adding ou does not change the shared object-class set.
                Attributes newProfileAttrs = (Attributes) ouObjClassAttrs.clone();

                newProfileAttrs.put(AT_OU, targetProfile);

                reposOps.createLDAPSubContext(ctx, jndiEnv,
                                              "ou=" + targetProfile,
                                              newProfileAttrs);

                checkSubCtx(reposOps, jndiEnv, ctx, "", targetProfile);
            }
        }
        catch (NamingException excpt)
        {
            // Unlike the base-structure methods, this rethrows without printing. The connection is
            // still closed in finally.
            throw excpt;
        }
        finally
        {
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException excpt)
            {

            }
        }

        // The backed-up repository is built from the engine profile's stored URL, credentials and
        // server type. listObjects runs a first read against it.
        LDAPBackedupObjectRepository lbor = new LDAPBackedupObjectRepository(lec.getWFRepositoryURL(),
                lec.getWFRepositoryServerType(), lec.getWFRepositoryIdentity(), lec.getWFRepositoryCredentials());
        lbor.listObjects();

    }

    private String validateURLBase(String urlBase)
    {
        String retVal = null;

        if (!urlBase.endsWith("/"))
        {
            retVal = urlBase + "/";
        }
        else
        {
            retVal = urlBase;
        }

        return retVal;
    }

    private void createAppProfile(String profileName, boolean different)
    throws Exception
    {
        // Ensures an applications OU directly under the connection root and a profile OU inside
        // it. The connection is made at the apps container of either the repository or the engine
        // base context.
        Hashtable jndiEnv = new Hashtable(11);

        // The applications OU is in the CCN Apps container of the repository's base when the
        // repository credentials are used, else of the engine's.
        String targetURL = validateURLBase(ilc.getURLBase()) + "ou=CCN Apps, " +
                            (different ? reposBaseCtx : ldapBaseCtx);

        jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);

        targetURL = LDAPRepository.trimURLandEscapeSpaces(targetURL);

        jndiEnv.put(Context.PROVIDER_URL, targetURL);

        // true selects the repository identity and credentials, matching the repository base
        // context chosen above.
        if (different == true)
        {
            if (reposIdent != null)
            {
                jndiEnv.put(Context.SECURITY_PRINCIPAL, reposIdent);
            }

            if (reposCredent != null)
            {
                jndiEnv.put(Context.SECURITY_CREDENTIALS, reposCredent);
            }
        }
        else
        {
            if (ilc.getLDAPIdentity() != null)
            {
                jndiEnv.put(Context.SECURITY_PRINCIPAL,
                            ilc.getLDAPIdentity());
            }

            if (ilc.getLDAPCredentials() != null)
            {
                String credential = ilc.getLDAPCredentials();

                jndiEnv.put(Context.SECURITY_CREDENTIALS,
                            ilc.getLDAPCredentials());
            }
        }

        DirContext ctx = null;

        jndiEnvStatic = jndiEnv;

        try
        {
            // Connects through reposOps in both cases, so a method that builds reposOps must have
            // run first.
            ctx = reposOps.getLDAPConnection(jndiEnv);

            verifyOrCreateOUImpl(reposOps, ctx, "applications", null);

            verifyOrCreateOUImpl(reposOps, ctx, profileName, "applications");
        }
        catch (NamingException excpt)
        {
            throw excpt;
        }
        finally
        {
            try
            {
                if (ctx != null)
                {
                    ctx.close();
                }
            }
            catch (NamingException excpt)
            {

            }
        }
    }

    private void checkSubCtx(LDAPFailProofOperations ops,
                             Hashtable env,
                             DirContext ctx,
                             String baseCtx,
                             String dirName)
    throws NamingException, com.cisco.wfframework.repository.RepositoryException
    {
        // Example: dirName workflows gives the filter ou=workflows, searched one level below
        // baseCtx.
        String searchFilter = new String("ou=" + dirName);

        // Poll until the new entry becomes visible, waiting 100 ms between tries
        for (int ii = 0; ii < NO_RETRY; ii++)
        {
            try
            {
                NamingEnumeration testResults = ops.doLDAPSearch(ctx, env, baseCtx,
                                         searchFilter, ONELEVEL_SEARCH);

                // Returns at the first hit. If the entry never appears, the loop ends after the
                // last try, about ten seconds in, without any error.
                if (testResults.hasMore())
                {
                    return;
                }

                Thread.sleep(100L);
            }
            catch (InterruptedException excpt)
            {
                ;
            }
        }
    }

    private String appendLDAPHosts(String ldapHostString, String portNumber)
    {
        if (ldapHostString == null ||
            ldapHostString.trim().length() <= 0)
        {
            return null;
        }

        ldapHostString = ldapHostString.trim();

        StringTokenizer tokens = null;

        for (int ii = 0; ii < delimiters.length; ii++)
        {
            tokens = new StringTokenizer(ldapHostString, delimiters[ii]);

            if (tokens.countTokens() > 1)
            {
                return appendLDAPHostTokens(tokens, portNumber);
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append(LDAP_PROTOCOL)
        .append(ldapHostString)
        .append(":")
        .append(portNumber);

        return sb.toString();
    }

    private String appendLDAPHostTokens(StringTokenizer tokens,
                                        String portNumber)
    {
        // The first token gets no leading comma; each later one is prefixed with ','. Tokens are
        // trimmed, so spaces around separators are dropped.
        StringBuffer sb = new StringBuffer();

        String token = tokens.nextToken();

        if (token != null)
        {
            token = token.trim();

            sb.append(LDAP_PROTOCOL)
            .append(token)
            .append(":")
            .append(portNumber);
        }

        while (tokens.hasMoreTokens() == true)
        {
            token = tokens.nextToken();

            if (token != null)
            {
                token = token.trim();

                sb.append(",")
                .append(LDAP_PROTOCOL)
                .append(token)
                .append(":")
                .append(portNumber);
            }
        }

        return sb.toString();
    }

    private String[] parseLDAPHosts(String ldapURLList)
    {
        if (ldapURLList == null ||
            ldapURLList.trim().length() <= 0)
        {
            return null;
        }

        ldapURLList = ldapURLList.trim();

        StringTokenizer tokens = null;

        for (int ii = 0; ii < delimiters.length; ii++)
        {
            tokens = new StringTokenizer(ldapURLList, delimiters[ii]);

            if (tokens.countTokens() > 1)
            {
                return parseLDAPHostsTokens(tokens, delimiters[ii]);
            }
        }

        return parseLDAPHost(ldapURLList);
    }

    private String[] parseLDAPHostsTokens(StringTokenizer tokens,
                                          String delimiter)
    {
        StringBuffer sb = new StringBuffer();

        String[] parseValues = {"", ""};

        String[] values = null;

        String token = tokens.nextToken();

        if (token != null)
        {
            token = token.trim();

            values = parseLDAPHost(token);

            if (values != null)
            {
                parseValues[0] = values[0];
                parseValues[1] = values[1];
            }
        }

        while (tokens.hasMoreTokens() == true)
        {
            token = tokens.nextToken();

            if (token != null)
            {
                token = token.trim();

                values = parseLDAPHost(token);

                if (values != null)
                {
                    parseValues[0] = parseValues[0] + delimiter + values[0];

                    parseValues[1] = values[1];
                }
            }
        }

        return parseValues;
    }


    private String[] parseLDAPHost(String ldapURL)
    {
        String[] parseValues = {"", ""};

        int ipBeginPos = ldapURL.indexOf("//") + 2;

        int ipEndPos = ldapURL.lastIndexOf(":");

        int portBeginPos = ipEndPos + 1;

        try
        {
            parseValues[0] = ldapURL.substring(ipBeginPos, ipEndPos);
            parseValues[1] = ldapURL.substring(portBeginPos);
        }
        catch (StringIndexOutOfBoundsException excpt)
        {
            parseValues = null;
        }

        return parseValues;
    }

    /**
     * Empty entry point; running the class does nothing.
     */
    public static void main(String[] args)
    {

    }
}
