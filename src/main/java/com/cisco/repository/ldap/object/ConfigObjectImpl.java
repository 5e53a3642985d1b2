package com.cisco.repository.ldap.object;

import com.cisco.repository.ConfigObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <B>ConfigObjectImpl</B> is the data container for objects stored in config
 * files.  It is a Map which tracks its name.  Methods other than
 * getName, setName, readObject, writeObject, and just change the
 * values in the Map.  The other modifiers for the Map are passed
 * along to the Map.
 */
public class ConfigObjectImpl implements ConfigObject {
    /**
     * The explicit UID stops the default serialization check from rejecting streams after
     * unrelated class edits. The field layout is versioned separately through CURRENT_VERSION.
     */
    static final long serialVersionUID = 6222799120391896106L;

    private Map data = null;
    private String name = null;

    /**
     * This is written as the first int of every stream. Bump it, and add a case in
     * readObjectIncompatibleVersion, whenever the write order of data and name changes.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Reads the version number and delegates to the appropriate reading
     * method.
     *
     * @param in The stream containing the objects.
     */
    private void readObject( ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // The version int must be read before anything else, because writeObject puts it first.
        final int objectVersion = in.readInt();

        if( objectVersion == getVersionID() )
            readObjectCurrentVersion( in );
        else
            readObjectIncompatibleVersion( objectVersion, in );
    }


    /**
     * Writes the version number and delegates to the writing method for
     * this version.
     *
     * @param out The stream to write the objects to.
     */
    private void writeObject( ObjectOutputStream out )
        throws IOException
    {
        out.writeInt( getVersionID() );
        writeObjectCurrentVersion( out );
    }


    /**
     * Reads data in the current version format.
     *
     * @param stream The stream containing the serialized objects.
     */
    private void readObjectCurrentVersion( ObjectInputStream stream )
        throws IOException,
               ClassNotFoundException
    {
        // This order must mirror writeObjectCurrentVersion: the map first, then the name.
        data = (Map)stream.readObject();
        name = (String)stream.readObject();
    }


    /**
     * Writes data in the current version format.
     *
     * @param stream The stream which will hold the serialized objects.
     */
    private void writeObjectCurrentVersion( ObjectOutputStream stream )
        throws IOException
    {
        stream.writeObject( data );
        stream.writeObject( name );
    }


    /**
     * Read the data in an older form then convert it to the current version.
     *
     * @param versionID The current internal version ID for the object.
     * @param in The stream containing the incompatible form.
     */
    private void readObjectIncompatibleVersion( int versionID,
                                                ObjectInputStream in )
        throws IOException, ClassNotFoundException
    {
        // 1 is the only known format. Any other value, e.g. 2, fails with an IOException instead
        // of misreading the stream.
        switch( versionID )
        {
            case CURRENT_VERSION:
                readObjectCurrentVersion( in );
                break;

            default:
                throw new IOException(
                    "Error reading incompatible version = " + versionID );
        }
    }


    /**
     * Returns the version number for this class.
     *
     * @return The version identifier for this object.
     */
    private int getVersionID()
    {
        return CURRENT_VERSION;
    }


    /**
     * Private no-argument constructor.
     */
    private ConfigObjectImpl()
    {
    }


    /**
     * Constructor which takes the name of this object and initializes an
     * empty Map object.
     *
     * @param objName The name for this object.
     */
    public ConfigObjectImpl( String objName )
    {
        if( objName == null )
        {
            throw new IllegalArgumentException( "objName is null." );
        }
        // Names set by the constructors or setName are never null. Only deserialization can store
        // whatever the stream holds.
        name = objName;
        data = new HashMap();
    }


    /**
     * Constructor which takes the name of this object and a <B>Map</B> to
     * hold the attributes.
     * <P>
     * &nbsp;<B>IMPORTANT:</B>The <B>Map</B> object used
     * as an attribute map is used as-is, as a reference, not as a copy.
     *
     * @param objName The name given to this object.
     * @param attributes The data for this object
     */
    public ConfigObjectImpl( String objName,
                             Map attributes )
    {
        if( objName == null )
        {
            throw new IllegalArgumentException( "objName is null." );
        }
        else if( attributes == null )
        {
            throw new IllegalArgumentException( "attributes is null." );
        }
        name = objName;
        // The map is shared, not copied. Later changes the caller makes to attributes show up
        // here, and the reverse.
        data = attributes;
    }


    /**
     * Get the name associated with this object.
     *
     * @return The current name of this object.
     */
    public String getName()
    {
        return name;
    }


    /**
     * Set the name for this object.
     *
     * @param name The new name for this object.
     */
    public void setName( final String name )
    {
        if( name == null )
        {
            throw new IllegalArgumentException( "name is null." );
        }
        this.name = name;
    }


    /**
     * @see ConfigObject#clear()
     */
    public void clear()
    {
        data.clear();
    }


    /**
     * @see ConfigObject#containsKey( java.lang.Object )
     */
    public boolean containsKey( final Object attribute )
    {
        return data.containsKey( attribute );
    }


    /**
     * @see ConfigObject#containsValue( java.lang.Object )
     */
    public boolean containsValue( final Object value )
    {
        return data.containsValue( value );
    }


    /**
     * @see ConfigObject#entrySet()
     */
    public Set entrySet()
    {
        // By the Map contract this view is backed by data, so removing through it changes this
        // object.
        return data.entrySet();
    }


    /**
     * @see ConfigObject#equals( ConfigObject )
     */
    public boolean equals( final Object o )
    {
        boolean retVal = false;
        if( o instanceof ConfigObjectImpl )
        {
            final ConfigObjectImpl impl = (ConfigObjectImpl)o;
            retVal = ((data.equals( o ))
                   && (name.equals( impl.getName() )));
        }
        return retVal;
    }


    /**
     * @see ConfigObject#get( java.lang.Object )
     */
    public Object get( final Object attribute )
    {
        return data.get( attribute );
    }


    /**
     * @see ConfigObject#hashCode()
     */
    public int hashCode()
    {
        // The name takes no part in the hash, so objects differing only in name hash alike.
        return data.hashCode();
    }


    /**
     * @see ConfigObject#isEmpty()
     */
    public boolean isEmpty()
    {
        return data.isEmpty();
    }


    /**
     * @see ConfigObject#keySet()
     */
    public Set keySet()
    {
        return data.keySet();
    }


    /**
     * @see ConfigObject#put( java.lang.Object, java.lang.Object )
     */
    public Object put( final Object attribute, final Object value )
    {
        return data.put( attribute, value );
    }


    /**
     * @see ConfigObject#putAll( java.util.Map )
     */
    public void putAll( final Map attributes )
    {
        data.putAll( attributes );
    }


    /**
     * @see ConfigObject#remove( java.lang.Object )
     */
    public Object remove( final Object attribute )
    {
        return data.remove( attribute );
    }


    /**
     * @see ConfigObject#size()
     */
    public int size()
    {
        return data.size();
    }


    /**
     * @see ConfigObject#values()
     */
    public Collection values()
    {
        return data.values();
    }

}
