/*
 * Stand-in for the maker's com.cisco.util.RegistryProperties, which reads Windows registry values.
 * There is no registry here: the value named 'name' under key 'key' is read from the Java system
 * property "key\name", and is null when that property is unset.
 */
package com.cisco.util;

public class RegistryProperties {

    private final String key;

    public RegistryProperties(String key) {
        this.key = key;
    }

    public String getProperty(String name) {
        return System.getProperty(key + "\\" + name);
    }
}
