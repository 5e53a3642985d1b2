/*
 * Stand-in for the maker's com.cisco.util.Environment, which is not available here: gives the
 * process environment as Properties. Written from its callers in this project.
 */
package com.cisco.util;

public class Environment {

    public static Properties getProperties() {
        Properties props = new Properties("environment");
        props.putAll(System.getenv());
        return props;
    }
}
