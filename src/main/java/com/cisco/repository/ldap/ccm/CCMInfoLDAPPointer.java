package com.cisco.repository.ldap.ccm;

/**
 * This class stores the pointer to the current directory.
 * Since all users share the same pointer, make it a Singleton.
 *
 */
public class CCMInfoLDAPPointer {
    private static int index;
    private static boolean[] directoryIndexArray;
    private static CCMInfoLDAPPointer instance;

    /**
     * The instance is created without locking, but index and the flag array are static, so all
     * instances share one pointer.
     */
    public static CCMInfoLDAPPointer getInstance() {
        if (instance == null)
            instance = new CCMInfoLDAPPointer();
        return instance;
    }

    private CCMInfoLDAPPointer() {
        index = 0;
    }

    public int getCurrentIndex() {
        return index;
    }

    public synchronized void setCurrentIndex(int curr) {
        index = curr;
    }

    /**
     * Every directory starts as up; indexes passed to setDirectoryState must be below size.
     */
    public synchronized void setDirectoryIndexArray(int size) {
        directoryIndexArray = new boolean[size];
        // by default set all them to true
        for (int i = 0; i < directoryIndexArray.length; i++) {
            directoryIndexArray[i] = true;
        }
    }

    // Array is True means Directory is up and working,
    // Otherwise Directory is down.
    public synchronized void setDirectoryState(int index, boolean state) {
        directoryIndexArray[index] = state;
    }

    public int getFirstWorkingDirectory() {
        // first loop through the array to find the first working
        // directory, if we could find one then return it
        int i = 0;
        for (i = 0; i < directoryIndexArray.length; i++) {
            if (directoryIndexArray[i]) return i;
        }

        // In case we don't find anything that means all directories are
        // down, so lets reset everything to true and start over.
        // The double checking below is to only make one thread to alter the
        // status and other threads will wait until it's released.
        synchronized (this) {
            if (i == directoryIndexArray.length) {
                for (int j = 0; j < directoryIndexArray.length; j++)
                    directoryIndexArray[j] = true;
            }
        }
        return 0;
    }
}
