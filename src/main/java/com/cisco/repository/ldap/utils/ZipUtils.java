/*
 * Builds zip archives in two ways: by recursively packing a directory tree from disk, and by
 * packing the objects listed in an LDAP-backed workflow repository. zipDirectory sets the instance
 * fields rootDirLen, excludeList and dirprefix, then passes the root to the recursive zipFiles,
 * which reads those fields to skip excluded paths and to name each entry relative to the root.
 * Because these fields are shared, one instance must not run two directory zips at once. The
 * eight-argument zipWorkflow does the repository export, and the one-argument and 3x variants
 * gather connection settings from configuration objects and then call it.
 */
package com.cisco.repository.ldap.utils;

import com.cisco.repository.ldap.cluster.ClusterProfileLocator;
import com.cisco.wfframework.repository.RepositoryException;
import com.cisco.wfframework.repository.configuration.engine.LDAPEngineConfiguration;
import com.cisco.wfframework.repository.configuration.engine.LDAPEngineConfiguration_3x;
import com.cisco.wfframework.repository.configuration.ldap.INILDAPConfiguration;
import com.cisco.wfframework.repository.configuration.ldap.RepositoryLDAPConfiguration;
import com.cisco.wfframework.repository.object.LDAPBackedupObjectRepository;
import com.cisco.wfframework.repository.object.ObjectRepositoryEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Holds canonical paths, compared case-insensitively against each visited file and directory;
     * null means nothing is excluded.
     */
    private String[] excludeList = null;
    private int rootDirLen;
    /**
     * When non-null, this is put in front of every entry name with a "/" between, so prefix
     * "backup" turns "a.txt" into "backup/a.txt".
     */
    private String dirprefix;

    /**
     * Null arguments throw NullPointerException before any file is touched; an IOException from
     * the walk is printed and then rethrown to the caller.
     */
    public void zipDirectory(String dirname, String zipFilename) throws IOException {
        if (dirname == null) {
            throw new NullPointerException("zipDirectory() has null directory name");
        }
        if (zipFilename == null) {
            throw new NullPointerException("zipDirectory() has null zip file name");
        }

        // rootDirLen is the number of leading characters cut from each canonical path to make
        // entry names relative, so it is taken from the canonical path too. A trailing separator
        // is already counted; otherwise one is added. For "C:\data" it is 8, so "C:/data/a.txt"
        // becomes "a.txt".
        dirname = new File(dirname).getCanonicalPath();
        if (dirname.endsWith(File.separator)) {
            rootDirLen = dirname.length();
        } else {
            rootDirLen = dirname.length() + 1;
        }

        // Resets the exclude list and prefix so that a reused instance does not carry settings
        // over from an earlier four-argument call.
        excludeList = new String[0];
        dirprefix = null;

        ZipOutputStream zipOut = null;
        try {
            // The false flag truncates any existing file at zipFilename instead of appending to
            // it.
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilename, false));
            zipOut = zipFiles(new File(dirname), zipOut);
            zipOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }
    /**
     * Works like the two-argument form, but the caller gives the exclude list and entry prefix,
     * and either may be null; exclude entries only match if written as canonical paths.
     */
    public void zipDirectory(String dirname, String zipFilename,
        String[] exList, String prefix) throws IOException {
        if (dirname == null) {
            throw new NullPointerException("zipDirectory() has null directory name");
        }
        if (zipFilename == null) {
            throw new NullPointerException("zipDirectory() has null zip file name");
        }

        dirname = new File(dirname).getCanonicalPath();
        if (dirname.endsWith(File.separator)) {
            rootDirLen = dirname.length();
        } else {
            rootDirLen = dirname.length() + 1;
        }

        excludeList = exList;
        dirprefix = prefix;

        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilename, false));
            zipOut = zipFiles(new File(dirname), zipOut);
            zipOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Walks depth-first: a file becomes one entry holding its bytes, and a directory becomes an
     * empty entry ending in "/" followed by its children in listFiles order. Returns the same
     * stream it was given.
     */
    private ZipOutputStream zipFiles(File directory, ZipOutputStream zipOut) throws IOException {
        if (directory == null) {
            throw new NullPointerException("zipFiles() has null directory File object");
        }
        if (zipOut == null) {
            throw new NullPointerException("zipFiles() has null ZipOutputStream object");
        }

        try {
            //Check if the file does not exist
            if (!directory.exists()){
                // A path that does not exist adds nothing and raises no error.
                return zipOut;
            }

            //check if it's a normal file
            if (directory.isFile()) {
                if (excludeList != null) {
                    for (int i = 0; i < excludeList.length; i++) {
                        // The comparison uses the canonical path, so an exclude entry that
                        // contains ".." or a different separator form will not match.
                        if (directory.getCanonicalPath().equalsIgnoreCase(excludeList[i])) {
                            System.out.println("Excluded " + excludeList[i] + " from zipping...");
                            return zipOut;
                        }
                    }
                }
                byte[] buf = new byte[1024];
                FileInputStream fin = new FileInputStream(directory);

                // Backslashes become "/" so entry names use the zip separator on Windows too; the
                // string keeps its length, so rootDirLen still lines up.
                String filename = directory.getCanonicalPath().replace('\\', '/');
                // Example: root "/data" gives rootDirLen 6, and the file "/data/a.txt" (length 11)
                // becomes "a.txt"; a path no longer than the root keeps its full name.
                if (filename.length() > rootDirLen) {
                    filename = filename.substring(rootDirLen);
                }
                if (dirprefix != null) {
                    filename = dirprefix + "/" + filename;
                }
                ZipEntry zipEntry = new ZipEntry(filename);
                zipOut.putNextEntry(zipEntry);

            //Transfer bytes from the file to the ZIP file
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((len = fin.read(buf)) != -1) {
                    zipOut.write(buf, 0, len);
                }

            //Complete the entry
                zipOut.closeEntry();
                fin.close();
                System.out.println("Added " + filename + " to zip file");
                return zipOut;
            }

            //This is directory, check if it's in the exclude list
            if (excludeList != null) {
                for (int i = 0; i < excludeList.length; i++) {
                    if (directory.getCanonicalPath().equalsIgnoreCase(excludeList[i])) {
                        System.out.println("Excluded " + excludeList[i] + " from zipping...");
                        return zipOut;
                    }
                }
            }

            // The trailing "/" marks the entry as a directory inside the zip.
            String dirname = directory.getCanonicalPath().replace('\\', '/') + "/";
            // This test uses >= rather than the file case's >, because the root itself plus "/"
            // has exactly rootDirLen characters. For root "/data/" that leaves the empty string,
            // or "prefix/" when dirprefix is set.
            if (dirname.length() >= rootDirLen) {
                dirname = dirname.substring(rootDirLen);
            }

            if (dirprefix != null) {
                dirname = dirprefix + "/" + dirname;
            }
            ZipEntry zipEntry = new ZipEntry(dirname);
            zipOut.putNextEntry(zipEntry);
            zipOut.closeEntry();
            System.out.println("Added " + dirname + " to zip file");

            // listFiles returns null if the directory cannot be read.
            File[] flist = directory.listFiles();
            // Throwing here stops the whole archive instead of skipping only the unreadable
            // directory.
            if (flist == null) {
                throw new IOException("Cannot list " + directory);
            }
            for (int i = 0; i < flist.length; i++) {
                // The return value can be ignored because the same stream object comes back.
                zipFiles(flist[i], zipOut);
            }

            return zipOut;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Lists the repository's objects and writes each one as an entry named dirName, a backslash,
     * then the object name. Repository and I/O errors are both rethrown as the framework
     * RepositoryException.
     */
    public void zipWorkflow(String ldapUrl, String ccnProfile, String ccnAppsBase, String credent,
            String passwd, int serverType, String zipFilename, String dirName) throws RepositoryException {

        try {
            String wfURL = "<" + ldapUrl + ">" + "/ou=" + ccnProfile + ", ou=workflows, " + ccnAppsBase;
            LDAPBackedupObjectRepository repository = new LDAPBackedupObjectRepository(wfURL,
                    serverType, credent, passwd);

            ObjectRepositoryEntry[] list = repository.listObjects();

            FileOutputStream fileOut = new FileOutputStream(zipFilename, false);
            ZipOutputStream zipOut = new ZipOutputStream(fileOut);

            String name = null;
            ZipEntry zipEntry = null;
            byte[] buf;
            int zipCount = 0;

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    name = list[i].getName();
                    if (name != null) {
                        // Objects with these names, matched case-insensitively, are left out of
                        // the archive; a null name skips this test and is still loaded.
                        if (name.equalsIgnoreCase("aa.aef") || name.equalsIgnoreCase("icd.aef") ||
                                name.equalsIgnoreCase("rm.aef") || name.equalsIgnoreCase("cm.aef") ||
                                name.equalsIgnoreCase("BasicQ.aef") || name.equalsIgnoreCase("VisibleQ.aef") ||
                                name.equalsIgnoreCase("Input.aef") || name.equalsIgnoreCase("Output.aef") ||
                                name.equalsIgnoreCase("CVInput.aef") || name.equalsIgnoreCase("CVOutput.aef") ||
                                name.equalsIgnoreCase("CollectDigits.aef") || name.equalsIgnoreCase("outboundVoiceBrowser.aef") ||
                                name.equalsIgnoreCase("voicebrowser.aef") || name.equalsIgnoreCase("SNU.aef") ||
                                name.equalsIgnoreCase("TAPS.aef") || name.equalsIgnoreCase("ssa.aef") ||
                                name.equalsIgnoreCase("hotel.aef") || name.equalsIgnoreCase("hotelOut.aef")) {
                            continue;
                        }
                    }
                    buf = repository.loadObjectBytes(name);
                    // Entry names use a backslash, so object "foo.aef" with dirName "default" is
                    // stored as "default\foo.aef".
                    zipEntry = new ZipEntry(dirName + "\\" + name);
                    zipOut.putNextEntry(zipEntry);
                    // Each object is held whole in memory as a byte array before it is written.
                    zipOut.write(buf, 0, buf.length);
                    zipOut.closeEntry();
                    zipCount++;
                    System.out.println("*** repository object: " + name + " Saved ***");
                }
            }
            // When no entry was written, only the file stream is closed and the zip is never
            // finished, so the file is left with zero bytes.
            if (zipCount > 0) {
                zipOut.close();
            } else {
                fileOut.close();
            }
        } catch (com.cisco.repository.RepositoryException e) {
            throw new RepositoryException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Reads the server type, identity and password from LDAPEngineConfiguration and the URL,
     * profile and apps context from INILDAPConfiguration, then exports under dirName "default".
     * Any failure while reading them is wrapped as RepositoryException.
     */
    public void zipWorkflow(String zipFilename) throws RepositoryException {
        String ldapUrl;
        String ccnProfile;
        String ccnAppsBase;
        String credent;
        String passwd;
        int serverType;

        try {
            LDAPEngineConfiguration cfg = new LDAPEngineConfiguration();
            serverType = cfg.getWFRepositoryServerType();
            credent = cfg.getWFRepositoryIdentity();
            passwd = cfg.getWFRepositoryCredentials();

            INILDAPConfiguration iniCfg = new INILDAPConfiguration();
            ldapUrl = iniCfg.getURLBase();
            ccnProfile = iniCfg.getProfile();
            ccnAppsBase = iniCfg.getAppsDirContext();
        } catch (Exception e) {
            throw new RepositoryException("Failed to read LDAP profile properties", e);
        }
        // The password is masked as **** in this log line.
        System.out.println("Calling zipWorkflow with (ldapUrl=" + ldapUrl
                                                + ",ccnProfile=" + ccnProfile
                                                + ",ccnAppsBase=" + ccnAppsBase
                                                + ",credent=" + credent
                                                + ",passwd=****"
                                                + ",serverType=" + serverType
                                                + ",zipFilename=" + zipFilename
                                                + ")");
        zipWorkflow(ldapUrl, ccnProfile, ccnAppsBase, credent, passwd, serverType,
                             zipFilename, "default");
    }

    /**
     * Locates the cluster profile and loads the 3x engine configuration. It then parses the
     * workflow repository's relative URL to recover the profile name and app base, and exports
     * under "default".
     */
    public void zipWorkflow3x(String zipFilename) throws RepositoryException {
        ClusterProfileLocator locator
        = new ClusterProfileLocator(ClusterProfileLocator.getCCNFilePath());

        LDAPInfo info = new  LDAPInfo(locator.getURLBase(),
                                      locator.getLDAPIdentity(),
                                      locator.getLDAPCredentials(),
                                      locator.get3xProfile(),
                                      locator.getAppsDirContext(),
                                      locator.getLDAPServerType());

         LDAPEngineConfiguration_3x engine = null;
         System.out.println("*** 3x LDAP URL config info: " + info);
         RepositoryLDAPConfiguration reposConfig = null;
         try {
              engine = new LDAPEngineConfiguration_3x(info);
              // The profile is set before load() so that load reads that profile's settings.
              engine.setProfile(locator.get3xProfile());
              engine.load();
              reposConfig = new RepositoryLDAPConfiguration(engine.getWFRepositoryURL());
        } catch (Exception e) {
            throw new RepositoryException("Error while attempting to zip workflow", e);
        }

        String appBase = null;
        String profileName = null;
        // Example: "/ou=p1, ou=workflows, o=base" has its first comma at 6, so the text between
        // index 1 and 6 is "ou=p1" and the profile is "p1". The next comma gives appBase "
        // o=base", which keeps its leading space.
        String relativeURL = reposConfig.getRelativeURL();

        // slashIdx stays 0, so the profile text always starts after the first character.
        int slashIdx = 0;
        int commaIdx = relativeURL.indexOf(",");

        //Get profile name and application base
        if (commaIdx != -1) {
            if (slashIdx != -1) {
                String substring = relativeURL.substring(slashIdx + 1, commaIdx);

                int index = substring.indexOf("ou=");
                profileName = substring.substring(index + 3).trim();
            }
            // The search starts after the first comma to find the comma that ends the workflows
            // component.
            commaIdx = relativeURL.indexOf(",", commaIdx + 1);
            if (commaIdx != -1) {
                appBase = relativeURL.substring(commaIdx + 1);
            }
        }

        System.out.println("*** 3.x LDAP URL repository info: "
                            + reposConfig.getURLBase() + ", "
                            + profileName + ", "
                            + appBase + ", "
                            + engine.getWFRepositoryIdentity() + ", "
                            + "****, "
                            + engine.getWFRepositoryServerType() + ", "
                            + zipFilename + ", default");
        // The URL base comes from the repository configuration, not from the locator, and the
        // identity, password and server type come from the loaded engine.
        zipWorkflow(reposConfig.getURLBase(),
                        profileName,
                        appBase,
                        engine.getWFRepositoryIdentity(),
                        engine.getWFRepositoryCredentials(),
                        engine.getWFRepositoryServerType(),
                        zipFilename,
                        "default");


    }
}
