/*
 * Names of the LDAP attributes, object classes, directory-server flags and marker suffixes the
 * LDAP repository uses. LDAPLock builds its relative entry name from AT_OU and its empty-value
 * marker attribute from EMPTY.
 */
package com.cisco.repository.ldap;

/**
 * <p>Constants specific to operating on LDAP.</p>
 */
public interface LDAPConstants {

    //Common attributes
    public String  AT_OC    = "objectclass";
    public String  AV_TOP   = "top";

    public String  AT_CN    = "cn";
    public String  OC_OU    = "organizationalunit";
    /**
     * Used as the key of a relative name, as in LDAPLock's "ou=" + refName.
     */
    public String  AT_OU    = "ou";

    public String  AT_CTIME = "createTimestamp";
    public String  AT_MTIME = "modifyTimestamp";


    // Core Attributes
    public String  AT_INT = "ciscoCCNatConfigInfoIntValueMulti";
    public String  AT_CIS = "ciscoCCNatConfigInfoCISValueMulti";
    public String  AT_CES = "ciscoCCNatConfigInfoCESValueMulti";
    public String  AT_BLOB = "ciscoCCNatConfigInfoBlobValue";

    // Object classes
    public String  OC_INT  = "ciscoCCNocConfigInfoInt";
    public String  OC_CIS  = "ciscoCCNocConfigInfoCIS";
    public String  OC_CES  = "ciscoCCNocConfigInfoCES";
    public String  OC_BLOB = "ciscoCCNocConfigInfoBlob";
    public String  OC_PREFIX = "ciscoCCNocConfigInfo";


    // Flags for the different supported directory servers
    public int  DS_OTHER          = 0;
    public int  DS_DCL            = 1;
    public int  DS_NETSCAPE_4     = 2;
    public int  DS_MSAD_2000      = 3;

    // markers
    public String ARRAY   = "?array";
    public String P_ARRAY = "?p_array";
    /**
     * Appended to a field name to name its marker attribute, e.g. "owner" becomes "owner?empty".
     */
    public String EMPTY   = "?empty";
    public String EMPTY_ARRAY = "?empty_array";
}
