package com.cisco.repository.ldap.utils;

/** Encodes and decodes the '/' character in OU names.
 */

public class OUNameHandler
{
    private static final String slash = "/";
    private static final String slash_ascii = "%2F";

    /** Encodes passes ou string to avoid conflicts with application use of '/' character.
     * @param ou the ou string.
     * @return the encoded ou.
     */
    public static String encode( String ou )
    {
	// Null is rejected outright instead of being passed through.
	if ( ou == null )
	{ throw new IllegalArgumentException("ou is null."); }

	// Return immediately if no encoding is necessary...
	if ( ou.indexOf(slash) == -1 ) return ou;

	StringBuffer buf = new StringBuffer(ou);
	// Each '/' becomes "%2F", so "a/b" becomes "a%2Fb"; existing "%2F" text is left alone, so
	// decoding does not always give back the original.
	int key = buf.indexOf( slash );
	while ( key >= 0 )
	{
	    // The search restarts after the position that held the slash, inside the new "%2F", which
	    // contains no '/', so it cannot loop.
	    key += slash.length();
	    buf.replace( key - slash.length(), key, slash_ascii );
	    key = buf.indexOf( slash, key );
	}
	return buf.toString();
    }
    
    /** Decodes passes ou string to avoid conflicts with application use of '/' character.
     * @param ou the ou string.
     * @return the decoded ou.
     */
    public static String decode( String ou )
    {
	if ( ou == null )
	{ throw new IllegalArgumentException("ou is null."); }

	// Return immediately if no encoding is necessary...
	if ( ou.indexOf(slash_ascii) == -1 ) return ou;

	StringBuffer buf = new StringBuffer(ou);
	int key = buf.indexOf( slash_ascii );
	while ( key >= 0 )
	{
	    // "a%2Fb" becomes "a/b"; replacements are not rescanned, so "%2%2FF" decodes to "%2/F" in
	    // one pass.
	    buf.replace( key, key + slash_ascii.length(), slash );
	    // continue right after the shorter replacement
	    key = buf.indexOf( slash_ascii, key + slash.length() );
	}
	return buf.toString();
    }

    /** Encodes passes ou string to avoid conflicts with application use of '/' character.
     * @param OUs the ou's.
     * @return the encoded ous string array.
     */
    public static String[] encode( String[] OUs )
    {
	// Null entries in the array reach encode and raise IllegalArgumentException; an empty array
	// gives an empty array.
	if ( OUs == null )
	{ throw new IllegalArgumentException("OUs is null."); }

	String[] encs = new String[OUs.length];

	for ( int ii = 0; ii < OUs.length; ii++ )
	{ encs[ii] = encode( OUs[ii] ); }

	return encs;
    }
    
    /** Decodes passes ou strings to avoid conflicts with application use of '/' character.
     * @param OUs the ou's.
     * @return the decoded ous string array.
     */
    public static String[] decode( String[] OUs )
    {
	// As with encode, a null element throws, and the result is always a new array of the same
	// length.
	if ( OUs == null )
	{ throw new IllegalArgumentException("OUs is null."); }

	String[] decs = new String[OUs.length];

	for ( int ii = 0; ii < OUs.length; ii++ )
	{ decs[ii] = decode( OUs[ii] ); }

	return decs;
    }
}
