/*
 * Supplies an indexed list of LDAP URLs with a movable current pointer and per-directory state
 * flags.
 */
package com.cisco.wfframework.repository;

public interface LDAPConfigurationSource {
    public String getURLBase();
    public String getURLBase(int index);
    public int getCurrentURLIndex();
    public void setDirectoryState(int state, boolean set);
    public int getNumURLS();
    public int getFirstWorkingDirectory();
    public void moveCurrentURLPointer(int index);
}
