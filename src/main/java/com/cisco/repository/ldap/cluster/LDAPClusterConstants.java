/*
 * Names the sub-contexts and attribute keys of the cluster repository's directory tree as string
 * constants, and extends LDAPConstants so that implementors see both sets unqualified. Constants
 * ending in _OU name sub-contexts, and the prefixed constants after each one are keys grouped
 * under it. ComponentSpecificInfo, for example, descends through the profile, NODES_OU, the node
 * number, NODE_SPECIFIC_OU and COMPONENTS_OU, then reads C_ keys from the component's object.
 */
package com.cisco.repository.ldap.cluster;

import com.cisco.repository.ldap.LDAPConstants;

/**
 * A constant here with the same name as one in LDAPConstants hides that one for implementors, so
 * check new names against both.
 */
public interface LDAPClusterConstants extends LDAPConstants {

    // Apps sub contexts
    public static final String CLUSTERS_OU = "clusters";
    public static final String APP_OU = "applications";
    public static final String CONFIG_OU = "configurations";
    public static final String WORKFLOW_OU = "workflows";
    public static final String APPADMIN_SETUP_OU = "appadminsetup";
    public static final String CCM_INFO_LOCATION_OU = "ccminfolocation";
    public static final String CCNDIRINI_INFO_LOCATION_OU = "ccndiriniinfolocation";

    // Cluster Dependent sub context Constants
    public static final String CLUSTER_DEPENDENT_OU = "ClusterDependent";
    /**
     * These keys are plain strings; nothing here fixes the format or units of values such as
     * DBHDSize or DBRDSize.
     */
    public static final String CD_ATTR_CODEC = "codec";
    public static final String CD_ATTR_IVR_LANGS = "ivrLangs";
    public static final String CD_ATTR_JTAPI_CLIENT_VER = "JtapiClientVersion";
    public static final String CD_ATTR_CRS_RELEASE = "CRSRelease";
    public static final String CD_ATTR_CRS_SERVICE_RELEASE = "CRSServiceRelease";
    public static final String CD_ATTR_CRS_ENG_SPECIAL = "CRSEngineeringSpecial";
    public static final String CD_ATTR_DB_EDITION = "DBEdition";
    public static final String CD_ATTR_DB_VERSION = "DBVersion";
    public static final String CD_ATTR_ICD_LANG = "icdLang";
    public static final String CD_ATTR_DB_HD_SIZE = "DBHDSize";
    public static final String CD_ATTR_DB_RD_SIZE = "DBRDSize";

    // Locks sub context Constants
    public static final String LOCKS_OU = "Locks";
    public static final String LK_ATTR_APPLICANT = "lockApplicant";
    public static final String LK_ATTR_OWNER = "lockOwner";
    public static final String LK_ATTR_EXPIRATION = "lockExpiration";
    public static final String LK_ATTR_USAGE = "lockUsage";
    public static final String LK_ATTR_USERINFO = "lockUserInfo";
    public static final String LK_ATTR_USERTIMESTAMP = "lockUserTimestamp";

    // Cluster Specific sub context Constants
    public static final String CLUSTER_SPECIFIC_OU = "ClusterSpecific";
    public static final String CS_ATTR_CCM_HOST = "ccmHost";
    public static final String CS_ATTR_CCM_UID = "ccmUid";
    public static final String CS_ATTR_CCM_PWD = "ccmPwd";
    public static final String CS_ATTR_ADMIN_NT_UID = "adminNtUid";
    public static final String CS_ATTR_ADMIN_PWD = "adminPwd";
    public static final String CS_ATTR_CCM_SERVICE_UID = "ccmServiceUID";
    public static final String CS_ATTR_CCM_SERVICE_PWD = "ccmServicePWD";
    public static final String CS_ATTR_HIST_REPORT_UID = "histRptUid";
    public static final String CS_ATTR_HIST_REPORT_PWD = "histRptPwd";
    public static final String CS_ATTR_ID = "id";
    public static final String CS_ATTR_ARCHIVE_ID = "archiveID";
    public static final String CS_ATTR_ARCHIVE_REQ = "archiveRequest";
    public static final String CS_ATTR_ARCHIVE_USERINFO = "archiveUserInfo";
    public static final String CS_ATTR_ARCHIVE_TIMESTAMP = "archiveTimestamp";
    public static final String CS_ATTR_ARCHIVE_SUSPENDINFO = "archiveSuspendInfo";
    /**
     * The text installTime is also the value of C_ATTR_INSTALL_TIME and S_ATTR_INSTALL_TIME, and
     * upgradeTime is shared the same way, so editing one constant renames the key only for code
     * that uses that constant.
     */
    public static final String CS_ATTR_INSTALL_TIME = "installTime";
    public static final String CS_ATTR_UPGRADE_TIME = "upgradeTime";

    // Config sub context Constants
    public static final String PROPERTIES_FILES_OU = "PropertiesFiles";
    public static final String LICENSE_OU = "License";

    // Config Location Constants
    public static final String CONFIG_LOCATION_OU = "configlocation";
    /**
     * These values match the private keys in ConfigProfileLocator (DS, LDAPURL, MGRDN, MGRPW,
     * CCNAPPSBASE, CCNAPPSPROFILE); changing one side alone makes readers and writers use
     * different attributes.
     */
    public static final String CL_ATTR_CCN_APPS_BASE = "CCNAPPSBASE";
    public static final String CL_ATTR_CCN_CLUSTER_PROFILE = "CCNCLUSTERPROFILE";
    public static final String CL_ATTR_CCN_APPS_PROFILE = "CCNAPPSPROFILE";
    public static final String CL_ATTR_DIRECTORY_SERVER_TYPE = "DS";
    public static final String CL_ATTR_LDAP_URL = "LDAPURL";
    public static final String CL_ATTR_MGR_DN = "MGRDN";
    public static final String CL_ATTR_MGR_PWD = "MGRPW";
    /**
     * ConfigProfileLocatorBean carries none of the keys from here down, nor CCNCLUSTERPROFILE.
     */
    public static final String CL_ATTR_PROFILE_BASE = "PROFILEBASE";
    public static final String CL_ATTR_SYS_PROFILE_BASE = "SYSTEMPROFILEBASE";
    public static final String CL_ATTR_USER_BASE = "USERBASE";
    public static final String CL_ATTR_USER_INFO_BASE = "USERINFOBASE";
    public static final String CL_ATTR_BASE_CTX = "BASECTX";
    public static final String CL_ATTR_DEVICE_BASE = "DEVICEBASE";

    // Node sub context Constants
    public static final String NODES_OU = "Nodes";
    
    // Node Specific sub context Constants
    public static final String NODE_SPECIFIC_OU = "NodeSpecific";

    // Components sub context Constants
    public static final String COMPONENTS_OU = "Components";
    // Component Specific Constants
    public static final String C_ATTR_ENABLED = "enabled";
    /**
     * ComponentSpecificInfo reads and writes every C_ key except the three time keys.
     */
    public static final String C_ATTR_ROOT_DIR = "rootDirectory";
    public static final String C_ATTR_INSTALL_TIME = "installTime";
    public static final String C_ATTR_UPGRADE_TIME = "upgradeTime";
    public static final String C_ATTR_ACTIVATION_TIME = "activationTime";
    /**
     * ComponentSpecificInfo's boolean setters write this key, C_ATTR_ENABLED and C_DS_ATTR_PRIMARY
     * only as the strings true or false.
     */
    public static final String C_DS_ATTR_INVALID_DS = "invalidDataStore";
    public static final String C_DS_ATTR_INSTANCE_NAME = "instancename";
    /**
     * Stored and returned as a string; ComponentSpecificInfo never parses it as a number.
     */
    public static final String C_DS_ATTR_INSTANCE_PORT = "instanceport";
    public static final String C_DS_ATTR_PRIMARY = "primary";
    
    // System sub context Constants
    public static final String SYSTEM_OU = "System";
    public static final String S_ATTR_COMPUTER_NAME = "ComputerName";
    /**
     * IPAddress and IPAddresses are separate keys, so mixing them up reads a different attribute.
     */
    public static final String S_ATTR_IP_ADDR = "IPAddress";
    public static final String S_ATTR_IP_ADDRESSES = "IPAddresses";
    public static final String S_ATTR_MODEL = "model";
    public static final String S_ATTR_NODE_GUID = "nodeGuid";
    public static final String S_ATTR_OS_ARCHITECTURE = "osArchitecture";
    public static final String S_ATTR_OS_NAME = "osName";
    public static final String S_ATTR_OS_VERSION = "osVersion";
    public static final String S_ATTR_VENDOR = "vendor";
    public static final String S_ATTR_INSTALL_TIME = "installTime";
    public static final String S_ATTR_UPGRADE_TIME = "upgradeTime";
    public static final String S_ATTR_CCM_COLLOCATED = "CcmColocated";
    public static final String S_ATTR_FAILURES = "Failures";

    // Services sub context Constants
    public static final String SERVICES_OU = "Services";
    public static final String SVC_ATTR_FAILURE_REASON = "failureReason";
    public static final String SVC_ATTR_FAILURE_TIMESTAMP = "failureTimeStamp";

    // Installation sub context Constants
    public static final String INSTALLATION_OU = "Installation";
    /**
     * The constant SQL holds the text SQL2K, so a search for the stored value will not match the
     * constant's name.
     */
    public static final String MSDE = "MSDE";
    public static final String SQL = "SQL2K";

    // ArchivePortInfo sub context Constants
    public static final String ARCHIVE_PORT_OU = "ArchivePortInfo";
    public static final String RMI_PORT = "RMIPort";
    
    // Archive related sub contexts
    public static final String ARCHIVE_OU = "ArchiveInfo";
    public static final String LEASE = "Lease";
    public static final String OVERRIDE = "OverrideInfo";
    /**
     * CS_ATTR_ARCHIVE_SUSPENDINFO holds archiveSuspendInfo, a different string from SUSPEND's
     * SuspendInfo, so the two are not interchangeable.
     */
    public static final String SUSPEND = "SuspendInfo";
    
}
