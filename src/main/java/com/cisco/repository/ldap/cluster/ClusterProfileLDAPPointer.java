/*
 * Keeps a process-wide current directory index and an array of per-directory working flags, both
 * in static fields, reached through a lazily created single instance. setDirectoryIndexArray must
 * be called before setDirectoryState or getFirstWorkingDirectory, because both use the array,
 * which starts out null. getFirstWorkingDirectory picks the lowest index still marked working, and
 * when none is left it marks all of them working again and returns 0.
 */
package com.cisco.repository.ldap.cluster;

/**
 * The ClusterProfileLDAPPointer maintains
 * which ldap entry of the cluster profile
 * master list should be used to access
 *
 **/
public class ClusterProfileLDAPPointer
{

    /**
     * Static, so every instance shares it; the private constructor also resets it to 0.
     */
    private static int index = 0;

    private static boolean[] directoryIndexArray = null;

    private static ClusterProfileLDAPPointer instance = null;

    public static ClusterProfileLDAPPointer getInstance()
    {

        if (instance == null)
        {
            instance = new ClusterProfileLDAPPointer();
        }
        return instance;
    }

    private ClusterProfileLDAPPointer()
    {
        index = 0;
    }

    public int getCurrentIndex()
    {

        return index;
    }

    public synchronized void setCurrentIndex(int curr)
    {

        index = curr;
    }

    /**
     * Replaces any earlier array, discarding its states and marking every directory working; size
     * 3 gives three true flags.
     */
    public synchronized void setDirectoryIndexArray(int size)
    {

        directoryIndexArray = new boolean[size];

        for (int i = 0; i < directoryIndexArray.length; i++)
        {

            directoryIndexArray[i] = true;
        }
    }

    /**
     * An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void setDirectoryState(int index, boolean state)
    {

        directoryIndexArray[index] = state;
    }

    /**
     * Example: flags false, true, true return 1; flags false, false are reset to true, true and 0
     * is returned.
     */
    public int getFirstWorkingDirectory()
    {

        int i = 0;
        for (i = 0; i < directoryIndexArray.length; i++)
        {

            if (directoryIndexArray[i] == true)
            {
                return i;
            }
        }
        // No working directory left: mark all as working again and start over
        synchronized (this)
        {

            // i reaches the array length only when the loop found no working directory.
            if (i == directoryIndexArray.length)
            {

                for (int j = 0; j < directoryIndexArray.length; j++)
                {

                    directoryIndexArray[j] = true;
                }
            }
        }
        return 0;
    }
}
