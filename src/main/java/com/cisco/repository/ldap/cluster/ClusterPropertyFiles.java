/*
 * Keeps whole files as byte arrays in the repository, each under its file name inside the
 * PropertiesFiles entry of the ClusterSpecific object beneath the cluster profile. The constructor
 * builds an LDAP-backed repository and reads the profile name, both from one
 * ClusterProfileLocator. Every read and write then calls reinitialize, descends into the profile
 * and fetches ClusterSpecific again. Writes go from setPropertyFile or either setFile overload to
 * setBlob, which creates PropertiesFiles when it is absent and saves the whole ClusterSpecific
 * object. Reads go through getBlob, or through the same lookup inline in getAllFiles, and once a
 * lookup runs, a missing ClusterSpecific raises RepositoryException on both paths.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ConfigObject;
import com.cisco.repository.Repository;
import com.cisco.repository.RepositoryException;
import com.cisco.repository.ldap.impl.LDAPClusterRepos;
import com.cisco.repository.ldap.object.ConfigObjectImpl;
import com.cisco.util.Properties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class ClusterPropertyFiles
{	
	/**
	 * Name of the repository object that holds the files, and of the nested entry inside it;
	 * setBlob, getBlob and getAllFiles all look up this same pair.
	 */
	private static final String CLUSTER_SPECIFIC = "ClusterSpecific";
	private static final String PROP_FILE = "PropertiesFiles";

    /**
     * Profile context that every operation descends into; it is set once, in the constructor.
     */
    private String clusterProfile;

    /**
     * Repository shared by all methods, so each access repositions it before use. setBlob and
     * getBlob are synchronized, which makes their reinitialize, traverse and fetch steps one unit
     * per instance; getAllFiles is not synchronized.
     */
    private Repository rp = null;
    private String[] subcontexts = null;
        
 	public ClusterPropertyFiles() throws RepositoryException
	{
        ClusterProfileLocator cpLocator = new ClusterProfileLocator();
        	
        // The repository gets the URL base, apps directory context, identity, credentials and
        // server type from the locator, and the fail-proof operations object is given that same
        // locator.
        rp = new LDAPClusterRepos(cpLocator.getURLBase(),
                                  cpLocator.getAppsDirContext(),
                                  cpLocator.getLDAPIdentity(),
								  cpLocator.getLDAPCredentials(),
                                  cpLocator.getLDAPServerType(),
                                  new ClusterProfileFailProofOperations(cpLocator));
		clusterProfile = cpLocator.getProfile();
	} 
    
	/**
	* Stores a property in ByteArrayOutputStream format into ClusterProfile Obj Info as
	* ClusterSepcific / PropertiesFiles object with filename as the attribute and byte[]
	* as the value.
	* If a ClusterSpecific object already exist, it will retrieve the Repository 
	* object and add the property attribute (or replace if it already exist).
	*/
    public synchronized void setPropertyFile(Properties file)
        throws RepositoryException
    {
		ByteArrayOutputStream byteStream;
		byte[] bytes;

		try
		{
			// The properties are written into memory, and the resulting bytes are stored under
			// file.getName(), which is the same key that getPropertyFile later loads from.
			byteStream = new ByteArrayOutputStream();
			file.store(byteStream, "Update by ClusterPropertyFile()");
			bytes = byteStream.toByteArray();
            setBlob(file.getName(),bytes);
        }
		catch (IOException ex)
		{
			// Only a failure to serialize is printed; a failure to store reaches the caller.
			ex.printStackTrace();
		}
	}

    /**
    * Stores the file with the given absolute path; relative paths are ignored.
    */
    public synchronized void setFile(String filename)  
        throws RepositoryException
    {
        File file = null;
        byte [] bytes;
        
        try {
            file = new File (filename);
            // Only absolute paths go on. For example, "conf/system.properties" returns here with
            // no write and no exception, while "/opt/conf/system.properties" is read and saved
            // under the key "system.properties", the last part of the path.
            if (!file.isAbsolute()) 
                return;
        }
        catch (Exception ex) {
            ex.printStackTrace();            
            return;
        }
        
        // convertToByteArray returns null when reading fails, and setBlob then returns without
        // storing, so an unreadable file is skipped with no exception.
        bytes = convertToByteArray(file);
        setBlob(file.getName(), bytes);       
    }
    
    /**
    * Stores the given file.
    */        
    public synchronized void setFile(File file) 
        throws RepositoryException
    {
        // Unlike the String overload there is no absolute-path check, so a relative File is opened
        // against the working directory.
        byte [] bytes = convertToByteArray(file);
        setBlob(file.getName(), bytes);
    }
    
    //Add bytes to db
    private synchronized void setBlob(String filename, byte[] bytes)
    throws RepositoryException 
    {      
        // A null name, null bytes or zero bytes end the call quietly, so an empty file never
        // replaces a stored entry.
        if (filename == null || bytes == null || bytes.length < 1)
	        return;
             
	    // Each access starts with reinitialize and then traverseDown into the profile; getBlob and
	    // getAllFiles open with the same pair.
	    rp.reinitialize();
	    
	    rp.traverseDown(new String[] { clusterProfile });
	    ConfigObject obj = rp.getObject(CLUSTER_SPECIFIC);

	    if (obj != null)
	    {
	        // PropertiesFiles is a nested ConfigObject inside ClusterSpecific. It is created and
	        // attached on first use, so storing the first file also creates its container.
	        ConfigObject prop = (ConfigObject) obj.get(PROP_FILE);
			if (prop == null)
			{
				prop = new ConfigObjectImpl(PROP_FILE);
				obj.put(PROP_FILE,prop);
			}
            
			prop.put(filename,bytes);
	        // modifyObject saves the outer ClusterSpecific object, which carries the nested
	        // PropertiesFiles and its new entry.
	        rp.modifyObject(obj);         
	    }
		else
			throw new RepositoryException("Cluster Specific info is not set up!");
	}

	/**
	 * Returns property from ByteArrayInputStream format from Property Files 
	 * Attribute in the ClusterProfile Obj Info.
	 */
	public Properties getPropertyFile(String filename) 
		throws RepositoryException
	{
		// A missing or empty entry yields null. A present entry always yields a Properties object,
		// even if loading throws, because the exception is only printed.
		byte[] bytes = getBlob(filename);
		     
        if (bytes != null && bytes.length >= 1)
		{
			// create ByteArrayInputStream from bytes of properties object
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
	    			
			Properties props = new Properties();
            
			try
			{
				props.load(stream);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return props;
		}

		return null;
	}
    
    public java.io.InputStream getFile(String filename)  
        throws RepositoryException
    {
        // Returns a new ByteArrayInputStream over the stored bytes, or null when the entry is
        // missing or has no bytes.
        byte[] bytes = getBlob(filename);
			     
        if (bytes != null && bytes.length >= 1)
		{
			// create ByteArrayInputStream from bytes of properties object
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            return stream; 			
		}
        return null;        
    }
    
    /*
     * Return all the inputStream for the files under ClusterSpecific / PropertiesFiles
     */    
    public HashMap getAllFiles() 
        throws RepositoryException
    {
        // Maps each stored file name to its own ByteArrayInputStream. A missing PropertiesFiles
        // gives an empty map and a missing ClusterSpecific throws; entries whose value is null are
        // left out.
        HashMap streams = new HashMap();

        rp.reinitialize();        
        rp.traverseDown(new String[] { clusterProfile });
		ConfigObject config = rp.getObject(CLUSTER_SPECIFIC);
        
        if (config == null)
        {
            throw new RepositoryException("Cluster specific info does not exists!");     
        }
               
        ConfigObject prop = (ConfigObject) config.get(PROP_FILE);        
        if (prop == null)
        {
            return streams;
        }
        ByteArrayInputStream stream = null;
        
        Iterator it = prop.keySet().iterator();
        while (it.hasNext())
        {
            String name = (String) it.next();
            // Keys are cast to String and values to byte[], the types setBlob stores.
            byte [] bytes = (byte []) prop.get(name);
            if (bytes != null)
            {
        		stream = new ByteArrayInputStream(bytes);
                streams.put(name, stream);
            }
        }
        
        return streams;              
    }
    
    //Get the bytes for the filename
    private synchronized byte[] getBlob(String filename)
    throws RepositoryException 
    {
        // Unlike setBlob, a missing ClusterSpecific throws here, but a missing PropertiesFiles or
        // file name just returns null.
        byte[] sysObj =null;
	    rp.reinitialize();

	    //Get the ConfigObj for the properties
	    rp.traverseDown(new String[] { clusterProfile });

	    ConfigObject config = rp.getObject(CLUSTER_SPECIFIC);
       
	    if (config == null)
	    {
	        throw new RepositoryException("Cluster Specific info is empty!");     
	    }

	    ConfigObject prop = (ConfigObject) config.get(PROP_FILE);
	    
        if (prop != null)
        {
            sysObj = (byte[]) prop.get(filename);
        }
                  
	    return sysObj;
	}
    
    /*
     * Return bytes of the File to be saved.
     */
    private byte[] convertToByteArray(File file) 
	{
		// The buffer is sized from available() and filled by a single read call. Any exception is
		// printed and null returned, which setBlob treats as nothing to store.
		if (file == null) 
		{
			System.out.println("ClusterPropertyFiles.convertToByteArray(Properties) - file is null.");
			return null;
		}

		FileInputStream fileInputStream = null;
        
		try
		{
			System.out.println("ClusterPropertyFiles.convertToByteArray(Properties) - constructing FileInputStream.");
			fileInputStream = new FileInputStream(file);

			System.out.println("ClusterPropertyFiles.convertToByteArray(Properties) - preparing..");
			int size = fileInputStream.available();
			byte fileInBytes[] = new byte[size];

			System.out.println("ClusterPropertyFiles.convertToByteArray(Properties) - Reading..");
			fileInputStream.read(fileInBytes);
			System.out.println("ClusterPropertyFiles.convertToByteArray(Properties) - Read "+size+" bytes.");

			return fileInBytes;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Any exception from close is ignored, including the one raised when the stream was
			// never opened.
			try {
				fileInputStream.close();
			} catch (Exception e1) {}

		}

		return null;
    }


	/**
	 * Command-line driver: argument 0 picks the action and argument 1 is a path or stored name.
	 * Action 1 uploads one absolute file, 2 prints a stored properties file, 3 prints a stored
	 * file line by line, and 4 uploads five fixed property files from the directory in argument 1.
	 */
	public static void main(String[] args)  
	{
		System.out.println("*** starting test...");
		try {
			
			if (args[0].equals("1")) 
			{		
				ClusterPropertyFiles cfp = new ClusterPropertyFiles();
				cfp.setFile(args[1]);
						
			} 
			else if (args[0].equals("2")) 
	 		{
				ClusterPropertyFiles cfp = new ClusterPropertyFiles();
				Properties props = cfp.getPropertyFile(args[1]);
				
				if (props != null)
				{
					props.list(System.out);
					System.out.println("ClusterPropertyFiles() - ------------------");
					System.out.println (props.toString());
				}
				else
				{
					System.out.println("ClusterPropertyFiles() - Property File doesn't exist");
				}
			}
			else if (args[0].equals("3"))
			{
				ClusterPropertyFiles cfp = new ClusterPropertyFiles();
					
				// The stored bytes are decoded with the platform default charset, and the text is
				// rebuilt with a newline after each line.
				BufferedReader in = new BufferedReader(new InputStreamReader(cfp.getFile(args[1])));
				
				StringBuffer buffer = new StringBuffer();
				String temp = null;
				while ( (temp = in.readLine()) != null) {
					buffer.append(temp).append("\n");
				}
											
				System.out.println(buffer.toString());
			}
			else if (args[0].equals("4"))
			{
				ClusterPropertyFiles cfp = new ClusterPropertyFiles();
				System.out.println ("*** uploading system.properites...");
				cfp.setFile(args[1] + File.separator + "system.properties");
				
				System.out.println ("*** uploading application.MIVR.properites...");				
				cfp.setFile(args[1] + File.separator + "application.MIVR.properties");
				
				System.out.println ("*** uploading application.MEDT.properites...");												
				cfp.setFile(args[1] + File.separator + "application.MEDT.properties");

				System.out.println ("*** uploading application.MADM.properites...");												
				cfp.setFile(args[1] + File.separator + "application.MADM.properties");

				System.out.println ("*** uploading application.MCVD.properites...");												
				cfp.setFile(args[1] + File.separator + "application.MCVD.properties");
				
				System.out.println ("*** end...");		
				// System.exit ends the run here, so "*** end test..." is not printed for action 4.
				System.exit(0);						
			}

			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		System.out.println("*** end test...");
	}

}
