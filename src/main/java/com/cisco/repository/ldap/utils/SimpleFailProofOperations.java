package com.cisco.repository.ldap.utils;

import com.cisco.repository.RepositoryException;
import com.cisco.wfframework.repository.LDAPFailProofOperations;

/** SimpleFailProofOperations builds fail proof operations from the
 *  provided LDAPInfo source.
 */
public class SimpleFailProofOperations extends LDAPFailProofOperations {
    /** Static method to return a new LDAPFailproofOperations object.
     *  @param iniCfg LDAPInfo
     *  @return New LDAPFailProofOperations object, or null if iniCfg is null.
     *  @throws RepositoryException declared for callers.
     */
    public static SimpleFailProofOperations getLDAPFailProofOperations( LDAPInfo iniCfg ) throws RepositoryException
    {
        // A null iniCfg yields null rather than an exception, so callers must check the result.
        SimpleFailProofOperations ldapFailProofOperations = null;

        if ( iniCfg != null )
        {
            ldapFailProofOperations = new SimpleFailProofOperations( iniCfg );
        }

        return ldapFailProofOperations;
    }

    /** Protected constructor to keep external users from directly instatiating it.
     *  @param ldapInfo ConfigurationSource object.
     */
    protected SimpleFailProofOperations( LDAPInfo ldapInfo )
    {
        // The LDAPInfo is passed to the parent, which reads connection settings from it as a
        // configuration source with one URL.
        super( ldapInfo );
    }
}
