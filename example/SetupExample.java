import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.cisco.wfframework.repository.configuration.engine.LDAPEngineConfiguration;
import com.cisco.wfframework.repository.object.LDAPBackedupObjectRepository;
import com.cisco.wfframework.repository.setup.ExpressLDAPSetup;

/**
 * An installer's and an engine's part, on the directory that ccndir.ini names: the installer sets
 * up the engine profile "example"; the engine loads its configuration, saves a workflow object in
 * the backed-up repository at the URL the setup stored and loads it back.
 */
public class SetupExample {

    /**
     * The installer writes the profile first and the engine reads it afterwards, so the engine
     * part only works after commit has run.
     */
    public static void main(String[] args) throws Exception {
        ClusterProfileLocator ccndir = new ClusterProfileLocator();
        String url = ccndir.getURLBase();
        String apps = ccndir.getAppsDirContext();

        ExpressLDAPSetup setup = new ExpressLDAPSetup();
        setup.customizeFromINI();
        // Called after customizeFromINI, so the URL from ClusterProfileLocator is the last one set
        // before commit.
        setup.setURLBase(url);
        setup.setEngineProfile("example");
        setup.commit();

        // The engine reads its configuration under the apps context of the same directory the
        // setup committed to.
        LDAPEngineConfiguration engine = new LDAPEngineConfiguration(url + "/" + apps,
            ccndir.getLDAPIdentity(), ccndir.getLDAPCredentials());
        // Must match the profile name given to setEngineProfile, or load reads a different
        // profile.
        engine.setProfile("example");
        engine.load();
        // The repository's URL, server type and identity come from the loaded configuration, so
        // load must come first.
        LDAPBackedupObjectRepository workflows = new LDAPBackedupObjectRepository(engine.getWFRepositoryURL(),
            engine.getWFRepositoryServerType(), engine.getWFRepositoryIdentity(), engine.getWFRepositoryCredentials());
        workflows.saveObject("hello.aef", "a workflow saved by the example");

        System.out.println("Workflow hello.aef loaded back: " + workflows.loadObject("hello.aef"));
        System.out.println("Engine profile:      " + engine.getProfile());
        System.out.println("Engine host:         " + engine.getHostname());
        System.out.println("RMI port:            " + engine.getRMIPort());
        System.out.println("RMI registry:        " + engine.getRMIRegistry());
        System.out.println("Max steps:           " + engine.getMaxSteps());
        System.out.println("Max tasks:           " + engine.getMaxAdditionalTasks());
        System.out.println("Workflow repository: " + engine.getWFRepositoryURL());
    }
}
