/*
 * Stand-in for the maker's com.cisco.util.Properties, which is not available here: a
 * java.util.Properties that carries a name. Written from its callers in this project.
 */
package com.cisco.util;

public class Properties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    private String name;

    public Properties() {
    }

    public Properties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
