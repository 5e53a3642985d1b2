package com.cisco.wfframework.repository.configuration.ldap;

import com.cisco.repository.RepositoryException;
import com.cisco.wfframework.repository.LDAPConfigurationSource;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 *  LDAP configuration built from a raw URL, either a single URL or a
 *  list of URLs enclosed in <...> followed by a relative path.
 */
public class SpanlinkLDAPConfiguration implements LDAPConfigurationSource {
    /**
     * With '<', this marks the end of a URL list in the raw URL.
     */
    private static final char END_URLLIST = '>';

    /** The DELIMITERS constant */
    public static final String DELIMITERS = "; ,";

    /** The actualDelimiter attribute */
    private String actualDelimiter;

    /** The repoLDAPURLList attribute */
    private String[] repoLDAPURLList;

    /** The relativeURL attribute */
    private String relativeURL;

    /**
     * This constructor initializes the repoLDAPURLList
     * @param rawURL contains the string URL for the LDAPURL from where
     *  the objects can be read
     */
    public SpanlinkLDAPConfiguration(String rawURL) throws RepositoryException {
        parseRawURL(rawURL);
    }
  
    /**
     * This method parses the rawURL and is used to read the configuration
     * file. If the brackets <...> are present then they indicate that the
     * Engine repository is present on multiple machine /location
     *
     * @param rawURL string containing the URL which needs to be parsed
     */
    private void parseRawURL(String rawURL) {
        // Uses lastIndexOf, so any '>' inside the list belongs to the list. With no closing '>',
        // substring(1, -1) throws StringIndexOutOfBoundsException.
        rawURL = rawURL.trim();
        if (rawURL.startsWith("<")) {
            // Everything after the last > is the relative part
            int closePos = rawURL.lastIndexOf(END_URLLIST);
            String list = rawURL.substring(1, closePos);
            relativeURL = rawURL.substring(closePos + 1);
            // The check is "> 0", so a delimiter at position 0 is not recorded. If the list holds
            // none of the three characters, actualDelimiter stays null.
            if (list.indexOf(";") > 0) {
                actualDelimiter = ";";
            } else if (list.indexOf(" ") > 0) {
                actualDelimiter = " ";
            } else if (list.indexOf(",") > 0) {
                actualDelimiter = ",";
            }

            // Tokens are split on any of ';', ' ' or ','. For example, "a; b" gives [a, b],
            // because runs of delimiters produce no empty entries.
            Vector v = new Vector(10);
            StringTokenizer st = new StringTokenizer(list, DELIMITERS);
            while (st.hasMoreTokens()) {
                v.addElement(st.nextToken());
            }
            int size = v.size();
            repoLDAPURLList = new String[size];
            for (int i = 0; i < size; i++) {
                repoLDAPURLList[i] = (String) v.elementAt(i);
            }
            // Resizing the shared state array marks every URL as working, and this affects all
            // users of SpanlinkLDAPPointer.
            SpanlinkLDAPPointer.getInstance().setDirectoryIndexArray(v.size());
        } else {
            // Everything from /ou= on is the relative part
            int closePos = rawURL.indexOf("/ou=");
            // there are cases where a URL has no / after host
            // and hence no ou= after that
            String list = rawURL;
            // With no "/ou=" in the URL, or with it only at position 0, the whole string is the
            // URL and relativeURL stays null.
            if ( closePos > 0 ) {
            	 list = rawURL.substring(0, closePos);
            	 relativeURL = rawURL.substring(closePos);
            }
            repoLDAPURLList = new String[1];
            repoLDAPURLList[0] = list;
            SpanlinkLDAPPointer.getInstance().setDirectoryIndexArray(repoLDAPURLList.length);
        }
    }
 

    /**
     * Get the relative path where repository resides
     *
     * @return String containing the relative URL where relative URL.
     *
     */
    public String getRelativeURL() {
        return relativeURL;
    }
    
    /**
     * Get a particular LDAP URL
     *
     * @param pointer indicates which URL is to be returned.
     *
     * @return String containing one particular LDAP URL
     *
     */
    @Override
    public String getURLBase(int pointer) {
        // Only the upper bound is checked; a negative value fails on the array access instead.
        if (pointer >= repoLDAPURLList.length) {
            throw new ArrayIndexOutOfBoundsException("Expected URL " + pointer + " exceeds the maximum number");
        } else {
            return repoLDAPURLList[pointer];
        }
    }

    /**
     * Method to update the current pointer indicating the the current
     * directory to be used
     *
     * @param current indicates the new pointer for current directory
     *
     */
    @Override
    public void moveCurrentURLPointer(int current) {
        // The pointer is shared by the whole process, so moving it affects every
        // SpanlinkLDAPConfiguration.
        if (current >= repoLDAPURLList.length) {
            throw new ArrayIndexOutOfBoundsException("Expected URL " + current + " exceeds the maximum number");
        } else {
            SpanlinkLDAPPointer.getInstance().setCurrentIndex(current);
        }
    }

    /**
     * Update the state of a particular URL.
     *
     * @param index indicates the URL for which state is changed.
     * @param state indicates whethers the url is working or not
     */
    @Override
    public void setDirectoryState(int index, boolean state) {
        SpanlinkLDAPPointer.getInstance().setDirectoryState(index, state);
    }

   /**
     * Get first working directory index. Used to start reading from
     * the first working directory. If none is working, all directories
     * are reset to working.
     *
     */
    @Override
    public int getFirstWorkingDirectory() {
        return SpanlinkLDAPPointer.getInstance().getFirstWorkingDirectory();
    }

    
    /**
     * Get the current directory to be used .
     *
     * @return String containing a valid URL which is used as the curernt URL
     *
     */
    @Override
    public String getURLBase() {
        // The shared index may be left over from a longer list, so it is mapped into this one as
        // the failover walk maps its pointer.
        return repoLDAPURLList[SpanlinkLDAPPointer.getInstance().getCurrentIndex() % repoLDAPURLList.length];
    }
    
    /**
     * Get the number of LDAP URLs which can be accessed for the base/
     * profile combination.
     *
     * @return The number of URLs which point to the same base profile
     *
     */
    @Override
    public int getNumURLS() {
        return repoLDAPURLList.length;
    }

     /**
     * Get the list of LDAP URLs which can be accessed for the base/
     * profile combination.
     *
     * @return The String array containing the URLs.
     *
     */
    public String[] getAllURLs() {
        return repoLDAPURLList;
    }

     /**
     * Get the current URL to be accessed
     *
     * @return The index of the current URL
     *
     */
    @Override
    public int getCurrentURLIndex() {
        return SpanlinkLDAPPointer.getInstance().getCurrentIndex();
    }

    /**
     * Get the delimiter used to specify the repository path
     *
     * @return String containing the delimiter used
     */
    public String getActualDelimiter() {
        return actualDelimiter;
    }

    /**
     * This blocks subclasses from being built without a raw URL; calling it always throws.
     */
    protected SpanlinkLDAPConfiguration() {
        throw new IllegalStateException("invalid constructor");
    }
   
}
