package com.cisco.repository.ldap;

/**
 *<p>Constants specific to operating on Java LDAP or a
 * serialization aware LDAP server.</p>
 */
public interface LDAPJavaObjConst  extends LDAPConstants {

    // These are specific to serialization aware directory servers
    public String  LJ_CLASSNAME = "javaclassName" ;
    /**
     * Attribute names a serialization aware directory server uses to hold a Java object and its
     * class names.
     */
    public String  LJ_SERIALDATA = "javaSerializedData";
    public String  LJ_JAVAOBJCLASS = "javaObject";
    public String  LJ_SERIALOBJCLASS = "javaSerializedObject";
    public String  LJ_CLASSNAMES = "javaclassNames";
    public String  LJ_OBJCLASS= "javacontainer";

}
