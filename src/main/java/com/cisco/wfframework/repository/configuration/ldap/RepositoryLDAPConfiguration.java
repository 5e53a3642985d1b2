/*
 * Takes the LDAP URL list from a raw repository URL instead of the stored profile, while
 * credentials, profile and apps base are still inherited from the profile-backed parent. The raw
 * URL is either "<url1;url2>relative" or a single URL followed by "/ou=...". The URLs go into
 * repoLDAPURLList and the RepositoryLDAPPointer singleton, and the overridden lookup and failover
 * methods use them, so the inherited getLDAPConfigurationURL also builds on the repository URL.
 */
package com.cisco.wfframework.repository.configuration.ldap;

import com.cisco.repository.RepositoryException;

import java.util.StringTokenizer;
import java.util.Vector;

public class RepositoryLDAPConfiguration extends INILDAPConfiguration
{
    private static char END_URLLIST = '>' ;
    private static char BEGIN_URLLIST = '<' ;
	public static String DELIMITERS =  "; ,";
	private String actualDelimiter ;
    private String[] repoLDAPURLList;
    String relativeURL;

    public RepositoryLDAPConfiguration(String rawURL) throws RepositoryException
    {
        // super() loads the stored profile first; parseRawURL then sets the repository list that
        // the overrides read.
        super();
        parseRawURL(rawURL);
    }
    private void parseRawURL(String rawURL)
    {
        int closePos;
        rawURL = rawURL.trim();
        if(rawURL.startsWith(BEGIN_URLLIST+""))
        {
            closePos = rawURL.lastIndexOf(END_URLLIST);
            String list = rawURL.substring(1, closePos);
            relativeURL = rawURL.substring(closePos + 1);
            if(list.indexOf(";") > 0)
                actualDelimiter = ";";
            else if(list.indexOf(" ") > 0)
                actualDelimiter = " ";
            else
            if(list.indexOf(",") > 0)
                actualDelimiter = ",";

            Vector v = new Vector();
            // The loop body is empty; each token is added in the update clause.
            for(StringTokenizer st = new StringTokenizer(list, DELIMITERS); st.hasMoreTokens(); v.addElement(st.nextToken()));
            repoLDAPURLList = new String[v.size()];
            for(int i = 0; i < v.size(); i++)
                repoLDAPURLList[i] = (String)v.elementAt(i);

            // Resizes the shared flags to one per URL, all marked working.
            RepositoryLDAPPointer.getInstance().setDirectoryIndexArray(v.size());
        }
        else
        {
            // Without brackets, the text before the first "/ou=" is the one URL and everything
            // from "/ou=" on is the relative path.
            closePos = rawURL.indexOf("/ou=");
            String list = rawURL.substring(0, closePos);
            relativeURL = rawURL.substring(closePos);
            repoLDAPURLList = new String[]{
                list
            };
            RepositoryLDAPPointer.getInstance().setDirectoryIndexArray(repoLDAPURLList.length);
        }
    }

    public String getRelativeURL()
    {
        return relativeURL;
    }
    public String getURLBase(int pointer)
    {
        if(pointer >= repoLDAPURLList.length)
            throw new ArrayIndexOutOfBoundsException((new StringBuilder()).append("Expected URL ").append(pointer).append(" exceeds the maximum number").toString());
        else
        return repoLDAPURLList[pointer];
    }

    public void moveCurrentURLPointer(int current)
    {
        if(current >= repoLDAPURLList.length)
            throw new ArrayIndexOutOfBoundsException((new StringBuilder()).append("Expected URL ").append(current).append(" exceeds the maximum number").toString());
        else
        RepositoryLDAPPointer.getInstance().setCurrentIndex(current);
    }

    public void setDirectoryState(int index, boolean state)
    {
        RepositoryLDAPPointer.getInstance().setDirectoryState(index, state);
    }

    public int getFirstWorkingDirectory()
    {
        return RepositoryLDAPPointer.getInstance().getFirstWorkingDirectory();
    }

    public String getURLBase()
    {
        // The modulo keeps an index left over from a longer list within range.
        return repoLDAPURLList[RepositoryLDAPPointer.getInstance().getCurrentIndex() % repoLDAPURLList.length];
    }

    public int getNumURLS()
    {
        return repoLDAPURLList.length;
    }

    public String[] getAllURLs()
    {
        return repoLDAPURLList;
    }

    public int getCurrentURLIndex()
    {
        return RepositoryLDAPPointer.getInstance().getCurrentIndex();
    }

    public String getActualDelimiter()
    {
        return actualDelimiter;
    }

   
}
