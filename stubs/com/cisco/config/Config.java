/*
 * Stand-in for the maker's com.cisco.config.Config, which is not available here: loads a named
 * properties file from the working directory. Written from its callers in this project.
 */
package com.cisco.config;

import com.cisco.util.Properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Config {

    /**
     * Throws when the file cannot be read.
     */
    public static Properties getProperties(String fileName) throws IOException {
        Properties props = new Properties(fileName);
        try (InputStream in = new FileInputStream(fileName)) {
            props.load(in);
        }
        return props;
    }
}
