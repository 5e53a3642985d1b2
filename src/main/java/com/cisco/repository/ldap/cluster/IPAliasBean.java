package com.cisco.repository.ldap.cluster;

/**
 * Bean to hold IP Alias information regarding components and services.
 */
public class IPAliasBean {
    // Corresponds to the IP Alias of the CRS Engine
    private String crsEngineIPAlias;
    
    // Corresponds to the IP Alias of the CRS Servlet Engine
    private String crsServletEngineIPAlias;

    // Corresponds to the IP Alias of the HRD
    private String hrdHostnameAlias;

    // Corresponds to the IP Alias of the Configuration DB
    private String cfgDbHostnameAlias;

    // Corresponds to the IP Alias of the Repository DB
    private String reposDbHostnameAlias;

    /**
     * Bean's no argument constructor 
     */
    public IPAliasBean () {}

    /**
     * Constructor with arguments 
     *
     * @param crsEngineIPAlias Corresponds to the IP Alias Value of the CRS Engine Component.
     * @param crsServletEngineIPAlias Corresponds to the IP Alias Value of the CRS Servlet Engine Component.
     * @param hrdHostnameAlias Corresponds to the Hostname Alias Value of the Historical Reporting DB.
     * @param cfgDbHostnameAlias Corresponds to the Hostname Alias Value of the Configuration DB.
     * @param reposDbHostnameAlias Corresponds to the Hostname Alias Value of the Repository DB.
     */
    public IPAliasBean (String crsEngineIPAlias,
        String crsServletEngineIPAlias,
        String hrdHostnameAlias,
        String cfgDbHostnameAlias,
        String reposDbHostnameAlias) {
        // All five aliases are stored as given; the bean has no setters, so values set here are
        // fixed for its lifetime.
        this.crsEngineIPAlias = crsEngineIPAlias;
        this.crsServletEngineIPAlias = crsServletEngineIPAlias;
        this.hrdHostnameAlias = hrdHostnameAlias;
        this.cfgDbHostnameAlias = cfgDbHostnameAlias;
        this.reposDbHostnameAlias = reposDbHostnameAlias;
    }

    /**
     * Get method that returns the CRS Engine IP Alias Value.
     *
     * @return String The CRS Engine IP Alias.
     */
    public String getCRSEngineIPAlias() {
        // This returns null when the bean was made with the no-argument constructor.
        return crsEngineIPAlias;
    }

    /**
     * Get method that returns the CRS Servlet Engine IP Alias Value.
     *
     * @return String The CRS Servlet Engine IP Alias.
     */
    public String getCRSServletEngineIPAlias() {
        return crsServletEngineIPAlias;
    }
    
    /**
     * Get method that returns the HRD Hostname Alias Value.
     *
     * @return String The HRD Hostname Alias.
     */
    public String getHRDHostnameAlias() {
        // The HRD, configuration DB and repository DB values are hostname aliases, while the two
        // engine values are IP aliases.
        return this.hrdHostnameAlias;
    }

    /**
     * Get method that returns the Configuration DB Hostname Alias Value.
     *
     * @return String The Configuration DB Hostname Alias.
     */
    public String getCfgDbHostnameAlias() {
        return this.cfgDbHostnameAlias;
    }

    /**
     * Get method that returns the Repository DB Hostname Alias Value.
     *
     * @return String The Repository DB Hostname Alias.
     */
    public String getReposDbHostnameAlias() {
        return this.reposDbHostnameAlias;
    }
}
