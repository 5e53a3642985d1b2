package com.cisco.repository;

import java.io.Serializable;
import java.util.Map;

/**
 *<p>This interface is implemented by classes that wish to serve
 * as objects that can be persisted by the repository.</p>
 *
 *<p>Classes that implement this interface must adhere to
 * the java bean conventions for setter and getter methods.</p>
 *
 *<p>While it is not mandatory, it is highly desired that
 * such classes not create an inter-dependency between each
 * other.  This should not be used as design guideline.</p>
 *
 */
public interface ConfigObject extends Map, Serializable{

    /**This method will be called by the repository to obtain
     * a name by which to index this object present in the
     * repository.
     */
    public String getName();

    /**This method will be called by the repository at the
     * time of reading an object out of the repository, to
     * set its name.
     */
    public void setName(String name);

}
