/*
 * Checks that DirTypeUtils.stringToConst maps sample names to directory type constants, that null
 * and Default give DS_OTHER, and that every constant survives a round trip through constToString.
 */
package com.cisco.wfframework.repository.utils.dirtype;

import static org.junit.Assert.assertEquals;

import com.cisco.repository.ldap.LDAPConstants;

import org.junit.Test;

public class DirTypeUtilsTest {

    @Test
    public void namesMapToTheDirectoryTypesAndBack() {
        assertEquals(LDAPConstants.DS_DCL, DirTypeUtils.stringToConst("dcl"));
        assertEquals(LDAPConstants.DS_NETSCAPE_4, DirTypeUtils.stringToConst("Netscape"));
        assertEquals(LDAPConstants.DS_MSAD_2000, DirTypeUtils.stringToConst("ms"));
        assertEquals(LDAPConstants.DS_OTHER, DirTypeUtils.stringToConst("Default"));
        assertEquals(LDAPConstants.DS_OTHER, DirTypeUtils.stringToConst(null));
        // The loop assumes the constants form a contiguous integer range from DS_OTHER to
        // DS_MSAD_2000.
        for (int type = LDAPConstants.DS_OTHER; type <= LDAPConstants.DS_MSAD_2000; type++) {
            assertEquals(type, DirTypeUtils.stringToConst(DirTypeUtils.constToString(type)));
        }
    }
}
