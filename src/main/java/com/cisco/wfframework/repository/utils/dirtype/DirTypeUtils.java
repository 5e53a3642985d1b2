package com.cisco.wfframework.repository.utils.dirtype;

import com.cisco.repository.ldap.LDAPConstants;

/**
 * Converts between the directory server type names kept in configuration ('dcl', 'netscape',
 * 'ms') and the LDAPConstants DS_* values. Any other name, such as "Default", is DS_OTHER.
 */
public class DirTypeUtils implements LDAPConstants {

    /**
     * Indexed by DS_* value, so the order must match the constants: DS_OTHER first, then DS_DCL
     * through DS_MSAD_2000.
     */
    private static final String[] NAMES = {"Default", "dcl", "netscape", "ms"};

    /**
     * Case-insensitive, so "MS" matches "ms". A null name never matches and gives DS_OTHER.
     */
    public static int stringToConst(String name) {
        for (int i = DS_DCL; i <= DS_MSAD_2000; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return DS_OTHER;
    }

    public static String constToString(int type) {
        if (type < DS_DCL || type > DS_MSAD_2000) {
            return NAMES[DS_OTHER];
        }
        return NAMES[type];
    }
}
