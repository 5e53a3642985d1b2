/*
 * Checks that ConfigObjectImpl works as a named map over the map passed to its constructor, and
 * that a Java serialization round trip keeps both the name and the entries. The copy is compared
 * by equals before and after renaming it.
 */
package com.cisco.repository.ldap.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConfigObjectImplTest {

    @Test
    public void actsAsANamedMapAndSurvivesSerialization() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("a", "1");
        ConfigObjectImpl obj = new ConfigObjectImpl("cfg", values);
        obj.put("b", Integer.valueOf(2));
        // Both the original entry and the one added through the object show in the caller's map,
        // so the object writes straight through to the map it was given.
        assertEquals("1", values.get("a"));
        assertEquals(Integer.valueOf(2), values.get("b"));
        assertTrue(obj.containsKey("b"));
        assertEquals(2, obj.size());
        obj.remove("a");
        assertFalse(obj.containsKey("a"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(obj);
        ConfigObjectImpl copy = (ConfigObjectImpl) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("cfg", copy.getName());
        // The deserialized copy equals the original, and renaming it makes them unequal, so the
        // name takes part in equals along with the entries.
        assertEquals(obj, copy);
        copy.setName("other");
        assertFalse(obj.equals(copy));
    }
}
